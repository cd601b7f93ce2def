/*
 * Lays out an oven home grid with two fixed leading rows: an add entry at position 0 and a cover
 * photo at position 1, followed by one cell per data item. Data items may be DeviceFunction
 * objects, which show an icon, or CustomFunction objects, which show the first character of their
 * name as a letter icon. A tap on a cell passes the item to the base adapter's item click
 * listener. setOwnDevice switches every function cell between full and 40% opacity and rebinds the
 * grid.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.CustomFunction;
import com.fenlalia.app.bean.DeviceFunction;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.utils.CookUtils;

public class OvenHomeAdapter extends BaseAdapter {
    public static final int TYPE_CUSTOM = 80;
    public static final int TYPE_PHOTO = 81;
    /**
     * Has no case in onCreateView and falls to the default state layout.
     */
    public static final int TYPE_ITEM = 83;

    private boolean isOwnDevice=false;
    /**
     * Used when position 1 binds; setOvenCoverImg does not rebind, so a new URL shows at that
     * row's next bind.
     */
    private String ovenCoverImg;
    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder=null;
        switch (viewType) {
            case TYPE_CUSTOM:
                viewHolder = BaseViewHolder.create(parent, R.layout.recycle_item_device_oven_add);
                break;
            case TYPE_PHOTO:
                viewHolder = BaseViewHolder.create(parent, R.layout.recycle_item_device_oven_photo);
                break;
            default:
                viewHolder = BaseViewHolder.create(parent, R.layout.recycle_item_state);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindView(final BaseViewHolder holder, int position) {
        Context context = holder.getContext();
        if (getItemType(position)==TYPE_PHOTO){
            ImageView iv_image = holder.getView(R.id.iv_image);
            GlideUtils.showDefaul(holder.getContext(), ovenCoverImg, iv_image);
        }

        // 设备
        if (getItemType(position)==TYPE_ITEM){
            // Shifts past the two leading rows, so position 2 maps to data index 0.
            final int index = position - 2;
            Object object = getData().get(index);
            // Items of other classes get no content or click handler, only the opacity set below.
            if (object instanceof DeviceFunction){
                final DeviceFunction deviceFunction = (DeviceFunction) object;
                ImageView iv_state_pic = holder.getView(R.id.iv_state_pic);
                GlideUtils.showCircle(context, deviceFunction.getIcon(), iv_state_pic);
                holder.setText(R.id.tv_state_name, String.valueOf(deviceFunction.getFunctionName()));
                holder.setVisible(R.id.iv_state_pic);
                // The letter is made invisible rather than gone, so it keeps its space in the
                // cell.
                holder.setInvisible(R.id.tv_icon);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getItemClickListener() != null) {
                            Object data = null;
                            // Bounds are checked again at tap time because the data may have
                            // shrunk since bind; an out-of-range index passes null.
                            if (index >= 0 && index < getData().size()) {
                                data = getData().get(index);
                            }
                            getItemClickListener().onClick(v, data);
                        }
                    }
                });

            }else if (object instanceof CustomFunction){
                final CustomFunction customFunction = (CustomFunction) object;
                holder.setText(R.id.tv_state_name, String.valueOf(customFunction.getName()));
                holder.setInvisible(R.id.iv_state_pic);
                holder.setVisible(R.id.tv_icon);
                // Shows the first character of the custom name as its icon.
                holder.setText(R.id.tv_icon, CookUtils.subString(customFunction.getName(), 0, 1));

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getItemClickListener() != null) {
                            Object data = null;
                            if (index >= 0 && index < getData().size()) {
                                data = getData().get(index);
                            }
                            getItemClickListener().onClick(v, data);
                        }
                    }
                });
            }

            if (isOwnDevice()){
                // Opacity is applied to all three views whichever of them is visible, so reused
                // holders never keep an earlier alpha.
                holder.getView(R.id.tv_state_name).setAlpha(1f);
                holder.getView(R.id.tv_icon).setAlpha(1f);
                holder.getView(R.id.iv_state_pic).setAlpha(1f);
            }else {
                holder.getView(R.id.tv_state_name).setAlpha(0.4f);
                holder.getView(R.id.tv_icon).setAlpha(0.4f);
                holder.getView(R.id.iv_state_pic).setAlpha(0.4f);
            }
        }
    }

    @Override
    public int getItemType(int position) {
        int itemType=TYPE_ITEM;
        // Positions 0 and 1 are always the fixed rows and everything after them is a data cell.
        if (position==0){
            itemType=TYPE_CUSTOM;
        }else if (position==1){
            itemType=TYPE_PHOTO;
        }else {
            itemType=TYPE_ITEM;
        }
        return itemType;
    }

    @Override
    public int getItemCount() {
        // Adds the two fixed rows, so even empty data shows both of them.
        return super.getItemCount()+2;
    }

    public boolean isOwnDevice() {
        return isOwnDevice;
    }

    public void setOwnDevice(boolean ownDevice) {
        isOwnDevice = ownDevice;
        // Rebinds everything so every cell picks up the new opacity.
        notifyDataSetChanged();
    }

    public void setOvenCoverImg(String ovenCoverImg) {
        this.ovenCoverImg = ovenCoverImg;
    }
}
