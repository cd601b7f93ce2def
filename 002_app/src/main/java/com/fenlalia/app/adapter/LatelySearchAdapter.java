/*
 * Shows past search entries as single-text rows. Tapping a row passes that entry's content string
 * to the `OnItemClickListener` given at construction. `setData` swaps in the caller's list and
 * redraws every row.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.SearchHistory;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;

import java.util.ArrayList;
import java.util.List;

public class LatelySearchAdapter extends RecyclerView.Adapter<LatelySearchAdapter.LatelySearchVH> {

    private Context mContext;
    private OnItemClickListener onItemClickListener;
    private List<SearchHistory> list;

    public LatelySearchAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.onItemClickListener = onItemClickListener;
        // Starts empty so `getItemCount` works before `setData` is called.
        list = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object itself. It must be non-null, because `getItemCount` and
     * `onBindViewHolder` use it directly.
     */
    public void setData(List<SearchHistory> contents) {
        list = contents;
        notifyDataSetChanged();
    }

    @Override
    public LatelySearchVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.recycle_item_lately_search, parent, false);
        return new LatelySearchVH(v);
    }

    @Override
    public void onBindViewHolder(LatelySearchVH holder, int position) {
        final SearchHistory searchHistory = list.get(position);
        // Captures the entry bound to this row, so a recycled holder reports the content it
        // currently shows.
        holder.itemView.setOnTouchListener(new OnTouchAlphaClickListener() {
            @Override
            public void onClick(View v) {
                onItemClickListener.onSuccess(searchHistory.content);
            }
        });
        holder.tv_lately_search_content.setText(searchHistory.content);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class LatelySearchVH extends RecyclerView.ViewHolder {

        private TextView tv_lately_search_content;

        public LatelySearchVH(View itemView) {
            super(itemView);
            tv_lately_search_content = (TextView) itemView.findViewById(R.id.tv_lately_search_content);
        }
    }
}
