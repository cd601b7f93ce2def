/*
 * Filters a device list down to the models in the `Constants.K_MODELS` group and shows them as
 * RecyclerView rows. When there are no devices it shows a single banner row instead. The row type
 * for each device is chosen from the live cook status held by `TokitManager`'s device manager: a
 * device that is running and online gets a status card, and any other device gets a plain card.
 * `isHide` caps the visible rows at two, and `getMoreDeviceCount` and `isMore` report how many are
 * held back. Row clicks log an analytics event and open device, recipe or status screens through
 * `PluginNavigation`.
 */
package com.fenlalia.app.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.R;
import com.fenlalia.app.adapter.holder.KStatusCardViewHolder;
import com.fenlalia.app.bean.Banner;
import com.fenlalia.app.widget.BannerView;
import com.fenlalia.core.Constants;
import com.fenlalia.core.api.DeviceManager;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.KCookStatus;
import com.fenlalia.core.utils.CookUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 电饭煲设备状态适配器
 */

public class KDeviceStatusAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * View type ids shared by `getItemViewType`, `onCreateViewHolder` and `onBindViewHolder`. The
     * banner type is used only when the device list is null or empty.
     */
    private final int TYPE_VIEW_BANNER = 0;
    private final int TYPE_VIEW_DEVICE = 1;
    private final int TYPE_VIEW_DEVICE_STATUS = 2;

    private List<CDevice> devices;
    private List<Banner> banners;
    /**
     * Starts true, so only the first two devices are shown until `setHide(false)` is called.
     */
    private boolean isHide = true;
    /**
     * Model passed to `PluginNavigation.openDevice` when the banner is tapped. It stays empty
     * until `setDefModel` runs.
     */
    private String defModel = "";
    private KCookerAdapter.OnClickStatusAction onClickStatusAction;

    public void setDefModel(String defModel) {
        this.defModel = defModel;
    }

    public void setOnClickStatusAction(KCookerAdapter.OnClickStatusAction onClickStatusAction) {
        this.onClickStatusAction = onClickStatusAction;
    }

    /**
     * Builds a new list holding only the devices in the K_MODELS group, in their original order,
     * then redraws. For example, three devices of which one is outside the group give two rows.
     * `ds` must be non-null, because the for-each loop iterates it directly.
     */
    public void setData(List<CDevice> ds) {
        List<CDevice> list = new ArrayList<>();
        for (CDevice device : ds) {
            if (CookUtils.isInGroupModels(device.getModel(), Constants.K_MODELS)) {
                list.add(device);
            }
        }
        devices = list;
        notifyDataSetChanged();
    }


    public void setBanners(List<Banner> b) {
        banners = b;
        notifyDataSetChanged();
    }

    public void setHide(boolean v) {
        isHide = v;
        notifyDataSetChanged();
    }

    public boolean isHide() {
        return isHide;
    }

    /**
     * Counts devices beyond the first two, whatever `isHide` is. For example, 5 devices give 3,
     * while 2 devices or a null list give 0.
     */
    public int getMoreDeviceCount() {
        return (devices != null && devices.size() - 2 > 0) ? devices.size() - 2 : 0;
    }

    public int getDeviceCount() {
        return devices == null ? 0 : devices.size();
    }

    public boolean isMore() {
        return devices != null && devices.size() > 2;
    }


    /**
     * Returns 0 when there is no device manager. Otherwise it reads the code from the cook status
     * converted to a `KCookStatus`. Unlike `isError`, it does not first check that `did` belongs
     * to the filtered list.
     */
    public int getErrorCode(String did) {
        int code = 0;
        DeviceManager manager = TokitManager.getDeviceManager();
        if (manager == null) {
            return code;
        }
        CookStatus cookStatus = manager.getCookStatus(did);
        KCookStatus kCook = cookStatus.toKCookStatus();
        code = kCook.getErrorCode();
        return code;
    }

    /**
     * Devices outside the filtered list always report false, even if their own status carries an
     * error.
     */
    public boolean isError(String did) {
        boolean error = false;
        if (isInList(did)) {
            DeviceManager manager = TokitManager.getDeviceManager();
            if (manager == null) {
                return error;
            }
            CookStatus cookStatus = manager.getCookStatus(did);
            KCookStatus kCook = cookStatus.toKCookStatus();
            error = kCook.isError();
        }
        return error;
    }

    /**
     * `did` must be non-null, because `equals` is called on it rather than on the device's id.
     */
    public boolean isInList(String did) {
        if (devices != null) {
            for (CDevice device : devices) {
                if (did.equals(device.getDid())) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        // The status card is built by `KStatusCardViewHolder`'s own factory, so `onBindViewHolder`
        // can cast to that class for this type.
        switch (viewType) {
            case TYPE_VIEW_BANNER:
                holder = BaseViewHolder.create(parent, R.layout.recycle_item_device_banner);
                break;
            case TYPE_VIEW_DEVICE:
                holder = BaseViewHolder.create(parent, R.layout.recycle_item_device_status);
                break;
            case TYPE_VIEW_DEVICE_STATUS:
                holder = KStatusCardViewHolder.create(parent);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Uses the type recorded when the holder was laid out, which `getItemViewType` derived
        // from the cook status at that moment.
        int type = holder.getItemViewType();
        switch (type) {
            case TYPE_VIEW_BANNER:
                BannerView bannerView = (BannerView) holder.getView(R.id.banner);
                bannerView.setData(banners);
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TokitManager.getPiwikManager().event("厨房", "购买链接", "厨房-购买链接-电饭煲.设备购买链接", "");
                        PluginNavigation.openDevice(v.getContext(), defModel, "123456");
                    }
                });
                break;
            case TYPE_VIEW_DEVICE: {
                // Device rows map one-to-one onto list indexes, because the banner row exists only
                // when the list is empty.
                final CDevice device = devices.get(position);
                holder.setText(R.id.tv_name, device.getName());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TokitManager.getPiwikManager().event("厨房", "跳转", "厨房-跳转-" + device.getModel() + ".查看", "");
                        PluginNavigation.openDevice(v.getContext(), device.getModel(), device.getDid());
                    }
                });
                // Online devices get the waiting background and standby text. Offline devices get
                // the offline background and text.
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
            case TYPE_VIEW_DEVICE_STATUS: {
                final CDevice cDevice = devices.get(position);
                KStatusCardViewHolder statusVH = (KStatusCardViewHolder) holder;
                statusVH.setDeviceStatus(position, cDevice);
                // Fetches the cook status at tap time rather than at bind time, so the callback
                // gets the current state. Nothing happens when no callback is set.
                statusVH.getView(R.id.tv_btn_action).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickStatusAction != null) {
                            CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(cDevice.getDid());
                            KCookStatus status = cookStatus.toKCookStatus();
                            onClickStatusAction.OnClick(v, status);
                        }
                    }
                });

                // A recipe-type cook opens the recipe screen by its menu id. Any other cook opens
                // the status screen, using the model and did carried by the cook status itself.
                statusVH.getView(R.id.ll_box).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(cDevice.getDid());
                        KCookStatus status = cookStatus.toKCookStatus();
                        if (status.isRecipeType()) {
                            PluginNavigation.openRecipe(holder.getContext(), "1", String.valueOf(status.getMenuId()), cDevice.getDid());
                        } else {
                            PluginNavigation.openStatusDevice(holder.getContext(), cookStatus.model, cookStatus.did);
                        }

                    }
                });
                break;
            }
        }

    }


    @Override
    public int getItemCount() {
        // An empty or null list yields 1, for the banner. For example, 5 devices give 2 rows while
        // hidden and 5 rows after `setHide(false)`.
        int size = 1;
        if (devices != null && devices.size() > 0) {
            size = devices.size();
            if (isHide && size > 2) {
                size = 2;
            }
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        // The status card needs a manager, a non-null device, a non-null cook status, and a status
        // that is both running and online. For example, a device that is running but offline gets
        // the plain card.
        int type = TYPE_VIEW_BANNER;
        if (devices != null && devices.size() > 0) {
            CDevice device = devices.get(position);
            DeviceManager manager = TokitManager.getDeviceManager();
            type = TYPE_VIEW_DEVICE;
            if (manager != null && device != null) {
                CookStatus cookStatus = manager.getCookStatus(device.getDid());
                KCookStatus status = cookStatus == null ? null : cookStatus.toKCookStatus();
                if (status != null && status.isRunning() && status.isOnline()) {
                    type = TYPE_VIEW_DEVICE_STATUS;
                }
            }
        }
        return type;
    }


    /**
     * Rebinds only the first row whose did matches. That rebind lets `getItemViewType` run again,
     * so a device that has started cooking switches to the status card.
     */
    public void notifyDevice(String did) {
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                CDevice device = devices.get(i);
                if (did.equals(device.getDid())) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }
}
