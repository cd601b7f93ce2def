/*
 * Lists devices for selection, or a single empty-state row when there are none. For each device it
 * fetches the cook status by device id from the device manager and converts it to IH status. It
 * then shows one state label, and offline or cooking devices are dimmed to half opacity.
 */
package tokit.ihcooker.adapter;

import android.view.ViewGroup;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.IHCookStatus;

import tokit.ihcooker.R;

public class SelectDeviceAdapter extends BaseAdapter<CDevice> {
    private final int TYPE_EMPTY = 0;
    private final int TYPE_ITEM = 1;

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_EMPTY:
                holder = BaseViewHolder.create(parent, R.layout.ih_recycle_item_device_empty);
                break;
            case TYPE_ITEM:
                holder = BaseViewHolder.create(parent, R.layout.ih_recycle_item_device);
                break;
        }
        return holder;
    }

    @Override
    public void onBindView(BaseViewHolder holder, int position) {
        switch (getItemType(position)) {
            case TYPE_EMPTY:
                break;
            case TYPE_ITEM:
                CDevice device = getData().get(position);
                holder.setText(R.id.tv_name, device.getName());
                // The status is read at bind time, so a row's label only changes when that row is
                // rebound.
                CookStatus status = TokitManager.getDeviceManager().getCookStatus(device.getDid());
                IHCookStatus ihCookStatus = status.toIHCookStatus();

                // The order of checks matters. An offline device is labelled offline whatever its
                // other flags say, and running is checked before sleep.
                if (!ihCookStatus.isOnline()) {
                    holder.setText(R.id.tv_state, "离线中");
                    holder.itemView.setAlpha(0.5f);
                } else if (ihCookStatus.isRunning()) {
                    holder.setText(R.id.tv_state, "烹饪中");
                    holder.itemView.setAlpha(0.5f);
                } else if (ihCookStatus.isSleep()) {
                    holder.setText(R.id.tv_state, "休眠中");
                    // Alpha is reset to full here because recycled views may still carry 0.5 from
                    // a dimmed device.
                    holder.itemView.setAlpha(1);
                } else {
                    holder.setText(R.id.tv_state, "待机中");
                    holder.itemView.setAlpha(1);
                }
                break;
        }
    }

    @Override
    public int getItemType(int position) {
        if (getData() == null || getData().size() == 0)
            return TYPE_EMPTY;
        else
            return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // With no devices, one row is added for the empty layout that getItemType selects.
        if (getData().isEmpty()) {
            count = count + 1;
        }

        return count;
    }
}
