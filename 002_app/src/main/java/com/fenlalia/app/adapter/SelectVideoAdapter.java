/*
 * Lists videos as rows a quarter of the screen width tall, each with a thumbnail and an mm:ss
 * duration. A tap checks that the file exists, that it lasts between 3 and 300 seconds, and that
 * neither dimension exceeds 1920 pixels. Any failed check shows a toast. Otherwise
 * TrimVideoActivity opens with the path plus the activity id and action name given at
 * construction.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.VideoDetailInfo;
import com.fenlalia.app.ui.TrimVideoActivity;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.core.widget.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectVideoAdapter extends RecyclerView.Adapter<SelectVideoAdapter.ViewHolder> {
    /**
     * Starts empty so that getItemCount works before setData. setData ignores null and otherwise
     * keeps the caller's list.
     */
    private List<VideoDetailInfo> list = new ArrayList<>();
    private int activityId;
    private String actionName;

    public SelectVideoAdapter(int activityId, String actionName) {
        this.activityId = activityId;
        this.actionName = actionName;
    }

    public void setData(List<VideoDetailInfo> list) {
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_item_video, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final Context context = holder.itemView.getContext();
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Row height is recomputed on every bind from the current screen width; for example, 1080
        // pixels gives 270.
        int rowHeight = dm.widthPixels / 4;
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight);
        holder.itemView.setLayoutParams(params);
        final VideoDetailInfo info = list.get(position);

        GlideUtils.showUrl(holder.iv_pic.getContext(), info.path, holder.iv_pic);

        // Duration is in milliseconds and truncated to whole seconds. For example, 125900 gives
        // 125 seconds, which is 2 minutes and 5 seconds, shown as 02:05.
        int ss = (int) (info.duration / 1000);
        int mm = ss / 60;
        ss = ss % 60;
        holder.tv_video_duration.setText(String.format("%02d:%02d", mm, ss));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(info.path);
                if (!file.exists()) {
                    ToastUtils.showToast(v.getContext(), R.string.not_find_video);
                } else {
                    // The limits apply to whole seconds. So 2999 ms counts as 2 and is rejected,
                    // while 300999 ms counts as 300 and passes.
                    long second = info.duration / 1000;
                    if (second < 3) {
                        ToastUtils.showToast(v.getContext(), R.string.video_time_low);
                    } else if (second > 300) {
                        ToastUtils.showToast(v.getContext(), R.string.video_time_hig);
                    } else {
                        // Only width and height are read. The retriever is released straight
                        // after, and an exception while releasing is swallowed so the size check
                        // below still runs.
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(info.path);
                        String outWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        String outHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        try {
                            mmr.release();
                        } catch (Exception ignored) {
                        }
                        // The null checks come first, so parseInt only sees values that are
                        // present. A 1920 by 1080 video passes, while 2560 by 1440 shows the
                        // video_hig toast.
                        if (outWidth == null || outHeight == null
                                || Integer.parseInt(outWidth) > 1920 || Integer.parseInt(outHeight) > 1920) {
                            ToastUtils.showToast(v.getContext(), R.string.video_hig);
                        } else {
                            // The trim screen receives these three extras by key, so the key names
                            // must match on both sides.
                            Intent intent = new Intent(context, TrimVideoActivity.class);
                            intent.putExtra("activityId", activityId);
                            intent.putExtra("video_url", info.path);
                            intent.putExtra("actionName", actionName);
                            context.startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    /**
     * Holds the thumbnail and duration views, found once per row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_pic;
        private TextView tv_video_duration;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_pic = (ImageView) itemView.findViewById(R.id.iv_pic);
            tv_video_duration = (TextView) itemView.findViewById(R.id.tv_video_duration);
        }
    }
}
