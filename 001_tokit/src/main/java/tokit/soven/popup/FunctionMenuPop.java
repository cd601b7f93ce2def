/*
 * Shows a small popup with an edit action and a delete action. It measures its own content once
 * when it is built, so callers can read the width and height through the getters and place the
 * popup before showing it. Both actions call the registered listener and then dismiss the popup.
 */
package tokit.soven.popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.core.base.BasePopupWindow;

import tokit.soven.R;
import tokit.soven.listener.OnItemClickListener;

/**
 * 动作选择框
 */
public class FunctionMenuPop extends BasePopupWindow {

    private int popupWidth;//弹框的宽
    private int popupHeight;//弹框的高

    private OnItemClickListener onItemClickListener;

    public FunctionMenuPop(Activity activity) {
        super(activity, R.layout.so_popup_function_menu);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //获取宽高
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWidth = view.getMeasuredWidth();
        popupHeight = view.getMeasuredHeight();

        view.findViewById(R.id.ll_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    // Both actions pass null as the data, so the listener tells edit from delete
                    // by the id of the clicked view. The popup closes whether or not a listener is
                    // set.
                    onItemClickListener.onSuccess(v, null);
                }
                dismiss();
            }
        });

        view.findViewById(R.id.ll_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    onItemClickListener.onSuccess(v, null);
                }
                dismiss();
            }
        });
    }

    public int getPopupWidth() {
        return popupWidth;
    }

    public int getPopupHeight() {
        return popupHeight;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
