/*
 * Shows induction-cooker devices as cards in a RecyclerView, or a single banner row when no
 * devices remain after filtering. setData keeps only devices whose model is in
 * Constants.IH_MODELS, and while isHide is true the list shows at most two rows. Each row's layout
 * is picked from the device's live IHCookStatus, read through TokitManager's DeviceManager.
 * Because of that, notifyDevice rebinding one row can switch it between the plain card and the
 * running-status card. Taps either open device or recipe pages through PluginNavigation or hand
 * the status to the OnClickStatusAction listener.
 */
package com.fenlalia.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.R;
import com.fenlalia.app.adapter.holder.IHStatusCardViewHolder;
import com.fenlalia.app.bean.Banner;
import com.fenlalia.app.widget.BannerView;
import com.fenlalia.core.Constants;
import com.fenlalia.core.api.DeviceManager;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.IHCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class IHDeviceStatusAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Receives the IHCookStatus when the action button on a weighing card or a running card is
     * tapped. It may stay null, in which case those taps do nothing.
     */
    private IHCookerAdapter.OnClickStatusAction onClickStatusAction;
    private List<Banner> banners;
    private List<CDevice> devices;

    /**
     * Starts collapsed: while true, getItemCount caps the rows at two, and setHide re-renders the
     * whole list.
     */
    private boolean isHide = true;
    /**
     * Model passed to PluginNavigation.openDevice when the banner is tapped.
     */
    private String defModel = "";

    public void setDefModel(String defModel) {
        this.defModel = defModel;
    }

    public void setOnClickStatusAction(IHCookerAdapter.OnClickStatusAction onClickStatusAction) {
        this.onClickStatusAction = onClickStatusAction;
    }

    /**
     * Builds a new filtered list, so the caller's list is not changed and its order is kept. A
     * list with no IH model yields an empty list, and the adapter then shows the banner row.
     */
    public void setData(List<CDevice> devices) {
        //过滤数据
        List<CDevice> data = new ArrayList<>();
        for (CDevice device : devices) {
            if(CookUtils.isInGroupModels(device.getModel(), Constants.IH_MODELS)){
                data.add(device);
            }
        }
        this.devices = data;
        notifyDataSetChanged();
    }

    public void setBanners(List<Banner> data) {
        banners = data;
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
     * Returns 0 when no DeviceManager is available. Unlike isError, it does not check that the
     * device is in this adapter's list.
     */
    public int getErrorCode(String did){
        int errorCode = 0;
        DeviceManager deviceManager = TokitManager.getDeviceManager();
        if(deviceManager != null){
            CookStatus cookStatus = deviceManager.getCookStatus(did);
            IHCookStatus ihCookStatus = cookStatus.toIHCookStatus();
            errorCode = ihCookStatus.getErrorCode();
        }
        return errorCode;
    }

    /**
     * Returns false for a did not in the filtered list or when no DeviceManager is available.
     */
    public boolean isError(String did){
        boolean isError = false;
        if(isInList(did)){
            DeviceManager deviceManager = TokitManager.getDeviceManager();
            if(deviceManager != null){
                CookStatus cookStatus = deviceManager.getCookStatus(did);
                IHCookStatus ihCookStatus = cookStatus.toIHCookStatus();
                isError = ihCookStatus.isError();
            }
        }
        return isError;
    }

    /**
     * Scans the list linearly by did; did must be non-null because equals is called on it, while a
     * null list gives false.
     */
    public boolean isInList(String did){
        boolean isIn = false;
        if(devices != null){
            for (CDevice device : devices) {
                if(did.equals(device.getDid())){
                    isIn = true;
                    break;
                }
            }
        }
        return isIn;
    }

    /**
     * Counts the rows hidden by the two-row cap, floored at zero: 5 devices give 3, and 2 or fewer
     * give 0.
     */
    public int getMoreDeviceCount() {
        if (devices == null) {
            return 0;
        }
        return devices.size() - 2 > 0 ? devices.size() - 2 : 0;
    }

    public int getDeviceCount() {
        return devices == null ? 0 : devices.size();
    }

    /**
     * True only when the list has more than the two rows shown while collapsed.
     */
    public boolean isMore() {
        return devices != null && devices.size() > 2;
    }

    /**
     * View types returned by getItemViewType; the banner type appears only when the device list is
     * null or empty.
     */
    private final int TYPE_VIEW_BANNER = 0;
    private final int TYPE_VIEW_DEVICE = 1;
    private final int TYPE_VIEW_DEVICE_STATUS = 2;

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
                holder = IHStatusCardViewHolder.create(parent, R.layout.recycle_item_device_running);
                break;
            default:
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case TYPE_VIEW_BANNER: {
                // The banner row is bound with the current banners list; setBanners triggers a
                // full refresh so it is rebound.
                final BannerView bannerView = (BannerView) holder.getView(R.id.banner);
                bannerView.setData(banners);

                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Logs a Piwik event before navigating. The page opened uses defModel and
                        // a fixed did literal rather than any listed device.
                        TokitManager.getPiwikManager().event("厨房", "购买链接", "厨房-购买链接-热敏炉.设备购买链接", "");
                        PluginNavigation.openDevice(v.getContext(), defModel, "123456");
                    }
                });
                break;
            }
            case TYPE_VIEW_DEVICE: {
                // Device rows index devices directly, because the banner row only exists when
                // there are no devices.
                final CDevice device = devices.get(position);
                holder.setText(R.id.tv_name, DisplayUtils.setTextViewLine(device.getName(), 12));
                // The action button acts on the status at tap time, not at bind time. A device
                // still in manual weighing has its IHCookStatus handed to the listener, and the
                // handler returns without opening the device page. Every other case, including a
                // missing DeviceManager or status, falls through to openDevice.
                holder.getView(R.id.tv_btn_action).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TokitManager.getPiwikManager().event("厨房", "跳转", "厨房-跳转-" + device.getModel() + ".查看", "");
                        DeviceManager deviceManager = TokitManager.getDeviceManager();
                        if (deviceManager != null) {
                            CookStatus cookStatus = deviceManager.getCookStatus(device.getDid());
                            if (cookStatus != null) {
                                IHCookStatus ihCookStatus = cookStatus.toIHCookStatus();
                                if (ihCookStatus.isManualWeight()) {
                                    if (onClickStatusAction != null) {
                                        onClickStatusAction.OnClick(v, ihCookStatus);
                                    }
                                    return;
                                }
                            }
                        }
                        PluginNavigation.openDevice(v.getContext(), device.getModel(), device.getDid());
                    }
                });
                // Tapping anywhere else on the card opens the device page whatever its status.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TokitManager.getPiwikManager().event("厨房", "跳转", "厨房-跳转-" + device.getModel() + ".查看", "");
                        PluginNavigation.openDevice(v.getContext(), device.getModel(), device.getDid());
                    }
                });
                // Sets the base state from connectivity. The status block below may override the
                // text and background, so this order matters.
                if (device.isOnline()) {
                    holder.itemView.setBackgroundResource(R.drawable.device_status_card_wating_bg);
                    holder.setText(R.id.tv_status, "待机中");
                } else {
                    holder.setText(R.id.tv_status, "离线中");
                    holder.itemView.setBackgroundResource(R.drawable.device_status_card_offline_bg);
                }

                // Reset on every bind because holders are recycled and a previous weighing row may
                // have left its label here.
                holder.setText(R.id.tv_btn_action, "查看");
                DeviceManager deviceManager = TokitManager.getDeviceManager();
                if (deviceManager != null) {
                    CookStatus cookStatus = deviceManager.getCookStatus(device.getDid());
                    if (cookStatus != null) {
                        IHCookStatus ihCookStatus = cookStatus.toIHCookStatus();
                        // Weighing overrides the background, the status and the button. Sleep
                        // changes only the status text and keeps the online or offline background
                        // set above.
                        if (ihCookStatus.isManualWeight()) {
                            holder.itemView.setBackgroundResource(R.drawable.device_status_card_weigh_bg);
                            holder.setText(R.id.tv_status, "称重中");
                            holder.setText(R.id.tv_btn_action, "完成称重");
                        } else if (ihCookStatus.isSleep()) {
                            holder.setText(R.id.tv_status, "休眠中");
                        }
                    }
                }
                break;
            }
            case TYPE_VIEW_DEVICE_STATUS: {
                // Running cards delegate their display to IHStatusCardViewHolder.setDeviceStatus,
                // passing the row position.
                final CDevice cDevice = devices.get(position);
                IHStatusCardViewHolder cardViewHolder = (IHStatusCardViewHolder) holder;
                cardViewHolder.setDeviceStatus(position, cDevice);
                // Forwards the current status only when both the listener and a DeviceManager are
                // present.
                cardViewHolder.getView(R.id.tv_btn_action).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickStatusAction != null) {
                            DeviceManager deviceManager = TokitManager.getDeviceManager();
                            if (deviceManager != null) {
                                String did = cDevice.getDid();
                                CookStatus cookStatus = deviceManager.getCookStatus(did);
                                IHCookStatus ihCookStatus = cookStatus.toIHCookStatus();
                                onClickStatusAction.OnClick(v, ihCookStatus);
                            }
                        }
                    }
                });
                // Tapping the card body opens the recipe page with the menu id when isMoreRecipe
                // is true, and otherwise opens the running-status page for the device.
                cardViewHolder.getView(R.id.ll_box).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DeviceManager deviceManager = TokitManager.getDeviceManager();
                        if (deviceManager != null) {
                            String did = cDevice.getDid();
                            CookStatus cookStatus = deviceManager.getCookStatus(did);
                            IHCookStatus ihCookStatus = cookStatus.toIHCookStatus();
                            if (ihCookStatus.isMoreRecipe()) {
                                PluginNavigation.openRecipe(v.getContext(),"1", ihCookStatus.getMenuId() + "", cDevice.getDid());
                            } else {
                                PluginNavigation.openStatusDevice(v.getContext(),  cDevice.getModel(),  cDevice.getDid());
                            }
                        }
                    }
                });
                break;
            }
        }

    }

    @Override
    public int getItemCount() {
        // Returns one row for the banner when there are no devices. Otherwise it returns all
        // devices, or two when collapsed: 5 devices give 2 rows collapsed and 5 expanded.
        int count = 1;
        if (devices != null && devices.size() > 0) {
            count = devices.size();
            if (isHide && count > 2) {
                count = 2;
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Defaults to the plain card, which covers a missing DeviceManager or status and manual
        // weighing.
        int type = TYPE_VIEW_DEVICE;

        if (devices != null && devices.size() > 0) {
            CDevice cDevice = devices.get(position);
            DeviceManager deviceManager = TokitManager.getDeviceManager();
            if (deviceManager != null) {
                CookStatus cookStatus = deviceManager.getCookStatus(cDevice.getDid());
                // A device gets the running card only when it is not weighing and is either
                // running while online or in error with error code 2. A device that is running but
                // offline stays on the plain card.
                IHCookStatus ihCookStatus = cookStatus == null ? null : cookStatus.toIHCookStatus();
                //是否是称重
                if (ihCookStatus != null && !ihCookStatus.isManualWeight()) {
                    //是否是运行中
                    if ((ihCookStatus.isRunning() && ihCookStatus.isOnline()) ||
                            //是否是报错且可以继续烹饪
                            (ihCookStatus.isError() && ihCookStatus.getErrorCode() == 2)) {
                        type = TYPE_VIEW_DEVICE_STATUS;
                    }
                }
            }

        } else {
            type = TYPE_VIEW_BANNER;
        }

        return type;
    }

    /**
     * Refreshes only the first row whose did matches, which re-runs getItemViewType for that row.
     * A did absent from the list does nothing, and did must be non-null.
     */
    public void notifyDevice(String did) {
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                CDevice cDevice = devices.get(i);
                if (did.equals(cDevice.getDid())) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
