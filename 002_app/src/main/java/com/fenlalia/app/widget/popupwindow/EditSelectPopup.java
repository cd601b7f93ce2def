/*
 * Popup listing one button per given string. A tap passes the string and its index to the
 * listener, and any tap, including one on the cancel icon, dismisses the popup. The title setters
 * and the listener setter return the popup so calls can be chained.
 */
package com.fenlalia.app.widget.popupwindow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.core.base.BasePopupWindow;

public class EditSelectPopup extends BasePopupWindow implements View.OnClickListener {
    private onSelectClickListener onSelectListener;
    private TextView tv_title;
    private String[] item;

    public EditSelectPopup(Activity activity, String[] item) {
        super(activity, R.layout.popup_edit_select);
        view.findViewById(R.id.iv_cancel).setOnClickListener(this);
        tv_title = view.findViewById(R.id.tv_title);
        LinearLayout ll_select = view.findViewById(R.id.ll_select);
        this.item = item;
        for (int i = 0; i < item.length; i++) {
            TextView btn = (TextView) LayoutInflater.from(activity).inflate(R.layout.popup_item_btn, ll_select, false);
            String str = item[i];
            btn.setText(str);
            btn.setOnClickListener(this);
            btn.setTag(str);
            // The view id becomes the item index, which onClick reports back with the text.
            btn.setId(i);
            ll_select.addView(btn);
        }
    }

    public EditSelectPopup setTitle(String title) {
        tv_title.setText(title);
        return this;
    }

    public EditSelectPopup setTitleVisibility(int visibility) {
        tv_title.setVisibility(visibility);
        return this;
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // The cancel icon has no tag, so only option buttons reach the listener; with no listener
        // set, a tap only dismisses.
        if (tag != null && onSelectListener != null && tag instanceof String) {
            onSelectListener.onChanged(String.valueOf(tag), v.getId());
        }
        dismiss();
    }

    public EditSelectPopup setOnSelectListener(onSelectClickListener onSelectListener) {
        this.onSelectListener = onSelectListener;
        return this;
    }

    public interface onSelectClickListener {
        void onChanged(String select, int id);
    }
}
