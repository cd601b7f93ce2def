/*
 * Shows a preview of one activity's works as a grid of GIF covers followed by a single "more"
 * cell. The item count adds one to the work list, so the last position becomes the more cell, and
 * only a non-empty list gets it. Tapping a work stores the list in RecipeManager and starts
 * OpusDetailActivity directly. Tapping the more cell is forwarded to the listener set with
 * setOnItemMoreClick, and that cell shows actionTitle.
 */
package com.fenlalia.app.adapter;

import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.OpusInfo;
import com.fenlalia.app.bean.OpusIntentInfo;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.ui.OpusDetailActivity;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.core.api.TokitManager;

import java.util.ArrayList;
import java.util.List;

public class ActionItemAdapter extends RecyclerView.Adapter {

    private final static int ACTION_TYPE = 1;
    private final static int ACTION_MORE_TYPE = 2;

    /**
     * actionTitle is read when the more cell is bound, so set it before setData triggers a redraw.
     */
    public void setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
    }

    private String actionTitle;

    /**
     * Works only. The more cell has no entry here, so list indexes match adapter positions for
     * every work row.
     */
    private List<OpusInfo> list;

    public ActionItemAdapter() {
        super();
        list = new ArrayList<>();
    }

    /**
     * Keeps the caller's list object rather than copying it. A null result is ignored and the
     * previous list stays.
     */
    public void setData(List<OpusInfo> result) {
        if (result != null) {
            list = result;
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        if (viewType == ACTION_TYPE) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .recycle_item_action_fragment_item, parent, false);
            holder = new ActionVH(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .recycle_item_action_fragment_more, parent, false);
            holder = new ActionMoreVH(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {

        Resources resources = viewHolder.itemView.getContext().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        // Column width used by both row types: 42.8% of the screen width, for example 462px on a
        // 1080px screen.
        float width = displayMetrics.widthPixels * 0.428f;
        if (viewHolder instanceof ActionVH) {
            final OpusInfo opusInfo = list.get(position);
            final ActionVH holder = (ActionVH) viewHolder;

            // Only null is defaulted to 0; an empty or non-numeric string throws
            // NumberFormatException. If the width is 0, the height is set to 0.
            float gifWidth = Float.parseFloat(opusInfo.gifWidth == null ? "0" : opusInfo
                    .gifWidth);
            float gifHeight = Float.parseFloat(opusInfo.gifHeight == null ? "0" : opusInfo
                    .gifHeight);

            // The height keeps the GIF's ratio at that width. For example, a 400x300 GIF gives
            // 462.24 / 400 * 300, which is cast to 346.
            float h = gifWidth == 0 ? 0 : width / gifWidth * gifHeight;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.iv_bg.getLayoutParams();
            layoutParams.height = (int) h;
            layoutParams.width = (int) width;

            GlideUtils.showUrl(holder.iv_bg.getContext(), opusInfo.gifImg, holder.iv_bg);
            GlideUtils.showCircle(holder.iv_head_pic.getContext(), opusInfo.userImg, holder
                    .iv_head_pic);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TokitManager.getPiwikManager().event("摄区","进入作品详情页","摄区-进入作品详情页-活动."+opusInfo.activityName+"."+opusInfo.opusName,"");

                    // OpusDetailActivity reads the works from RecipeManager, so the full list is
                    // stored before the screen starts. position is the index of the tapped work,
                    // because the more cell is always last.
                    RecipeManager.getInstance().setList(list);

                    OpusIntentInfo info = new OpusIntentInfo();
                    info.position = position;
                    info.type = OpusDetailActivity.TYPE_ACTION_ITEM;

                    // The screen starts from the row's own context, and the info goes under the
                    // "OpusIntentInfo" extra.
                    Intent intent = new Intent(holder.itemView.getContext(), OpusDetailActivity.class);
                    intent.putExtra("OpusIntentInfo", info);
                    holder.itemView.getContext().startActivity(intent);
                }
            });
        } else if (viewHolder instanceof ActionMoreVH) {
            ActionMoreVH holder = (ActionMoreVH) viewHolder;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder
                    .ll_action_more.getLayoutParams();
            // The more cell keeps the column width and uses a fixed 0.8571 height ratio, so a cell
            // 462px wide is 396px high.
            layoutParams.height = (int) (width * 0.8571f);
            layoutParams.width = (int) width;

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is ignored if no listener was set.
                    if (onItemClickListener != null) {
                        onItemClickListener.onSuccess("");
                    }
                }
            });
            holder.tv_title.setText(actionTitle);
        }
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemMoreClick(OnItemClickListener onItemMoreClick) {
        onItemClickListener = onItemMoreClick;
    }

    @Override
    public int getItemCount() {
        // A non-empty list reports one extra row for the trailing more cell, so 3 works give 4
        // rows. An empty list gives 0 rows, so no more cell shows.
        if (list != null && list.size() > 0) {
            return list.size() + 1;
        }
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the more cell: with 3 works, that is position 3. The position
        // > 0 test keeps position 0 a work row.
        return position > 0 && position == getItemCount() - 1 ? ACTION_MORE_TYPE : ACTION_TYPE;
    }

    public class ActionVH extends RecyclerView.ViewHolder {

        private ImageView iv_bg, iv_head_pic;

        public ActionVH(View itemView) {
            super(itemView);
            iv_bg = (ImageView) itemView.findViewById(R.id.iv_bg);
            iv_head_pic = (ImageView) itemView.findViewById(R.id.iv_head_pic);
        }
    }

    public class ActionMoreVH extends RecyclerView.ViewHolder {

        private LinearLayout ll_action_more;
        private TextView tv_title;


        public ActionMoreVH(View itemView) {
            super(itemView);
            ll_action_more = (LinearLayout) itemView.findViewById(R.id.ll_action_more);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
