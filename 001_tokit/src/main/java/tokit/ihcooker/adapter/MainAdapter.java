/*
 * Shows cooking history entries, or a single placeholder row when there are none. getItemCount
 * adds the placeholder when the base count minus the header count is zero, and getItemType then
 * picks the empty layout. Each history row shows the cook name, the finish time as HH:mm, the
 * cover image and the device name. It also shows a time label built from this entry and the one
 * before it.
 */
package tokit.ihcooker.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.utils.Utils;

import tokit.ihcooker.R;
import tokit.ihcooker.utils.GlideUtils;
import tokit.net.bean.CookerHistory;

public class MainAdapter extends BaseAdapter {
    private final int TYPE_EMPTY_ITEM = 0;
    private final int TYPE_ITEM = 1;

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_EMPTY_ITEM:
                holder = BaseViewHolder.create(parent, R.layout.ih_recycle_item_main_history_empty);
                break;

            case TYPE_ITEM:
                holder = BaseViewHolder.create(parent, R.layout.ih_recycle_item_main_history);
                break;
        }

        return holder;
    }

    @Override
    public void onBindView(BaseViewHolder holder, int position) {

        switch (getItemType(position)) {
            case TYPE_EMPTY_ITEM:

                // The placeholder layout needs no data.
                break;
            case TYPE_ITEM:
                holder.setGone(R.id.iv_pic);
                CookerHistory history = (CookerHistory) getData().get(position);
                // createTime is formatted to hours and minutes and placed inside the completion
                // text.
                String finishTime = Utils.showDate(history.createTime, "HH:mm");
                holder.setText(R.id.tv_cooking, history.getCookName());
                holder.setText(R.id.tv_cooking_time, String.format("%1$s完成", finishTime));
                ImageView iv_pic = (ImageView) holder.getView(R.id.iv_pic);
                GlideUtils.showUrl(holder.getContext(), history.recipeCover, iv_pic);
                holder.setText(R.id.tv_device, history.proName);
                // The time label is built from the previous entry's createTime together with this
                // one's. Position 0 has no predecessor, so an empty string is passed in its place.
                if (position > 0) {
                    CookerHistory previousHistory = (CookerHistory) getData().get(position - 1);
                    holder.setText(R.id.tv_time, Utils.dateToString(previousHistory.createTime, history.createTime));
                } else {
                    holder.setText(R.id.tv_time, Utils.dateToString("", history.createTime));
                }
                break;

        }
    }

    @Override
    public int getItemType(int position) {
        // The type depends on whether any data exists, not on the position, so when there is data
        // every row is a history row.
        if (getData().isEmpty()) {
            return TYPE_EMPTY_ITEM;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // When the base count equals the header count, no entries exist, so one row is added for
        // the placeholder. For example, a base count of 1 with one header gives 2 rows.
        if (count - getHeadViewCount() == 0) {
            count++;
        }
        return count;
    }


}
