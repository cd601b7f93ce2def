/*
 * Backs a SwipeMenuRecyclerView of device function shortcuts that can be dragged and deleted. Each
 * row's drag handle starts a drag on touch down, and its delete button opens that row's right
 * swipe menu through the view given to the constructor. removeItem does the actual removal. The
 * list is created on first use, so the adapter reports zero rows until setNewData supplies one.
 */
package tokit.oven.adapter;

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
import tokit.oven.R;
import tokit.oven.utils.GlideUtils;

public class SwipeShortAdapter extends RecyclerView.Adapter<SwipeShortAdapter.Holder> {
    private List<DeviceFunction> data;
    private SwipeMenuRecyclerView swipeMenuRecyclerView;

    public SwipeShortAdapter(SwipeMenuRecyclerView dataView) {
        this.swipeMenuRecyclerView = dataView;
    }

    /**
     * Refuses to remove the last remaining item and returns false, so this call never empties the
     * list. With 2 items, removing one returns true and leaves 1.
     */
    public boolean removeItem(int position) {

        boolean isRemove = true;
        if (getData().size() > 1) {
            getData().remove(position);
            notifyDataSetChanged();
        } else {
            isRemove = false;
        }

        return isRemove;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.oven_recycle_item_swipe, parent, false);

        return new Holder(itemView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        DeviceFunction item = getData().get(position);
        ImageView pic = holder.getView(R.id.iv_icon);

        holder.setText(R.id.tv_name, item.functionName);
        // Type "2" entries load a circular image icon. Other entries show the first character of
        // their name as text.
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
     * Stores the given list itself and rebinds. A null list is replaced by an empty one on the
     * next getData call.
     */
    public void setNewData(List data) {
        this.data = data;
        notifyDataSetChanged();

    }

    class Holder extends BaseViewHolder implements View.OnTouchListener, View.OnClickListener {

        public Holder(View itemView) {
            super(itemView);
            // Listeners are attached once per holder; the row's current position is looked up when
            // the click happens.
            getView(R.id.iv_drag).setOnTouchListener(this);
            getView(R.id.iv_del).setOnClickListener(this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    swipeMenuRecyclerView.startDrag(Holder.this);
                }
            }
            // Returns false, so the touch is not consumed and other handlers still receive it.
            return false;
        }

        @Override
        public void onClick(View v) {
            swipeMenuRecyclerView.smoothOpenRightMenu(this.getAdapterPosition());
        }
    }
}
