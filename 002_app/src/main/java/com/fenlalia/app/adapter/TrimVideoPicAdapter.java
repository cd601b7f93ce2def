/*
 * Shows a horizontal strip of thumbnails for trimming a video, one per 1.5 seconds of the clip.
 * The constructor works out the slice count and starts with at most 15 rows, and setSize raises
 * the row count in steps up to that count. Each bind either shows a cached frame from videoFrames
 * or queues a decode on a worker pool. The decoded frame is cached there and posted to the main
 * thread to update the row. addPic marks queued positions so that each slice is decoded once,
 * unless its decode gave no frame.
 */
package com.fenlalia.app.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.qiniu.pili.droid.shortvideo.PLMediaFile;
import com.qiniu.pili.droid.shortvideo.PLVideoFrame;
import com.fenlalia.app.R;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.app.utils.ThreadPoolProxyFactory;
import com.fenlalia.app.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrimVideoPicAdapter extends RecyclerView.Adapter {
    private List<PLVideoFrame> list;
    private PLMediaFile mediaFile;
    /**
     * One slot per slice, indexed by position and null until its decode returns a frame. Slots are
     * written on the worker thread and read on the main thread.
     */
    private PLVideoFrame[] videoFrames;
    /**
     * Row count returned by getItemCount; it never exceeds videoFrames.length.
     */
    private int size;
    private Handler handler;
    private Map<Integer, Boolean> addPic;

    public TrimVideoPicAdapter(PLMediaFile plMediaFile) {
        addPic = new HashMap<>();
        this.list = new ArrayList<>();
        this.mediaFile = plMediaFile;

        final long SLICE_STEP = 1500;

        long duration = plMediaFile.getDurationMs();
        //总张数
        int sliceCount = (int) (duration / SLICE_STEP);
        if (duration % SLICE_STEP > 0) {
            sliceCount++;
        }
        // The first batch shows at most 15 slices; more are revealed through setSize.
        if (sliceCount > 15) {
            size = 15;
        } else {
            size = sliceCount;
        }
        videoFrames = new PLVideoFrame[sliceCount];
        // Decode callbacks post through this main-thread handler, so they can touch views and call
        // notify methods.
        handler = new Handler(Looper.getMainLooper());
    }

    public void setList(List<PLVideoFrame> list) {
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Adds to the row count and clamps it to the slice count. Example: with 40 slices and 15 rows,
     * setSize(15) gives 30, and a second call gives 45 clamped to 40. Once every slice is shown,
     * further calls do nothing.
     */
    public void setSize(int size) {
        int length = videoFrames.length;
        if (this.size < length) {
            this.size += size;
            if (this.size > length) {
                this.size = length;
            }
            notifyItemRangeChanged(0, this.size);
        }
    }

    /**
     * True once the last shown slice has its frame cached. With a row count of 0 the index is -1
     * and this throws.
     */
    public boolean isUpdate() {
        return videoFrames[size - 1] != null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recycle_item_trim_video_pic, viewGroup, false);
        return new EditVideoPicVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final EditVideoPicVH editVideoPicVH = (EditVideoPicVH) holder;
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();

        Context context = holder.itemView.getContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int screenW = dm.widthPixels;
        // Thumbnails are one twelfth of the screen width (90 px on a 1080 px screen) and 33dp
        // high; the same width is used as the strip's end margins.
        final int _w = screenW / 12;
        final int _h = Utils.dipToPx(context, 33);


        // Only the first and last rows get the end margins. Other rows reset them to 0 because
        // holders are reused across positions.
        if (position == 0) {
            layoutParams.leftMargin = _w;
        } else {
            layoutParams.leftMargin = 0;
        }
        if (position == getItemCount() - 1) {
            layoutParams.rightMargin = _w;
        } else {
            layoutParams.rightMargin = 0;
        }
        // Records which position this view now shows; the decode callback checks it before
        // drawing.
        editVideoPicVH.iv_pic.setTag(position);
        final PLVideoFrame videoFrame = videoFrames[position];
        if (videoFrame != null) {
            editVideoPicVH.iv_pic.setImageBitmap(videoFrame.toBitmap());
        } else {
            setVideoPic(position, editVideoPicVH, _w, _h);
        }
    }

    private void setVideoPic(final int position, final EditVideoPicVH editVideoPicVH, final int _w, final int _h) {
        // A position is queued once, and queued again only after a decode that gave no frame. A
        // later bind before the frame arrives shows no frame until the callback below sets it, or
        // rebinds the row when this holder's view has moved on to another position.
        Boolean add = addPic.get(position);
        if (add == null || !add) {
            LogUtil.e("this is onBindViewHolder " + position);
            editVideoPicVH.iv_pic.setImageBitmap(null);

            addPic.put(position, true);
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(new Runnable() {
                @Override
                public void run() {
                    // Same 1,500 ms step as the constructor, so position 4 decodes the frame at
                    // 6,000 ms.
                    long time = position * 1500L;
                    final PLVideoFrame frame = mediaFile.getVideoFrameByTime(time, true, _w, _h);
                    // Cached before the post, so a rebind triggered by the callback finds the
                    // frame in place.
                    videoFrames[position] = frame;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            int tag = (int) editVideoPicVH.iv_pic.getTag();
                            if (frame == null) {
                                // No frame at this time: its next bind asks again.
                                addPic.remove(position);
                            } else if (editVideoPicVH.iv_pic != null && tag == position) {
                                editVideoPicVH.iv_pic.setImageBitmap(frame.toBitmap());
                            } else {
                                // The view now shows another position, so this row is rebound and
                                // onBindViewHolder draws the cached frame.
                                notifyItemChanged(position);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return size;
    }


    public class EditVideoPicVH extends RecyclerView.ViewHolder {
        private ImageView iv_pic;

        public EditVideoPicVH(View itemView) {
            super(itemView);
            iv_pic = itemView.findViewById(R.id.iv_pic);
        }
    }
}
