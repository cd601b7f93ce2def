/*
 * Fills the two-column scene grid inside `MoreAdapter`'s scene row. Each cell shows a rounded
 * cover image and the scene title. Tapping a cell logs an analytics event and opens
 * `SearchResultActivity`, searching by that title.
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
import com.fenlalia.app.bean.SceneInfo;
import com.fenlalia.app.ui.SearchResultActivity;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;
import com.fenlalia.core.api.TokitManager;

import java.util.ArrayList;
import java.util.List;

public class MoreSceneAdapter extends RecyclerView.Adapter<MoreSceneAdapter.MoreSceneVH> {

    private List<SceneInfo> list;
    /**
     * Used to inflate cells and load images. Unlike the device adapter's context field, this one
     * is public.
     */
    public Context mContext;

    public MoreSceneAdapter(Context context) {
        this.mContext = context;
        // An empty list means `getItemCount` returns 0 until `setData` supplies scenes.
        list = new ArrayList<>();
    }

    /**
     * A null argument leaves the previous scenes in place while still redrawing. A non-null list
     * replaces them without copying.
     */
    public void setData(List<SceneInfo> s) {
        if (s != null) {
            list = s;
        }
        notifyDataSetChanged();
    }

    @Override
    public MoreSceneVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.recycle_item_more_scene_item, parent, false);
        return new MoreSceneVH(v);
    }

    @Override
    public void onBindViewHolder(MoreSceneVH holder, int position) {
        // Held final so the tap handler logs and searches the scene this cell was bound to.
        final SceneInfo sceneInfo = list.get(position);
        GlideUtils.showRound(mContext, sceneInfo.sceneCoverImg, holder.iv_pic);
        holder.tv_scene_name.setText(sceneInfo.sceneTitle);
        holder.itemView.setOnTouchListener(new OnTouchAlphaClickListener() {
            @Override
            public void onClick(View v) {
                TokitManager.getPiwikManager().event("更多页","搜索","更多页-搜索-场景."+sceneInfo.sceneTitle,"");
                // Sends `sceneTitle` as the "search_name" extra, so the result screen searches by
                // the scene's title.
                Intent intent = new Intent(holder.iv_pic.getContext(), SearchResultActivity.class);
                intent.putExtra("search_name",sceneInfo.sceneTitle);
                holder.iv_pic.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MoreSceneVH extends RecyclerView.ViewHolder {

        private ImageView iv_pic;
        private TextView tv_scene_name;

        public MoreSceneVH(View itemView) {
            super(itemView);
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
            tv_scene_name = (TextView) itemView.findViewById(R.id.tv_scene_name);
        }
    }
}
