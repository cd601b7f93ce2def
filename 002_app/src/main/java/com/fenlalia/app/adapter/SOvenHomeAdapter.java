/*
 * Builds the oven home list from three fixed rows followed by one tile per function entry. The
 * fixed rows are a header whose holder is supplied from outside, a section title, and an
 * add-function tile. setList replaces the entries with custom functions and addList appends device
 * functions, so calling setList then addList puts custom entries first. Each tile chooses its icon
 * and label by entry type and is dimmed until setOwnDevice(true) is called; a tap opens the
 * function page with a route key that depends on the entry type.
 */
package com.fenlalia.app.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.R;
import com.fenlalia.app.bean.CustomFunction;
import com.fenlalia.app.bean.DeviceFunction;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.utils.CookUtils;

import java.util.ArrayList;
import java.util.List;

public class SOvenHomeAdapter extends RecyclerView.Adapter {
    private static final int TYPE_HEAD = 1;
    private static final int TYPE_FUNCTION_TITLE = 2;
    private static final int TYPE_FUNCTION_ADD = 4;
    private static final int TYPE_FUNCTION = 3;
    /**
     * Mixed CustomFunction and DeviceFunction entries; RecyclerView position p shows list index p
     * - 3.
     */
    private List<Object> list=new ArrayList<>();
    /**
     * Header holder set through setsOvenHeadVH; it must be set before the first layout, because
     * onCreateViewHolder returns this same instance for the header type.
     */
    private BaseViewHolder baseViewHolder;
    private boolean isOwnDevice=false;

    /**
     * Null input leaves the contents as they are; otherwise it clears everything, including device
     * functions added earlier, before adding the custom functions.
     */
    public void setList(List<CustomFunction> list) {
        if(list!=null) {
            this.list.clear();
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends without clearing, so calling it twice with the same list duplicates the entries.
     */
    public void addList(List<DeviceFunction> list) {
        if(list!=null) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    public void setsOvenHeadVH(BaseViewHolder baseViewHolder){
        this.baseViewHolder=baseViewHolder;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder=null;
        if (viewType==TYPE_HEAD)
            holder=baseViewHolder;
        else if (viewType==TYPE_FUNCTION_TITLE){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_quick_static_title, parent, false);
            holder=new SOvenHeadTitleVH(itemView);
        }else if (viewType==TYPE_FUNCTION_ADD){
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_device_oven_add, parent,false);
            holder=new BaseViewHolder(itemView);
        }else{
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_state, parent,false);
            holder=new SOvenFunctionVH(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only function tiles and the add tile are bound here; the header and title rows get no
        // binding.
        switch (getItemViewType(position)){
            case TYPE_FUNCTION:
                SOvenFunctionVH vh= (SOvenFunctionVH) holder;
                // Skips the three fixed rows, e.g. position 3 shows list index 0.
                vh.setData(list.get(position - 3));
                break;
            case TYPE_FUNCTION_ADD:
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PluginNavigation.openAddSOvenFunc(v.getContext());
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Three fixed rows plus the entries, so an empty list still shows the header, the title
        // and the add tile.
        return 3+list.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position==0) {
            return TYPE_HEAD;
        }else if (position==1){
            return TYPE_FUNCTION_TITLE;
        }else if (position==2){
            return TYPE_FUNCTION_ADD;
        } else {
            return TYPE_FUNCTION;
        }
    }

    public class SOvenFunctionVH extends RecyclerView.ViewHolder{
        private ImageView iv_state_pic;
        private TextView tv_icon;
        private TextView tv_state_name;

        public SOvenFunctionVH(View itemView) {
            super(itemView);
            iv_state_pic=(ImageView) itemView.findViewById(R.id.iv_state_pic);
            tv_icon=(TextView) itemView.findViewById(R.id.tv_icon);
            tv_state_name=(TextView) itemView.findViewById(R.id.tv_state_name);
        }

        /**
         * A device function shows its icon as a circular image and hides the text icon. A custom
         * function shows the first character of its name in place of an image. Any other object
         * only gets alpha and a click listener.
         */
        public void setData(Object obj){
            if (obj instanceof DeviceFunction){
                DeviceFunction deviceFunction= (DeviceFunction) obj;
                iv_state_pic.setVisibility(View.VISIBLE);
                tv_icon.setVisibility(View.INVISIBLE);
                tv_state_name.setText(deviceFunction.getFunctionName());
                GlideUtils.showCircle(iv_state_pic.getContext(),deviceFunction.getIcon(),iv_state_pic);
            }else if (obj instanceof CustomFunction){
                CustomFunction customFunction= (CustomFunction) obj;
                tv_state_name.setText(customFunction.getName());
                iv_state_pic.setVisibility(View.INVISIBLE);
                tv_icon.setVisibility(View.VISIBLE);
                tv_icon.setText(CookUtils.subString(customFunction.getName(),0,1));
            }
            // Tiles are dimmed to 0.4 alpha unless the device is owned; they stay clickable either
            // way.
            if (isOwnDevice){
                tv_state_name.setAlpha(1F);
                tv_icon.setAlpha(1F);
                iv_state_pic.setAlpha(1F);
            }else {
                tv_state_name.setAlpha(0.4F);
                tv_icon.setAlpha(0.4F);
                iv_state_pic.setAlpha(0.4F);
            }
            // The listener uses the entry bound here and chooses a different route key for device
            // functions and for custom functions.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (obj instanceof DeviceFunction) {
                        DeviceFunction deviceFunction= (DeviceFunction) obj;
                        PluginNavigation.openFunction(v.getContext(), "sovencook", String.valueOf(deviceFunction.getId()));
                    } else if (obj instanceof CustomFunction){
                        CustomFunction customFunction= (CustomFunction) obj;
                        PluginNavigation.openFunction(v.getContext(), "sovencook2", String.valueOf(customFunction.getId()));
                    }
                }
            });
        }
    }

    public class SOvenHeadTitleVH extends RecyclerView.ViewHolder{

        public SOvenHeadTitleVH(View itemView) {
            super(itemView);
        }
    }

    /**
     * Full refresh so that every bound tile applies the new alpha.
     */
    public void setOwnDevice(boolean ownDevice) {
        isOwnDevice = ownDevice;
        notifyDataSetChanged();
    }
}
