/*
 * Shows special-topic search results as rows with a cover image and a title. Tapping a row opens
 * SpecialTopicDetailActivity for that topic. Data arrives only through setData, which replaces the
 * whole list.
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
import com.fenlalia.app.bean.SpecialTopicInfo;
import com.fenlalia.app.ui.SpecialTopicDetailActivity;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;

import java.util.ArrayList;
import java.util.List;

public class SearchSubjectAdapter extends RecyclerView.Adapter<SearchSubjectAdapter.SearchSubjectVH> {

    private Context mContext;
    private List<SpecialTopicInfo> list;

    public SearchSubjectAdapter(Context context) {
        mContext = context;
        list = new ArrayList<>();
    }

    /**
     * Keeps the given list by reference with no null check and redraws every row.
     */
    public void setData(List<SpecialTopicInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    @Override
    public SearchSubjectVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation uses the constructor's context, which is also the context that starts the
        // detail activity.
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycle_item_search_subject, parent, false);
        return new SearchSubjectVH(view);
    }

    @Override
    public void onBindViewHolder(SearchSubjectVH holder, int position) {
        final SpecialTopicInfo specialTopicInfo = list.get(position);

        // The image loads with the view's own context rather than mContext.
        GlideUtils.showUrl(holder.iv_pic.getContext(), specialTopicInfo.coverImg, holder.iv_pic);

        holder.tv_name.setText(specialTopicInfo.title);

        holder.itemView.setOnTouchListener(new OnTouchAlphaClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SpecialTopicDetailActivity.class);
                // The detail screen receives the topic id under the key specialTopicId, so both
                // sides must use the same key.
                intent.putExtra("specialTopicId", specialTopicInfo.id);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds the image and title views once per row, so binding avoids repeated lookups.
     */
    public class SearchSubjectVH extends RecyclerView.ViewHolder {

        private ImageView iv_pic;
        private TextView tv_name;

        public SearchSubjectVH(View itemView) {
            super(itemView);
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
