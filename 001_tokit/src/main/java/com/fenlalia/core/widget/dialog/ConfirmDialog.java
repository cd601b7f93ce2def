/*
 * Builds a bottom-anchored confirmation sheet with a text line and cancel and confirm buttons, set
 * up through chained setters that each return the dialog. Clicks go straight to the caller's
 * listeners. The dialog does not close itself on either button, so a listener must call dismiss
 * when the sheet should close.
 */
package com.fenlalia.core.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenlalia.core.R;

public class ConfirmDialog extends Dialog {
    private TextView tv_confirm;
    private TextView tv_cancel;
    private TextView tv_title;
    
    public ConfirmDialog(@NonNull Context context) {
        super(context, R.style.ConfirmDialog);
        setContentView(R.layout.common_dialog_confirm);
        getWindow().getAttributes().gravity = Gravity.BOTTOM;
        // Clearing the decor padding, together with the MATCH_PARENT width below, lets the sheet
        // span the full screen width instead of keeping the window's default inset.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        tv_title = findViewById(R.id.tv_title);
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_confirm = findViewById(R.id.tv_confirm);
    }
    
    public ConfirmDialog setCancelText(String text) {
        tv_cancel.setText(text);
        return this;
    }
    
    public ConfirmDialog setConfirmText(String text) {
        tv_confirm.setText(text);
        return this;
    }
    
    /**
     * The content text lands in the tv_title view; the layout is given no separate body view here.
     */
    public ConfirmDialog setContentText(String text) {
        tv_title.setText(text);
        return this;
    }

    public ConfirmDialog setOnClickCancel(View.OnClickListener onClickCancel) {
        tv_cancel.setOnClickListener(onClickCancel);
        return this;
    }

    public ConfirmDialog setOnClickConfirm(View.OnClickListener onClickConfirm) {
        tv_confirm.setOnClickListener(onClickConfirm);
        return this;
    }
}
