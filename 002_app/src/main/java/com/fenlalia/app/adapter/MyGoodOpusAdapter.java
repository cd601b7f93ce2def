/*
 * Binds a list of OpusInfo entries into rows that show a cover image, title, admire count and
 * nickname, and turns a tap on a row into a request sent through OnItemClickListener. setData and
 * addData are the only ways to change the rows, and each triggers a full notifyDataSetChanged. On
 * a tap, the whole current list is handed to the RecipeManager singleton before the listener
 * receives an OpusIntentInfo holding the tapped position. The receiver can then resolve that
 * position against the stored list.
 */
package com.fenlalia.app.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.OpusInfo;
import com.fenlalia.app.bean.OpusIntentInfo;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.ui.OpusDetailActivity;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.RoundImageView;
import com.fenlalia.app.widget.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class MyGoodOpusAdapter extends RecyclerView.Adapter<MyGoodOpusAdapter.GoodOpusVH> {
    /**
     * Starts empty, so getItemCount returns 0 until data arrives.
     */
    private List<OpusInfo> list = new ArrayList<>();

    /**
     * A null argument is ignored and the current rows stay. Otherwise the adapter keeps the
     * caller's list object itself, so a later addData appends into that same list.
     */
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

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public GoodOpusVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_good_opus, parent, false);
        return new GoodOpusVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GoodOpusVH holder, int position) {
        final OpusInfo info = list.get(position);
        GlideUtils.showUrl(holder.iv_opus_pic.getContext(), info.coverImg, holder.iv_opus_pic);
        holder.tv_title.setText(info.opusName);
        holder.tv_good_num.setText(Utils.lookNumber(info.admireCount));
        holder.tv_name.setText(info.nickName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is stored before the listener fires, so position 3 in the
                // OpusIntentInfo refers to the fourth entry of the list now held by RecipeManager.
                RecipeManager.getInstance().setList(list);
                // This local info shadows the bound OpusInfo of the same name. The type constant
                // marks the position as coming from this list.
                OpusIntentInfo info = new OpusIntentInfo();
                info.position = position;
                info.type = OpusDetailActivity.TYPE_MY_GOOD;
                // With no listener set, a tap still replaces the RecipeManager list but nothing
                // else happens.
                if (onItemClickListener != null)
                    onItemClickListener.onSuccess(info);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class GoodOpusVH extends RecyclerView.ViewHolder {
        private RoundImageView iv_opus_pic;
        private TextView tv_title;
        private TextView tv_name;
        private TextView tv_good_num;

        public GoodOpusVH(View itemView) {
            super(itemView);
            iv_opus_pic = itemView.findViewById(R.id.iv_opus_pic);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_good_num = itemView.findViewById(R.id.tv_good_num);
        }
    }
}
