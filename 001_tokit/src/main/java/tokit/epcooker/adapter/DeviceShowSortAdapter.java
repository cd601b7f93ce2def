/*
 * Lists DeviceFunction entries in an editable order. Each row has a delete icon and a sort handle.
 * A tap on delete reports the holder's current adapter position to the listener, and a long press
 * on the sort handle hands over the holder itself. setData copies the incoming list, so removeItem
 * and any changes made through getData alter only the adapter's own copy, which getData returns
 * live.
 */
package tokit.epcooker.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.utils.CookUtils;

import java.util.ArrayList;
import java.util.List;

import tokit.epcooker.R;
import tokit.epcooker.utils.GlideUtils;
import tokit.net.bean.DeviceFunction;

public class DeviceShowSortAdapter extends RecyclerView.Adapter<DeviceShowSortAdapter.DeviceShowSortAdapterHolder> {
    private OnDeviceShowSortAdapterListener mListener;
    private List<DeviceFunction> mDeviceShowSortList;

    @Override
    @NonNull
    public DeviceShowSortAdapterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.epc_device_show_sort_item, parent, false);
        return new DeviceShowSortAdapterHolder(contentView);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceShowSortAdapterHolder holder, int position) {
        ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);
        TextView tvIcon = (TextView) holder.getView(R.id.tv_icon);
        TextView tvName = (TextView) holder.getView(R.id.tv_name);

        // Entries are read from the adapter's private copy, which may have been reordered or
        // shortened since setData.
        final DeviceFunction deviceFunction = mDeviceShowSortList.get(position);

        // Type "2" shows the icon URL as a circular image; any other type shows a text badge
        // holding CookUtils.subString(functionName, 0, 1) instead of an image.
        if ("2".equals(deviceFunction.type)) {
            GlideUtils.showCircle(ivIcon, deviceFunction.icon);
            String functionName = deviceFunction.functionName;
            if (functionName != null) {
                tvName.setText(functionName);
            }
            ivIcon.setVisibility(View.VISIBLE);
            tvIcon.setVisibility(View.GONE);
            // INVISIBLE keeps the name's space when it is null, so rows stay aligned.
            tvName.setVisibility(functionName != null ? View.VISIBLE : View.INVISIBLE);
        } else {
            String functionName = deviceFunction.functionName;
            if (functionName != null) {
                tvIcon.setText(CookUtils.subString(functionName, 0, 1));
                tvName.setText(functionName);
            }
            ivIcon.setVisibility(View.GONE);
            // The badge is removed entirely when there is no name, rather than shown empty.
            tvIcon.setVisibility(functionName != null ? View.VISIBLE : View.GONE);
            tvName.setVisibility(functionName != null ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return this.mDeviceShowSortList != null ? this.mDeviceShowSortList.size() : 0;
    }

    class DeviceShowSortAdapterHolder extends BaseViewHolder {
        /**
         * Built once per holder and not rebound, so it reads getAdapterPosition when the tap
         * happens; that value follows removals and moves, and is RecyclerView.NO_POSITION while
         * the holder has no position.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeleteClick(DeviceShowSortAdapter.this, getAdapterPosition());
                }
            }
        };

        private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onSortClick(DeviceShowSortAdapter.this, DeviceShowSortAdapterHolder.this);
                }
                // Returns false, so the long press is not marked as consumed.
                return false;
            }
        };

        DeviceShowSortAdapterHolder(View contentView) {
            super(contentView);

            ImageView ivDelete = (ImageView) contentView.findViewById(R.id.iv_delete);
            ImageView ivSort = (ImageView) contentView.findViewById(R.id.iv_sort);

            ivDelete.setOnClickListener(onClickListener);
            ivSort.setOnLongClickListener(onLongClickListener);
        }
    }

    public void setOnDeviceShowSortAdapterListener(OnDeviceShowSortAdapterListener listener) {
        this.mListener = listener;
    }

    public void setData(List<DeviceFunction> deviceShowSortList) {
        // A null list is ignored and the current rows stay.
        if (deviceShowSortList != null) {
            // Copies the list, so removals here leave the caller's list untouched.
            List<DeviceFunction> data = new ArrayList<DeviceFunction>();
            for (int i = 0; i < deviceShowSortList.size(); i++) {
                data.add(deviceShowSortList.get(i));
            }

            this.mDeviceShowSortList = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the internal list itself, so changes a caller makes to it show on the next refresh.
     */
    public List<DeviceFunction> getData() {
        return this.mDeviceShowSortList;
    }

    public void removeItem(final int position) {
        if (this.mDeviceShowSortList != null) {
            // Removes by index; an index outside the list throws IndexOutOfBoundsException. A full
            // refresh follows rather than an item-removed notice.
            this.mDeviceShowSortList.remove(position);
            notifyDataSetChanged();
        }
    }
}
