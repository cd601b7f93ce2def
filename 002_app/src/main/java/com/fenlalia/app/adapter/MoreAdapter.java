/*
 * Builds the "more" page from one `SearchMoreInfo`: an optional horizontal device strip, then a
 * two-column scene grid, then one row per special topic. `getItemCount` and `getItemViewType`
 * apply the same test, more than one product, so their row layouts agree. With products the order
 * is device, scene, topics; without them it is scene, then topics. Nested rows create a fresh
 * inner adapter on each bind. Topic rows log analytics events and start the topic list or topic
 * detail activity.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.SearchMoreInfo;
import com.fenlalia.app.bean.SpecialTopicInfo;
import com.fenlalia.app.decoration.MoreDeviceItemDecoration;
import com.fenlalia.app.decoration.SceneItemDecoration;
import com.fenlalia.app.ui.SpecialTopicActivity;
import com.fenlalia.app.ui.SpecialTopicDetailActivity;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;
import com.fenlalia.core.api.TokitManager;

import java.util.List;

public class MoreAdapter extends RecyclerView.Adapter {


    private Context mContext;
    private static final int TYPE_DEVICE = 0;
    private static final int TYPE_SCENE = 1;
    private static final int TYPE_SUBJECT = 2;
    private SearchMoreInfo searchMoreInfo;
    private LayoutInflater inflater;

    public MoreAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        // Lets `getItemCount` run before `setData`, with the count then depending on the fields of
        // this empty `SearchMoreInfo`.
        searchMoreInfo = new SearchMoreInfo();
    }

    public void setData(SearchMoreInfo searchMoreInfo) {
        this.searchMoreInfo = searchMoreInfo;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than device or scene falls through to the topic holder.
        return viewType == TYPE_DEVICE ? new DeviceVH(inflater.inflate(R.layout.recycle_item_more_device, parent, false))
                : viewType == TYPE_SCENE ? new SceneVH(inflater.inflate(R.layout.recycle_item_more_scene, parent, false))
                : new SubjectVH(inflater.inflate(R.layout.recycle_item_more_subject, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof DeviceVH) {
            DeviceVH deviceVH = (DeviceVH) holder;
            deviceVH.setData();
        } else if (holder instanceof SceneVH) {
            SceneVH sceneVH = (SceneVH) holder;
            sceneVH.setData();
        } else if (holder instanceof SubjectVH) {
            SubjectVH subjectVH = (SubjectVH) holder;
            // `n` is the number of leading non-topic rows. For example, 3 topics and 2 products
            // give a count of 5 and n = 2, so position 2 maps to topic 0 and position 4 to topic
            // 2.
            final int n = getItemCount() - searchMoreInfo.exploreMoreSpecialTopic.size();
            // The "see all" header is visible only above the first topic row.
            if (position - n == 0) {
                subjectVH.rl_subject_title.setVisibility(View.VISIBLE);
            } else {
                subjectVH.rl_subject_title.setVisibility(View.GONE);
            }
            subjectVH.setData(position - n);
        }
    }

    @Override
    public int getItemCount() {

        // A null topic list hides the whole page, even when products or scenes exist.
        if (searchMoreInfo.exploreMoreSpecialTopic == null) {
            return 0;
        } else {
            // Adds the device row only when there are two or more products. For example, 4 topics
            // with 1 product give 5 rows, and with 2 products give 6.
            return (searchMoreInfo.exploreMoreProduct != null && searchMoreInfo.exploreMoreProduct.size() > 1) ? searchMoreInfo.exploreMoreSpecialTopic.size() + 2 : searchMoreInfo.exploreMoreSpecialTopic.size() + 1;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // This threshold must match the one in `getItemCount`, or topic indexes in
        // `onBindViewHolder` shift.
        if (searchMoreInfo.exploreMoreProduct != null && searchMoreInfo.exploreMoreProduct.size() > 1) {
            if (position == 0) {
                return TYPE_DEVICE;
            } else if (position == 1) {
                return TYPE_SCENE;
            } else {
                return TYPE_SUBJECT;
            }
        } else {
            if (position == 0) {
                return TYPE_SCENE;
            } else {
                return TYPE_SUBJECT;
            }
        }
    }

    public class DeviceVH extends RecyclerView.ViewHolder {

        private RecyclerView rv_device;

        public DeviceVH(View itemView) {
            super(itemView);
            rv_device = (RecyclerView) itemView.findViewById(R.id.rv_device);
            rv_device.addItemDecoration(new MoreDeviceItemDecoration());
        }

        /**
         * Builds a new horizontal layout and inner adapter on each bind, fed with the product list.
         * The spacing is added once, in the constructor.
         */
        public void setData() {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rv_device.setLayoutManager(linearLayoutManager);
            MoreDeviceAdapter moreDeviceAdapter = new MoreDeviceAdapter(mContext);
            rv_device.setAdapter(moreDeviceAdapter);
            moreDeviceAdapter.setData(searchMoreInfo.exploreMoreProduct);
        }
    }

    public class SceneVH extends RecyclerView.ViewHolder {

        private RecyclerView rv_more_scene;

        public SceneVH(View itemView) {
            super(itemView);
            rv_more_scene = (RecyclerView) itemView.findViewById(R.id.rv_more_scene);
            // The decoration is attached here because `setData` runs on every bind, and adding it
            // there would stack the spacing.
            rv_more_scene.addItemDecoration(new SceneItemDecoration());
        }

        /**
         * Replaces the grid's layout manager and adapter on each bind, so it always reflects the
         * current `exploreMoreScene` list. A null list leaves the inner adapter empty.
         */
        public void setData() {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
            rv_more_scene.setLayoutManager(gridLayoutManager);
            MoreSceneAdapter moreSceneAdapter = new MoreSceneAdapter(mContext);
            rv_more_scene.setAdapter(moreSceneAdapter);
            moreSceneAdapter.setData(searchMoreInfo.exploreMoreScene);
        }
    }

    public class SubjectVH extends RecyclerView.ViewHolder {

        private RelativeLayout rl_subject_title;
        private TextView tv_select_all;
        private TextView tv_title;
        private ImageView iv_pic;
        private LinearLayout ll_special;

        public SubjectVH(View itemView) {
            super(itemView);
            rl_subject_title = (RelativeLayout) itemView.findViewById(R.id.rl_subject_title);
            tv_select_all = (TextView) itemView.findViewById(R.id.tv_select_all);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
            ll_special = (LinearLayout) itemView.findViewById(R.id.ll_special);
        }

        /**
         * `position` is an index into the topic list, not the adapter position. `onBindViewHolder`
         * has already subtracted the leading rows.
         */
        public void setData(int position) {

            // Bound on every topic row, although the header holding it is visible only on the
            // first.
            tv_select_all.setOnTouchListener(new OnTouchAlphaClickListener() {
                @Override
                public void onClick(View v) {
                    TokitManager.getPiwikManager().event("更多页","进入全部专题","更多页-进入全部专题-查看全部","");
                    mContext.startActivity(new Intent(mContext, SpecialTopicActivity.class));
                }
            });

            final List<SpecialTopicInfo> specialTopic = searchMoreInfo.exploreMoreSpecialTopic;
            final SpecialTopicInfo specialTopicInfo = specialTopic.get(position);
            GlideUtils.showUrl(iv_pic.getContext(), specialTopicInfo.coverImg, iv_pic);
            tv_title.setText(specialTopicInfo.title);
            ll_special.setOnTouchListener(new OnTouchAlphaClickListener() {
                @Override
                public void onClick(View v) {
                    TokitManager.getPiwikManager().event("更多页","进入专题详情","更多页-进入专题详情-专题."+specialTopicInfo.title,"");
                    Intent intent = new Intent(mContext, SpecialTopicDetailActivity.class);
                    // The detail activity receives the topic id under the "specialTopicId" extra.
                    intent.putExtra("specialTopicId", specialTopicInfo.id);
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
