/*
 * Shows oven devices, meaning those whose model is in Constants.S_OVEN_MODELS, as RecyclerView
 * cards, and shows a banner row when there are none. A device gets the SOvenStatusCardViewHolder
 * card when its status is running, and the plain card otherwise. For the status card, the cook
 * status is read once at bind time and that same object is handed to the action-button listener.
 * Idle cards tell offline, sleeping and standby apart. isHide caps the list at two rows, and
 * notifyDevice refreshes one row by device id.
 */
package com.fenlalia.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.R;
import com.fenlalia.app.adapter.holder.SOvenStatusCardViewHolder;
import com.fenlalia.app.bean.Banner;
import com.fenlalia.app.widget.BannerView;
import com.fenlalia.core.Constants;
import com.fenlalia.core.api.DeviceManager;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.SOvenCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class SOvenDeviceStatusAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Filtered device list; it is null until setData runs, and getItemCount treats null as empty.
     */
    private List<CDevice> devices;
    private List<Banner> banners;
    private boolean isHide = true;
    private String defModel = "";

    public void setDefModel(String defModel) {
        this.defModel = defModel;
    }

    private final int TYPE_VIEW_BANNER = 0;
    private final int TYPE_VIEW_DEVICE = 1;
    private final int TYPE_VIEW_DEVICE_STATUS = 2;

    /**
     * Raw-typed listener for the status card's action button; it may be null, and then taps do
     * nothing.
     */
    private OnBtnActionClickListener onBtnActionClickListener;

    /**
     * Keeps only oven-group models in a new list; the argument must be non-null because it is
     * iterated directly.
     */
    public void setData(List<CDevice> list) {
        List<CDevice> newList = new ArrayList<>();
        for (CDevice cDevice : list) {
            if(CookUtils.isInGroupModels(cDevice.getModel(), Constants.S_OVEN_MODELS)) {
                newList.add(cDevice);
            }
        }
        this.devices = newList;
        notifyDataSetChanged();
    }


    public void setBanners(List<Banner> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    public void setHide(boolean hide) {
        isHide = hide;
        notifyDataSetChanged();
    }

    public boolean isHide() {
        return isHide;
    }

    /**
     * Returns 0 when no DeviceManager is available; otherwise it returns the error code from the
     * device's status converted to the oven form.
     */
    public int getErrorCode(String deviceId) {
        DeviceManager deviceManager = TokitManager.getDeviceManager();
        if (deviceManager == null)
            return 0;
        SOvenCookStatus status = deviceManager.getCookStatus(deviceId)
                .toSOvenCookStatus();
        return status.getErrorCode();
    }

    /**
     * Returns false for ids outside the filtered list or when there is no DeviceManager; otherwise
     * it returns the oven status's deviceError flag.
     */
    public boolean isError(String deviceId) {
        if(!isInList(deviceId))
            return false;
        DeviceManager deviceManager = TokitManager.getDeviceManager();
        if (deviceManager == null)
            return false;
        SOvenCookStatus status = deviceManager.getCookStatus(deviceId)
                .toSOvenCookStatus();
        return status.deviceError();
    }

    /**
     * Linear scan by device id; deviceId must be non-null because equals is called on it.
     */
    public boolean isInList(String deviceId) {
        if(devices == null)
            return false;
        for (CDevice device : devices) {
            if(deviceId.equals(device.getDid()))
                return true;
        }
        return false;
    }

    /**
     * Devices beyond the first two, e.g. four devices give 2 and two or fewer give 0.
     */
    public int getMoreDeviceCount() {
        return devices != null && (devices.size() - 2) > 0 ? devices.size() - 2 : 0;
    }

    public int getDeviceCount() {
        return devices == null ? 0 : devices.size();
    }

    public boolean isMore() {
        return devices != null && devices.size() > 2;
    }

    /**
     * The status type gets the oven status card holder, which onBindViewHolder later casts to.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_VIEW_BANNER:
                holder = BaseViewHolder.create(parent, R.layout.recycle_item_device_banner);
                break;
            case TYPE_VIEW_DEVICE:
                holder = BaseViewHolder.create(parent, R.layout.recycle_item_device_status);
                break;
            case TYPE_VIEW_DEVICE_STATUS:
                holder = SOvenStatusCardViewHolder.create(parent);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        int itemViewType = holder.getItemViewType();
        switch (itemViewType) {
            case TYPE_VIEW_BANNER:
                BannerView bannerView = (BannerView) holder.getView(R.id.banner);
                // The banner only receives its data here; no click handler is attached.
                bannerView.setData(banners);
                break;
            case TYPE_VIEW_DEVICE_STATUS:
                // Device rows exist only when devices is non-empty, so position maps directly to a
                // list index.
                final CDevice cDevice = devices.get(position);
                // This status is captured once; the listener below passes this same object, so a
                // later change reaches the listener only after the row is rebound, for example
                // through notifyDevice.
                final SOvenCookStatus status = TokitManager.getDeviceManager()
                        .getCookStatus(cDevice.getDid())
                        .toSOvenCookStatus();
                SOvenStatusCardViewHolder statusCardViewHolder = (SOvenStatusCardViewHolder) holder;
                statusCardViewHolder.setStatus(status, cDevice);

                statusCardViewHolder.getView(R.id.tv_btn_action)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onBtnActionClickListener != null) {
                                    onBtnActionClickListener.onSuccess(v, status);
                                }
                            }
                        });
                break;
            case TYPE_VIEW_DEVICE:
                final CDevice device = devices.get(position);
                // Idle card: the status is read to choose the label and background below.
                final SOvenCookStatus cookStatus = TokitManager.getDeviceManager()
                        .getCookStatus(device.getDid())
                        .toSOvenCookStatus();
                // Default background; every branch below sets the background again.
                holder.itemView.setBackgroundResource(R.drawable.device_status_card_wating_bg);
                // A tap opens the device page and then logs an analytics event.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PluginNavigation.openDevice(holder.getContext(), device.getModel(), device.getDid());
                        TokitManager.getPiwikManager().event(
                                "厨房",
                                "跳转",
                                "厨房-跳转-"+device.getModel()+".查看",
                                "");
                    }
                });
                holder.setText(R.id.tv_name, DisplayUtils.setTextViewLine(device.getName(), 12));
                // Offline is checked before sleep, so an offline device shows the offline label
                // even if it also reports sleep. Sleeping devices also use the offline background.
                if (!cookStatus.isOnline()) {
                    holder.setText(R.id.tv_status, "离线中");
                    holder.itemView.setBackgroundResource(R.drawable.device_status_card_offline_bg);
                } else if (cookStatus.isSleep()) {
                    holder.setText(R.id.tv_status, "休眠中");
                    holder.itemView.setBackgroundResource(R.drawable.device_status_card_offline_bg);
                } else {
                    holder.setText(R.id.tv_status, "待机中");
                    holder.itemView.setBackgroundResource(R.drawable.device_status_card_wating_bg);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        int count = 1;
        if (devices != null && devices.size() > 0) {
            count = devices.size();
            if (isHide && count > 2)
                count = 2;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if (devices != null && devices.size() > 0) {
            final CDevice device = devices.get(position);
            DeviceManager deviceManager = TokitManager.getDeviceManager();
            if (deviceManager != null) {
                CookStatus status = deviceManager.getCookStatus(device.getDid());
                SOvenCookStatus sOvenCookStatus = status == null ? null : status.toSOvenCookStatus();
                if (sOvenCookStatus != null && sOvenCookStatus.isRunning())
                    return TYPE_VIEW_DEVICE_STATUS;
            }
            return TYPE_VIEW_DEVICE;
        } else {
            return TYPE_VIEW_BANNER;
        }
    }

    /**
     * Notifies the first row with a matching id; unknown ids are ignored.
     */
    public void notifyDevice(String deviceId) {
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                CDevice device = devices.get(i);
                if (deviceId.equals(device.getDid())) {
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    /**
     * Generic action callback; this adapter passes the SOvenCookStatus captured at bind time as t.
     */
    public interface OnBtnActionClickListener<T> {
        public void onSuccess(View view, T t);
    }

    public void setOnBtnActionClickListener(OnBtnActionClickListener onBtnActionClickListener) {
        this.onBtnActionClickListener = onBtnActionClickListener;
    }
}
