/*
 * Shows one toast at a time with a custom layout: each show call cancels the previous toast,
 * builds a fresh one and puts the text into its title view.
 */
package com.fenlalia.core.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlalia.core.R;

public class ToastUtils {

    /**
     * Last toast built, kept so the next show can cancel it.
     */
    private static Toast mToast;

    protected static Toast createToast(Context mContext) {
        // The application context keeps the static toast from holding an activity.
        mContext = mContext.getApplicationContext();
        View toast_layout = LayoutInflater.from(mContext).inflate(R.layout.common_view_toast, null, false);
        mToast = new Toast(mContext);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setView(toast_layout);
        mToast.setMargin(0, 0);
        // Stretches the toast across the full screen width.
        mToast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
        return mToast;
    }

    public static void showToast(Context mContext, CharSequence content) {
        if (mToast != null) {
            mToast.cancel();
        }

        mToast = createToast(mContext);
        TextView tv_toast_title = (TextView) mToast.getView().findViewById(R.id.tv_toast_title);
        tv_toast_title.setText(content);
        mToast.show();
    }

    public static void showToast(Context mContext, int resId) {
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = createToast(mContext);
        TextView tv_toast_title = (TextView) mToast.getView().findViewById(R.id.tv_toast_title);
        tv_toast_title.setText(mContext.getResources().getText(resId));
        mToast.show();
    }
}
