/*
 * Maps a numeric error code to a title and a hint, fills a popup with them and shows it unless it
 * is already open. It shares its layout with CookErrorPopup, but its text setters are private, so
 * all text comes from setErrorCode, and code 0 means no error. The isShow flag is set after
 * showing and cleared by the confirm click and by the dismiss listener, so a new code that arrives
 * while the popup is open only changes the text.
 */
package com.fenlalia.core.widget.popup;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlalia.core.R;
import com.fenlalia.core.base.BasePopupWindow;

public class EPCookErrorPopup extends BasePopupWindow {
    private int mErrorCode = 0;
    private boolean isShow = false;

    public EPCookErrorPopup(Activity context) {
        super(context, R.layout.common_popup_cook_error);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShow = false;
                // Runs however the popup closes, so the next error code shows the popup again and
                // the background alpha is back at 1.0.
                backgroundAlpha(1.0f);
            }
        });
    }


    private EPCookErrorPopup setTitleStr(String title) {
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(title);
        return this;
    }

    private EPCookErrorPopup setErrorStr(String text) {
        TextView tvHint = view.findViewById(R.id.tv_hint);
        tvHint.setText(text);
        return this;
    }

    private EPCookErrorPopup setConfirmStr(String text) {
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        tvConfirm.setText(text);
        return this;
    }

    public EPCookErrorPopup setConfirmOnClick(View.OnClickListener onClick) {
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a null listener, the click only closes the popup.
                if (onClick != null) {
                    onClick.onClick(view);
                }
                isShow = false;
                dismiss();
            }
        });
        return this;
    }

    public void setErrorCode(int errorCode, Activity activity) {
        if (mErrorCode != errorCode) {
            mErrorCode = errorCode;
        }
        String title;
        String hint;
        // Code 0 returns before touching the text or showing anything, so an open popup stays as
        // it is rather than closing. Code 1, negative codes and codes above 12 use the default
        // message.
        switch (mErrorCode) {
            case 0:
                return;
            case 2:
                title = "无内胆";
                hint = "请确认内胆是否正常安放";
                break;
            case 3:
                title = "电压异常";
                hint = "高压保护，电压正常后自动恢复";
                break;
            case 4:
                title = "电压异常";
                hint = "低压保护，电压正常后自动恢复";
                break;
            case 5:
                title = "温度过高";
                hint = "底部高温报警，温度下降后自动恢复";
                break;
            case 6:
                title = "温度过高";
                hint = "顶部高温报警，温度下降后自动恢复";
                break;
            case 7:
                title = "温度过高";
                hint = "IGBT高温报错，温度下降后自动恢复";
                break;
            case 8:
                title = "请报修";
                hint = "IGBT传感器损坏，请联系售后服务进行维修";
                break;
            case 9:
                title = "请报修";
                hint = "顶部传感器损坏，请联系售后服务进行维修";
                break;
            case 10:
                title = "请报修";
                hint = "底部传感器损坏，请联系售后服务进行维修";
                break;
            case 11:
                title = "请报修";
                hint = "通信异常，请联系售后服务进行维修";
                break;
            case 12:
                title = "请报修";
                hint = "电路故障，请联系售后服务进行维修";
                break;
            default:
                title = "请报修";
                hint = "设备异常，请联系售后服务进行维修";
                break;
        }
        setTitleStr(title);
        setErrorStr(hint);
        setConfirmStr("知道了");
        // Example: code 5 while the popup is closed shows it with the bottom over-temperature
        // hint. Code 6 arriving before a dismiss swaps in the top over-temperature hint without
        // calling show again.
        if (!isShow) {
            this.show(activity);
            isShow = true;
        }
    }


    /**
     * Anchors on the activity's content view; BasePopupWindow.showAtLocation decides the placement
     * itself.
     */
    public EPCookErrorPopup show(Activity activity) {
        showAtLocation(activity.findViewById(android.R.id.content));
        return this;
    }

}
