/*
 * A popup that shows a device error, with title and hint text picked from the error code and a
 * confirm button. The isShow flag, cleared by the dismiss listener and the confirm handler, lets
 * repeated setErrorCode calls update the text of an open popup instead of showing it again.
 */
package com.fenlalia.core.widget.popup;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlalia.core.R;
import com.fenlalia.core.base.BasePopupWindow;

public class SovenCookErrorPopup extends BasePopupWindow {

    private int errorCode = 0;
    /**
     * Tracks whether this popup is on screen, so setErrorCode shows it only once.
     */
    private boolean isShow = false;

    public SovenCookErrorPopup(Activity context) {
        super(context, R.layout.common_popup_cook_error);
        // Any dismissal resets the flag and restores the window background alpha through the base
        // class.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShow = false;
                backgroundAlpha(1f);
            }
        });
    }

    public SovenCookErrorPopup setTitleStr(String titleStr) {
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(titleStr);
        return this;
    }

    public SovenCookErrorPopup setErrorStr(String errorStr) {
        TextView tv_hint = view.findViewById(R.id.tv_hint);
        tv_hint.setText(errorStr);
        return this;
    }

    public SovenCookErrorPopup setConfirmStr(String confirmStr) {
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_confirm.setText(confirmStr);
        return this;
    }

    /**
     * Runs the caller's handler, if one is given, then clears the flag and dismisses.
     */
    public SovenCookErrorPopup setConfirmOnClick(final View.OnClickListener onClick) {
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClick != null) {
                    onClick.onClick(view);
                }
                isShow = false;
                dismiss();
            }
        });
        return this;
    }

    /**
     * Codes 6, 9 and 11 get their own title and hint; every other code keeps the default repair
     * text. The texts are refreshed on each call, but the popup is shown only when it is not
     * already open.
     */
    public void setErrorCode(int errorCode, Activity activity) {
        if (this.errorCode != errorCode) {
            this.errorCode = errorCode;
        }
        String titleStr = "请报修";
        String errorStr = "设备异常，请联系售后服务进行维修";
        switch (this.errorCode) {
            case 6:
                titleStr = "温度过高";
                errorStr = "顶部高温报警，温度下降后自动恢复";
                break;
            case 9:
                titleStr = "请报修";
                errorStr = "顶部传感器损坏，请联系售后服务进行维修";
                break;
            case 11:
                titleStr = "请报修";
                errorStr = "通信异常，请联系售后服务进行维修";
                break;
        }
        setTitleStr(titleStr);
        setErrorStr(errorStr);
        setConfirmStr("知道了");
        if (!isShow) {
            show(activity);
            isShow = true;
        }
    }

    public SovenCookErrorPopup show(Activity activity) {
        showAtLocation(activity.findViewById(android.R.id.content));
        return this;
    }
}
