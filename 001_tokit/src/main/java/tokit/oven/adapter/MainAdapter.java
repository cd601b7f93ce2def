/*
 * Shows cooking history entries, or a single empty-state row when there are none. getItemCount
 * adds that row when no data rows exist beyond header views. getItemType then reports TYPE_EMPTY
 * for every position, so onCreateView inflates the empty layout and onBindView skips it.
 */
package tokit.oven.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.utils.Utils;

import tokit.net.bean.CookerHistory;
import tokit.oven.R;
import tokit.oven.utils.GlideUtils;

public class MainAdapter extends BaseAdapter<CookerHistory> {

    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_ITEM = 1;

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {

        return viewType == TYPE_EMPTY ? BaseViewHolder.create(parent, R.layout.oven_layout_history_empty)
                : BaseViewHolder.create(parent, R.layout.oven_recycle_item_main_history);
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // Header views count toward super's total, so they are subtracted before testing for an
        // empty list.
        if (count - getHeadViewCount() == 0) {
            count += 1;
        }
        return count;
    }

    @Override
    public int getItemType(int position) {
        // The type depends only on whether any data exists, not on the position.
        return getData() == null || getData().size() == 0 ? TYPE_EMPTY : TYPE_ITEM;
    }

    @Override
    public void onBindView(BaseViewHolder holder, int position) {
        if (getItemType(position) != TYPE_EMPTY) {
            holder.setGone(R.id.iv_pic);
            CookerHistory history = getData().get(position);
            String time = Utils.showDate(history.createTime, "HH:mm");
            holder.setText(R.id.tv_cooking, history.getCookName());
            holder.setText(R.id.tv_cooking_time, String.format("%1$s完成", time));
            ImageView iv_pic = holder.getView(R.id.iv_pic);
            GlideUtils.showUrl(holder.getContext(), history.recipeCover, iv_pic);
            holder.setText(R.id.tv_device, history.proName);
            // Each row's time label is built from the previous entry's createTime and this
            // entry's. The first row passes an empty string in place of a previous time.
            if (position > 0) {
                CookerHistory previous = getData().get(position - 1);
                holder.setText(R.id.tv_time, Utils.dateToString(previous.createTime, history.createTime));
            } else {
                holder.setText(R.id.tv_time, Utils.dateToString("", history.createTime));
            }
        }
    }
}
