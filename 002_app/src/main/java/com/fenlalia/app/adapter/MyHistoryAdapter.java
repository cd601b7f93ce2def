/*
 * Renders cooking history entries as rows with a cover, cook name, start time and duration, device
 * name and a relative time label, plus a year divider where the year changes from the previous
 * row. Each row compares its createTime with the entry just before it, so the list must already be
 * in display order. A tap on a row records an analytics event and opens ShareCookHistoryActivity
 * with that entry. A tap on the redo button goes through cookAgain, which refuses entries flagged
 * as deleted or with audit state 2300 and otherwise starts a recipe or a function plugin depending
 * on cookType.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.R;
import com.fenlalia.app.bean.CookHistoryInfo;
import com.fenlalia.app.ui.ShareCookHistoryActivity;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.widget.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class MyHistoryAdapter extends RecyclerView.Adapter<MyHistoryAdapter.MyHistoryVH> {
    public static final String TAG = "MyHistoryAdapter";

    private List<CookHistoryInfo> list = new ArrayList<>();

    /**
     * The reference is stored as given, so a later addData appends into the caller's own list.
     */
    public void setData(List<CookHistoryInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void addData(List<CookHistoryInfo> list) {
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyHistoryVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_my_history, parent, false);
        return new MyHistoryVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHistoryVH holder, int position) {
        final CookHistoryInfo cookHistoryInfo = list.get(position);
        // TextUtils.isEmpty treats null as empty, so a missing cover hides the image. showUrl
        // below is still called with that value.
        if (!TextUtils.isEmpty(cookHistoryInfo.recipeCover)) {
            holder.iv_pic.setVisibility(View.VISIBLE);
        } else {
            holder.iv_pic.setVisibility(View.GONE);
        }
        String showDate = Utils.showDate(cookHistoryInfo.createTime, "HH:mm");
        holder.tv_cooking.setText(cookHistoryInfo.getCookName());
        // The stored duration is divided by 60 before formatting, so 1800 is passed to minToString
        // as 30.
        String duration = Utils.minToString(cookHistoryInfo.duration / 60);
        // The history_cook_duration format receives the HH:mm start time first and the formatted
        // duration second.
        holder.tv_cooking_time.setText(String.format(holder.tv_cooking_time.getResources().getString(R.string.history_cook_duration), showDate, duration));

        GlideUtils.showUrl(holder.iv_pic.getContext(), cookHistoryInfo.recipeCover, holder.iv_pic);
        holder.tv_device.setText(cookHistoryInfo.proName);
        // The first row has no predecessor, so both the relative label and the year check compare
        // against an empty string.
        String beforeTime = "";
        if (position > 0)
            beforeTime = list.get(position - 1).createTime;
        holder.tv_time.setText(Utils.dateToString(beforeTime,cookHistoryInfo.createTime));
        String curYear = Utils.showDate(cookHistoryInfo.createTime, "yyyy");
        String beforeYear = Utils.showDate(beforeTime, "yyyy");
        // The divider is hidden when the year matches the previous row. When the year differs, it
        // shows only for position > 0, so the first row never shows a divider in either branch,
        // and tv_year is set only in the differing case.
        if (curYear.equals(beforeYear)) {
            holder.rl_top.setVisibility(View.GONE);
        } else {
            holder.rl_top.setVisibility(position > 0 ? View.VISIBLE : View.GONE);
            holder.tv_year.setText(curYear);
        }
        // Only cookType "0" shows the redo button. Other types hide it, so cookAgain's
        // function-plugin branch is not reachable from this row.
        if ("0".equals(cookHistoryInfo.cookType)) {
            holder.tv_do_again_cooking.setVisibility(View.VISIBLE);
        } else {
            holder.tv_do_again_cooking.setVisibility(View.GONE);
        }
        // The listener is attached on every bind whatever the visibility, because recycled holders
        // may switch between visible and hidden.
        holder.tv_do_again_cooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //再做一次
                cookAgain(v, cookHistoryInfo, true);
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event label appends businessId and cookName joined by dots.
                TokitManager.getPiwikManager().event("我的页", "跳转", "我的页-跳转-烹饪记录." + cookHistoryInfo.businessId + "." + cookHistoryInfo.cookName, "");
                Context context = v.getContext();
                Intent intent = new Intent(context, ShareCookHistoryActivity.class);
                // The entry travels whole as an extra, so CookHistoryInfo must be Serializable or
                // Parcelable for putExtra to accept it.
                intent.putExtra("cookHistoryInfo", cookHistoryInfo);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Invalid entries (delFlag "1" or auditState 2300) only get a toast, worded by cookType, and
     * return early. The only call here passes isAgainDo true, so valid entries of cookType "0"
     * start the recipe by businessId, and cookType "1" opens the function plugin with businessId
     * as a string. Any other cookType does nothing.
     */
    private void cookAgain(View v, CookHistoryInfo cookHistoryInfo, boolean isAgainDo) {
        if ("1".equals(cookHistoryInfo.delFlag) || cookHistoryInfo.auditState == 2300) {
            if ("0".equals(cookHistoryInfo.cookType)) {
                //菜谱已失效
                ToastUtils.showToast(v.getContext(), R.string.recipe_invalid_not_cook);
                return;
            } else {
                //功能已失效
                ToastUtils.showToast(v.getContext(), R.string.function_invalid_not_cook);
                return;
            }
        }
        if (isAgainDo) {
            if ("0".equals(cookHistoryInfo.cookType)) {//开始做这道菜
                PluginNavigation.startRecipeActity(v.getContext(), cookHistoryInfo.businessId);
            } else if ("1".equals(cookHistoryInfo.cookType)) { //启动插件
                PluginNavigation.openFunction(v.getContext(), "function", String.valueOf(cookHistoryInfo.businessId));
            }
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyHistoryVH extends RecyclerView.ViewHolder {
        public TextView tv_cooking;
        public TextView tv_cooking_time;
        public TextView tv_device;
        public ImageView iv_pic;
        public TextView tv_time;
        public TextView tv_do_again_cooking;
        public RelativeLayout rl_top;
        public TextView tv_year;

        public MyHistoryVH(View itemView) {
            super(itemView);
            tv_cooking = itemView.findViewById(R.id.tv_cooking);
            tv_device = itemView.findViewById(R.id.tv_device);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_cooking_time = itemView.findViewById(R.id.tv_cooking_time);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_do_again_cooking = itemView.findViewById(R.id.tv_do_again_cooking);
            rl_top = itemView.findViewById(R.id.rl_top);
            tv_year = itemView.findViewById(R.id.tv_year);
        }
    }
}
