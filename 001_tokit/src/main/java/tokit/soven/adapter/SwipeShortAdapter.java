/*
 * Backs a reorderable, swipeable list of device functions shown in a SwipeMenuRecyclerView. Each
 * row has a drag handle that starts a drag on that recycler view, and a delete icon that opens the
 * row's right-hand swipe menu. The list lives in one field that is created on first use, so item
 * count and binding never see null. Callers hand over a list with setNewData and shrink it with
 * removeItem, which always leaves at least one entry.
 */
package tokit.soven.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.utils.CookUtils;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import tokit.net.bean.DeviceFunction;
import tokit.soven.R;
import tokit.soven.utils.GlideUtils;

public class SwipeShortAdapter extends RecyclerView.Adapter<SwipeShortAdapter.Holder> {

    private SwipeMenuRecyclerView swipeMenuRecyclerView;

    private List<DeviceFunction> data;

    /**
     * Returns false and leaves the list as it is when only one item remains, so the list can never
     * become empty; otherwise it removes the item and redraws every row.
     */
    public boolean removeItem(int position) {
        // 至少保留一项
        if (getData().size() > 1) {
            getData().remove(position);
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * The recycler view is kept so that row handlers can start drags and open swipe menus on it.
     */
    public SwipeShortAdapter(SwipeMenuRecyclerView dataView) {
        this.swipeMenuRecyclerView = dataView;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.so_recycle_item_swipe, parent, false);
        return new Holder(itemView);
    }

    class Holder extends BaseViewHolder implements View.OnTouchListener, View.OnClickListener {
        public Holder(View itemView) {
            super(itemView);
            getView(R.id.iv_drag).setOnTouchListener(this);
            getView(R.id.iv_del).setOnClickListener(this);
        }

        /**
         * Starts the drag as soon as a finger touches the handle. Returning false lets the touch
         * go on to the normal handling.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // 开始拖动
                    swipeMenuRecyclerView.startDrag(this);
                    break;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            // Uses the holder's current adapter position, so the menu that opens belongs to the
            // row as it stands now, even after rows have moved.
            swipeMenuRecyclerView.smoothOpenRightMenu(getAdapterPosition());
        }
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        DeviceFunction item = getData().get(position);
        ImageView pic = (ImageView) holder.getView(R.id.iv_icon);
        holder.setText(R.id.tv_name, item.functionName);
        // Only type "2" loads the icon URL as a round image. Any other type hides the image and
        // shows the first character of the function name as a text badge.
        if ("2".equals(item.type)) {
            holder.setVisible(R.id.iv_icon);
            holder.setGone(R.id.tv_icon);
            GlideUtils.showCircle(pic, item.icon);
        } else {
            holder.setGone(R.id.iv_icon);
            holder.setVisible(R.id.tv_icon);
            holder.setText(R.id.tv_icon, CookUtils.subString(item.functionName, 0, 1));
        }
    }

    @Override
    public int getItemCount() {
        return getData().size();
    }

    public List<DeviceFunction> getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    /**
     * Keeps the caller's list by reference, so removeItem later removes entries from that same
     * list. Passing null gives an empty list on the next getData call.
     */
    public void setNewData(List data) {
        this.data = data;
        notifyDataSetChanged();
    }
}
