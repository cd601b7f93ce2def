/*
 * Shows hot search words as a list of rows, each displaying a word's name and passing that name to
 * the injected click listener when tapped. The list starts empty, and setData swaps in a new one
 * and redraws every row.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.HotWordsInfo;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;

import java.util.ArrayList;
import java.util.List;

public class HotSearchAdapter extends RecyclerView.Adapter<HotSearchAdapter.HotSearchVH> {

    /**
     * Replaced wholesale by setData, and must stay non-null because getItemCount reads its size.
     */
    private List<HotWordsInfo> list;
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public HotSearchAdapter(Context context, OnItemClickListener onItemClickListener) {
        mContext = context;
        list = new ArrayList<>();
        this.onItemClickListener = onItemClickListener;
    }

    public void setData(List<HotWordsInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public HotSearchVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycle_item_hot_search, parent, false);
        return new HotSearchVH(view);
    }

    @Override
    public void onBindViewHolder(HotSearchVH holder, int position) {
        HotWordsInfo hotWordsInfo = list.get(position);
        holder.tv_content.setText(hotWordsInfo.name);
        // The listener is set on every bind because holders are recycled, so it always reports the
        // word this row currently shows. Taps arrive through the touch listener's onClick rather
        // than through a plain click listener.
        holder.itemView.setOnTouchListener(new OnTouchAlphaClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onSuccess(hotWordsInfo.name);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class HotSearchVH extends RecyclerView.ViewHolder {

        private TextView tv_content;

        public HotSearchVH(View itemView) {
            super(itemView);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
        }
    }

}
