/*
 * Binds a person's works (OpusInfo) as a vertical list of cards, each showing a cover, title,
 * description and formatted admire count. Tapping the cover, title or description records an event
 * through TokitManager and then calls itemClick. itemClick hands the whole current list to
 * RecipeManager. It then reports the work's userId and the tapped position to the registered
 * OnItemClickListener in an OpusIntentInfo, leaving the navigation to that listener. setData
 * replaces the list and addData appends to it; both ignore null.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.OpusInfo;
import com.fenlalia.app.bean.OpusIntentInfo;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.core.api.TokitManager;

import java.util.ArrayList;
import java.util.List;

public class PersonDetailAdapter extends RecyclerView.Adapter<PersonDetailAdapter.ViewHolder> {

    private List<OpusInfo> list = new ArrayList<OpusInfo>();
    /**
     * May stay null; itemClick then only stores the list in RecipeManager and reports nothing.
     */
    private OnItemClickListener onItemClickListener;

    public void setData(List<OpusInfo> list) {
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    public void addData(List<OpusInfo> list) {
        if (list != null) {
            this.list.addAll(list);
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_person_detail, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Both info and position are final because the click listeners below capture the values
        // from this bind.
        final OpusInfo info = list.get(position);

        Context context = holder.itemView.getContext();

        GlideUtils.showUrl(context, info.coverImg, holder.iv_opus_pic);
        holder.tv_opus_title.setText(info.opusName);
        holder.tv_opus_desc.setText(info.description);
        // The count goes through Utils.lookNumber instead of being shown as a raw number.
        holder.tv_good_number.setText(Utils.lookNumber(info.admireCount));

        // Row 0 gets a top margin of Utils.dipToPx(context, 40) and the other rows get back the
        // inflated margin. It is set on every bind because holders are reused.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        if (position == 0) {
            layoutParams.topMargin = Utils.dipToPx(holder.itemView.getContext(), 40);
        } else {
            layoutParams.topMargin = holder.defaultTopMargin;
        }


        //点击item跳转到作品详情页
        holder.iv_opus_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                TokitManager.getPiwikManager().event("人物详情页", "进入作品详情页", "人物详情页-进入作品详情页-作品详情." + info.opusName, "");
                itemClick(info, position);
            }
        });
        holder.tv_opus_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TokitManager.getPiwikManager().event("人物详情页", "进入作品详情页", "人物详情页-进入作品详情页-作品详情." + info.opusName, "");

                itemClick(info, position);
            }
        });
        holder.tv_opus_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TokitManager.getPiwikManager().event("人物详情页", "进入作品详情页", "人物详情页-进入作品详情页-作品详情." + info.opusName, "");

                itemClick(info, position);
            }
        });
    }

    private void itemClick(OpusInfo info, int position) {
        // The whole list goes to RecipeManager, not only the tapped work, so the position in
        // OpusIntentInfo indexes into it. It is stored before the listener runs, so the list is in
        // place when the listener acts.
        RecipeManager.getInstance().setList(list);

        OpusIntentInfo intentInfo = new OpusIntentInfo();

        intentInfo.kolUserId = info.userId;
        // The position is the adapter position captured at bind time; it matches the list index
        // because this adapter has no header row.
        intentInfo.position = position;

        if (onItemClickListener != null) {
            onItemClickListener.onSuccess(intentInfo);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_opus_pic;
        private TextView tv_opus_title;
        private TextView tv_opus_desc;
        private TextView tv_good_number;
        private int defaultTopMargin;

        public ViewHolder(View itemView) {
            super(itemView);

            // Captured right after inflation so that rows after the first can get back the
            // layout's margin after row 0 has changed its own.
            defaultTopMargin = ((RecyclerView.LayoutParams) itemView.getLayoutParams()).topMargin;

            iv_opus_pic = itemView.findViewById(R.id.iv_opus_pic);
            tv_opus_title = itemView.findViewById(R.id.tv_opus_title);
            tv_opus_desc = itemView.findViewById(R.id.tv_opus_desc);
            tv_good_number = itemView.findViewById(R.id.tv_good_number);
        }
    }
}
