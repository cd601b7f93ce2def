/*
 * Lists the user's oven devices, or a purchase banner when there are none. setNewData keeps only
 * devices whose model belongs to the oven model group. Each row's layout is chosen from that
 * device's cook status, fetched from the device manager at the moment of layout and bind. A
 * running oven gets a status card whose tap opens its recipe or status screen and whose action
 * button goes to OnClickStatusAction. Other ovens get a plain card marked offline, sleeping or
 * standby. While isHide is set, at most two devices are shown.
 */
package com.fenlalia.app.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.R;
import com.fenlalia.app.adapter.holder.OvenStatusCardViewHolder;
import com.fenlalia.app.bean.Banner;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.app.widget.BannerView;
import com.fenlalia.core.Constants;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.status.OvenCookStatus;
import com.fenlalia.core.utils.CookUtils;

import java.util.ArrayList;
import java.util.List;

public class OvenDeviceStatusAdapter extends BaseAdapter<CDevice> {
    public static final int TYPE_VIEW_BANNER = 0;
    public static final int TYPE_VIEW_DEVICE = 1;
    public static final int TYPE_VIEW_DEVICE_STATUS = 2;
    /**
     * Starts true, so the list begins collapsed to two device rows.
     */
    private boolean isHide = true;
    private List<Banner> banners;
    private OnClickStatusAction statusAction;

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_VIEW_BANNER:
                holder = BaseViewHolder.create(parent, R.layout.recycle_item_device_banner);
                break;
            case TYPE_VIEW_DEVICE:
                holder = BaseViewHolder.create(parent, R.layout.recycle_item_device_status);
                break;
            case TYPE_VIEW_DEVICE_STATUS:
                holder = OvenStatusCardViewHolder.create(parent);
                break;
        }
        return holder;
    }

    @Override
    public void onBindView(final BaseViewHolder holder, int rawPos) {
        int itemViewType = getItemViewType(rawPos);
        switch (itemViewType) {
            case TYPE_VIEW_BANNER:
                BannerView bannerView = holder.getView(R.id.banner);
                bannerView.setData(banners);
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TokitManager.getPiwikManager().event("厨房", "购买链接", "厨房-购买链接-电烤箱.设备购买链接", "");
                    }
                });
                break;
            case TYPE_VIEW_DEVICE_STATUS:
                try {
                    final CDevice device = getData().get(rawPos);
                    // The status is looked up by device id each time the row binds; any exception
                    // while fetching or binding is caught and printed, and the card is left
                    // unbound.
                    final OvenCookStatus status = TokitManager.getDeviceManager().getCookStatus(device.getDid()).toOvenCookStatus();
                    final OvenStatusCardViewHolder statusCardViewHolder = (OvenStatusCardViewHolder) holder;
                    statusCardViewHolder.setStatus(status, device);
                    statusCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A recipe cook opens the recipe with its menu id, and any other
                            // running state opens the device's status screen.
                            if (status.isRecipeCook()) {
                                PluginNavigation.openRecipe(holder.getContext(), "1", String.valueOf(status.getMenuId()), device.getDid());
                            } else {
                                PluginNavigation.openStatusDevice(holder.getContext(), device.getModel(), device.getDid());
                            }
                        }
                    });

                    statusCardViewHolder.getView(R.id.tv_btn_action).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (statusAction != null) {
                                // Hands the listener the status captured at bind time, not a fresh
                                // lookup.
                                statusAction.OnClick(v, status);
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case TYPE_VIEW_DEVICE:
                final CDevice device = getData().get(rawPos);

                // Stays null if the status lookup throws, which selects the first branch below.
                OvenCookStatus status = null;
                try {
                    status = TokitManager.getDeviceManager().getCookStatus(device.getDid()).toOvenCookStatus();
                    LogUtil.d(status.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The waiting background and the empty status text are set first because holders
                // are reused and an earlier bind may have set the offline look.
                holder.itemView.setBackgroundResource(R.drawable.device_status_card_wating_bg);

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TokitManager.getPiwikManager().event("厨房", "跳转", "厨房-跳转-" + device.getModel() + ".查看", "");
                        PluginNavigation.openDevice(holder.getContext(), device.getModel(), device.getDid());
                    }
                });
                holder.setText(R.id.tv_name, device.getName());
                holder.setText(R.id.tv_status, "");

                if (status == null) {
                    // Status unavailable: keep the cleared text and the waiting background.
                } else if (!status.isOnline()) {
                    holder.setText(R.id.tv_status, "离线中");
                    holder.itemView.setBackgroundResource(R.drawable.device_status_card_offline_bg);
                } else if (status.isShutdown()) {
                    holder.setText(R.id.tv_status, "休眠中");
                    holder.itemView.setBackgroundResource(R.drawable.device_status_card_offline_bg);
                } else if (status.isStandby()) {
                    holder.setText(R.id.tv_status, "待机中");
                    holder.itemView.setBackgroundResource(R.drawable.device_status_card_wating_bg);
                }
                break;
        }
    }

    @Override
    public int getItemType(int position) {
        int localType = TYPE_VIEW_DEVICE;
        // With no devices the single row reported by getItemCount is the banner.
        if (getData().size() == 0) {
            localType = TYPE_VIEW_BANNER;
        } else {
            try {
                final CDevice device = getData().get(position);
                // Only a running device gets the status card; a failed lookup falls back to the
                // plain device row.
                final OvenCookStatus status = TokitManager.getDeviceManager().getCookStatus(device.getDid()).toOvenCookStatus();
                if (status.isRunning()) {
                    localType = TYPE_VIEW_DEVICE_STATUS;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return localType;
    }

    @Override
    public int getItemCount() {
        // One row for the banner when empty; otherwise the device count, capped at 2 while hidden,
        // so 5 devices give 2 rows collapsed and 5 expanded.
        int size = 1;
        if (super.getItemCount() > 0) {
            size = super.getItemCount();
            if (isHide && size > 2) {
                size = 2;
            }
        }
        return size;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    public void setStatusAction(OnClickStatusAction statusAction) {
        this.statusAction = statusAction;
    }

    public void setHide(boolean isHide) {
        this.isHide = isHide;
        notifyDataSetChanged();
    }

    public boolean isHide() {
        return isHide;
    }

    /**
     * Tells the caller whether collapsing actually hides any device.
     */
    public boolean isMore() {
        return getData().size() > 2;
    }

    public int getDeviceCount() {
        return getData().size();
    }

    @Override
    public void setNewData(List<CDevice> list) {
        // Builds a new list of oven-model devices only, so positions in the data match only those
        // devices.
        List<CDevice> newList = new ArrayList<>();
        for (CDevice c : list) {
            if (CookUtils.isInGroupModels(c.getModel(), Constants.OVEN_MODELS)) {
                newList.add(c);
            }
        }
        super.setNewData(newList);
    }

    /**
     * Rebinds the first row whose device id matches; did must be non-null because equals is called
     * on it.
     */
    public void notifyDevice(String did) {
        if (getData() != null)
            for (int i = 0; i < getData().size(); i++) {
                CDevice cDevice = getData().get(i);
                if (did.equals(cDevice.getDid())) {
                    notifyItemChanged(i);
                    break;
                }
            }
    }


    /**
     * 当运行状态时 点击是执行工作还是停止菜谱
     */
    public interface OnClickStatusAction {
        void OnClick(View v, OvenCookStatus status);
    }
}
