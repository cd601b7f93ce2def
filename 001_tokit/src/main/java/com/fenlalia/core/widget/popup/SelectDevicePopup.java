/*
 * A popup that lists devices in a RecyclerView and hands the tapped device to a caller-supplied
 * listener. Devices are filtered by model group or by did before they reach the inner adapter.
 * When no devices pass the filter, the adapter shows a single empty-state row. When exactly one
 * passes, showAndStart skips the popup and reports that device directly. After each tap, an
 * OnItemDismiss hook decides whether the popup closes, and an optional bind hook can add extra
 * info to each device row.
 */
package com.fenlalia.core.widget.popup;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.core.R;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BasePopupWindow;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SelectDevicePopup extends BasePopupWindow {

    public static final int TYPE_EMPTY = 0;
    public static final int TYPE_ITEM = 1;

    /**
     * The default answers true, so every item tap closes the popup unless the caller replaces this
     * hook.
     */
    private OnItemDismiss onItemDismiss = new OnItemDismiss() {
        @Override
        public boolean checkItem() {
            return true;
        }
    };

    public interface OnItemDismiss {
        boolean checkItem();
    }

    /**
     * Model group used by setDevices. Filtering happens inside setDevices, so setModels has to be
     * called before it.
     */
    private List<String> models = new ArrayList<>();
    private OnClickDeviceListener onClickDeviceListener;
    private OnBindDeviceInfoView onBindDeviceInfoView;
    private RecyclerView dataView;
    private Adapter adapter;

    public interface OnBindDeviceInfoView {
        void onBindView(BaseViewHolder holder, CDevice iotDevice);
    }

    public interface OnClickDeviceListener {
        void onClick(View view, CDevice iotDevice);
    }

    public SelectDevicePopup(Activity activity) {
        super(activity, R.layout.cooker_popup_select_device);
        adapter = new Adapter();
        dataView = view.findViewById(R.id.data_view);
        dataView.setLayoutManager(new LinearLayoutManager(activity));
        dataView.setAdapter(adapter);
        // The device listener runs first and the dismiss check afterwards. Taps on anything that
        // is not a CDevice skip the listener but can still dismiss.
        adapter.setItemClickListener(new BaseAdapter.onClickListener() {
            @Override
            public void onClick(View view, Object item) {
                if (item instanceof CDevice) {
                    if (onClickDeviceListener != null) {
                        onClickDeviceListener.onClick(view, (CDevice) item);
                    }
                }
                if (onItemDismiss.checkItem()) {
                    dismiss();
                }
            }
        });
        view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public SelectDevicePopup setTitle(String title) {
        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(title);
        return this;
    }

    public SelectDevicePopup setModels(List<String> models) {
        this.models = models;
        return this;
    }

    /**
     * Filters into a new list, leaving the caller's list untouched, and replaces the adapter data
     * with it.
     */
    public SelectDevicePopup setDevices(List<CDevice> deviceList) {
        List<CDevice> adapterData = new ArrayList<>();
        for (CDevice iotDevice : deviceList) {
            if (CookUtils.isInGroupModels(iotDevice.getModel(), models)) {
                adapterData.add(iotDevice);
            }
        }
        adapter.setNewData(adapterData);
        return this;
    }

    /**
     * Uses the same group helper, but matches each device's did against the single did given.
     */
    public SelectDevicePopup setDevicesDid(List<CDevice> deviceList, String did) {
        List<CDevice> adapterData = new ArrayList<>();
        for (CDevice iotDevice : deviceList) {
            if (CookUtils.isInGroupModels(iotDevice.getDid(), did)) {
                adapterData.add(iotDevice);
            }
        }
        adapter.setNewData(adapterData);
        return this;
    }

    /**
     * With exactly one device, the popup is never shown and that device goes straight to the
     * listener; if no listener is set, nothing happens. With zero devices or several, the popup is
     * shown, and zero devices shows the empty row.
     */
    public void showAndStart() {
        if (adapter.getData().size() == 1) {
            if (onClickDeviceListener != null) {
                adapter.notifyDataSetChanged();
                onClickDeviceListener.onClick(view, (CDevice) adapter.getData().get(0));
            }
        } else {
            adapter.notifyDataSetChanged();
            show();
        }
    }

    public SelectDevicePopup setOnClickDevice(OnClickDeviceListener onClickDeviceListener) {
        this.onClickDeviceListener = onClickDeviceListener;
        return this;
    }

    public SelectDevicePopup setOnBindDeviceInfoView(OnBindDeviceInfoView onBindDeviceInfoView) {
        this.onBindDeviceInfoView = onBindDeviceInfoView;
        return this;
    }

    public void setOnItemDismiss(OnItemDismiss onItemDismiss) {
        this.onItemDismiss = onItemDismiss;
    }

    public List<CDevice> getDevices() {
        return adapter.getData();
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    class Adapter extends BaseAdapter {

        /**
         * Maps the two view types onto the empty-state and device-row layouts.
         */
        @Override
        public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
            BaseViewHolder holder = null;
            switch (viewType) {
                case TYPE_EMPTY:
                    holder = BaseViewHolder.create(parent, R.layout.cooker_recycle_item_device_empty);
                    break;
                case TYPE_ITEM:
                    holder = BaseViewHolder.create(parent, R.layout.cooker_recycle_item_device);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindView(BaseViewHolder holder, int position) {
            int viewType = getItemType(position);
            switch (viewType) {
                case TYPE_EMPTY:
                    break;
                case TYPE_ITEM:
                    Object object = getData().get(position);
                    if (object instanceof CDevice) {
                        CDevice iotDevice = (CDevice) object;
                        // The device name is passed through DisplayUtils with 12 before display.
                        // The bind hook then lets the caller fill in further views on the same
                        // holder.
                        holder.setText(R.id.tv_name, DisplayUtils.setTextViewLine(iotDevice.getName(), 12));
                        Utils.setDevicePic((ImageView) holder.getView(R.id.iv_device_pic), iotDevice.getModel());
                        if (onBindDeviceInfoView != null) {
                            onBindDeviceInfoView.onBindView(holder, iotDevice);
                        }
                    }
                    break;
            }
        }

        @Override
        public int getItemType(int position) {
            // Whenever the adapter has no data, every position reports the empty type.
            if (adapter.getData().size() == 0) {
                return TYPE_EMPTY;
            } else {
                return TYPE_ITEM;
            }
        }

        /**
         * Pads the count to one data row when there are no items, so the empty-state row shows.
         * For example, 0 headers and 0 devices give 1, while 0 headers and 3 devices give 3.
         */
        @Override
        public int getItemCount() {
            int size = super.getItemCount() - getHeadViewCount();
            if (size == 0) {
                size++;
            }
            return getHeadViewCount() + size;
        }
    }

}
