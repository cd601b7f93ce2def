/*
 * Shows a full-screen, dimmed overlay with a tip image (ivContent) and an ingredient image, placed
 * by offsets from the caller, with optional entry and exit animations. The content is measured at
 * construction so callers can read its size before showing it and place it. A touch anywhere on
 * the root frame dismisses the popup. When an exit animation is set, dismiss only starts it, and
 * the real dismiss happens in the animation's end callback. isDismissing keeps the touch handler
 * from starting the animation twice. The animations must be set before showAtLocation or dismiss
 * for them to be used.
 */
package tokit.recipe.widget.popup;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenlalia.core.base.BasePopupWindow;
import com.fenlalia.core.utils.DisplayUtils;

import tokit.recipe.R;

/**
 * 食材提示
 */
public class FoodMaterialTipPopup extends BasePopupWindow {

    private static final String TAG = "FoodMaterialTipPopup";

    private Activity mActivity;
    private FrameLayout flRecipePopupFoodMaterialTip;
    private ImageView ivContent;
    private ImageView ivFoodMaterial;
    private AnimationSet mEntryAnimationSet;
    private AnimationSet mExitAnimationSet;
    private boolean isDismissing;

    public FoodMaterialTipPopup(Activity activity) {
        super(activity, R.layout.recipe_popup_food_material_tip);
        this.mActivity = activity;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        View contentView = getContentView();
        flRecipePopupFoodMaterialTip = (FrameLayout) contentView.findViewById(R.id.fl_recipe_popup_food_material_tip);
        ivContent = (ImageView) contentView.findViewById(R.id.iv_content);
        ivFoodMaterial = (ImageView) contentView.findViewById(R.id.iv_food_material);
        // UNSPECIFIED measuring gives getContentWidth and getContentHeight real values before the
        // popup is laid out on screen.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        flRecipePopupFoodMaterialTip.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every event, so the first touch event starts dismissal.
                // Touches during the exit animation are ignored.
                if (!isDismissing) {
                    dismiss();
                }
                return true;
            }
        });
    }

    /**
     * 更新内容位置
     */
    public void updateContentPosition(int contentPositionX, int contentPositionY) {
        // The offset is added to the existing margin rather than replacing it. A leftMargin of 20
        // with x of 100 becomes 120, and a second call with 100 makes it 220. The status bar
        // height is subtracted from y: with y 500 and a bar of 60, topMargin grows by 440.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) ivContent.getLayoutParams();
        marginLayoutParams.leftMargin += contentPositionX;
        marginLayoutParams.topMargin += contentPositionY - DisplayUtils.getStatusBarHeight(mActivity);
        ivContent.setLayoutParams(marginLayoutParams);
    }

    /**
     * 更新食材图片位置
     */
    public void updateIvFoodMaterialPosition(int contentPositionX, int contentPositionY) {
        // Uses the same cumulative margin arithmetic as updateContentPosition, applied to the
        // ingredient image.
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) ivFoodMaterial.getLayoutParams();
        marginLayoutParams.leftMargin += contentPositionX;
        marginLayoutParams.topMargin += contentPositionY - DisplayUtils.getStatusBarHeight(mActivity);
        ivFoodMaterial.setLayoutParams(marginLayoutParams);
    }

    /**
     * The set is started on ivContent in showAtLocation. This no-op listener replaces any listener
     * already on the set.
     */
    public void setContentEntryAnimation(AnimationSet animationSet) {
        mEntryAnimationSet = animationSet;
        mEntryAnimationSet.setAnimationListener(new Animation.AnimationListener() {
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
     * This replaces any listener already on the set. Its end callback performs the real close.
     */
    public void setContentExitAnimation(AnimationSet animationSet) {
        mExitAnimationSet = animationSet;
        mExitAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Alpha is restored before closing. FoodMaterialTipPopup.super.dismiss skips this
                // class's dismiss override, and clearing the flag afterward lets a later show and
                // dismiss run the animation again.
                backgroundAlpha(1f);
                FoodMaterialTipPopup.super.dismiss();
                isDismissing = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Returns the size from the measure in initView, or from a later layout pass.
     */
    public int getContentWidth() {
        return ivContent.getMeasuredWidth();
    }

    public int getContentHeight() {
        return ivContent.getMeasuredHeight();
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Dims with 0.7f after showing; dismiss passes 1f back.
        backgroundAlpha(0.7f);
        if (mEntryAnimationSet != null) {
            ivContent.startAnimation(mEntryAnimationSet);
        }
    }

    @Override
    public void dismiss() {
        // The animation starts only on the first call. A call made while it is running, or when no
        // exit animation is set, takes the else branch and closes at once.
        if (mExitAnimationSet != null && !isDismissing) {
            isDismissing = true;
            ivContent.startAnimation(mExitAnimationSet);
        } else {
            backgroundAlpha(1f);
            super.dismiss();
            isDismissing = false;
        }
    }

}
