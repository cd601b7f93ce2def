/*
 * Shows a flat list of function entries, drawing DeviceFunction items as a circular image with a
 * name and CustomFunction items as a text icon with a name. Unlike the function rows of
 * IHCookerAdapter, positions map straight to entries in getData, with no header rows. Whether the
 * user owns a device is set from outside and controls the faded look.
 */
package com.fenlalia.app.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.CustomFunction;
import com.fenlalia.app.bean.DeviceFunction;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.utils.CookUtils;

public class IHCookerHomeAdapter extends BaseAdapter {

    private boolean isOwnDevice = false;

    @Override
    public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
        return BaseViewHolder.create(parent, R.layout.recycle_item_state);
    }

    @Override
    public void onBindView(final BaseViewHolder holder, int position) {
        TextView name = (TextView) holder.getView(R.id.tv_state_name);
        ImageView pic = (ImageView) holder.getView(R.id.iv_state_pic);
        // Entries that are neither type keep whatever the recycled holder showed last.
        Object fun = getData().get(position);
        if (fun instanceof DeviceFunction) {
            DeviceFunction function = (DeviceFunction) fun;
            holder.setVisible(R.id.iv_state_pic);
            holder.setInvisible(R.id.tv_icon);
            name.setText(function.getFunctionName());
            GlideUtils.showCircle(pic, function.getIcon());
        } else if (fun instanceof CustomFunction) {
            CustomFunction function = (CustomFunction) fun;
            name.setText(function.getName());
            holder.setInvisible(R.id.iv_state_pic);
            holder.setVisible(R.id.tv_icon);
            holder.setText(R.id.tv_icon, CookUtils.subString(function.getName(), 0, 1));
        }
        // Both branches set opacity because holders are reused, and 0.4 fades the row when no
        // device is owned.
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
    }

    /**
     * Triggers a full redraw so every visible row picks up the new opacity.
     */
    public void setOwnDevice(boolean ownDevice) {
        isOwnDevice = ownDevice;
        notifyDataSetChanged();
    }

    /**
     * Only CustomFunction entries count toward the limit: with 19 adding is allowed, with 20 it is
     * not, and null data allows it.
     */
    public boolean isAddFunction() {
        boolean isAdd = true;
        if (getData() != null) {
            int number = 0;
            for (Object f : getData()) {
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
}
