/*
 * Confirmation popup with cancel and submit buttons: cancel only dismisses, while submit calls the
 * CommonHandler with an empty string and then dismisses.
 */
package com.fenlalia.app.widget.popupwindow;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.app.CommonHandler;
import com.fenlalia.app.R;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;
import com.fenlalia.core.base.BasePopupWindow;

public class DeleteHistoryPopup extends BasePopupWindow {
    private TextView tv_cancel, tv_submit;
    private CommonHandler commonHandler;

    public DeleteHistoryPopup(Activity activity, CommonHandler callBack) {
        super(activity, R.layout.popup_delete_history);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_submit = view.findViewById(R.id.tv_submit);
        // The listener field is already set here, because field initializers run before the
        // constructor body.
        tv_submit.setOnTouchListener(onTouchAlphaClickListener);
        tv_cancel.setOnTouchListener(onTouchAlphaClickListener);
        commonHandler = callBack;
    }


    OnTouchAlphaClickListener onTouchAlphaClickListener = new OnTouchAlphaClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancel:
                    dismiss();
                    break;
                case R.id.tv_submit:
                    // The handler receives no data, only the signal that submit was pressed.
                    commonHandler.onSuccess("");
                    dismiss();
                    break;
            }
        }
    };
}
