/*
 * Shows a device's shortcut functions in a swipe-menu list that supports drag reordering. Each
 * Holder wires its drag handle to start a drag and its delete icon to open that row's right menu.
 * Both act on the SwipeMenuRecyclerView given to the constructor. Each row shows either a circular
 * image or the first character of the name. removeItem refuses to drop the last entry.
 */
package tokit.ihcooker.adapter;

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

import tokit.ihcooker.R;
import tokit.ihcooker.utils.GlideUtils;
import tokit.net.bean.DeviceFunction;

public class SwipeShortAdapter extends RecyclerView.Adapter<SwipeShortAdapter.Holder> {
    private List<DeviceFunction> data;
    /**
     * Every Holder uses this view to start drags and open menus, so it must be the view this
     * adapter is attached to.
     */
    private SwipeMenuRecyclerView swipeMenuRecyclerView;

    public SwipeShortAdapter(SwipeMenuRecyclerView dataView) {
        this.swipeMenuRecyclerView = dataView;
    }

    public boolean removeItem(int position) {
        boolean removed = true;
        // Never removes the last entry. With one item or none, it returns false and leaves the
        // list unchanged.
        if (getData().size() > 1) {
            this.getData().remove(position);
            // A full rebind is used so every visible row is rebound after positions shift.
            notifyDataSetChanged();
        } else {
            removed = false;
        }
        return removed;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ih_recycle_item_swipe, parent, false);
        return new Holder(itemView);
    }

    @Override
    public void onBindViewHolder(SwipeShortAdapter.Holder holder, int position) {

        DeviceFunction item = this.getData().get(position);
        ImageView pic = (ImageView) holder.getView(R.id.iv_icon);
        holder.setText(R.id.tv_name, item.functionName);
        // Type "2" loads the icon image as a circle. Any other type hides the image and shows the
        // first character of the function name as a text icon.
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
        if (data == null) data = new ArrayList<>();
        return data;
    }

    public void setNewData(List data) {
        // The given list is kept rather than copied, and as a raw List its element type is not
        // checked here.
        this.data = data;
        notifyDataSetChanged();
    }

    class Holder extends BaseViewHolder implements View.OnTouchListener, View.OnClickListener {
        public Holder(View itemView) {
            super(itemView);
            // The listeners are set once per holder rather than on each bind. They read the
            // position when they fire, so they stay correct after rows move.
            getView(R.id.iv_drag).setOnTouchListener(this);
            getView(R.id.iv_del).setOnClickListener(this);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // A touch down on the handle starts the drag immediately. Returning false
                    // leaves the event for other handlers.
                    swipeMenuRecyclerView.startDrag(this);
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            // The delete icon only opens the row's right swipe menu and does not remove the row
            // itself.
            swipeMenuRecyclerView.smoothOpenRightMenu(getAdapterPosition());
        }
    }
}
