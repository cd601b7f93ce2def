/*
 * A confirm popup with a title, a text field that has a clear button, and confirm and cancel
 * buttons; each setter returns the popup so calls can be chained before it is shown. Opening the
 * popup focuses the field and raises the soft keyboard, and show() also attaches a watcher that
 * shows the clear button only while the field has text. dismiss() hides the keyboard and detaches
 * that watcher. The confirm and cancel handlers run the caller's listener first and then close the
 * popup only if the matching flag is true.
 */
package com.fenlalia.core.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.core.R;
import com.fenlalia.core.base.BasePopupWindow;

/**
 * 二次确认弹框，带输入
 */
public class InputConfirmPopup extends BasePopupWindow {
    /**
     * Both flags are read inside the wrapped click handlers at click time, so changing them after
     * a listener is set still takes effect; true means the popup closes after the caller's
     * listener has run.
     */
    private boolean isOnClickConfirmDismiss = true;
    private boolean isOnClickCancelDismiss = true;
    private EditText ed_str;
    private ImageView iv_clear;
    public InputConfirmPopup(Activity context) {
        super(context, R.layout.common_popup_confirm);

        // Default cancel action; setCancelOnClick replaces this listener rather than adding to it.
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ed_str = (EditText) view.findViewById(R.id.ed_str);
        iv_clear = (ImageView) view.findViewById(R.id.iv_clear);

        // Clearing the text fires the watcher when it is attached, which then hides this button
        // again.
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_str.setText("");
            }
        });
    }

    /**
     * The caller's listener runs before any dismiss, so it can still read getEditStr() while the
     * field holds the user's text.
     */
    public InputConfirmPopup setCancelOnClick(View.OnClickListener onClick){
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick.onClick(view);
                if (isOnClickCancelDismiss){
                    dismiss();
                }
            }
        });
        return this;
    }

    public InputConfirmPopup setTitle(String str){
        TextView tv = (TextView) view.findViewById(R.id.tv_title);
        tv.setText(str);
        return this;
    }

    public InputConfirmPopup setConfirmTitle(String str){
        TextView tv = (TextView) view.findViewById(R.id.tv_confirm);
        tv.setText(str);
        return this;
    }

    /**
     * Anchors the popup to the content root of the given activity, then focuses the field and
     * raises the keyboard.
     */
    public InputConfirmPopup show(Activity activity){
        showAtLocation(activity.findViewById(android.R.id.content));

        showSoftInput();
        return this;
    }

    @Override
    public void show() {
        super.show();

        showSoftInput();
        // dismiss() removes this same watcher instance, so a show followed by a dismiss leaves no
        // registration behind.
        ed_str.addTextChangedListener(watcher);
    }

    private void showSoftInput() {//强制显示 键盘
        final EditText editText = (EditText) view.findViewById(R.id.ed_str);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state, so it opens the keyboard when it is
        // closed; the requestFocus above gives the keyboard a target field.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hide while the field is still attached, so the keyboard ends closed whatever its state.
        imm.hideSoftInputFromWindow(ed_str.getWindowToken(), 0);
        super.dismiss();
        ed_str.removeTextChangedListener(watcher);
    }

    public InputConfirmPopup setOnClickConfirmDismiss(boolean mOnClickConfirmDismiss){
        isOnClickConfirmDismiss = mOnClickConfirmDismiss;
        return this;
    }

    public boolean isOnClickCancelDismiss() {
        return isOnClickCancelDismiss;
    }

    public InputConfirmPopup setConfirmOnClick(View.OnClickListener onClick){
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClick.onClick(view);
                if (isOnClickConfirmDismiss){
                    dismiss();
                }
            }
        });

        return this;
    }

    /**
     * Makes the input row visible, fills the field and puts the cursor after the last character,
     * for example at index 3 for "abc".
     */
    public InputConfirmPopup showEdit(String str){
        view.findViewById(R.id.ll_ed).setVisibility(View.VISIBLE);
        EditText ed = (EditText) view.findViewById(R.id.ed_str);
        ed.setText(str);
        ed.setSelection(ed.getText().length());
        return this;
    }

    public InputConfirmPopup showEditHint(String str){
        view.findViewById(R.id.ll_ed).setVisibility(View.VISIBLE);
        EditText ed = (EditText) view.findViewById(R.id.ed_str);
        ed.setHint(str);
        return this;
    }

    public EditText getEditView(){
        return (EditText) view.findViewById(R.id.ed_str);
    }

    /**
     * Reads the live field content; an empty field gives "".
     */
    public String getEditStr(){
        return ed_str.getText().toString();
    }

    // 有内容时显示清除按钮
    private TextWatcher watcher = new TextWatcher(){
        public void beforeTextChanged(CharSequence s, int start,int count, int after){ }
        public void onTextChanged(CharSequence s, int start,int before, int count){
            // INVISIBLE keeps the button's space in the layout, so the field does not shift when
            // the button toggles.
            if(s.length() > 0){
                iv_clear.setVisibility(View.VISIBLE);
            } else{
                iv_clear.setVisibility(View.INVISIBLE);
            }
        }
        public void afterTextChanged(Editable s) {
        }
    };
}
