/*
 * Shows a device error popup whose title and hint come from a numeric error code, with one confirm
 * button that closes it. The isShow flag keeps setErrorCode from showing the popup a second time
 * while it is open; a later code only replaces the text. The flag is cleared both by the confirm
 * handler and by the dismiss listener, so any way of closing lets the next error show again. On
 * dismiss the listener also calls backgroundAlpha(1.0f).
 */
package com.fenlalia.core.widget.popup;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenlalia.core.R;
import com.fenlalia.core.base.BasePopupWindow;

public class KCookErrorPopup extends BasePopupWindow {

    private int errorCode = 0;
    /**
     * Set only by setErrorCode and setShow; show(Activity) itself does not touch it, so callers
     * that show directly must keep it in step with setShow.
     */
    private boolean isShow = false;//是否已经show出来了

    public KCookErrorPopup(Activity context) {
        super(context, R.layout.common_popup_cook_error);
        // Runs however the popup closes, so the flag cannot stay true after the popup is gone.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                isShow = false;
                backgroundAlpha(1.0f);
            }
        });
    }

    public KCookErrorPopup setTitleStr(String str){
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(str);
        return this;
    }

    public KCookErrorPopup setErrorStr(String str){
        TextView tv_hint = (TextView) view.findViewById(R.id.tv_hint);
        tv_hint.setText(str);
        return this;
    }

    public KCookErrorPopup setConfirmStr(String str){
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        tv_confirm.setText(str);
        return this;
    }

    /**
     * A null listener is allowed; either way the popup closes.
     */
    public KCookErrorPopup setConfirmOnClick(View.OnClickListener mOnClickListener){
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnClickListener!=null){
                    mOnClickListener.onClick(view);
                }
                isShow = false;
                dismiss();
            }
        });
        return this;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    /**
     * The if below ends with errorCode equal to ercode in every case. Codes 1 to 12 each pick a
     * fixed title and hint, with 3 and 4 sharing a title, as do 5 to 7 and 8 to 12; any other
     * value, including 0 or a negative, falls to the default text. For example, code 4 gives the
     * voltage title with the low-voltage hint.
     */
    public void setErrorCode(int ercode,Activity activity){
        if (errorCode != ercode){
            errorCode = ercode;
        }

        String title = "";
        String hint = "";
        switch (errorCode){
            case 1:
            {
                title = "开盖超时";
                hint = "开盖超时报警，保温已取消";
                break;
            }
            case 2:
            {
                title = "无内胆";
                hint = "请确认内胆是否正常安放";
                break;
            }
            case 3:
            {
                title = "电压异常";
                hint = "高压保护，电压正常后自动恢复";
                break;
            }
            case 4:
            {
                title = "电压异常";
                hint = "低压保护，烹饪已取消";
                break;
            }
            case 5:
            {
                title = "温度过高";
                hint = "底部传感器高温报警，温度下降后自动恢复";
                break;
            }
            case 6:
            {
                title = "温度过高";
                hint = "顶部传感器高温报警，温度下降后自动恢复";
                break;
            }
            case 7:
            {
                title = "温度过高";
                hint = "IGBT高温报警，温度下降后自动恢复";
                break;
            }
            case 8:
            {
                title = "请报修";
                hint = "IGBT传感器损坏，请联系售后服务进行维修";
                break;
            }
            case 9:
            {
                title = "请报修";
                hint = "顶部传感器损坏，请联系售后服务进行维修";
                break;
            }
            case 10:
            {
                title = "请报修";
                hint = "底部传感器损坏，请联系售后服务进行维修";
                break;
            }
            case 11:
            {
                title = "请报修";
                hint = "通信异常，请联系售后服务进行维修";
                break;
            }
            case 12:
            {
                title = "请报修";
                hint = "电路故障，请联系售后服务进行维修";
                break;
            }
            default:
            {
                hint = "设备异常，请联系售后服务进行维修";
                title = "请报修";
                break;
            }
        }
        setTitleStr(title);
        setErrorStr(hint);
        setConfirmStr("知道了");
        // Only the first call shows the popup; if code 2 and then code 5 arrive while it is open,
        // one popup remains, showing the text for code 5.
        if (!isShow){
            show(activity);
            isShow = true;
        }
    }

    public KCookErrorPopup show(Activity activity){

        showAtLocation(activity.findViewById(android.R.id.content));
        return this;
    }
}
