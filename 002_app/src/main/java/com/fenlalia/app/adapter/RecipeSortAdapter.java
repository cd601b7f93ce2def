/*
 * Lists recipe categories as rows with a name and a rounded cover image. setData swaps in a new
 * list and refreshes all rows. Tapping a row records an analytics event through TokitManager's
 * Piwik manager and then opens the recipe screen for that category's id.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.R;
import com.fenlalia.app.bean.PageRecipeInfo;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.core.api.TokitManager;

import java.util.ArrayList;
import java.util.List;

public class RecipeSortAdapter extends RecyclerView.Adapter<RecipeSortAdapter.RecipeSortVH> {
    private Context mContext;
    /**
     * Must stay non-null, because getItemCount reads its size.
     */
    private List<PageRecipeInfo> list;

    public RecipeSortAdapter(Context mContext) {
        this.mContext = mContext;
        this.list = new ArrayList<>();
    }

    /**
     * Stores the given list without copying or null-checking it.
     */
    public void setData(List<PageRecipeInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    @Override
    public RecipeSortVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecipeSortVH(LayoutInflater.from(mContext).inflate(R.layout.recycle_item_discover_sort, parent, false));
    }

    @Override
    public void onBindViewHolder(RecipeSortVH holder, int position) {
        PageRecipeInfo pageRecipeInfo = list.get(position);
        holder.tv_name.setText(pageRecipeInfo.name);
        GlideUtils.showRound(mContext, pageRecipeInfo.coverImg, holder.iv_pic);


        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        // The gap is 2% of the screen height in pixels. For example, a 1920 px tall screen gives
        // 38.4, which the int cast below truncates to 38 px.
        float top = holder.itemView.getResources().getDisplayMetrics().heightPixels * (float) 0.02;
        // Only rows after the first get the gap. The first row is set to 0 explicitly because a
        // recycled holder may still carry a gap from another position.
        if (position > 0) {
            layoutParams.topMargin = (int) (top);
        } else {
            layoutParams.topMargin = 0;
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label joins a fixed prefix with the category id and name, separated by dots,
                // so each category is reported separately.
                TokitManager.getPiwikManager().event("发现页", "跳转", "发现页-跳转-类别列表." + pageRecipeInfo.id + "." + pageRecipeInfo.name, "");
                PluginNavigation.startRecipeActity(v.getContext(), pageRecipeInfo.id);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class RecipeSortVH extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public ImageView iv_pic;

        public RecipeSortVH(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
        }
    }
}
