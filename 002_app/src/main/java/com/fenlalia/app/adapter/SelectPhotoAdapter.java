/*
 * Shows photos in rows that are a quarter of the screen width tall and tracks which positions are
 * selected. In TYPE_FEED_BACK mode several photos may be chosen, up to selectNub. In any other
 * type, such as TYPE_HEAD_PIC, a new choice replaces the old one. Each accepted change reports the
 * new count to the OnCheckListener and redraws every row, and getCheckList maps the chosen
 * positions back to their strings.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlalia.app.R;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.widget.ToastUtils;

import java.util.ArrayList;

public class SelectPhotoAdapter extends BaseAdapter<String> {

    public static final int TYPE_FEED_BACK = 100;
    public static final int TYPE_HEAD_PIC = 101;

    private int width = 0;
    /**
     * Selection cap used in feedback mode; it defaults to one.
     */
    private int selectNub = 1;
    private OnCheckListener onCheckListener;

    /**
     * Holds the chosen adapter positions. Deselection removes the key, so only true values are
     * stored and size() equals the selection count. Keys are positions into getData(), so a
     * selection belongs to a position, not to a photo string.
     */
    private ArrayMap<Integer, Boolean> check = new ArrayMap<>();
    private int type = TYPE_FEED_BACK;

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        width = dm.widthPixels;
        BaseViewHolder holder = BaseViewHolder.create(parent, R.layout.recycle_item_photo);
        // For example, a screen 1080 pixels wide gives rows 270 pixels tall.
        int rowHeight = width / 4;
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
        holder.itemView.setLayoutParams(params);
        return holder;
    }

    @Override
    public void onBindView(final BaseViewHolder holder, int index) {
        String item = getData().get(index);
        ImageView pic = (ImageView) holder.getView(R.id.iv_pic);
        GlideUtils.showUrl(pic.getContext(), item, pic);


        ImageView iv = (ImageView) holder.getView(R.id.cb_user);
        // Chosen rows get the checkbox_circle_off background, and all others get
        // checkbox_circle_default.
        if (isCheck(holder.getAdapterPosition())) {
            iv.setBackgroundResource(R.drawable.checkbox_circle_off);
        } else {
            iv.setBackgroundResource(R.drawable.checkbox_circle_default);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read from the holder at click time rather than from the bound
                // index, so it reflects the row's current place.
                if (type == TYPE_FEED_BACK) {
                    putCheck(holder.getAdapterPosition(), !isCheck(holder.getAdapterPosition()), holder);
                } else {
                    putHeadCheck(holder.getAdapterPosition(), !isCheck(holder.getAdapterPosition()));

                }
            }
        });
    }

    public void putCheck(int index, boolean isCheck, BaseViewHolder holder) {
        if (isCheck) {
            // With selectNub 5 and five photos already chosen, a sixth tap shows a toast and
            // returns before the listener or the refresh runs.
            if (getCheckNub() >= getSelectNub()) {
                ToastUtils.showToast(holder.itemView.getContext(), R.string.feedback_more_five_pic);
                return;
            }
            check.put(index, isCheck);
        } else {
            check.remove(index);
        }

        if (onCheckListener != null) {
            onCheckListener.onCheck(getCheckNub());
        }

        notifyDataSetChanged();
    }

    public void putHeadCheck(int index, boolean isCheck) {
        if (isCheck) {
            // Clearing first keeps at most one selection.
            check.clear();
            check.put(index, isCheck);
        } else {
            check.remove(index);
        }
        if (onCheckListener != null) {
            onCheckListener.onCheck(getCheckNub());
        }
        notifyDataSetChanged();
    }


    public boolean isCheck(int index) {
        // Positions with no key count as unselected.
        return check.containsKey(index) ? check.get(index) : false;
    }

    public int getCheckNub() {
        return check.size();
    }

    public int getSelectNub() {
        return selectNub;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public ArrayList<String> getCheckList() {
        ArrayList<String> data = new ArrayList<>();
        // Each stored key indexes into getData(), giving one string per selected position.
        for (Integer it : check.keySet()) {
            data.add(getData().get(it));
        }
        return data;
    }


    public void setSelectNub(int selectNub) {
        this.selectNub = selectNub;
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    public interface OnCheckListener {
        void onCheck(int checkNub);
    }
}
