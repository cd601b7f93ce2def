/*
 * Shows recipe search results in a RecyclerView. Each row loads a rounded cover image, the product
 * name, a formatted view count and the recipe name. The list starts empty and is replaced,
 * appended to or shrunk through setData, addData and removeData, and each call refreshes every
 * row. Tapping a row records a tracking event and then passes the recipe to the OnItemClick set
 * through setOnItemClick.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.RecipeInfo;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;
import com.fenlalia.core.api.TokitManager;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultVH> {


    private OnItemClick onItemClick;

    private Context mContext;
    private List<RecipeInfo> list;

    public SearchResultAdapter(Context context) {
        mContext = context;
        list = new ArrayList<>();
    }

    /**
     * A null list is ignored. A non-null list is kept by reference, so later addData and
     * removeData calls change the caller's list.
     */
    public void setData(List<RecipeInfo> list) {
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Appends to whatever list is held now, which after setData is the caller's own list. A null
     * argument is ignored and causes no refresh.
     */
    public void addData(List<RecipeInfo> list) {
        if (list != null) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * List.remove drops only the first element equal to info. If nothing matches, the list is
     * unchanged, but a full refresh still runs.
     */
    public void removeData(RecipeInfo info) {
        list.remove(info);
        notifyDataSetChanged();
    }


    @Override
    public SearchResultVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycle_item_search_result, parent, false);
        return new SearchResultVH(view);
    }

    @Override
    public void onBindViewHolder(SearchResultVH holder, int position) {
        final RecipeInfo recipeInfo = list.get(position);


        GlideUtils.showRound(mContext, recipeInfo.coverImg, holder.iv_recipe_bg);

        holder.tv_device_name.setText(recipeInfo.proName);

        // Utils.lookNumber turns the skim count into display text, which is then inserted into the
        // more_people_look format string.
        holder.tv_look_number.setText(String.format(mContext.getResources().getString(R.string.more_people_look), Utils.lookNumber(recipeInfo.skimCount)));

        holder.tv_recipe_name.setText(recipeInfo.name);

        // OnTouchAlphaClickListener delivers the tap from touch events rather than a click
        // listener. The final recipeInfo captured here is the item at bind time.
        holder.itemView.setOnTouchListener(new OnTouchAlphaClickListener() {
            @Override
            public void onClick(View v) {
                // Records an event carrying the recipe id and name through TokitManager before the
                // listener runs.
                TokitManager.getPiwikManager().event("我的页", "跳转", "我的页-跳转-食谱收藏." + recipeInfo.id + "." + recipeInfo.name, "");

                onItemClick.onClick(recipeInfo);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Looks up the four row views once at creation, so binding only sets their content.
     */
    public class SearchResultVH extends RecyclerView.ViewHolder {
        public TextView tv_recipe_name;
        public TextView tv_device_name;
        public TextView tv_look_number;
        public ImageView iv_recipe_bg;

        public SearchResultVH(View itemView) {
            super(itemView);

            tv_recipe_name = (TextView) itemView.findViewById(R.id.tv_recipe_name);
            tv_device_name = (TextView) itemView.findViewById(R.id.tv_device_name);
            tv_look_number = (TextView) itemView.findViewById(R.id.tv_look_number);
            iv_recipe_bg = (ImageView) itemView.findViewById(R.id.iv_recipe_bg);
        }
    }

    /**
     * Receives the recipe of the tapped row.
     */
    public interface OnItemClick {
        void onClick(RecipeInfo info);
    }
}
