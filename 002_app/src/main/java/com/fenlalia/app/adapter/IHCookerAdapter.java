/*
 * Builds a cooker home screen as one list: row 0 holds a nested device-status list, row 1 holds
 * buttons for adding custom functions, and each later row shows one entry from data, which mixes
 * DeviceFunction and CustomFunction objects. The nested IHDeviceStatusAdapter is created only when
 * row 0 is first bound. Device lists passed before that are stored and handed over at creation,
 * while banner and status updates sent earlier are not forwarded. Error queries also need that row
 * to have been bound. Whether the user owns a device, derived in setDevices, decides whether rows
 * are drawn at full or faded opacity.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.Banner;
import com.fenlalia.app.bean.CustomFunction;
import com.fenlalia.app.bean.DeviceFunction;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.status.IHCookStatus;
import com.fenlalia.core.utils.CookUtils;

import java.util.List;

public class IHCookerAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * View types are fixed by position: 0 for the device row, 1 for the add-function row, and 2
     * for every function row.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CUSTOM = 1;
    private static final int TYPE_STATE = 2;

    /**
     * Raw list of function entries, where element i is shown at adapter position i + 2; addData
     * appends into this same list object.
     */
    private List data;
    private IHDeviceStatusAdapter statusAdapter;
    private List<CDevice> devices;
    private OnClickStatusAction onClickStatusAction;
    private OnClickFunction onClickFunction;
    private OnClickAddFunction onClickAddFunction;
    private boolean isOwnDevice = false;
    /**
     * Set from outside to show the start pop-up on the add-function row, and cleared when that
     * pop-up is tapped.
     */
    private boolean isNewAddDevice = false;

    public void setData(List data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Counts only CustomFunction entries and allows adding while fewer than 20 exist: with 19 it
     * returns true, with 20 false, and with null data true.
     */
    public boolean isAddFunction() {
        boolean isAdd = true;
        if (data != null) {
            int number = 0;
            for (Object f : data) {
                if (f instanceof CustomFunction) {
                    number++;
                }
            }
            if (number >= 20) {
                isAdd = false;
            }
        }
        return isAdd;
    }

    /**
     * Appends into the list given earlier, so the caller's list changes too; when there is no list
     * yet, the given one is adopted as is.
     */
    public void addData(List data) {
        if (this.data != null) {
            this.data.addAll(data);
        } else {
            this.data = data;
        }
        notifyDataSetChanged();
    }

    /**
     * Forwarded only once the nested adapter exists; banners sent before row 0 is bound are not
     * kept.
     */
    public void setBanners(List<Banner> banners) {
        if (statusAdapter != null) {
            statusAdapter.setBanners(banners);
        }
    }

    /**
     * Devices are stored so setDeviceList can pass them on when it creates the nested adapter
     * later. A null or empty list marks the user as owning no device, which fades the function
     * rows after the full redraw.
     */
    public void setDevices(List<CDevice> devices) {
        this.devices = devices;
        if (statusAdapter != null) {
            statusAdapter.setData(devices);
            statusAdapter.setOnClickStatusAction(onClickStatusAction);
        }
        if (this.devices != null && this.devices.size() > 0) {
            isOwnDevice = true;
        } else {
            isOwnDevice = false;
        }
        notifyDataSetChanged();
    }

    /**
     * Updates only the nested row for the given device id instead of redrawing this whole list;
     * nothing happens before row 0 is bound.
     */
    public void notifyDeviceStatus(String did) {
        if (statusAdapter != null) {
            statusAdapter.notifyDevice(did);
        }
    }

    public void setNewAddDevice(boolean newAddDevice) {
        isNewAddDevice = newAddDevice;
    }

    public boolean isOwnDevice() {
        return isOwnDevice;
    }

    /**
     * Both this and getErrorCode require row 0 to have been bound, since statusAdapter is only
     * created there.
     */
    public boolean isShowErrorHint(String did) {
        return statusAdapter.isError(did);
    }

    public int getErrorCode(String did) {
        return statusAdapter.getErrorCode(did);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_TITLE ? BaseViewHolder.create(parent, R.layout.recycle_item_device_list) : (
                viewType == TYPE_CUSTOM ? BaseViewHolder.create(parent, R.layout.recycle_item_custom_state) :
                        BaseViewHolder.create(parent, R.layout.recycle_item_state));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case TYPE_TITLE:
                setDeviceList(holder);
                break;
            case TYPE_CUSTOM:
                // The add buttons pass a type string to the listener: "1" from the fire button and
                // "2" from the temperature button.
                holder.itemView.findViewById(R.id.rl_add_fire).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (IHCookerAdapter.this.onClickAddFunction != null) {
                            IHCookerAdapter.this.onClickAddFunction.onClick(v, "1");
                        }
                    }
                });
                holder.itemView.findViewById(R.id.rl_add_temp).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (IHCookerAdapter.this.onClickAddFunction != null) {
                            IHCookerAdapter.this.onClickAddFunction.onClick(v, "2");
                        }
                    }
                });
                // Opacity is set in both branches because holders are reused, and 0.4 fades the
                // add buttons when the user owns no device. The pop-up appears only when a device
                // is owned and also flagged as newly added.
                if (isOwnDevice) {
                    //正常显示
                    holder.getView(R.id.tv_fire).setAlpha(1.0f);
                    holder.getView(R.id.iv_fire_pic).setAlpha(1.0f);
                    holder.getView(R.id.iv_warm_pic).setAlpha(1.0f);
                    holder.getView(R.id.tv_warm).setAlpha(1.0f);
                    if (isNewAddDevice) {
                        holder.setVisible(R.id.ll_start_pop);
                    } else {
                        holder.setGone(R.id.ll_start_pop);
                    }
                } else {
                    //按钮置灰
                    holder.getView(R.id.tv_fire).setAlpha(0.4f);
                    holder.getView(R.id.iv_fire_pic).setAlpha(0.4f);
                    holder.getView(R.id.iv_warm_pic).setAlpha(0.4f);
                    holder.getView(R.id.tv_warm).setAlpha(0.4f);
                    holder.setGone(R.id.ll_start_pop);
                }
                // Tapping the pop-up hides it, clears the flag so later binds keep it hidden, and
                // records the state through SPUtils.
                holder.getView(R.id.ll_start_pop).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.setGone(R.id.ll_start_pop);
                        isNewAddDevice = false;
                        SPUtils.getInstance().setInitAddDevice();
                    }
                });
                break;
            case TYPE_STATE:
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at tap time rather than the bound one, so the entry
                        // matches the row even after items shift; position 5 maps to data index 3.
                        Object o = data.get(holder.getAdapterPosition() - 2);
                        if (IHCookerAdapter.this.onClickFunction != null) {
                            IHCookerAdapter.this.onClickFunction.onClick(v, o);
                        }
                    }
                });
                TextView name = (TextView) holder.getView(R.id.tv_state_name);
                ImageView pic = (ImageView) holder.getView(R.id.iv_state_pic);
                // Entries of any other type leave the name, icon and picture as the last bind of
                // this recycled holder set them.
                Object fun = data.get(position - 2);
                // DeviceFunction rows show a loaded circular image, while CustomFunction rows hide
                // it and show a text icon cut from the name by CookUtils.subString.
                if (fun instanceof DeviceFunction) {
                    DeviceFunction function = (DeviceFunction) fun;
                    holder.setVisible(R.id.iv_state_pic);
                    holder.setInvisible(R.id.tv_icon);
                    name.setText(function.getFunctionName());
                    GlideUtils.showCircle(pic.getContext(), function.getIcon(), pic);
                } else if (fun instanceof CustomFunction) {
                    CustomFunction function = (CustomFunction) fun;
                    name.setText(function.getName());
                    holder.setInvisible(R.id.iv_state_pic);
                    holder.setVisible(R.id.tv_icon);
                    holder.setText(R.id.tv_icon, CookUtils.subString(function.getName(), 0, 1));
                }
                if (isOwnDevice) {
                    //正常显示
                    holder.getView(R.id.tv_state_name).setAlpha(1.0f);
                    holder.getView(R.id.tv_icon).setAlpha(1.0f);
                    holder.getView(R.id.iv_state_pic).setAlpha(1.0f);
                } else {
                    //按钮置灰
                    holder.getView(R.id.tv_state_name).setAlpha(0.4f);
                    holder.getView(R.id.tv_icon).setAlpha(0.4f);
                    holder.getView(R.id.iv_state_pic).setAlpha(0.4f);
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Two fixed rows are always added, so null or empty data still shows the device row and
        // the add-function row; 5 entries give 7 rows.
        int count = data != null ? data.size() : 0;
        count += 2;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        if (position == 0) {
            type = TYPE_TITLE;
        } else if (position == 1) {
            type = TYPE_CUSTOM;
        } else {
            type = TYPE_STATE;
        }
        return type;
    }

    public IHDeviceStatusAdapter getStatusAdapter() {
        return statusAdapter;
    }

    /**
     * Runs on each bind of row 0 but builds the nested list only once; later binds only refresh
     * the more/hide label.
     */
    private void setDeviceList(BaseViewHolder holder) {
        final Context context = holder.itemView.getContext();
        if (statusAdapter == null) {
            RecyclerView rv_item_induction = (RecyclerView) holder.getView(R.id.rv_item_induction);
            rv_item_induction.setLayoutManager(new LinearLayoutManager(context));
            RecyclerView.ItemAnimator animator = rv_item_induction.getItemAnimator();
            // Turning off change animations lets per-device updates redraw in place instead of
            // cross-fading.
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
            statusAdapter = new IHDeviceStatusAdapter();
            statusAdapter.setDefModel("chunmi.ihcooker.tkpro1");
            if (devices != null) {
                statusAdapter.setData(devices);
            }
            statusAdapter.setOnClickStatusAction(onClickStatusAction);
            rv_item_induction.setAdapter(statusAdapter);
        }
        TextView tv_more = (TextView) holder.getView(R.id.tv_more);
        // While the nested list is collapsed, the label shows the hidden device count from the
        // nested adapter; while expanded, it offers hiding. INVISIBLE rather than GONE keeps the
        // label's space when there is nothing more to show.
        if (statusAdapter.isHide()) {
            tv_more.setText(String.format(context.getString(R.string.more_item), statusAdapter.getMoreDeviceCount()));
        } else {
            tv_more.setText(context.getString(R.string.hide));
        }
        if (statusAdapter.isMore()) {
            tv_more.setVisibility(View.VISIBLE);
        } else {
            tv_more.setVisibility(View.INVISIBLE);
        }
        // The tap toggles the nested adapter's collapsed state and swaps the label, but does not
        // recompute the label's visibility.
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = holder.itemView.getContext();
                TextView tv_more = (TextView) holder.getView(R.id.tv_more);
                if (statusAdapter.isHide()) {
                    statusAdapter.setHide(false);
                    tv_more.setText(context.getString(R.string.hide));
                } else {
                    statusAdapter.setHide(true);
                    tv_more.setText(String.format(context.getString(R.string.more_item), statusAdapter.getMoreDeviceCount()));
                }
            }
        });
    }

    public void setOnClickStatusAction(OnClickStatusAction onClickStatusAction) {
        this.onClickStatusAction = onClickStatusAction;
    }

    public void setOnClickFunction(OnClickFunction onClickFunction) {
        this.onClickFunction = onClickFunction;
    }

    public void setOnClickAddFunction(OnClickAddFunction onClickAddFunction) {
        this.onClickAddFunction = onClickAddFunction;
    }

    /**
     * Receives taps on device status rows; it is handed to the nested adapter when that adapter is
     * created and again on each setDevices.
     */
    public interface OnClickStatusAction {
        void OnClick(View view, IHCookStatus status);
    }

    public interface OnClickFunction {
        void onClick(View view, Object fun);
    }

    public interface OnClickAddFunction {
        void onClick(View view, String functionType);
    }

}
