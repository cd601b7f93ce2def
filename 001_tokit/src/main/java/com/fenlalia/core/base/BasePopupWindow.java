package com.fenlalia.core.base;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Full-width popup that inflates its layout and dims the activity while it shows.
 * <p>
 * dismiss restores the activity's brightness only while isBgHide is true. A caller that goes
 * straight on to another popup sets it to false first, so the screen stays dim in between.
 */
public class BasePopupWindow extends PopupWindow {

    protected View view;
    protected Activity activity;
    protected boolean isBgHide = true;

    public BasePopupWindow(Activity activity, int layoutId) {
        super(activity);
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(layoutId, null);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is what lets a touch outside the content dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Shows the popup at the bottom of the activity's window.
     */
    public void show() {
        showAtLocation(activity.getWindow().getDecorView());
    }

    /**
     * Shows the popup at the bottom of the window that holds parent, with the background dimmed.
     */
    public void showAtLocation(View parent) {
        showAtLocation(parent, Gravity.BOTTOM);
    }

    public void showAtLocation(View parent, int gravity) {
        backgroundAlpha(0.5f);
        showAtLocation(parent, gravity, 0, 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (isBgHide) {
            backgroundAlpha(1f);
        }
    }

    /**
     * Sets the alpha of the activity's window: 1 is normal, lower values dim it.
     */
    public void backgroundAlpha(float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }

    public void setBgHide(boolean bgHide) {
        isBgHide = bgHide;
    }
}
