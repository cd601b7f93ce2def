/*
 * Lists device models as rows with a product icon and a name, and hands the tapped DeviceInfo to
 * the listener given to the constructor. The caller replaces the whole list through setData, which
 * redraws every row.
 */
package com.fenlalia.app.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.DeviceInfo;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;

import java.util.ArrayList;
import java.util.List;

public class DeviceModelListAdapter extends RecyclerView.Adapter<DeviceModelListAdapter.DeviceModeListVH> {

    private List<DeviceInfo> list = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    public DeviceModelListAdapter(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setData(List<DeviceInfo> list) {
        // The list is stored by reference, so later changes by the caller appear at the next
        // redraw. It must not be null, because getItemCount calls size on it.
        this.list = list;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DeviceModeListVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_device_model_list, parent, false);
        return new DeviceModeListVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceModeListVH holder, int position) {
        DeviceInfo info = list.get(position);
        GlideUtils.showUrl(holder.iv_pic.getContext(), info.proIcon, holder.iv_pic);
        holder.tv_name.setText(info.proName);
        // The row reacts through an OnTouchAlphaClickListener set as its touch listener, whose
        // onClick override forwards this row's DeviceInfo. The listener is called without a null
        // check, so the constructor argument must be non-null.
        holder.itemView.setOnTouchListener(new OnTouchAlphaClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onSuccess(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the icon and name views once per inflated row, so binding needs no view lookups.
     */
    public static class DeviceModeListVH extends RecyclerView.ViewHolder {
        private ImageView iv_pic;
        private TextView tv_name;

        public DeviceModeListVH(View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
