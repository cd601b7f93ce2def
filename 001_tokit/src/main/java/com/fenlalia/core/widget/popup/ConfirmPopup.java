/*
 * Shows a confirm popup with a title, an optional message, and cancel and confirm buttons, set up
 * by chained setters. Two flags decide whether a click closes the popup after the caller's
 * listener has run. The constructor gives cancel a plain dismiss, which setCancelOnClick replaces.
 * The edit field and the message start hidden, and the message stays hidden even after setMessage
 * until setMessageVisible makes it visible.
 */
package com.fenlalia.core.widget.popup;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlalia.core.R;
import com.fenlalia.core.base.BasePopupWindow;

public class ConfirmPopup extends BasePopupWindow {
    private boolean isOnClickConfirmDismiss = true; // 点击确认是否关闭弹窗
    private boolean isOnClickCancelDismiss = true; // 点击取消是否关闭弹窗
    private EditText ed_str;
    private TextView tvMessage;

    public ConfirmPopup(Activity context) {
        super(context, R.layout.common_popup_confirm);
        ed_str = view.findViewById(R.id.ed_str);
        tvMessage = view.findViewById(R.id.tv_message);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the default cancel behaviour when no listener is set: the popup closes
                // without any callback.
                dismiss();
            }
        });
        ed_str.setVisibility(View.GONE);
        tvMessage.setVisibility(View.GONE);
    }
    
    public ConfirmPopup setCancelOnClick(View.OnClickListener onClick) {
        // Setting a listener replaces the constructor's plain dismiss, so closing then depends on
        // isOnClickCancelDismiss, which keeps its initial true here.
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.onClick(v);
                if (isOnClickCancelDismiss)
                    dismiss();
            }
        });
        return this;
    }

    public ConfirmPopup setTitle(String title) {
        TextView tv = view.findViewById(R.id.tv_title);
        tv.setText(title);
        return this;
    }

    public ConfirmPopup setCancelTitle(String text) {
        TextView tv = view.findViewById(R.id.tv_cancel);
        tv.setText(text);
        return this;
    }

    public ConfirmPopup setMessage(String message) {
        // A null message leaves the previous text in place instead of clearing it.
        if (message != null) {
            tvMessage.setText(message);
        }
        return this;
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public ConfirmPopup setMessageVisible(int visibility) {
        tvMessage.setVisibility(visibility);
        return this;
    }

    public ConfirmPopup setConfirmTitle(String text) {
        TextView tv = view.findViewById(R.id.tv_confirm);
        tv.setText(text);
        return this;
    }
    
    public ConfirmPopup show(Activity activity) {
        showAtLocation(activity.findViewById(android.R.id.content));
        return this;
    }
    
    @Override
    public void show() {
        super.show();
    }
    
    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * The flag is read at click time, so it may be set before or after setConfirmOnClick.
     */
    public ConfirmPopup setOnClickConfirmDismiss(boolean onClickConfirmDismiss) {
        isOnClickConfirmDismiss = onClickConfirmDismiss;
        return this;
    }

    public boolean isOnClickCancelDismiss() {
        return isOnClickCancelDismiss;
    }

    public ConfirmPopup setConfirmOnClick(View.OnClickListener onClick) {
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs first, and the popup then closes only if
                // isOnClickConfirmDismiss is true at click time.
                onClick.onClick(v);
                if (isOnClickConfirmDismiss)
                    dismiss();
            }
        });
        return this;
    }
}
