/*
 * Lists device functions from the BaseAdapter data followed by one extra rice row, and dims every
 * row when the device is not the user's own. Function rows use the position directly as the data
 * index, and the rice row sits at index getData().size(), one past them. The rice row shows the
 * first two rices. It uses the listener set through setRiceClick for its more button and both
 * slots.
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

public class KCookerHomeAdapter extends BaseAdapter{

    /**
     * Controls dimming: false renders rows at 0.4 alpha and true at full alpha. Changing it
     * rebinds all rows.
     */
    private boolean isOwnDevice = false;

    public boolean isOwnDevice() {
        return isOwnDevice;
    }

    public void setOwnDevice(boolean ownDevice) {
        isOwnDevice = ownDevice;
        notifyDataSetChanged();
    }

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_RICE = 2;

    /**
     * Shown only when at least two entries exist, and only the first two are used.
     */
    private List<Rice> rices;

    public List<Rice> getRices(){
        return rices;
    }
    public void setRices(List<Rice> rices) {
        this.rices = rices;
        notifyDataSetChanged();
    }

    private View.OnClickListener onClickListener;

    /**
     * Does not refresh the list, so it takes effect only when the rice row is next bound.
     */
    public void setRiceClick(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
    }

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder;
        if (viewType == TYPE_RICE) {
            baseViewHolder = BaseViewHolder.create(parent, R.layout.recycle_item_device_rice);
        } else {
            baseViewHolder = BaseViewHolder.create(parent, R.layout.recycle_item_state);
        }
        return baseViewHolder;
    }

    @Override
    public void onBindView(BaseViewHolder holder, int position) {
        int itemType = getItemType(position);
        switch (itemType){
            case TYPE_ITEM:{
                holder.setGone(R.id.tv_icon);
                holder.setVisible(R.id.iv_state_pic);
                DeviceFunction function = (DeviceFunction) getData().get(position);
                TextView tv_state_name = (TextView) holder.getView(R.id.tv_state_name);
                ImageView iv_state_pic = (ImageView) holder.getView(R.id.iv_state_pic);
                tv_state_name.setText(function.getFunctionName());
                GlideUtils.showCircle(iv_state_pic.getContext(), function.getIcon(), iv_state_pic);
                // Alpha is set both ways on each bind because recycled holders keep the value from
                // their last bind.
                if(isOwnDevice){
                    holder.getView(R.id.tv_state_name).setAlpha(1.0f);
                    holder.getView(R.id.tv_icon).setAlpha(1.0f);
                    holder.getView(R.id.iv_state_pic).setAlpha(1.0f);
                }else {
                    holder.getView(R.id.tv_state_name).setAlpha(0.4f);
                    holder.getView(R.id.tv_icon).setAlpha(0.4f);
                    holder.getView(R.id.iv_state_pic).setAlpha(0.4f);
                }
                break;
            }
            case TYPE_RICE:{
                // Dims the whole rice card rather than its individual views.
                if(isOwnDevice){
                    holder.itemView.setAlpha(1.0f);
                }else {
                    holder.itemView.setAlpha(0.4f);
                }
                // Listeners are attached only when one has been set.
                if (onClickListener != null) {
                    holder.getView(R.id.tv_more).setOnClickListener(onClickListener);
                    holder.getView(R.id.ll_rice_1).setOnClickListener(onClickListener);
                    holder.getView(R.id.ll_rice_2).setOnClickListener(onClickListener);
                }
                // With fewer than two rices, the slots keep whatever the layout or a previous bind
                // put there.
                if(rices != null && rices.size() > 1){
                    Rice rice = rices.get(0);
                    TextView itemName = (TextView) holder.itemView.findViewById(R.id.tv_name);
                    ImageView itemImg = (ImageView) holder.itemView.findViewById(R.id.iv_pic);
                    itemName.setText(rice.getName());
                    GlideUtils.showCircle(itemImg.getContext(), rice.getPic(), itemImg);

                    Rice rice2 = rices.get(1);
                    TextView itemName2 = (TextView) holder.itemView.findViewById(R.id.tv_name_2);
                    ImageView itemImg2 = (ImageView) holder.itemView.findViewById(R.id.iv_pic_2);
                    itemName2.setText(rice2.getName());
                    GlideUtils.showCircle(itemImg2.getContext(), rice2.getPic(), itemImg2);
                }
                break;
            }
        }
    }

    @Override
    public int getItemType(int position) {
        int type = TYPE_ITEM;
        // With 3 functions, positions 0 to 2 are function rows and position 3 is the rice row.
        if(position == getData().size()){
            type = TYPE_RICE;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the rice row after the base adapter's rows.
        return super.getItemCount() + 1;
    }
}
