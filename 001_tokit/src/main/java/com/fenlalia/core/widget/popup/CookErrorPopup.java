/*
 * Maps a numeric device error code to a title and a hint, writes them and an acknowledge button
 * text into a popup, and shows the popup unless it is already open. The isShow flag tracks whether
 * the popup is visible. setErrorCode sets it after showing, and both the confirm click and the
 * dismiss listener clear it. A later code therefore shows the popup again, while a code that
 * arrives while it is open only replaces the text.
 */
package com.fenlalia.core.widget.popup;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlalia.core.R;
import com.fenlalia.core.base.BasePopupWindow;

public class CookErrorPopup extends BasePopupWindow {
    private int errorCode = 0;
    private boolean isShow = false;

    public CookErrorPopup(Activity context) {
        super(context, R.layout.common_popup_cook_error);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShow = false;
                // Runs on every dismiss path, not only the confirm click, so isShow is cleared and
                // the background alpha goes back to 1.0 however the popup closes.
                backgroundAlpha(1.0f);
            }
        });
    }


    public CookErrorPopup setTitleStr(String title) {
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        return this;
    }

    public CookErrorPopup setErrorStr(String text) {
        TextView tv_hint = view.findViewById(R.id.tv_hint);
        tv_hint.setText(text);
        return this;
    }

    public CookErrorPopup setConfirmStr(String text) {
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        tv_confirm.setText(text);
        return this;
    }

    public CookErrorPopup setConfirmOnClick(View.OnClickListener onClick) {
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener is allowed; the button then only closes the popup.
                if (onClick != null) {
                    onClick.onClick(view);
                }
                isShow = false;
                dismiss();
            }
        });
        return this;
    }

    public void setErrorCode(int code, Activity activity) {
        if (errorCode != code) {
            errorCode = code;
        }
        String title;
        String hint;
        // Codes not listed, such as 0, 1, 6 or 9, fall to the default repair message. This popup
        // therefore shows for any code, unlike EPCookErrorPopup, which returns on 0.
        switch (errorCode) {
            case 2:
                title = "无锅具";
                hint = "未放入锅具，放置锅具后自动恢复";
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
                hint = "底部传感器高温报警，温度下降后自动恢复";
                break;
            case 7:
                title = "温度过高";
                hint = "IGBT高温报警，温度下降后自动恢复";
                break;
            case 8:
                title = "请报修";
                hint = "传感器异常，请联系售后服务进行维修";
                break;
            case 10:
                title = "请报修";
                hint = "底部传感器异常，请联系售后服务进行维修";
                break;
            case 11:
                title = "请报修";
                hint = "电源和显示板通信异常，请联系售后服务进行维修";
                break;
            case 12:
                title = "请报修";
                hint = "线圈盘未接或开路，请联系售后服务进行维修";
                break;
            default:
                title = "请报修";
                hint = "设备异常，请联系售后服务进行维修";
                break;
        }
        setTitleStr(title);
        setErrorStr(hint);
        setConfirmStr("知道了");
        // Example: code 3 and then code 4 while the popup is open swaps the high-voltage hint for
        // the low-voltage one without a second show. After a dismiss, isShow is false again and
        // the next call shows the popup.
        if (!isShow) {
            this.show(activity);
            isShow = true;
        }
    }


    public CookErrorPopup show(Activity activity) {
        showAtLocation(activity.findViewById(android.R.id.content));
        return this;
    }

}
