/*
 * Shows an activity's detail page as one RecyclerView list: first the activity's content blocks,
 * as text or a picture, then its works in a staggered grid. setData flattens both into one mixed
 * list, and contentSize marks where the content ends. getItemViewType, the bottom margin and the
 * work index sent on a click all depend on that boundary. Further pages of works are appended with
 * addData after setData. Tapping a work stores the current work list in RecipeManager and passes
 * an OpusIntentInfo to the click listener, which does the navigation.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.ActionDetailInfo;
import com.fenlalia.app.bean.ActionInfo;
import com.fenlalia.app.bean.OpusInfo;
import com.fenlalia.app.bean.OpusIntentInfo;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.ui.OpusDetailActivity;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.core.api.TokitManager;

import java.util.ArrayList;
import java.util.List;

public class ActionDetailAdapter extends RecyclerView.Adapter {

    /**
     * View type for content rows, which are the positions below contentSize.
     */
    private final static int TYPE_ACTION_DETAIL = 1;

    /**
     * View type for work rows, which are the positions from contentSize on.
     */
    private final static int TYPE_ACTION_OPUS = 2;
    private LayoutInflater inflater;

    /**
     * Content items followed by works, in display order. Elements are ActionDetailInfo or
     * OpusInfo, and they are told apart only by their position against contentSize.
     */
    private List<Object> list;
    /**
     * Number of leading content items in list. It is 0 when the activity has none, and then every
     * row is a work.
     */
    private int contentSize;
    private ActionInfo info;

    /**
     * Works only, in the same order as the tail of list. After setData it is the same object as
     * info.opusList, so addData also grows that list.
     */
    private List<OpusInfo> opusInfoList;

    public ActionDetailAdapter(Context mContext) {
        this.inflater = LayoutInflater.from(mContext);
        this.list = new ArrayList<>();

        this.opusInfoList = new ArrayList<>();
    }

    /**
     * A null info is ignored and the old rows stay. Otherwise list is rebuilt from scratch,
     * content first and then works, and contentSize is reset before counting, so an activity with
     * no content doesn't keep the old boundary. When info.opusList is null, opusInfoList keeps its
     * previous contents.
     */
    public void setData(ActionInfo info) {
        if (info != null) {
            this.info = info;
            list.clear();
            contentSize = 0;
            if (info.activityCustomContent != null) {
                contentSize = info.activityCustomContent.size();
                list.addAll(info.activityCustomContent);
            }
            if (info.opusList != null) {
                list.addAll(info.opusList);

                opusInfoList = info.opusList;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Appends another page of works to the end of both lists and notifies only the new range. For
     * example, with 10 rows and 6 new works the list grows to 16 and rows 10 to 15 are inserted.
     * It needs setData to have run with a non-null info; when that info had no work list, the page
     * is not added.
     */
    public void addData(List<OpusInfo> opusList) {
        if (info.opusList != null) {
            list.addAll(opusList);
            opusInfoList.addAll(opusList);
            notifyItemRangeInserted(list.size() - opusList.size(), opusList.size());
        }

    }

    public int getContentSize() {
        return contentSize;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return viewType == TYPE_ACTION_DETAIL ? new ActionDetailVH(inflater.inflate(R.layout
                .recycle_item_action_description, parent, false)) : new OpusVH
                (inflater.inflate(R.layout.recycle_item_action_fragment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ActionDetailVH) {
            // The cast holds because getItemViewType gives this holder type only to positions
            // below contentSize.
            ActionDetailInfo actionDetailInfo = (ActionDetailInfo) list.get(position);
            final ActionDetailVH holder = (ActionDetailVH) viewHolder;
            // The title row of the description layout is never shown here. Content rows then span
            // every grid column, and that cast assumes the RecyclerView uses a
            // StaggeredGridLayoutManager.
            holder.ll_action_title.setVisibility(View.GONE);
            ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams
                    ()).setFullSpan(true);
            holder.setData(actionDetailInfo);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView
                    .getLayoutParams();
            // Only the last content row gets a 30dp gap before the works. The else branch resets
            // the margin because recycled holders keep the old one. For example, contentSize 3
            // puts the gap at position 2.
            if (position == contentSize - 1){
                layoutParams.bottomMargin = Utils.dipToPx(holder.itemView.getContext(),30);
            } else {
                layoutParams.bottomMargin = 0;
            }

        } else if (viewHolder instanceof OpusVH) {
            final OpusInfo opusInfo = (OpusInfo) list.get(position);
            OpusVH holder = (OpusVH) viewHolder;
            holder.setData(opusInfo);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The detail screen reads works from RecipeManager, so the whole current work
                    // list is stored there, not just the tapped item.
                    RecipeManager.getInstance().setList(opusInfoList);


                    OpusIntentInfo opusIntentInfo = new OpusIntentInfo();
                    // Converts the adapter position into an index in opusInfoList by skipping the
                    // content rows. For example, contentSize 3 and position 5 give index 2.
                    // position is the value captured when the row was bound.
                    opusIntentInfo.position = position - contentSize;
                    opusIntentInfo.type = OpusDetailActivity.TYPE_ACTION_DETAIL;
                    opusIntentInfo.actionId = info.id;

                    // Without a listener the tap still stores the list in RecipeManager, but it
                    // records no event and nothing is opened.
                    if (onItemClickListener != null) {
                        TokitManager.getPiwikManager().event("活动详情页", "进入作品详情页", "活动详情页-进入作品详情页-作品详情." + opusInfo
                                        .opusName,
                                "");
                        onItemClickListener.onSuccess(opusIntentInfo);
                    }

                }
            });
        }
    }


    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, contentSize 3 makes positions 0 to 2 content and 3 onwards works.
        // contentSize 0 makes every row a work.
        return contentSize - 1 >= position ? TYPE_ACTION_DETAIL : TYPE_ACTION_OPUS;
    }


    public class ActionDetailVH extends RecyclerView.ViewHolder {

        private TextView tv_description_text;

        public ImageView iv_description_pic;

        private LinearLayout ll_action_title;
        private TextView tv_action_time, tv_action_title, tv_action_desc;

        public ActionDetailVH(View itemView) {
            super(itemView);
            tv_description_text = (TextView) itemView.findViewById(R.id.tv_description_text);
            iv_description_pic = (ImageView) itemView.findViewById(R.id.iv_description_pic);

            ll_action_title = (LinearLayout) itemView.findViewById(R.id.ll_action_title);
            tv_action_time = (TextView) itemView.findViewById(R.id.tv_action_time);
            tv_action_title = (TextView) itemView.findViewById(R.id.tv_action_title);
            tv_action_desc = (TextView) itemView.findViewById(R.id.tv_action_desc);
        }

        public void setData(ActionDetailInfo info) {

            // Type "1" shows a picture. Any other value, null included, shows content as text.
            if ("1".equals(info.type)) {//图片
                iv_description_pic.setVisibility(View.VISIBLE);
                tv_description_text.setVisibility(View.GONE);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                        iv_description_pic.getLayoutParams();
                int widthPixels = iv_description_pic.getContext().getResources()
                        .getDisplayMetrics().widthPixels;
                // The picture fills the screen width minus the row's horizontal padding, and its
                // height keeps the source aspect ratio. For example, a 1080px screen with 30px
                // padding on each side and a 500x250 image gives 1020x510. imgWidth and imgHeight
                // must be numeric strings.
                int width = widthPixels - itemView.getPaddingLeft() - itemView.getPaddingRight();
                int imgWidth = Integer.parseInt(info.imgWidth);
                layoutParams.width = width;
                layoutParams.height = (int) ((float) width / imgWidth * Integer.parseInt(info
                        .imgHeight));
                iv_description_pic.setLayoutParams(layoutParams);
                GlideUtils.showDefaul(iv_description_pic.getContext(), info.content,
                        iv_description_pic);

            } else {//文字
                iv_description_pic.setVisibility(View.GONE);
                tv_description_text.setVisibility(View.VISIBLE);
                tv_description_text.setText(info.content);
            }

        }
    }

    public class OpusVH extends RecyclerView.ViewHolder {

        private ImageView iv_bg, iv_head_pic;
        private LinearLayout ll_good_number;
        private TextView tv_good_number;
        private TextView tv_user_name;

        public OpusVH(View itemView) {
            super(itemView);
            iv_bg = (ImageView) itemView.findViewById(R.id.iv_bg);
            iv_head_pic = (ImageView) itemView.findViewById(R.id.iv_head_pic);
            tv_user_name = (TextView) itemView.findViewById(R.id.tv_user_name);
            ll_good_number = (LinearLayout) itemView.findViewById(R.id.ll_good_number);
            tv_good_number = (TextView) itemView.findViewById(R.id.tv_good_number);
        }

        public void setData(OpusInfo opusInfo) {
            DisplayMetrics displayMetrics = itemView.getContext().getResources()
                    .getDisplayMetrics();
            // The cover width is 42.8% of the screen width, and the height follows the cover's
            // ratio. For example, a 1080px screen gives a width of 462px, and a 600x900 cover then
            // gets a height of 693.
            float width = displayMetrics.widthPixels * 0.428f;

            // A null or empty size parses as 0. If the width is 0, the height is set to 0. A
            // non-numeric string throws NumberFormatException.
            float coverWidth = Float.parseFloat(TextUtils.isEmpty(opusInfo.coverWidth) ?
                    "0" : opusInfo.coverWidth);
            float coverHeight = Float.parseFloat(TextUtils.isEmpty(opusInfo.coverHeight) ?
                    "0" : opusInfo.coverHeight);
            float h = coverWidth == 0 ? 0 : width / coverWidth * coverHeight;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_bg
                    .getLayoutParams();
            layoutParams.height = (int) h;
            layoutParams.width = (int) width;

            GlideUtils.showUrl(iv_bg.getContext(), opusInfo.coverImg, iv_bg);

            GlideUtils.showCircle(iv_head_pic.getContext(), opusInfo.userImg, iv_head_pic);

            ll_good_number.setVisibility(View.VISIBLE);
            tv_good_number.setText(opusInfo.admireCount + "");
            tv_user_name.setVisibility(View.VISIBLE);
            tv_user_name.setText(opusInfo.nickName);
        }
    }


}
