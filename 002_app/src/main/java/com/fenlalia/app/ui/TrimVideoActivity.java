/*
 * Lets the user pick a time window of a local video, loops playback inside that window, and trims
 * the file to it before opening the editing screen. onCreate wires the views, then initData reads
 * the intent extras, loads the duration, fills the thumbnail strip and sets the slider range, and
 * only then sets isCreate. When the slider is released or the strip stops scrolling,
 * setVideoBeginToEnd turns the scroll position plus slider offset into begin and end milliseconds,
 * and play() loops that window with a 100 ms handler poll. Next runs PLShortVideoTrimmer on the
 * window and, on success, starts EditVideoActivity with the output path; the lifecycle methods
 * stop the poll, cancel trimming and release the trimmer and media file.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.qiniu.pili.droid.shortvideo.PLMediaFile;
import com.qiniu.pili.droid.shortvideo.PLShortVideoTrimmer;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.fenlalia.app.R;
import com.fenlalia.app.adapter.TrimVideoPicAdapter;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.app.widget.TrimVideoMoveBtnView;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;
import com.fenlalia.app.widget.popupwindow.RemindMessagePopup;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.widget.ToastUtils;

import java.io.File;

/**
 * @Title: TrimVideoActivity
 * @Project: Tokit
 * @Description: 视频裁剪
 */
public class TrimVideoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_btn_cancel, tv_btn_next, tv_trim_time;
    private VideoView pl_video_view;
    private RecyclerView rv_pic_list;
    private TrimVideoPicAdapter editVideoPicAdapter;
    private TrimVideoMoveBtnView trim_move_btn;
    /**
     * The begin and end fields are the selected window in milliseconds of the video timeline. The
     * poll loop and trimVideo read them, and setVideoBeginToEnd rewrites them.
     */
    private float mSelectedBeginMs;//选中视频的开始位置。
    private float mSelectedEndMs;//选中视频的结束位置。
    private LinearLayout ll_loading;
    private String video_url;
    private PLShortVideoTrimmer mShortVideoTrimmer;
    /**
     * The handler is created with the activity, so it posts to the main thread. It only carries
     * the progress runnable, which stopTrackPlayProgress clears.
     */
    private Handler mHandler = new Handler();
    /**
     * mDuration is the length in ms from PLMediaFile. It caps mSelectedEndMs and sets the slider
     * range.
     */
    private float mDuration; //视频时间
    private PLMediaFile mMediaFile;
    private boolean isCreate = false;
    private int activityId;
    private String actionName;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_video);
        initView();
        initData();
    }

    private void initView() {
        tv_btn_cancel = (TextView) findViewById(R.id.tv_btn_cancel);
        tv_btn_next = (TextView) findViewById(R.id.tv_btn_next);
        pl_video_view = (VideoView) findViewById(R.id.pl_video_view);
        rv_pic_list = (RecyclerView) findViewById(R.id.rv_pic_list);
        ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
        trim_move_btn = (TrimVideoMoveBtnView) findViewById(R.id.trim_move_btn);
        trim_move_btn.setVisibility(View.GONE);
        tv_trim_time = (TextView) findViewById(R.id.tv_trim_time);

        isCreate = false;
        mSelectedBeginMs = 0f;
        // Until the first recompute, the loop plays the first 15 s. If the video is shorter, the
        // position never reaches 15000, and the completion listener's play() restarts it instead.
        mSelectedEndMs = 15 * 1000f;//默认时间 15秒

        trim_move_btn.setTrimVideoCallBack(new TrimVideoMoveBtnView.TrimVideoCallBack() {
            @Override
            public void onResult(float time) { //view 结束移动回调

                // time is in seconds. If begin plus time passes the end, the label shows only what
                // remains: duration 10000, begin 8000 and time 3.0 give 11000 > 10000, so the
                // label is (10000 - 8000) / 1000 = "2.0s"; otherwise time is shown as is.
                float moveTime = (mSelectedBeginMs + (time * 1000)) > mDuration ? ((mDuration - mSelectedBeginMs) / 1000) : time;
                String str = String.format("%.1fs", moveTime);
                tv_trim_time.setText(str);
            }

            @Override
            public void onActionDown() {
                // Playback pauses while dragging. On release, setVideoBeginToEnd seeks to the new
                // begin and starts again.
                pl_video_view.pause();
            }

            @Override
            public void onActionUp() {
                // isCreate turns true only at the end of initData. Until then mDuration, the
                // adapter and the range are not set, so slider and scroll events are ignored.
                if (isCreate) {
                    setVideoBeginToEnd();
                }
            }
        });

        tv_btn_cancel.setOnTouchListener(onTouchAlphaClickListener);
        tv_btn_next.setOnTouchListener(onTouchAlphaClickListener);

        rv_pic_list.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The window is recomputed only once scrolling settles, so play() seeks once per
                // gesture rather than on every onScrolled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isCreate) {
                    setVideoBeginToEnd();
                    // Once the last thumbnail is in view, setSize(10) is applied only when the
                    // adapter's isUpdate() returns true.
                    if (isVisBottom(recyclerView)) {
                        if (editVideoPicAdapter.isUpdate())
                            editVideoPicAdapter.setSize(10);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    /**
     * RecyclerView 是否到底部
     *
     * @param recyclerView
     * @return
     */
    public static boolean isVisBottom(RecyclerView recyclerView) {
        // The cast requires a LinearLayoutManager. For an empty list, last visible and total - 1
        // are both -1, but the child count is 0, so the result is false.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        //屏幕中最后一个可见子项的position
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        //当前屏幕所看到的子项个数
        int visibleItemCount = layoutManager.getChildCount();
        //当前RecyclerView的所有子项个数
        int totalItemCount = layoutManager.getItemCount();
        //RecyclerView的滑动状态
        int state = recyclerView.getScrollState();
        if (visibleItemCount > 0 && lastVisibleItemPosition == totalItemCount - 1 && state == RecyclerView.SCROLL_STATE_IDLE) {
            return true;
        } else {
            return false;
        }

    }

    private void setVideoBeginToEnd() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) rv_pic_list.getLayoutManager();
        int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
        View firstView = layoutManager.findViewByPosition(firstVisible);
        int viewWidth = firstView.getWidth();
        int slotWidth = getResources().getDisplayMetrics().widthPixels / 12;
        // The offset assumes every thumbnail is as wide as the first fully visible one. For
        // example, firstVisible 1, width 90, left 50 and slider translation 20 give 2 * 90 - 50 +
        // 20 = 150 px, which is 150 / 90 * 1.5 = 2.5 s, or 2500 ms.
        float offsetPx = ((firstVisible + 1) * viewWidth) - firstView.getLeft() + trim_move_btn.getlTranslationX();
        // Every slotWidth pixels (a twelfth of the screen width) count as 1.5 s. With a 1080 px
        // screen, slotWidth is 90, so an offset of 180 px gives 180 / 90 * 1.5 = 3.0 s, or 3000
        // ms.
        mSelectedBeginMs = (float) (offsetPx / slotWidth * 1.5) * 1000f;
        // A negative sum, such as a slider translated left of the strip start, is clamped to the
        // video start.
        if (mSelectedBeginMs < 0) mSelectedBeginMs = 0f;
        // The end is begin plus the slider length in seconds, capped at mDuration so the trimmer
        // never gets an end past the file.
        mSelectedEndMs = mSelectedBeginMs + (trim_move_btn.getTime() * 1000f);
        if (mSelectedEndMs > mDuration) {
            mSelectedEndMs = mDuration;
        }
        play();
    }

    private void startTrackPlayProgress() {
        // Clearing first keeps only one polling runnable pending; repeated play() calls would
        // otherwise stack loops.
        stopTrackPlayProgress();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reaching the window end seeks back to begin, which is what makes the selection
                // loop.
                if (pl_video_view.getCurrentPosition() >= mSelectedEndMs) {
                    pl_video_view.seekTo((int) mSelectedBeginMs);
                }
                // The runnable reschedules itself every 100 ms until removeCallbacksAndMessages
                // drops it.
                mHandler.postDelayed(this, 100L);
                // Progress is the played fraction of the window: begin 2000, end 5000 and position
                // 3500 give 1500 / 3000 = 0.5. A position still before begin, such as right after
                // a seek, clamps to 0.
                float progress = ((float) pl_video_view.getCurrentPosition() - mSelectedBeginMs) / (mSelectedEndMs - mSelectedBeginMs);
                trim_move_btn.setProgress(progress <= 0 ? 0 : progress);
            }
        }, 100L);
    }

    private void stopTrackPlayProgress() {
        // A null token removes every pending callback and message on this handler.
        mHandler.removeCallbacksAndMessages(null);
    }

    private void play() {
        if (pl_video_view != null) {
            // play() also runs from onResume and the completion listener, so the first show starts
            // playback at 0.
            pl_video_view.seekTo((int) mSelectedBeginMs);
            pl_video_view.start();
            startTrackPlayProgress();
        }
    }

    private void cancleEditVideo() {
        // The popup is anchored at the cancel button, and confirming it leaves through
        // onBackPressed.
        RemindMessagePopup remindMessagePopup = new RemindMessagePopup(this, RemindMessagePopup.TYPE_EDIT_VIDEO);
        remindMessagePopup.showAtLocation(tv_btn_cancel);
        remindMessagePopup.setOnClickSubmit(new RemindMessagePopup.OnClickSubmit() {
            @Override
            public void onClick(Object obj) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    private OnTouchAlphaClickListener onTouchAlphaClickListener = new OnTouchAlphaClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored while the loading overlay is shown, which covers the whole trim, so
            // a second trim cannot start.
            if (ll_loading.getVisibility() != View.VISIBLE) {
                switch (v.getId()) {
                    case R.id.tv_btn_cancel://关闭
                        onBackPressed();
                        break;
                    case R.id.tv_btn_next: //编辑页面
                        trimVideo();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    //裁剪视频。
    private void trimVideo() {
        ll_loading.setVisibility(View.VISIBLE);
        pl_video_view.stopPlayback();
        // The output uses Constants.VIDEO_NAME; initData creates Constants.VIDEO_PATH beforehand.
        mShortVideoTrimmer = new PLShortVideoTrimmer(this, video_url, Constants.VIDEO_NAME);
        // The float bounds are cast to long, dropping fractions of a millisecond.
        mShortVideoTrimmer.trim((long) mSelectedBeginMs, (long) mSelectedEndMs, PLShortVideoTrimmer.TRIM_MODE.ACCURATE, new PLVideoSaveListener() {
            @Override
            public void onSaveVideoSuccess(String path) {

                //裁剪完成,跳转到编辑页。
                Intent intent = new Intent(TrimVideoActivity.this, EditVideoActivity.class);
                // The trimmed path goes under "edit_video", and activityId and actionName are
                // passed on unchanged from this screen's intent.
                intent.putExtra("edit_video", path);
                intent.putExtra("activityId", activityId);
                intent.putExtra("actionName", actionName);
                startActivity(intent);

                // runOnUiThread keeps view changes on the main thread, whichever thread delivers
                // the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_loading.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onSaveVideoFailed(final int errorCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The toast shows only the numeric error code.
                        ToastUtils.showToast(TrimVideoActivity.this, errorCode + "");
                        ll_loading.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onSaveVideoCanceled() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_loading.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onProgressUpdate(float percentage) {
                // Progress is only logged; the overlay shows no percentage.
                Log.e("devlog", " this is trimVideo :: " + percentage);
            }
        });

    }

    private void initData() {
        Intent intent = getIntent();
        video_url = intent.getStringExtra("video_url");
        // activityId defaults to 0 when the extra is absent.
        activityId = intent.getIntExtra("activityId", 0);
        actionName = intent.getStringExtra("actionName");
        //创建视频存放目录
        File file = new File(Constants.VIDEO_PATH);
        if (!file.exists()) {
            // The mkdirs result is ignored; the trimmer later writes into this directory.
            file.mkdirs();
        }
        mMediaFile = new PLMediaFile(video_url);
        mDuration = mMediaFile.getDurationMs();
        pl_video_view.setVideoPath(video_url);

        //listen the video status
        pl_video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // When the file itself ends, play() restarts at begin. This covers a window ending
                // at mDuration, where the poll may not see the end before completion.
                play();
            }
        });
        rv_pic_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        editVideoPicAdapter = new TrimVideoPicAdapter(mMediaFile);
        rv_pic_list.setAdapter(editVideoPicAdapter);
        trim_move_btn.setVisibility(View.VISIBLE);

        // The range counts 1.5 s segments, rounded up: 10000 ms is 6 full segments with 1000 ms
        // left, so 7; 9000 ms is exactly 6.
        int range = (int)(mDuration / 1500);
        if ((mDuration % 1500) > 0) {//不满1.5s也算一段
            range += 1;
        }

        trim_move_btn.setRange(range);
        // Set last, so slider and scroll events only recompute once duration, adapter and range
        // are ready.
        isCreate = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        play();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the polling loop stops here; onResume's play() restarts it from begin.
        stopTrackPlayProgress();
    }

    private void getPicList() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        pl_video_view.stopPlayback();
        if (mShortVideoTrimmer != null) {
            // mShortVideoTrimmer stays set after a finished trim, so cancelTrim also runs then.
            mShortVideoTrimmer.cancelTrim();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mShortVideoTrimmer != null) {
            // Both objects are released only if they were created.
            mShortVideoTrimmer.destroy();
        }
        if (mMediaFile != null) {
            mMediaFile.release();
        }
    }
}
