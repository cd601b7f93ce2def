/*
 * Fills the horizontal product strip inside `MoreAdapter`'s device row. Each tile shows a rounded
 * icon and the product name. Tapping a tile logs an analytics event and opens
 * `SearchResultActivity`, using the product name as the search text.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.DeviceInfo;
import com.fenlalia.app.ui.SearchResultActivity;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;
import com.fenlalia.core.api.TokitManager;

import java.util.ArrayList;
import java.util.List;

public class MoreDeviceAdapter extends RecyclerView.Adapter<MoreDeviceAdapter.MoreDeviceVH> {

    private Context mContext;
    private List<DeviceInfo> list;

    public MoreDeviceAdapter(Context context) {
        this.mContext = context;
        // Starts empty so the strip can be counted and drawn before any data arrives.
        list = new ArrayList<>();
    }

    /**
     * A null argument keeps the current list but still redraws. A non-null list is held as given.
     */
    public void setData(List<DeviceInfo> products) {
        if (products != null) {
            list = products;
        }
        notifyDataSetChanged();
    }

    @Override
    public MoreDeviceVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.recycle_item_more_device_item, parent, false);
        return new MoreDeviceVH(v);
    }

    @Override
    public void onBindViewHolder(MoreDeviceVH holder, int position) {
        // Declared final so the touch handler below reports the product bound at this position.
        final DeviceInfo info = list.get(position);
        GlideUtils.showRound(mContext, info.proIcon, holder.iv_pic);
        holder.tv_device_name.setText(info.proName);

        holder.itemView.setOnTouchListener(new OnTouchAlphaClickListener() {
            @Override
            public void onClick(View v) {
                TokitManager.getPiwikManager().event("更多页", "搜索", "更多页-搜索-设备." + info.proName, "");
                // The activity is started from the tile's own view context, and `proName` travels
                // as the "search_name" extra, the same key the scene grid uses.
                Intent intent = new Intent(holder.iv_pic.getContext(), SearchResultActivity.class);
                intent.putExtra("search_name", info.proName);
                holder.iv_pic.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MoreDeviceVH extends RecyclerView.ViewHolder {

        private ImageView iv_pic;
        private TextView tv_device_name;

        public MoreDeviceVH(View itemView) {
            super(itemView);
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
            tv_device_name = (TextView) itemView.findViewById(R.id.tv_device_name);
        }
    }
}
