/*
 * Shows cooking history records, or a single placeholder row when there are no records. Each
 * record shows its cook name, its finish time as HH:mm, a cover image, the device name, and a time
 * label built from its own createTime and that of the record before it. getItemCount adds the
 * extra row that makes the placeholder appear, and getItemType picks the empty layout whenever the
 * data is empty.
 */
package tokit.soven.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.utils.Utils;

import tokit.net.bean.CookerHistory;
import tokit.soven.R;
import tokit.soven.utils.GlideUtils;

public class MainAdapter extends BaseAdapter {

    private final int TYPE_EMPTY_ITEM = 0;
    private final int TYPE_ITEM = 1;

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_EMPTY_ITEM:
                holder = BaseViewHolder.create(parent, R.layout.so_recycle_item_main_history_empty);
                break;
            case TYPE_ITEM:
                holder = BaseViewHolder.create(parent, R.layout.so_recycle_item_main_history);
                break;
        }

        return holder;
    }

    @Override
    public void onBindView(BaseViewHolder holder, int position) {
        switch (getItemType(position)) {
            case TYPE_ITEM:
                holder.setGone(R.id.iv_pic);
                CookerHistory recipe = (CookerHistory) getData().get(position);
                // createTime is formatted as hours and minutes and placed in the finish-time text.
                String time = Utils.showDate(recipe.createTime, "HH:mm");
                holder.setText(R.id.tv_cooking, recipe.getCookName());
                holder.setText(R.id.tv_cooking_time, String.format("%1$s完成", time));

                ImageView iv_pic = holder.getView(R.id.iv_pic);

                GlideUtils.showUrl(holder.getContext(), recipe.recipeCover, iv_pic);
                holder.setText(R.id.tv_device, recipe.proName);

                // Each record after the first passes the previous record's createTime to
                // Utils.dateToString along with its own; the first record passes an empty string
                // instead.
                if (position > 0) {
                    CookerHistory previous = (CookerHistory) getData().get(position - 1);
                    holder.setText(R.id.tv_time, Utils.dateToString(previous.createTime, recipe.createTime));
                } else {
                    holder.setText(R.id.tv_time, Utils.dateToString("", recipe.createTime));
                }


                break;
        }
    }

    @Override
    public int getItemType(int position) {
        // The type depends only on whether the data is empty, so with no records every position,
        // including the extra one, uses the empty layout.
        return getData().isEmpty() ? TYPE_EMPTY_ITEM : TYPE_ITEM;
    }

    public int getItemCount() {
        int count = super.getItemCount();
        // Adds one row when nothing but headers is present: with no headers and no data the count
        // goes from 0 to 1, and with one header it goes from 1 to 2.
        if (count - getHeadViewCount() == 0) {
            count += 1;
        }
        return count;
    }

}
