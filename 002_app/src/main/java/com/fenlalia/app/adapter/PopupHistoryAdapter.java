/*
 * Shows cooking history (CookHistoryInfo) as a header row followed by one row per record, so
 * adapter position p shows list index p - 1. The header and the records report taps through the
 * same OnItemClickListener: the header passes null and a record passes its CookHistoryInfo, so a
 * null argument marks the header. A record row shows a name (falling back to R.string.no_name,
 * with riceName appended), and its start time and duration filled into
 * R.string.history_cook_duration. It also shows the cover, proName, and a date line from
 * Utils.dateToString that compares the record with the one before it.
 */
package com.fenlalia.app.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.CookHistoryInfo;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;

import java.util.ArrayList;
import java.util.List;

public class PopupHistoryAdapter extends RecyclerView.Adapter {

    public static final String TAG = "PopupHistoryAdapter";
    /**
     * TYPE_TOP is used only at position 0; every other position gets TYPE_DESC.
     */
    private static final int TYPE_DESC = 1001;
    private static final int TYPE_TOP = 1000;
    private List<CookHistoryInfo> list = new ArrayList<CookHistoryInfo>();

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
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Any type other than TYPE_TOP inflates a history record row.
        if (viewType == TYPE_TOP) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_popup_history_top, parent, false);
            holder = new HistoryTopVH(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_my_history, parent, false);
            holder = new MyHistoryVH(view);
        }
        return holder;
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HistoryTopVH) {
            ((HistoryTopVH) holder).itemView.setOnTouchListener(new OnTouchAlphaClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onSuccess(null);
                    }
                }
            });
        } else {
            MyHistoryVH myHistoryVH = (MyHistoryVH) holder;
            // Minus one because the header takes position 0; e.g. adapter position 1 shows
            // list.get(0).
            final CookHistoryInfo cookHistoryInfo = list.get(position - 1);
            // The again-cook view is hidden on every bind, whatever the layout's default is.
            myHistoryVH.tv_do_again_cooking.setVisibility(View.GONE);

            // Visibility is set on both branches because reused holders may still carry the
            // previous record's state.
            if (cookHistoryInfo.recipeCover != null) {
                myHistoryVH.iv_pic.setVisibility(View.VISIBLE);
            } else {
                myHistoryVH.iv_pic.setVisibility(View.GONE);
            }
            //我的历史的日期用小时:分钟格式,通过String.format替换烹饪历史的替换符
            String cookTime = Utils.showDate(cookHistoryInfo.createTime, "HH:mm");
            // An empty cookName falls back to R.string.no_name; a non-null riceName is appended,
            // giving "name | rice".
            String cookName = TextUtils.isEmpty(cookHistoryInfo.cookName) ? myHistoryVH.tv_cooking.getResources().getString(R.string.no_name) : cookHistoryInfo.cookName;
            if (cookHistoryInfo.riceName != null) {
                cookName = cookName + " | " + cookHistoryInfo.riceName;
            }
            //不能为空，为空用默认值替换
            if (TextUtils.isEmpty(cookName)) {
                cookName = myHistoryVH.tv_cooking.getResources().getString(R.string.no_name);
            }
            myHistoryVH.tv_cooking.setText(cookName);
            String duraString = myHistoryVH.tv_cooking_time.getResources().getString(R.string.history_cook_duration);
            // duration / 60 is the value passed to Utils.minToString; cookTime fills the first
            // placeholder of the format string and passTime the second.
            String passTime = Utils.minToString(cookHistoryInfo.duration / 60);
            //列表格式化成: [烹饪:]时间
            myHistoryVH.tv_cooking_time.setText(String.format(duraString, cookTime, passTime));
            GlideUtils.showUrl(myHistoryVH.iv_pic.getContext(), cookHistoryInfo.recipeCover, myHistoryVH.iv_pic);
            myHistoryVH.tv_device.setText(cookHistoryInfo.proName);
            //分隔线下面显示时间,第一个传空，其余的与前一项的时间比较
            if (position > 1) {
                CookHistoryInfo chInfoBefore = list.get(position - 2);
                myHistoryVH.tv_time.setText(Utils.dateToString(chInfoBefore.createTime, cookHistoryInfo.createTime));
            } else {
                myHistoryVH.tv_time.setText(Utils.dateToString("", cookHistoryInfo.createTime));
            }
            //点击选中历史回调
            myHistoryVH.itemView.setOnTouchListener(new OnTouchAlphaClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onSuccess(cookHistoryInfo);
                    }

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 so the header never shows alone; e.g. 5 records give 6 rows.
        return list.size() == 0 ? 0 : list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, which getItemCount only counts when the list has records.
        return position == 0 ? TYPE_TOP : TYPE_DESC;
    }

    public class MyHistoryVH extends RecyclerView.ViewHolder {

        public TextView tv_cooking;
        public TextView tv_device;
        public TextView tv_cooking_time;
        public TextView tv_time;
        public View tv_line;
        public ImageView iv_pic;
        private TextView tv_do_again_cooking;


        public MyHistoryVH(View itemView) {
            super(itemView);
            tv_cooking = itemView.findViewById(R.id.tv_cooking);
            tv_device = itemView.findViewById(R.id.tv_device);
            iv_pic = itemView.findViewById(R.id.iv_pic);
            tv_cooking_time = itemView.findViewById(R.id.tv_cooking_time);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_line = itemView.findViewById(R.id.tv_line);
            tv_do_again_cooking = itemView.findViewById(R.id.tv_do_again_cooking);
        }
    }

    public class HistoryTopVH extends RecyclerView.ViewHolder {

        public HistoryTopVH(View itemView) {
            super(itemView);

        }
    }
}
