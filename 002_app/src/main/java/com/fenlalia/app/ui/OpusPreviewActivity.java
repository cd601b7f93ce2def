/*
 * Plays the video whose path arrives in the "video_url" extra, loops it, and mirrors playback
 * progress on a progress bar. A Handler polls once a second while the activity is started. onStart
 * sends message 100 and begins playback; each handled message updates the bar and reschedules
 * itself; onStop removes pending 100 messages and pauses. Tapping the video leaves the screen.
 */
package com.fenlalia.app.ui;

import android.annotation.SuppressLint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.fenlalia.app.R;
import com.fenlalia.core.base.BaseActivity;

public class OpusPreviewActivity extends BaseActivity implements View.OnClickListener {


    private VideoView iv_previce_pic;
    private ProgressBar progress_bar;
    private ImageView iv_video_pause;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            updateProgressBar();
            handler.sendEmptyMessageDelayed(100, 1000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opus_preview);
        iv_previce_pic = (VideoView) findViewById(R.id.iv_previce_pic);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        iv_video_pause = (ImageView) findViewById(R.id.iv_video_pause);
        String video_url = getIntent().getStringExtra("video_url");
        iv_previce_pic.setVideoPath(video_url);
        // Restarts playback at the end, so the video loops.
        iv_previce_pic.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                iv_previce_pic.start();
            }
        });
        iv_previce_pic.setOnClickListener(this);
        iv_video_pause.setOnClickListener(this);
    }

    /**
     * 实时更新执行进度条的进度
     */
    private void updateProgressBar() {
        // 获取播放指定的总长度
        int duration = iv_previce_pic.getDuration();
        // 获取进度长度
        int time = iv_previce_pic.getCurrentPosition();
        // 计算进度比例;
        long procent = 1000L * time / duration;
        // Progress is in thousandths of the duration, and the 1000L keeps the multiply in long
        // range. Example: position 5000 ms of 20000 ms gives 1000 * 5000 / 20000 = 250.
        progress_bar.setProgress((int) procent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        handler.sendEmptyMessage(100);
        iv_video_pause.setVisibility(View.GONE);
        iv_previce_pic.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        handler.removeMessages(100);
        iv_previce_pic.pause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the activity ends; onStop only pauses it.
        iv_previce_pic.stopPlayback();
    }

    @Override
    public void onClick(View v) {
        // Only the video view's id has a case, and a tap there runs back handling and leaves. The
        // pause icon also routes here but matches no case.
        switch (v.getId()) {
            case R.id.iv_previce_pic: //点击视频返回
                onBackPressed();
                break;
        }

    }
}
