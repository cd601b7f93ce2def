/*
 * Covers the screen with a dimmed overlay that shows a tip box and a separate start-cook label at
 * positions the caller supplies, with optional entry and exit animations on the box. The content
 * is measured once at construction, so callers can read its size before showing it and work out
 * the offsets to pass in. A touch on the outer frame dismisses the overlay. With an exit animation
 * set, dismiss only starts the animation, and the real close and background restore happen when it
 * ends. isDismissing keeps further touches during that animation from cutting it short.
 */
package tokit.recipe.widget.popup;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.core.base.BasePopupWindow;
import com.fenlalia.core.utils.DisplayUtils;

import tokit.recipe.R;

public class StartCookTipPopup extends BasePopupWindow {
    private static final String TAG = "StartCookTipPopup";

    private FrameLayout flRecipePopupStartCookTip;
    private RelativeLayout rlContent;
    private TextView tvStartCook;
    private AnimationSet mEntryAnimationSet;
    private AnimationSet mExitAnimationSet;
    /**
     * True from the start of the exit animation until the popup actually closes; a dismiss call
     * while it is true skips the animation and closes at once.
     */
    private boolean isDismissing;
    private Activity mActivity;

    public StartCookTipPopup(Activity activity) {
        super(activity, R.layout.recipe_popup_start_cook_tip);
        this.mActivity = activity;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        View contentView = getContentView();
        flRecipePopupStartCookTip = contentView.findViewById(R.id.fl_recipe_popup_start_cook_tip);
        rlContent = contentView.findViewById(R.id.rl_content);
        tvStartCook = contentView.findViewById(R.id.tv_start_cook);
        // 预先测量view的宽高
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Each event of one gesture (down, moves, up) reaches this listener; the check stops later
        // events from calling dismiss again while the exit animation runs, which would close
        // without waiting.
        flRecipePopupStartCookTip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isDismissing) {
                    dismiss();
                }
                return true;
            }
        });
        // Consumes every touch on the box, so a touch there does not reach the frame's dismiss
        // handler when the box lies inside the frame.
        rlContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Adds to the current margins rather than replacing them, so each call shifts the box further.
     * Y has the status bar height taken off, e.g. y 400 with a bar height of 80 adds 320 to
     * topMargin.
     */
    public void updateContentPosition(int contentPositionX, int contentPositionY) {
        ViewGroup.MarginLayoutParams marginLayoutParams =
                (ViewGroup.MarginLayoutParams) rlContent.getLayoutParams();
        marginLayoutParams.leftMargin += contentPositionX;
        marginLayoutParams.topMargin += contentPositionY - DisplayUtils.getStatusBarHeight(mActivity);
        rlContent.setLayoutParams(marginLayoutParams);
    }

    /**
     * Applies the same offset rule as updateContentPosition to the start-cook label, independently
     * of the box.
     */
    public void updateTvStartCookPosition(int contentPositionX, int contentPositionY) {
        ViewGroup.MarginLayoutParams marginLayoutParams =
                (ViewGroup.MarginLayoutParams) tvStartCook.getLayoutParams();
        marginLayoutParams.leftMargin += contentPositionX;
        marginLayoutParams.topMargin += contentPositionY - DisplayUtils.getStatusBarHeight(mActivity);
        tvStartCook.setLayoutParams(marginLayoutParams);
    }

    /**
     * Replaces any listener already on the set with one that does nothing; the set is started on
     * the box when the popup is shown through showAtLocation.
     */
    public void setContentEntryAnimation(AnimationSet animationSet) {
        this.mEntryAnimationSet = animationSet;
        this.mEntryAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * This listener finishes a dismissal. When the animation ends, it restores full background
     * alpha, closes through the base class so this class's dismiss override is skipped, and clears
     * isDismissing.
     */
    public void setContentExitAnimation(AnimationSet animationSet) {
        this.mExitAnimationSet = animationSet;
        this.mExitAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                backgroundAlpha(1.0f);
                StartCookTipPopup.super.dismiss();
                isDismissing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Reads the size from the unspecified measure in initView, so it is the box's natural size and
     * is available before the popup is shown.
     */
    public int getContentWidth() {
        return rlContent.getMeasuredWidth();
    }

    public int getContentHeight() {
        return rlContent.getMeasuredHeight();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Only the box is animated; the start-cook label appears without animation.
        backgroundAlpha(0.7f); // 背景变暗
        if (mEntryAnimationSet != null)
            rlContent.startAnimation(mEntryAnimationSet);
    }

    /**
     * With an exit animation and no dismissal running, this only starts the animation and returns;
     * the popup stays open until the animation ends. Otherwise it closes straight away, which is
     * also what a second call during the animation does.
     */
    @Override
    public void dismiss() {
        if (mExitAnimationSet != null && !isDismissing) {
            isDismissing = true;
            rlContent.startAnimation(mExitAnimationSet);
        } else {
            // 背景恢复
            backgroundAlpha(1.0f);
            super.dismiss();
            isDismissing = false;
        }
    }
}
