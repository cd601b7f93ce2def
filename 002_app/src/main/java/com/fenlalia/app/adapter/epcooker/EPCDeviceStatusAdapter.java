/*
 * Shows cooker devices whose model is in Constants.EP_MODELS, or a single banner row when no such
 * device is present. For each position, getItemViewType looks up the device's live cook status
 * from the device manager. It picks a plain card for offline or idle devices and a running-status
 * card for the rest. onBindViewHolder repeats that lookup to fill the card and to pass clicks to
 * the registered listener. The hide flag limits the list to two rows, getMoreDeviceCount and
 * isShowMore report how many rows are cut, and notifyDevice redraws one row chosen by device id.
 */
package com.fenlalia.app.adapter.epcooker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.holder.EPCStatusCardViewHolder;
import com.fenlalia.app.bean.Banner;
import com.fenlalia.app.widget.BannerView;
import com.fenlalia.core.Constants;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.EPCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class EPCDeviceStatusAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private OnEPCDeviceStatusAdapterListener mListener;
    /**
     * Row type ids. The banner type is returned only while the device list is null or empty, so
     * banner and device rows never appear together.
     */
    private final int TYPE_VIEW_BANNER = 0;
    private final int TYPE_VIEW_DEVICE = 1;
    private final int TYPE_VIEW_DEVICE_STATUS = 2;
    private Context mContext;
    private List<Banner> mBannerList;
    private List<CDevice> mDeviceList;
    /**
     * When true, getItemCount exposes at most the first two filtered devices.
     */
    private boolean isHide;

    public EPCDeviceStatusAdapter(Context context) {
        mContext = context;
    }

    public void setOnEPCDeviceStatusAdapterListener(OnEPCDeviceStatusAdapterListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null if viewType is none of the three constants.
        BaseViewHolder holder = null;
        switch (viewType) {
            case TYPE_VIEW_BANNER:
                holder = BaseViewHolder.create(parent, R.layout.recycle_item_device_banner);
                break;
            case TYPE_VIEW_DEVICE:
                holder = BaseViewHolder.create(parent, R.layout.recycle_item_device_status);
                break;
            case TYPE_VIEW_DEVICE_STATUS:
                holder = EPCStatusCardViewHolder.create(parent, R.layout.recycle_item_epc_device_running);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // The type comes from getItemViewType, so binding follows the same status checks that
        // picked the layout.
        int itemType = holder.getItemViewType();
        switch (itemType) {
            case TYPE_VIEW_BANNER:
                // The whole banner list goes into one BannerView, and its click only logs an
                // analytics event.
                BannerView bannerView = (BannerView) holder.getView(R.id.banner);
                bannerView.setData(mBannerList);
                bannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TokitManager.getPiwikManager().event("厨房", "购买链接", "厨房-购买链接-电压力锅.设备购买链接", "");
                    }
                });
                break;
            case TYPE_VIEW_DEVICE:
                // The position indexes mDeviceList directly, with no offset, because banner rows
                // never precede device rows.
                final CDevice device = mDeviceList.get(position);
                final View itemView = holder.itemView;
                final TextView tvStatus = holder.getView(R.id.tv_status);
                TextView tvBtnAction = holder.getView(R.id.tv_btn_action);
                holder.setText(R.id.tv_name, DisplayUtils.setTextViewLine(device.getName(), 12));
                CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(device.getDid());
                final EPCookStatus epCookStatus = cookStatus.toEPCookStatus();
                // These are the idle conditions of getItemViewType without the offline check. A
                // device that reached this card type and fails them is therefore offline, and it
                // gets the offline background and text.
                if ((epCookStatus.isStandBy() && !epCookStatus.isPressureRelief())
                        || epCookStatus.isCookingFinish()
                        || epCookStatus.isCookingStageFinish() ||
                        epCookStatus.isCoverUnlockStandby()) {
                    itemView.setBackgroundResource(R.drawable.device_status_card_wating_bg);
                    tvStatus.setText(mContext.getString(R.string.standby));
                } else {
                    itemView.setBackgroundResource(R.drawable.device_status_card_offline_bg);
                    tvStatus.setText(mContext.getString(R.string.offline));
                }
                // The card and its action button log the same analytics event and then call
                // onItemClick or onClickAction. Both pass the status captured at bind time, so a
                // status change shows only after the row is bound again, for example through
                // notifyDevice. Without a listener, taps do nothing.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            TokitManager.getPiwikManager().event("厨房", "跳转", "厨房-跳转-" + device.getModel() + ".查看", "");
                            mListener.onItemClick(EPCDeviceStatusAdapter.this, device, epCookStatus);
                        }
                    }
                });
                tvBtnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            TokitManager.getPiwikManager().event("厨房", "跳转", "厨房-跳转-" + device.getModel() + ".查看", "");
                            mListener.onClickAction(EPCDeviceStatusAdapter.this, device, epCookStatus);
                        }
                    }
                });
                break;
            case TYPE_VIEW_DEVICE_STATUS:
                // For a running device, updateDeviceStatus fills the card. Its clicks go straight
                // to the listener without logging analytics.
                final CDevice incubateDevice = mDeviceList.get(position);
                CookStatus incubatecookStatus = TokitManager.getDeviceManager().getCookStatus(incubateDevice.getDid());
                final EPCookStatus epcookStatus = incubatecookStatus.toEPCookStatus();
                EPCStatusCardViewHolder cardViewHolder = (EPCStatusCardViewHolder) holder;
                cardViewHolder.updateDeviceStatus(incubateDevice);
                LinearLayout llDevice = cardViewHolder.getView(R.id.ll_device);
                TextView tvAction = cardViewHolder.getView(R.id.tv_action);
                llDevice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onItemClick(EPCDeviceStatusAdapter.this,
                                    incubateDevice, epcookStatus);
                        }
                    }
                });
                tvAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onClickAction(EPCDeviceStatusAdapter.this,
                                    incubateDevice, epcookStatus);
                        }
                    }
                });
                break;
        }

    }

    @Override
    public int getItemCount() {
        // For example, 5 devices give 2 rows when hidden and 5 when shown. With no devices and at
        // least one banner the count is 1, and with neither it is 0.
        if (mDeviceList != null && !mDeviceList.isEmpty()) {
            if (isHide) {
                return Math.min(2, mDeviceList.size());
            } else {
                return mDeviceList.size();
            }
        } else if (mBannerList != null && !mBannerList.isEmpty()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // While any filtered device exists, every position is a device row, and the layout is
        // chosen from that device's current status.
        if (mDeviceList != null && !mDeviceList.isEmpty()) {
            CDevice cDevice = mDeviceList.get(position);
            CookStatus status = TokitManager.getDeviceManager().getCookStatus(cDevice.getDid());
            EPCookStatus epCookStatus = status.toEPCookStatus();
            // Offline or idle devices use the plain card, devices that are cooking use the status card
            if (epCookStatus.isOffline()
                    || (epCookStatus.isStandBy() && !epCookStatus.isPressureRelief()) ||
                    epCookStatus.isCookingFinish()
                    || epCookStatus.isCookingStageFinish() || epCookStatus.isCoverUnlockStandby()) {
                return TYPE_VIEW_DEVICE;
            } else {
                return TYPE_VIEW_DEVICE_STATUS;
            }
        } else {
            return TYPE_VIEW_BANNER;
        }
    }

    public void setBanners(List<Banner> banners) {
        mBannerList = banners;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored and the previous devices stay. A non-null list is filtered into a new
     * list, and if none match, the adapter falls back to banner mode.
     */
    public void setData(List<CDevice> list) {
        if (list != null) {
            List<CDevice> hasEPDeviceList = new ArrayList<>();
            for (CDevice device : list) {
                if (CookUtils.isInGroupModels(device.getModel(), Constants.EP_MODELS)) {
                    hasEPDeviceList.add(device);
                }
            }
            mDeviceList = hasEPDeviceList;
            notifyDataSetChanged();
        }
    }

    public int getDeviceCount() {
        return mDeviceList != null ? mDeviceList.size() : 0;
    }

    /**
     * For example, 5 devices give 3 and 2 or fewer give 0, matching the two-row cap in
     * getItemCount.
     */
    public int getMoreDeviceCount() {
        if (mDeviceList != null && mDeviceList.size() - 2 > 0) {
            return mDeviceList.size() - 2;
        } else {
            return 0;
        }
    }


    /**
     * Only the first device whose id matches is refreshed. Its list index equals its adapter
     * position because rows map one-to-one onto mDeviceList.
     */
    public void notifyDevice(String did) {
        if (mDeviceList!=null&&did!=null){
            for (int i = 0; i < mDeviceList.size(); i++) {
                CDevice device = mDeviceList.get(i);
                if (device.getDid()!=null&&did.equals(device.getDid())){
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * A full refresh is used because the item count changes with the flag.
     */
    public void setHide(boolean hide) {
        isHide = hide;
        notifyDataSetChanged();
    }

    public boolean isHide(){
        return isHide;
    }

    /**
     * True exactly when hiding would cut at least one row.
     */
    public boolean isShowMore() {
        return mDeviceList != null && mDeviceList.size() > 2;
    }

    /**
     * Searches only the filtered list, so a device of another model reports false.
     */
    public boolean isInDeviceList(String did){
        if (did != null && mDeviceList != null) {
            for (int i = 0; i < mDeviceList.size(); i++) {
                CDevice device = mDeviceList.get(i);
                if (device.getDid().equals(did)) {
                    return true;
                }
            }
        }
        return false;
    }
}
