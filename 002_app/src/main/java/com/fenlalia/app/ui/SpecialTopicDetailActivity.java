/*
 * Shows one special topic, fetched by an id from the intent, as a list, and drives inline video
 * playback inside its list items. The topic is requested once in onCreate: success stores it in
 * specialTopicInfo and hands it to the adapter, and failure shows an error view whose reload
 * repeats the request. Playback is started by three things: item 0 attaching while fully visible,
 * a tap on an item, and connectivity broadcasts. It is paused or stopped on network loss, on
 * detach of item 0 and in onPause. startMediaPlay takes the video path from the stored
 * specialTopicInfo, not from the holder, and the network receiver registered in onCreate is
 * released in onDestroy.
 */
package com.fenlalia.app.ui;

import android.arch.lifecycle.Lifecycle;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PlayerState;
import com.fenlalia.app.R;
import com.fenlalia.app.adapter.SpecialTopicDetailAdapter;
import com.fenlalia.app.bean.SpecialTopicInfo;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.app.receiver.NetworkBroadcastReceiver;
import com.fenlalia.app.utils.GlideApp;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.app.utils.SPUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.app.widget.popupwindow.SharePopup;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;
import com.fenlalia.core.widget.ToastUtils;

/**
 * 专题详情
 */
public class SpecialTopicDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back, iv_tab_share;
    private LoadingView mLoadingView;
    private RecyclerView rv_special_topic;
    /**
     * Set from the "specialTopicId" intent extra; -1 when the extra is absent. It is captured
     * again by the retry click so a reload asks for the same topic.
     */
    private int specialTopicId;

    private SpecialTopicDetailAdapter specialTopicDetailAdapter;
    /**
     * Assigned only by a successful fetch and cleared in onDestroy; sharePopup does nothing while
     * it is null.
     */
    private SpecialTopicInfo specialTopicInfo;

    //网络广播接收者
    private NetworkBroadcastReceiver networkBroadcastReceiver;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because the fetch started there uses mLoadingView and
        // the list setup uses rv_special_topic.
        setContentView(R.layout.activity_special_detail);
        upScreen("/专题页", "专题页", "");
        initView();
        initData();
        registerReceiver();

    }

    private void initView() {
        rv_special_topic = findViewById(R.id.rv_special_topic);

        iv_back = findViewById(R.id.iv_back);

        mLoadingView = findViewById(R.id.loading_lv);

        iv_tab_share = findViewById(R.id.iv_tab_share);

        iv_back.setOnClickListener(this);
        iv_tab_share.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_tab_share:
                //分享
                upEvent("专题页", "分享", "专题页-分享-分享", "");
                sharePopup();
                break;
        }
    }

    /**
     * The cover is loaded through Glide asynchronously, so the popup appears only once
     * onResourceReady delivers the image, anchored to the share button.
     */
    private void sharePopup() {
        if (specialTopicInfo != null) {
            GlideApp.with(this)
                    .load(specialTopicInfo.coverImg)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // SharePopup takes a Bitmap; a cover that is not a BitmapDrawable (an
                            // animated image) is shared without one.
                            BitmapDrawable bd = resource instanceof BitmapDrawable ? (BitmapDrawable) resource : null;
                            SharePopup sharePopup = new SharePopup(SpecialTopicDetailActivity.this, bd == null ? null : bd.getBitmap());
                            SharePopup.ShareInfo shareInfo = new SharePopup.ShareInfo();
                            shareInfo.title = specialTopicInfo.title;
                            shareInfo.describe = specialTopicInfo.description;
                            shareInfo.id = specialTopicInfo.id;
                            shareInfo.url = "https://img.example/html/share/specialTopic.html?id=%d";
                            shareInfo.bgUrl = specialTopicInfo.coverImg;
                            sharePopup.setShareInfo(shareInfo);
                            sharePopup.showAtLocation(iv_tab_share);
                        }
                    });

        }
    }

    private void initData() {
        specialTopicId = getIntent().getIntExtra("specialTopicId", -1);
        getSpecialTopicDetail(specialTopicId);

        specialTopicDetailAdapter = new SpecialTopicDetailAdapter(this);
        specialTopicDetailAdapter.setOnItemClick(onItemClickListener);
        rv_special_topic.setLayoutManager(new LinearLayoutManager(this));
        rv_special_topic.setAdapter(specialTopicDetailAdapter);
        // This listener, not a scroll listener, is what auto-starts the first item when the list
        // is first laid out.
        rv_special_topic.addOnChildAttachStateChangeListener(stateChangeListener);

    }

    /**
     * 动态注销和注册网络广播
     */
    private void unregisterReceiver() {
        // Nulling the field after unregistering makes a second call a no-op.
        if (networkBroadcastReceiver != null) {
            unregisterReceiver(networkBroadcastReceiver);
            networkBroadcastReceiver = null;
        }
    }

    /**
     * 注册网络变化广播
     */
    private void registerReceiver() {
        networkBroadcastReceiver = new NetworkBroadcastReceiver();
        networkBroadcastReceiver.setNetEvent(new NetworkBroadcastReceiver.NetEvent() {
            @Override
            public void onNetChange(int netMobile) {
                // State 1 plays the visible item. State 0 shows a toast, then plays or pauses
                // according to the WIFI setting. State -1 pauses. An item plays only while this
                // screen is resumed.
                boolean resumed = getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
                if (netMobile == 1) {
                    if (resumed) playMedia(rv_special_topic);
                } else if (netMobile == 0) {
                    ToastUtils.showToast(getContext(), R.string.toast_9);
                    if (SPUtils.getInstance().getWIFISetting() && resumed) {
                        playMedia(rv_special_topic);
                    } else {
                        pauseMediaPlay();
                    }

                } else if (netMobile == -1) {//没有网络
                    pauseMediaPlay();
                }

            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered at runtime for connectivity changes, so onNetChange runs on
        // each change while this activity exists.
        registerReceiver(networkBroadcastReceiver, filter);
    }


    /**
     * 自动播放视频
     *
     * @param recyclerView
     */
    private void playMedia(RecyclerView recyclerView) {
        int count = rv_special_topic.getChildCount();
        LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
        int index = layoutManager.findFirstCompletelyVisibleItemPosition();
        if (index >= 0) {
            for (int i = 0; i < count; i++) {
                View v = rv_special_topic.getChildAt(i);
                if (v == null) {
                    continue;
                }
                int pos = recyclerView.getChildAdapterPosition(v);
                if (index == pos) {
                    RecyclerView.ViewHolder holder = rv_special_topic.getChildViewHolder(v);
                    startMediaPlay(holder);
                }
            }
        }
    }

    /**
     * Makes the first-item autoplay happen at most once per activity, even if item 0 is detached
     * and attached again; reset in onDestroy.
     */
    private boolean isFirst = false;

    RecyclerView.OnChildAttachStateChangeListener stateChangeListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) rv_special_topic.getLayoutManager();
            int index = layoutManager.findFirstCompletelyVisibleItemPosition();
            // Runs only for adapter position 0, only when it is also the first completely visible
            // item, and only before isFirst is set.
            if (rv_special_topic.getChildAdapterPosition(view) == 0 && index == 0 && !isFirst) {
                LogUtil.e("onChildViewAttachedToWindow onInitComplete   ");
                isFirst = true;
                RecyclerView.ViewHolder holder = rv_special_topic.getChildViewHolder(view);
                // Network state 1 starts playback. State 0 starts only when the WIFI setting is
                // on, otherwise it just shows the cover and play button. Any other state shows
                // them too.
                if (Utils.getNetWorkState(SpecialTopicDetailActivity.this) == 1) {
                    startMediaPlay(holder);
                } else if (Utils.getNetWorkState(SpecialTopicDetailActivity.this) == 0) {
                    if (SPUtils.getInstance().getWIFISetting()) {
                        startMediaPlay(holder);
                    } else {
                        updateUI(holder);
                    }
                } else {
                    updateUI(holder);
                }

            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            // Only item 0 is stopped when it leaves the window; other positions are left as they
            // are here.
            if (rv_special_topic.getChildAdapterPosition(view) == 0) {
                LogUtil.e("onChildViewDetachedFromWindow onInitComplete   ");
                RecyclerView.ViewHolder holder = rv_special_topic.getChildViewHolder(view);
                stopMediaPlay(holder);
            }
        }
    };

    /**
     * For video items, shows the cover image and play button without touching the player, so the
     * item looks ready to tap.
     */
    private void updateUI(RecyclerView.ViewHolder holder) {
        if (holder instanceof SpecialTopicDetailAdapter.SpTopVH) {
            SpecialTopicDetailAdapter.SpTopVH vh = (SpecialTopicDetailAdapter.SpTopVH) holder;
            if (vh.info.isVideo) {
                vh.iv_media_bg.setVisibility(View.VISIBLE);
                vh.tv_media_play.setVisibility(View.VISIBLE);
            }
        }
    }

    OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onSuccess(Object obj) {
            // With no network (-1) a tap only shows a toast. Otherwise it toggles: a playing item
            // pauses every playing child, and a non-playing one is started. obj is cast to SpTopVH
            // without a check.
            if (Utils.getNetWorkState(getContext()) == -1) {
                ToastUtils.showToast(getContext(), R.string.toast_8);
            } else {
                SpecialTopicDetailAdapter.SpTopVH spTopVH = (SpecialTopicDetailAdapter.SpTopVH) obj;
                if (spTopVH.sv_special_topic.isPlaying()) {
                    pauseMediaPlay();
                } else {
                    startMediaPlay(spTopVH);
                }
            }

        }
    };


    /**
     * 获取专题详情
     *
     * @param specialTopicId
     */
    private void getSpecialTopicDetail(final int specialTopicId) {
        // The loading view is shown before each request, including retries, and hidden only on
        // success.
        mLoadingView.setLoading(View.VISIBLE);
        NetWorkManager.getInstance().getSpecialTopicDetail(specialTopicId, new HttpCallback<SpecialTopicInfo>() {
            @Override
            public void onSuccess(SpecialTopicInfo specialTopicInfo) {
                mLoadingView.hide();

                SpecialTopicDetailActivity.this.specialTopicInfo = specialTopicInfo;
                specialTopicDetailAdapter.setData(specialTopicInfo);

            }

            @Override
            public void onFailure(int code, String msg) {
                mLoadingView.setLoadingError(View.VISIBLE);
                mLoadingView.setReLoadingClick(new LoadingView.ReLoadingClick() {
                    @Override
                    public void onClick() {
                        // Retries with the same id captured by this call, and registers a fresh
                        // reload click on every failure.
                        getSpecialTopicDetail(specialTopicId);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every attached video item and brings its cover back; the network callback also
        // checks for the resumed state, so a broadcast cannot restart playback while paused.
        stopMediaPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        specialTopicInfo = null;
        isFirst = false;
        unregisterReceiver();
    }

    /**
     * Applies the per-holder stop to each attached child; views that are not SpTopVH or not video
     * are skipped inside it.
     */
    private void stopMediaPlay() {
        int count = rv_special_topic.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = rv_special_topic.getChildAt(i);
            if (v == null) {
                continue;
            }
            RecyclerView.ViewHolder holder = rv_special_topic.getChildViewHolder(v);
            stopMediaPlay(holder);
        }
    }

    /**
     * 停止视频播放
     *
     * @param holder
     */
    private void stopMediaPlay(RecyclerView.ViewHolder holder) {
        if (holder instanceof SpecialTopicDetailAdapter.SpTopVH) {
            SpecialTopicDetailAdapter.SpTopVH vh = (SpecialTopicDetailAdapter.SpTopVH) holder;
            if (vh.info.isVideo) {
                vh.sv_special_topic.stopPlayback();
                vh.iv_media_bg.setVisibility(View.VISIBLE);
                vh.tv_media_play.setVisibility(View.VISIBLE);
                specialTopicDetailAdapter.updateState(true);
            }
        }
    }

    /**
     * Unlike stop, this checks isPlaying rather than isVideo and pauses in place. It leaves the
     * cover hidden, so the paused frame stays visible with the play button over it.
     */
    private void pauseMediaPlay() {
        int count = rv_special_topic.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = rv_special_topic.getChildAt(i);
            if (v == null) {
                continue;
            }
            RecyclerView.ViewHolder holder = rv_special_topic.getChildViewHolder(v);
            if (holder instanceof SpecialTopicDetailAdapter.SpTopVH) {
                SpecialTopicDetailAdapter.SpTopVH vh = (SpecialTopicDetailAdapter.SpTopVH) holder;
                if (vh.sv_special_topic.isPlaying()) {
                    vh.sv_special_topic.pause();
                    vh.tv_media_play.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * 开始播放视频
     *
     * @param holder
     */
    private void startMediaPlay(RecyclerView.ViewHolder holder) {

        if (holder instanceof SpecialTopicDetailAdapter.SpTopVH) {
            SpecialTopicDetailAdapter.SpTopVH vh = (SpecialTopicDetailAdapter.SpTopVH) holder;
            if (vh.info.isVideo) {
                vh.iv_media_bg.setVisibility(View.VISIBLE);
                vh.tv_media_play.setVisibility(View.GONE);
                if (vh.sv_special_topic.getPlayerState() == PlayerState.PAUSED) {
                    vh.iv_media_bg.setVisibility(View.GONE);
                    vh.sv_special_topic.start();
                } else {
                    AVOptions options = new AVOptions();
                    // the unit of timeout is ms
                    options.setInteger("timeout", 10 * 1000);
                    vh.sv_special_topic.setAVOptions(options);
                    vh.sv_special_topic.setLooping(true);
                    vh.sv_special_topic.setDisplayAspectRatio(2);
                    vh.pb_loading.setVisibility(View.VISIBLE);
                    vh.sv_special_topic.setVideoPath(specialTopicInfo.videoUrl);
                    vh.sv_special_topic.setBufferingIndicator(vh.pb_loading);
                    vh.sv_special_topic.start();
                }
                vh.sv_special_topic.setOnInfoListener(new PLOnInfoListener() {
                    @Override
                    public void onInfo(int what, int extra) {
                        // The cover is hidden only when the first video frame renders, and the
                        // adapter is told through updateState(false).
                        if (what == PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START) {
                            vh.iv_media_bg.setVisibility(View.GONE);
                            specialTopicDetailAdapter.updateState(false);
                        }
                    }
                });
            }
        }
    }
}
