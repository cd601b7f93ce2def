/*
 * Lists activities, one row each. A row has a cover header, a name, a marker while the activity is
 * still running, and a nested two-column grid of its works from ActionItemAdapter. Every bind
 * gives the nested RecyclerView a new layout manager and adapter but the same shared view pool, so
 * work cells are reused across rows. The header and the nested more cell both open
 * ActionDetailActivity2 for the activity's id, and the last row also shows a link to
 * ActionActivity. Each of these taps records an analytics event before starting its screen.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.ActionInfo;
import com.fenlalia.app.ui.ActionActivity;
import com.fenlalia.app.ui.ActionDetailActivity2;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;
import com.fenlalia.core.api.TokitManager;

import java.util.ArrayList;
import java.util.List;

public class ActionMainAdapter extends RecyclerView.Adapter<ActionMainAdapter.ViewHolder> {


    private List<ActionInfo> list;
    /**
     * One pool shared by every nested grid, so work cells that scroll out of one row can be reused
     * in another.
     */
    private RecyclerView.RecycledViewPool mPool;

    public ActionMainAdapter() {
        super();
        list = new ArrayList<>();
        mPool = new RecyclerView.RecycledViewPool();
    }

    /**
     * Keeps the caller's list object. A null result is ignored.
     */
    public void setData(List<ActionInfo> result) {
        if (result != null) {
            list = result;
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the list object last given to setData, which is the caller's own list. It redraws
     * only when there was something to remove.
     */
    public void clearData() {
        if (list.size() > 0) {
            list.clear();
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .recycle_item_action_fragment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final ActionInfo actionInfo = list.get(position);
        // A fresh layout manager and adapter are built on every bind, so a recycled row never
        // shows the previous activity's works.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, OrientationHelper
                .VERTICAL);
        holder.rv_action_item.setLayoutManager(manager);
        holder.rv_action_item.setRecycledViewPool(mPool);

        ActionItemAdapter adapter = new ActionItemAdapter();
        // The title is set before setData so the more cell already has it when the grid first
        // draws.
        adapter.setActionTitle(actionInfo.name);
        adapter.setData(actionInfo.opusList);
        holder.rv_action_item.setAdapter(adapter);

        GlideUtils.showUrl(holder.iv_pic.getContext(), actionInfo.coverImg, holder.iv_pic);
        holder.tv_name.setText(actionInfo.name);

        final Context context = holder.itemView.getContext();
        // Only the last row shows the link to all activities. The else branch hides it again on
        // recycled rows.
        if (position == getItemCount() - 1) {
            holder.tv_more_action.setVisibility(View.VISIBLE);
        } else {
            holder.tv_more_action.setVisibility(View.GONE);
        }

        // The marker shows while endTime, converted by Utils.stringToDate, is later than the
        // current time in milliseconds. Otherwise it is hidden.
        long time = Utils.stringToDate(actionInfo.endTime);

        if (time > System.currentTimeMillis()) {
            holder.iv_hot_pic.setVisibility(View.VISIBLE);
        } else {
            holder.iv_hot_pic.setVisibility(View.GONE);
        }

        // This listener is fired by the nested grid's more cell. It opens the activity's detail
        // with its id under "action_id", the same as a tap on the header.
        adapter.setOnItemMoreClick(new OnItemClickListener() {
            @Override
            public void onSuccess(Object result) {
                TokitManager.getPiwikManager().event("摄区","进入活动详情页","摄区-进入活动详情页-活动."+actionInfo.name+"[箭头]","");

                Intent intent = new Intent(context, ActionDetailActivity2.class);
                intent.putExtra("action_id", actionInfo.id);
                context.startActivity(intent);
            }
        });

        // Opens the full list of activities. Only the last row has this link visible.
        holder.tv_more_action.setOnTouchListener(new OnTouchAlphaClickListener() {
            @Override
            public void onClick(View v) {

                TokitManager.getPiwikManager().event("摄区","进入全部活动页","摄区-进入全部活动页-活动.更多活动","");

                Intent intent = new Intent(context, ActionActivity.class);
                context.startActivity(intent);
            }
        });

        // Header tap. Its event label differs from the more cell's only in the bracketed suffix,
        // so the two entry points can be told apart.
        holder.ll_action_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TokitManager.getPiwikManager().event("摄区","进入活动详情页","摄区-进入活动详情页-活动."+actionInfo.name+"[大图]","");

                Intent intent = new Intent(context, ActionDetailActivity2.class);
                intent.putExtra("action_id", actionInfo.id);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private RecyclerView rv_action_item;
        private ImageView iv_pic;
        private ImageView iv_hot_pic;
        private TextView tv_name;
        private TextView tv_more_action;
        private LinearLayout ll_action_top;

        public ViewHolder(View itemView) {
            super(itemView);
            rv_action_item = (RecyclerView) itemView.findViewById(R.id.rv_action_item);
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_more_action = (TextView) itemView.findViewById(R.id.tv_more_action);

            ll_action_top = (LinearLayout) itemView.findViewById(R.id.ll_action_top);
            iv_hot_pic = (ImageView) itemView.findViewById(R.id.iv_hot_pic);
        }
    }
}
