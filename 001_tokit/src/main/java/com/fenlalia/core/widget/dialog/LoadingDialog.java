/*
 * Shows a centred loading dialog that touching outside cannot close. After setBackDismiss(false),
 * keys cannot close it either. The show and dismiss overrides only delegate to Dialog.
 */
package com.fenlalia.core.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.core.R;

public class LoadingDialog extends Dialog {
    /**
     * Defaults to true, so the back key cancels the dialog as it would for a plain Dialog.
     */
    private boolean isBackDismiss = true;
    private LinearLayout ll_loading;
    private LinearLayout ll_loadingError;
    private TextView tv_loading_empty;
    
    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.LoadingDialog);
        setContentView(R.layout.dialog_loading);
        getWindow().getAttributes().gravity = Gravity.CENTER;

        setCanceledOnTouchOutside(false);

        ll_loading = findViewById(R.id.ll_loading);
        ll_loadingError = findViewById(R.id.ll_loadingError);
        tv_loading_empty = findViewById(R.id.tv_loading_empty);
    
        ll_loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        super.show();
    }
 
    @Override
    public void dismiss() {
       
        super.dismiss();
    } 
 
    public void setBackDismiss(boolean backDismiss) {
        isBackDismiss = backDismiss;
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Returning true consumes every key, not only back, so while isBackDismiss is false the
        // dialog stays open until dismiss is called in code.
        if (!isBackDismiss) return true;
        return super.onKeyDown(keyCode, event); 
    }
}
