/*
 * Shows a fixed sequence of five guide images taken from drawable resources, one per page. Each
 * page except the last shows a skip button; the last page shows an experience button instead. Both
 * buttons call the listener set by setOnItemClickListener with an empty string, so the caller sees
 * the same event either way.
 */
package com.fenlalia.app.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.signature.ObjectKey;
import com.fenlalia.app.R;
import com.fenlalia.app.utils.GlideApp;
import com.fenlalia.app.widget.listener.OnItemClickListener;

public class GuideAdapter extends RecyclerView.Adapter<GuideAdapter.GuideVH> {

    private OnItemClickListener onItemClickListener;

    /**
     * The order of this array is the page order, and its length is the item count.
     */
    private int[] pic = new int[]{R.drawable.ic_guide_1, R.drawable.ic_guide_2, R.drawable.ic_guide_3, R.drawable.ic_guide_4, R.drawable.ic_guide_5};

    @NonNull
    @Override
    public GuideVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_guide, parent, false);
        return new GuideVH(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull GuideVH holder, int position) {
        // The signature is the current time, so Glide treats each bind as a new key and does not
        // reuse a cached result for it.
        GlideApp.with(holder.ivGuidePic)
                .load(pic[position])
                .signature(new ObjectKey(System.currentTimeMillis()))
                .into(holder.ivGuidePic);
        // Only the last position, index 4 of 5, gets the experience button; every other page keeps
        // skip visible. Both visibilities are set on every bind because holders are recycled.
        if (position == getItemCount() - 1) {
            holder.tvExperience.setVisibility(View.VISIBLE);
            holder.tvSkip.setVisibility(View.GONE);
        } else {
            holder.tvExperience.setVisibility(View.GONE);
            holder.tvSkip.setVisibility(View.VISIBLE);
        }
        // Both listeners are attached on every page even when their button is hidden, and a GONE
        // view takes no taps.
        holder.tvExperience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener!=null){
                    onItemClickListener.onSuccess("");
                }
            }
        });

        holder.tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener!=null){
                    onItemClickListener.onSuccess("");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pic.length;
    }

    /**
     * Inner holder that looks up the image and the two button views once per inflated page.
     */
    public class GuideVH extends RecyclerView.ViewHolder {

        private ImageView ivGuidePic;
        private TextView tvSkip;
        private TextView tvExperience;

        public GuideVH(View itemView) {
            super(itemView);
            ivGuidePic = itemView.findViewById(R.id.iv_guide_pic);
            tvSkip = itemView.findViewById(R.id.tv_skip);
            tvExperience = itemView.findViewById(R.id.tv_experience);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
