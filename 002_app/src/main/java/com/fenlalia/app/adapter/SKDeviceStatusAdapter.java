/*
 * Shows smart-cooker devices, meaning those whose model is in Constants.S_K_MODELS, as
 * RecyclerView cards, and shows a single banner row when the list holds none. setData filters the
 * incoming list and replaces devices. On each call, getItemViewType asks the DeviceManager for the
 * device's cook status and picks the status card only when that status is both running and online;
 * otherwise it picks the plain device card. While isHide is true at most two cards are shown, and
 * getMoreDeviceCount and isMore report how many are folded away. notifyDevice refreshes a single
 * card by device id.
 */
package com.fenlalia.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.R;
import com.fenlalia.app.adapter.holder.SKStatusCardViewHolder;
import com.fenlalia.app.bean.Banner;
import com.fenlalia.app.widget.BannerView;
import com.fenlalia.core.Constants;
import com.fenlalia.core.api.DeviceManager;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.SKCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class SKDeviceStatusAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Filtered device list; it is null until setData is first called, and getItemCount treats null
     * the same as empty, which gives one banner row.
     */
    private List<CDevice> devices;
    private List<Banner> banners;
    /**
     * Starts collapsed, so a fresh adapter shows at most two device cards.
     */
    private boolean isHide = true;
    /**
     * Model passed to the device page when the banner is tapped.
     */
    private String defModel = "";

    public void setDefModel(String defModel) {
        this.defModel = defModel;
    }

    /**
     * View types returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder, so the three values must stay distinct.
     */
    private final int TYPE_VIEW_BANNER = 0;
    private final int TYPE_VIEW_DEVICE = 1;
    private final int TYPE_VIEW_DEVICE_STATUS = 2;

    /**
     * Callback for the action button on a running status card; while it is null, taps on that
     * button do nothing.
     */
    private SKCookerAdapter.OnClickStatusAction onClickStatusAction;

    public void setOnClickStatusAction(SKCookerAdapter.OnClickStatusAction onClickStatusAction) {
        this.onClickStatusAction = onClickStatusAction;
    }

    /**
     * Builds a new list holding only devices whose model belongs to the smart-cooker group; the
     * argument must be non-null because it is iterated directly.
     */
    public void setData(List<CDevice> list) {
        List<CDevice> newList = new ArrayList<>();
        for (CDevice cDevice : list) {
            if(CookUtils.isInGroupModels(cDevice.getModel(), Constants.S_K_MODELS)) {
                newList.add(cDevice);
            }
        }
        this.devices = newList;
        // Full refresh, because both the row count and each row's view type may change.
        notifyDataSetChanged();
    }

    public int getDeviceCount() {
        return devices == null ? 0 : devices.size();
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
     * Number of devices beyond the first two, whatever isHide is. For example, five devices give
     * 3, and two or fewer give 0.
     */
    public int getMoreDeviceCount() {
        return devices != null && (devices.size() - 2) > 0 ? devices.size() - 2 : 0;
    }

    public boolean isMore() {
        return devices != null && devices.size() > 2;
    }

    /**
     * Returns 0 when no DeviceManager is available; otherwise it converts the device's cook status
     * to the smart-cooker form and returns its error code.
     */
    public int getErrorCode(String deviceId) {
        DeviceManager deviceManager = TokitManager.getDeviceManager();
        if (deviceManager == null)
            return 0;
        SKCookStatus status = deviceManager.getCookStatus(deviceId)
                .toSKCookStatus();
        return status.getErrorCode();
    }

    /**
     * Returns false for ids outside the filtered list, so devices of other model groups never
     * report an error here; it also returns false when there is no DeviceManager.
     */
    public boolean isError(String deviceId) {
        if(!isInList(deviceId))
            return false;
        DeviceManager deviceManager = TokitManager.getDeviceManager();
        if (deviceManager == null)
            return false;
        SKCookStatus status = deviceManager.getCookStatus(deviceId)
                .toSKCookStatus();
        return status.isError();
    }

    /**
     * Linear scan comparing ids by equals; deviceId must be non-null because equals is called on
     * it.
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
                holder = SKStatusCardViewHolder.create(parent);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        // The type is taken from the holder, so it always matches the layout that was created.
        int itemViewType = holder.getItemViewType();
        switch (itemViewType) {
            case TYPE_VIEW_BANNER:
                BannerView bannerView = (BannerView) holder.getView(R.id.banner);
                bannerView.setData(banners);
                // A banner tap logs an analytics event and then opens the device page for
                // defModel.
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TokitManager.getPiwikManager().event(
                                "厨房",
                                "购买链接",
                                "厨房-购买链接-小饭煲.设备购买链接",
                                "");
                        PluginNavigation.openDevice(v.getContext(), defModel, "123456");
                    }
                });
                break;
            case TYPE_VIEW_DEVICE_STATUS:
                // position indexes devices directly; this works because banner rows exist only
                // when devices is empty, so every device row lines up with its list index.
                final CDevice cDevice = devices.get(position);
                SKStatusCardViewHolder statusCardViewHolder = (SKStatusCardViewHolder) holder;
                statusCardViewHolder.setDeviceStatus(position, cDevice);

                // The status is read again when the button is clicked, not at bind time, so the
                // callback receives the device's current state.
                statusCardViewHolder.getView(R.id.tv_btn_action)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onClickStatusAction != null) {
                                    SKCookStatus status = TokitManager.getDeviceManager()
                                            .getCookStatus(cDevice.getDid())
                                            .toSKCookStatus();
                                    onClickStatusAction.OnClick(v, status);
                                }
                            }
                        });

                // A tap on the card body opens the recipe page when the current status is a recipe
                // cook, and the device status page otherwise.
                statusCardViewHolder.getView(R.id.ll_box).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SKCookStatus status = TokitManager.getDeviceManager()
                                .getCookStatus(cDevice.getDid())
                                .toSKCookStatus();
                        final boolean recipe = status.isRecipeType();
                        if (recipe)
                            PluginNavigation.openRecipe(holder.getContext(), "1", String.valueOf(status.getMenuId()), cDevice.getDid());
                        else
                            PluginNavigation.openStatusDevice(holder.getContext(), cDevice.getModel(), cDevice.getDid());
                    }
                });
                break;
            case TYPE_VIEW_DEVICE:
                // Idle card: the name goes through DisplayUtils.setTextViewLine with 12, and a tap
                // logs an event before opening the device page.
                final CDevice device = devices.get(position);
                holder.setText(R.id.tv_name, DisplayUtils.setTextViewLine(device.getName(), 12));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TokitManager.getPiwikManager().event(
                                "厨房",
                                "跳转",
                                "厨房-跳转-"+device.getModel()+".查看",
                                "");
                        PluginNavigation.openDevice(v.getContext(), device.getModel(), device.getDid());
                    }
                });
                // Online devices get the waiting background and the standby label; offline devices
                // get the offline background and label.
                if (device.isOnline()) {
                    holder.itemView.setBackgroundResource(R.drawable.device_status_card_wating_bg);
                    holder.setText(R.id.tv_status, "待机中");
                } else {
                    holder.setText(R.id.tv_status, "离线中");
                    holder.itemView.setBackgroundResource(R.drawable.device_status_card_offline_bg);
                }
                holder.setText(R.id.tv_btn_action, "查看");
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
            if (deviceManager != null && device != null) {
                CookStatus status = deviceManager.getCookStatus(device.getDid());
                SKCookStatus skCookStatus = status == null ? null : status.toSKCookStatus();
                if (skCookStatus != null && skCookStatus.isRunning() && skCookStatus.isOnline())
                    return TYPE_VIEW_DEVICE_STATUS;
            }
            return TYPE_VIEW_DEVICE;
        } else {
            return TYPE_VIEW_BANNER;
        }
    }

    /**
     * Notifies only the first row whose id matches; ids not in the list are ignored, and deviceId
     * must be non-null.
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
}
