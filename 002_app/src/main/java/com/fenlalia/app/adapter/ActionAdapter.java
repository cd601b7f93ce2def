/*
 * Pages of ActionInfo come in through setData, which replaces the list, and addData, which appends
 * to it; both notify the RecyclerView so it rebinds. Each bind formats both dates for display,
 * checks the raw end time with isRunning to show or hide the hot marker, and sets a click listener
 * that logs an analytics event and opens ActionDetailActivity2 with the activity's id under
 * "action_id".
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.ActionInfo;
import com.fenlalia.app.ui.ActionDetailActivity2;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The list of all activities (ActionActivity): one card per activity with its cover, name, dates
 * and a hot marker while it runs. A tap opens the activity's detail screen.
 */
public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ViewHolder> {

    /**
     * Starts empty rather than null so getItemCount and addData work before any page arrives.
     */
    private List<ActionInfo> list = new ArrayList<>();

    public ActionAdapter() {
        super();
    }

    /**
     * Replaces the list with a copy of the page; a null page is ignored.
     */
    public void setData(List<ActionInfo> data) {
        if (data != null) {
            // Copied so the later addAll in addData does not change the caller's list.
            list = new ArrayList<>(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends a further page; a null or empty page changes nothing.
     */
    public void addData(List<ActionInfo> data) {
        if (data != null && data.size() > 0) {
            // The first new index: with 10 rows and a page of 5, rows 10 to 14 are announced as
            // inserted.
            int start = list.size();
            list.addAll(data);
            notifyItemRangeInserted(start, data.size());
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_action_all, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Final because the click listener below reads it after this method returns.
        final ActionInfo info = list.get(position);
        final Context context = holder.itemView.getContext();
        GlideUtils.showUrl(context, info.coverImg, holder.iv_action_pic);
        holder.tv_title.setText(info.name);
        // Both ends are shown in the dotted yyyy.MM.dd form, while isRunning reads endTime in its
        // raw form.
        String startTime = Utils.showDate(info.startTime, "yyyy.MM.dd");
        String endTime = Utils.showDate(info.endTime, "yyyy.MM.dd");
        holder.tv_time.setText("活动时间：" + startTime + "-" + endTime);
        // The hot marker shows while the activity has not ended yet.
        if (isRunning(info.endTime)) {
            holder.iv_hot_pic.setVisibility(View.VISIBLE);
        } else {
            holder.iv_hot_pic.setVisibility(View.GONE);
        }
        // A new listener on every bind replaces the one a reused holder had, so a tap always opens
        // the row's current activity.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TokitManager.getPiwikManager().event("全部活动页", "进入活动详情页", "全部活动页-进入活动详情页-活动." + info.name, "");
                Intent intent = new Intent(context, ActionDetailActivity2.class);
                intent.putExtra("action_id", info.id);
                context.startActivity(intent);
            }
        });
    }

    /**
     * endTime is "yyyy-MM-dd HH:mm:ss"; a missing or unreadable time counts as ended.
     */
    private boolean isRunning(String endTime) {
        if (endTime == null) {
            return false;
        }
        try {
            // A fresh formatter on each call; parsing uses the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            // Only an end strictly after now counts as running; an end equal to the current
            // millisecond does not.
            return format.parse(endTime).getTime() > System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks the four views up once per inflated row so later binds reuse them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_action_pic;
        private ImageView iv_hot_pic;
        private TextView tv_title;
        private TextView tv_time;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_action_pic = (ImageView) itemView.findViewById(R.id.iv_action_pic);
            iv_hot_pic = (ImageView) itemView.findViewById(R.id.iv_hot_pic);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }
}
