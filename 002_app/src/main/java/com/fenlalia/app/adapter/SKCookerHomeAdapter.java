/*
 * Shows the device page's functions from the BaseAdapter's data, followed by one extra rice row.
 * getItemCount adds one row to the base count, and getItemType marks the position equal to the
 * data size as the rice row. When isOwnDevice is false, function rows and the rice row are drawn
 * at 40% opacity. setOwnDevice and setRices refresh all rows, while setRiceClick takes effect only
 * at the next bind.
 */
package com.fenlalia.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.DeviceFunction;
import com.fenlalia.app.bean.Rice;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;

import java.util.List;

/**
 * 设备界面 功能 适配器
 */
public class SKCookerHomeAdapter extends BaseAdapter {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_RICE = 2;

    private List<Rice> rices;
    private View.OnClickListener onClickListener;
    /**
     * Defaults to false, so rows stay dimmed until setOwnDevice(true) is called.
     */
    private boolean isOwnDevice = false;


    public boolean isOwnDevice() {
        return isOwnDevice;
    }

    public void setOwnDevice(boolean ownDevice) {
        isOwnDevice = ownDevice;
        notifyDataSetChanged();
    }

    public List<Rice> getRices() {
        return rices;
    }

    public void setRices(List<Rice> rices) {
        this.rices = rices;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh rows, so rice rows that are already bound keep their previous listeners
     * until they are bound again.
     */
    public void setRiceClick(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        if (viewType == TYPE_RICE)
            return BaseViewHolder.create(parent, R.layout.recycle_item_device_rice);
        else
            return BaseViewHolder.create(parent, R.layout.recycle_item_state);
    }

    @Override
    public void onBindView(BaseViewHolder holder, int position) {
        int type = getItemType(position);
        switch (type) {
            case TYPE_ITEM:
                holder.setGone(R.id.tv_icon);
                holder.setVisible(R.id.iv_state_pic);
                // Data positions match adapter positions directly here, because the only extra row
                // comes after the data.
                DeviceFunction f = (DeviceFunction) getData().get(position);
                TextView name = (TextView) holder.getView(R.id.tv_state_name);
                ImageView statePic = (ImageView) holder.getView(R.id.iv_state_pic);
                name.setText(f.getFunctionName());
                GlideUtils.showCircle(statePic.getContext(), f.getIcon(), statePic);
                // Alpha is set in both branches because recycled holders keep their previous
                // opacity.
                if (isOwnDevice) {
                    holder.getView(R.id.tv_state_name).setAlpha(1);
                    holder.getView(R.id.tv_icon).setAlpha(1);
                    holder.getView(R.id.iv_state_pic).setAlpha(1);
                } else {
                    holder.getView(R.id.tv_state_name).setAlpha((float) 0.4);
                    holder.getView(R.id.tv_icon).setAlpha((float) 0.4);
                    holder.getView(R.id.iv_state_pic).setAlpha((float) 0.4);
                }
                break;
            case TYPE_RICE:
                if (isOwnDevice) {
                    holder.itemView.setAlpha(1);
                } else {
                    holder.itemView.setAlpha((float) 0.4);
                }
                // With a null listener, a recycled rice row keeps any listeners set on it earlier.
                if (onClickListener != null) {
                    holder.getView(R.id.tv_more).setOnClickListener(onClickListener);
                    holder.getView(R.id.ll_rice_1).setOnClickListener(onClickListener);
                    holder.getView(R.id.ll_rice_2).setOnClickListener(onClickListener);
                }
                // With fewer than two rices, the row keeps the names and icons from its layout or
                // a previous binding.
                if (rices == null || rices.size() <= 1) return;
                Rice rice = rices.get(0);
                TextView riceName = (TextView) holder.itemView.findViewById(R.id.tv_name);
                ImageView riceIcon = (ImageView) holder.itemView.findViewById(R.id.iv_pic);
                riceName.setText(rice.getName());
                GlideUtils.showCircle(riceIcon.getContext(), rice.getPic(), riceIcon);
                Rice rice2 = rices.get(1);
                TextView rice2Name = (TextView) holder.itemView.findViewById(R.id.tv_name_2);
                ImageView rice2Icon = (ImageView) holder.itemView.findViewById(R.id.iv_pic_2);
                rice2Name.setText(rice2.getName());
                GlideUtils.showCircle(rice2Icon.getContext(), rice2.getPic(), rice2Icon);
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemType(int position) {
        int type = TYPE_ITEM;
        // For example, 6 functions put the functions at positions 0 to 5 and the rice row at 6.
        if (position == getData().size()) type = TYPE_RICE;
        return type;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }

}
