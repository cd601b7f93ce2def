/*
 * Shows a list of Rice items as rows with a circular thumbnail and a name. The one chosen entry
 * gets a check mark and highlighted text, and in edit mode each non-default entry gets a delete
 * button. The chosen id is held in chooseId; during binding it falls back to the first row's id
 * when it matches no item, and setChooseId redraws only the old and new rows. Deleting a row moves
 * its item from the adapter data into delList, which the caller reads through getDelList to learn
 * what was removed.
 */
package com.fenlalia.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.Rice;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ChooseRiceAdapter extends BaseAdapter<Rice> {


    private boolean isEdit = false;
    /**
     * Starts at -1 and holds an item id, not a row index. Binding row 0 replaces it with the first
     * item's id whenever no item in the data carries it.
     */
    private int chooseId = -1;
    private List<Rice> delList = new ArrayList<>();
    /**
     * Query suffix template added to each picture URL. onCreateView fills both %d with the pixel
     * width of 70dp; after that first format no placeholders remain, so later calls leave the
     * string unchanged.
     */
    private String imageSize = "?imageView2/1/w/%d/h/%d";

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        int width = DisplayUtils.dp2px(parent.getContext(), 70);
        imageSize = String.format(imageSize, width, width);
        return BaseViewHolder.create(parent, R.layout.kc_recycle_item_rice);
    }

    @Override
    public void onBindView(final BaseViewHolder holder, int index) {
        Rice item = getData().get(index);
        // The delete button and check mark are reset first because a recycled holder keeps the
        // visibility from its previous row.
        holder.setInvisible(R.id.iv_del);
        holder.setGone(R.id.v_check);
        TextView tv_name = holder.getView(R.id.tv_name);
        if (isEdit && !item.isDefault()) {
            holder.setVisible(R.id.iv_del);
        }
        // Fallback selection: if chooseId matches no item in the data (for example it is still
        // -1), row 0 is checked and its id becomes chooseId, so later rows compare against it.
        if (index == 0 && !isChoosToData()) {
            holder.setVisible(R.id.v_check);
            chooseId = item.getId();
        }
        // A row is highlighted when its id equals chooseId; every other row is set back to the
        // plain text colour.
        if (item.getId() == chooseId) {
            holder.setVisible(R.id.v_check);
            tv_name.setTextColor(holder.getContext().getResources().getColor(R.color.color_ff4a1a));
        } else {
            tv_name.setTextColor(holder.getContext().getResources().getColor(R.color.color_1c1f1c));
        }
        LogUtil.d("ChooseRiceAdapter: index:" + index + "  ");

        holder.setText(R.id.tv_name, item.getName());
        ImageView pic = holder.getView(R.id.iv_pic);
        // The thumbnail URL is the item's picture plus the size suffix built in onCreateView.
        GlideUtils.showCircle(pic.getContext(), item.getPic() + imageSize, pic);
        holder.getView(R.id.iv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read again at click time because earlier deletions shift rows; a
                // negative value means the holder is no longer bound.
                int position = holder.getAdapterPosition();
                if (position < 0) {
                    return;
                }
                putDelRice(position);
            }
        });
    }


    /**
     * The item is recorded before it is dropped from the data, and only that one row is animated
     * away.
     */
    private void putDelRice(int index) {
        delList.add(getData().get(index));
        getData().remove(index);
        notifyItemRemoved(index);
    }

    public List<Rice> getDelList() {
        return delList;
    }

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean edit) {
        if (edit != isEdit) {
            isEdit = edit;
            notifyDataSetChanged();
        }
    }

    private boolean isChoosToData() {
        boolean isData = false;

        for (Rice rice : getData()) {
            if (chooseId == rice.getId()) {
                isData = true;
                break;
            }
        }
        return isData;
    }

    public int getChooseId() {
        return chooseId;
    }

    /**
     * Returns the row index of the item with the given id. It returns 0 when the id is not
     * positive or is not found, so an unknown id refreshes the first row.
     */
    public int getRiceIndex(int id) {
        if (id > 0) {
            int count = getData().size();
            for (int i = 0; i < count; i++) {
                Rice rice = getData().get(i);
                if (id == rice.getId()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Both indices are looked up before chooseId changes, so the previously checked row and the
     * new one are each redrawn. For example, moving from id 7 at row 2 to id 9 at row 4 refreshes
     * rows 4 and 2.
     */
    public void setChooseId(int chooseId) {
        int index_old = getRiceIndex(this.chooseId);
        int index_new = getRiceIndex(chooseId);
        this.chooseId = chooseId;
        notifyItemChanged(index_new);
        notifyItemChanged(index_old);
        LogUtil.d("ChooseRiceAdapter: index_new:" + index_new + "  index_old:" + index_old);
    }
}
