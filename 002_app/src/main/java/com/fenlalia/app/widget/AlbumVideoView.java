/*
 * Custom FrameLayout that inflates a video preview layout with a SurfaceView, a poster image, a
 * play button, elapsed and total time labels and a seek bar, but does no playback itself. The host
 * drives a player: it takes the surface from getSurfaceView, receives play clicks with the stored
 * path through OnPlayBtnListener, and pushes duration and position back through setVideoTotalTime
 * or setVideoTotalSecond and setSeekTime. The seek bar counts whole seconds. Its internal listener
 * formats the position label, then forwards each event to the listener given to
 * setOnSeekBarChangeListener.
 */
package com.fenlalia.app.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.utils.GlideApp;
import com.fenlalia.app.utils.LogUtil;

/**
 * 定义一 视频预览View 可以充满全屏显示
 * 计算 所选照片 适配屏幕 的方式：
 * 这个规律可以从ScaleType 类中找到 FILL
 * 我们要控制横竖 适配的方式，不要让他改变 我们需要照片填充还是内部
 * 取 max(w1/w0,h1/h0)=ratio
 * 填充模式，w_resize = w0 *ratio
 * 包含模式，h_resize = h0 *ratio
 */

public class AlbumVideoView extends FrameLayout {
    private SurfaceView surface_view;
    private ImageView iv_action;
    private ImageView iv_pic;
    private TextView tv_schedule;
    private TextView tv_time;
    private SeekBar seek_time;


    /**
     * Set by setVideoPath and handed to the play listener on each click; it stays null if
     * setVideoPath is never called.
     */
    private String videoPath;

    public AlbumVideoView(@NonNull Context context) {
        this(context, null);
    }

    public AlbumVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        View.inflate(context, R.layout.layout_video_play, this);
        surface_view = findViewById(R.id.surface_view);
        iv_action = findViewById(R.id.iv_action);
        iv_pic = findViewById(R.id.iv_pic);
        tv_schedule = findViewById(R.id.tv_schedule);
        tv_time = findViewById(R.id.tv_time);
        seek_time = findViewById(R.id.seek_time);

        // These callbacks only log; the surface lifecycle is left to whatever drives playback
        // through getSurfaceView.
        surface_view.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogUtil.d("surfaceCreated");
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogUtil.d("surfaceChanged");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogUtil.d("surfaceDestroyed");
            }
        });

        iv_action.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until setBtnPlay has supplied a listener.
                if (btnPlay != null) {
                    btnPlay.onClick(v, videoPath, AlbumVideoView.this);
                }
            }
        });

        // Installs the internal listener; an external listener set later is reached through it
        // rather than replacing it.
        seek_time.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
    }

    public SurfaceView getSurfaceView() {
        return surface_view;
    }

    public void setPreviewImage(String url) {
        GlideApp.with(iv_pic).load(url).into(iv_pic);
    }

    private OnPlayBtnListener btnPlay;

    public void setBtnPlay(OnPlayBtnListener btnPlay) {
        this.btnPlay = btnPlay;
    }


    /**
     * Optional external listener; while it is null, seek events stop after the time label is
     * updated.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener;


    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        // Resets the bar for the new video; setSeekTime takes milliseconds, and 0 means the same
        // in both units.
        setSeekTime(0);
    }


    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress is in seconds because setVideoTotalTime and setVideoTotalSecond set the max
            // in seconds; for example, progress 3725 gives h=1, m=62-60=2, s=5, shown as 01:02:05.
            int second = progress;
            int h = (second / 60) / 60;
            int m = (second / 60) - (h * 60);
            int s = (second) % 60;
            tv_schedule.setText(String.format("%02d:%02d:%02d", h, m, s));
            if (onSeekBarChangeListener != null) {
                onSeekBarChangeListener.onProgressChanged(seekBar, progress, fromUser);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (onSeekBarChangeListener != null) {
                onSeekBarChangeListener.onStartTrackingTouch(seekBar);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (onSeekBarChangeListener != null) {
                onSeekBarChangeListener.onStopTrackingTouch(seekBar);
            }
        }
    };

    /**
     * 有可能视频 横向满屏 与竖向满屏的状态
     * 通过计算的比例采用 适配
     */
    public void setPlayViewSize(int height, int width) {
        // Arguments come height first, then width, both as video frame pixels. The scale is the
        // larger of the two video-to-screen ratios, so dividing by it fits the whole frame on
        // screen with at least one side filling it.
        int px_width = getResources().getDisplayMetrics().widthPixels;
        int px_height = getResources().getDisplayMetrics().heightPixels;

        float max = Math.max((float) width / (float) px_width, (float) height / (float) px_height);
        LogUtil.d("Video: max:" + max);
        // Example: a 2160-wide, 1080-high video on a 1080x1920 screen gives ratios 2.0 and 0.5625;
        // with max 2.0 the surface becomes 1080x540.
        int l_width = (int) Math.ceil(width / max);
        int l_height = (int) Math.ceil(height / max);
        if (surface_view != null) {
            FrameLayout.LayoutParams params = (LayoutParams) surface_view.getLayoutParams();
            params.width = l_width;
            params.height = l_height;
            surface_view.setLayoutParams(params);
        }
        // Shows the surface and hides the poster, moving the view from its preview state to its
        // playback state.
        surface_view.setVisibility(View.VISIBLE);
        iv_pic.setVisibility(View.GONE);
    }

    public void setVideoTotalTime(long millis) {
        // Milliseconds are truncated to whole seconds, and that count becomes the seek bar max;
        // for example, 90500 ms gives 90, shown as 00:01:30.
        int second = (int) (millis / 1000);
        int h = (second / 60) / 60;
        int m = (second / 60) - (h * 60);
        int s = (second) % 60;
        tv_time.setText(String.format("%02d:%02d:%02d", h, m, s));
        seek_time.setMax(second);
    }

    public void setVideoTotalSecond(long s) {
        // Same as setVideoTotalTime, except the duration already arrives in seconds; the long is
        // narrowed to int.
        int second = (int) s;
        int h = (second / 60) / 60;
        int m = (second / 60) - (h * 60);
        int s1 = (second) % 60;
        tv_time.setText(String.format("%02d:%02d:%02d", h, m, s1));
        seek_time.setMax(second);
    }

    public void setSeekTime(long millis) {
        // Truncates to whole seconds to match the seek bar scale; SeekBar clamps any value past
        // its max.
        int second = (int) (millis / 1000);
        seek_time.setProgress(second);
    }

    public void setPlayCompletion() {
        // the seek bar max is in seconds, setSeekTime expects milliseconds
        setSeekTime(seek_time.getMax() * 1000L);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        this.onSeekBarChangeListener = onSeekBarChangeListener;
    }

    /**
     * Callback for the play button; it receives the clicked view, the current path and this view,
     * so the host can call back into it, for example through setPlayViewSize.
     */
    public interface OnPlayBtnListener {
        void onClick(View view, String videoPath, AlbumVideoView videoView);
    }

}
