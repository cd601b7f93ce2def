package com.fenlalia.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.OpusDetailAdapter;
import com.fenlalia.app.bean.ActionInfo;
import com.fenlalia.app.bean.OpusInfo;
import com.fenlalia.app.bean.OpusIntentInfo;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.app.widget.popupwindow.SharePopup;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.popup.ConfirmPopup;
import com.fenlalia.core.utils.Utils;
import com.fenlalia.core.widget.LoadingView;
import com.fenlalia.core.widget.ToastUtils;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PlayerState;
import com.pili.pldroid.player.widget.PLVideoTextureView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows works one under the other (OpusDetailAdapter): picture or video, author, description,
 * likes, comments and share. It opens with the Parcelable extra "OpusIntentInfo", whose type says
 * where the works come from:
 * <ul>
 * <li>1000 a row of the activity index, 1001 an activity's detail (actionId), 1002 my works,
 * 1003 a person's works (kolUserId), 1004 the works I liked, 1006 a person's work from the people
 * list (opusId): the list the opener put in RecipeManager, shown from position;</li>
 * <li>1005 one work, loaded by opusId.</li>
 * </ul>
 * For 1001-1004 and 1006 further works load page by page (curPage is the next page to ask for,
 * offset the page size, 10 when not given) as the list is scrolled to its end.
 * <p>
 * A video plays when its row or its play button is tapped, a second tap pauses it; it stops when
 * its row scrolls away. My own works (1002) can be deleted: the one at the top of the screen.
 */
public class OpusDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String OPUS_INTENT_INFO = "OpusIntentInfo";

    public static final int TYPE_ACTION_ITEM = 1000;
    public static final int TYPE_ACTION_DETAIL = 1001;
    public static final int TYPE_MY_OPUS = 1002;
    public static final int TYPE_PERSON = 1003;
    public static final int TYPE_MY_GOOD = 1004;
    public static final int TYPE_SINGLE = 1005;
    public static final int TYPE_KOL_ITEM = 1006;

    /**
     * OpusDetailAdapter opens the comments with this request code.
     */
    public static final int REQUEST_COMMENT = 1000;
    private static final int DEFAULT_PAGE_SIZE = 10;

    private RecyclerView rv_opus_detail;
    private LinearLayoutManager layoutManager;
    private LoadingView loading;
    private TextView tv_empty;
    private OpusDetailAdapter adapter;

    private OpusIntentInfo intentInfo;
    /**
     * The next page to ask for.
     */
    private int curPage;
    private int pageSize;
    private boolean hasMore;
    private boolean isLoadingMore;

    private SharePopup sharePopup;
    /**
     * The row whose video was last started, or null.
     */
    private OpusDetailAdapter.ViewHolder playingHolder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opus_detail);
        upScreen("/作品详情页", "作品详情页", "");

        intentInfo = getIntent().getParcelableExtra(OPUS_INTENT_INFO);
        if (intentInfo == null) {
            finish();
            return;
        }
        initView();
        initData();
    }

    private void initView() {
        TextView tv_title = getView(R.id.tv_title);
        tv_title.setText("作品详情");
        getView(R.id.iv_back).setOnClickListener(this);
        loading = getView(R.id.loading);
        tv_empty = getView(R.id.tv_empty);
        rv_opus_detail = getView(R.id.rv_opus_detail);
        if (intentInfo.type == TYPE_MY_OPUS) {
            View tv_delete = getView(R.id.tv_delete);
            tv_delete.setVisibility(View.VISIBLE);
            tv_delete.setOnClickListener(this);
        }

        layoutManager = new LinearLayoutManager(this);
        rv_opus_detail.setLayoutManager(layoutManager);
        adapter = new OpusDetailAdapter(this);
        rv_opus_detail.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnItemClickListener<OpusDetailAdapter.ViewHolder>() {
            @Override
            public void onSuccess(OpusDetailAdapter.ViewHolder holder) {
                if (isShowDialog()) {
                    return;
                }
                if (holder == playingHolder && holder.mVideoView.getPlayerState() == PlayerState.PLAYING) {
                    pauseVideo();
                } else {
                    playVideo(holder);
                }
            }
        });
        adapter.setOnItemClickPlay(new OnItemClickListener<OpusDetailAdapter.ViewHolder>() {
            @Override
            public void onSuccess(OpusDetailAdapter.ViewHolder holder) {
                if (isShowDialog()) {
                    return;
                }
                playVideo(holder);
            }
        });

        rv_opus_detail.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
        rv_opus_detail.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                // A video stops when its row leaves the screen.
                if (playingHolder != null && playingHolder.itemView == view) {
                    stopVideo();
                }
            }
        });
    }

    private void initData() {
        curPage = intentInfo.curPage > 0 ? intentInfo.curPage : 1;
        pageSize = intentInfo.offset > 0 ? intentInfo.offset : DEFAULT_PAGE_SIZE;
        switch (intentInfo.type) {
            case TYPE_ACTION_DETAIL:
            case TYPE_MY_OPUS:
            case TYPE_PERSON:
            case TYPE_MY_GOOD:
            case TYPE_KOL_ITEM:
                hasMore = true;
                break;
            default:
                hasMore = false;
                break;
        }

        if (intentInfo.type == TYPE_SINGLE) {
            getOpusById();
            return;
        }
        List<OpusInfo> list = new ArrayList<>(RecipeManager.getInstance().getList());
        if (list.isEmpty()) {
            // The shared list is gone (it is only softly kept); one work can still be shown.
            if (intentInfo.opusId > 0) {
                getOpusById();
            } else {
                showEmpty();
            }
            return;
        }
        showList(list, intentInfo.position);
    }

    private void showList(List<OpusInfo> list, int position) {
        loading.hide();
        tv_empty.setVisibility(View.GONE);
        adapter.setData(list);
        if (position > 0 && position < list.size()) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
        // Asks for the next page at once when the shown work is near the end (e.g. the single
        // work of a person opened from the people list).
        rv_opus_detail.post(new Runnable() {
            @Override
            public void run() {
                checkLoadMore();
            }
        });
    }

    private void showEmpty() {
        loading.hide();
        tv_empty.setVisibility(View.VISIBLE);
    }

    private void getOpusById() {
        loading.setLoading(View.VISIBLE);
        RecipeManager.getInstance().getOpusDetailById(intentInfo.opusId, new HttpCallback<OpusInfo>() {
            @Override
            public void onSuccess(OpusInfo opusInfo) {
                if (isFinishing()) {
                    return;
                }
                if (opusInfo == null) {
                    showEmpty();
                    return;
                }
                List<OpusInfo> list = new ArrayList<>();
                list.add(opusInfo);
                showList(list, 0);
            }

            @Override
            public void onFailure(int code, String msg) {
                if (isFinishing()) {
                    return;
                }
                loading.setLoadingError(View.VISIBLE);
                loading.setReLoadingClick(new LoadingView.ReLoadingClick() {
                    @Override
                    public void onClick() {
                        getOpusById();
                    }
                });
            }
        });
    }

    /**
     * Asks for the next page once the last two works are on screen.
     */
    private void checkLoadMore() {
        if (!hasMore || isLoadingMore || adapter.getItemCount() == 0) {
            return;
        }
        int last = layoutManager.findLastVisibleItemPosition();
        if (last >= adapter.getItemCount() - 2) {
            loadMore();
        }
    }

    private void loadMore() {
        isLoadingMore = true;
        switch (intentInfo.type) {
            case TYPE_ACTION_DETAIL:
                RecipeManager.getInstance().getActionDetail(intentInfo.actionId, curPage, new HttpCallback<ActionInfo>() {
                    @Override
                    public void onSuccess(ActionInfo actionInfo) {
                        onPageLoaded(actionInfo == null ? null : actionInfo.opusList);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        onPageFailed();
                    }
                });
                break;
            case TYPE_MY_OPUS:
                RecipeManager.getInstance().getMyOpus(curPage, pageCallback());
                break;
            case TYPE_PERSON:
                RecipeManager.getInstance().getPersonOpus(intentInfo.kolUserId, curPage, pageSize, pageCallback());
                break;
            case TYPE_MY_GOOD:
                RecipeManager.getInstance().getMyGoodOpus(curPage, pageCallback());
                break;
            case TYPE_KOL_ITEM:
                RecipeManager.getInstance().kolMainOpusList(curPage, intentInfo.opusId, pageCallback());
                break;
            default:
                isLoadingMore = false;
                hasMore = false;
                break;
        }
    }

    private HttpCallback<List<OpusInfo>> pageCallback() {
        return new HttpCallback<List<OpusInfo>>() {
            @Override
            public void onSuccess(List<OpusInfo> list) {
                onPageLoaded(list);
            }

            @Override
            public void onFailure(int code, String msg) {
                onPageFailed();
            }
        };
    }

    /**
     * A page shorter than the page size is the last one.
     */
    private void onPageLoaded(List<OpusInfo> list) {
        isLoadingMore = false;
        if (isFinishing()) {
            return;
        }
        if (list == null || list.size() < pageSize) {
            hasMore = false;
        }
        if (list != null && list.size() > 0) {
            adapter.addData(list);
            curPage++;
        }
    }

    /**
     * A failed page is asked for again on the next scroll.
     */
    private void onPageFailed() {
        isLoadingMore = false;
        if (!isFinishing()) {
            ToastUtils.showToast(this, "加载失败，请检查网络");
        }
    }

    private void playVideo(final OpusDetailAdapter.ViewHolder holder) {
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || position >= adapter.getList().size()) {
            return;
        }
        OpusInfo opusInfo = adapter.getList().get(position);
        if (TextUtils.isEmpty(opusInfo.videoUrl)) {
            return;
        }
        int netState = Utils.getNetWorkState(this);
        if (netState == -1) {
            ToastUtils.showToast(this, R.string.no_network);
            return;
        }
        if (playingHolder != null && playingHolder != holder) {
            stopVideo();
        }
        playingHolder = holder;
        PLVideoTextureView videoView = holder.mVideoView;
        if (videoView.getPlayerState() == PlayerState.PLAYING) {
            return;
        }
        holder.iv_media_play.setVisibility(View.GONE);
        if (videoView.getPlayerState() == PlayerState.PAUSED) {
            videoView.start();
            return;
        }
        if (netState == 0) {
            ToastUtils.showToast(this, R.string.no_wifi);
        }
        videoView.stopPlayback();
        holder.pb_loading.setVisibility(View.VISIBLE);
        videoView.setBufferingIndicator(holder.pb_loading);
        videoView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                if (what == PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START && holder == playingHolder) {
                    // The first frame is up: the cover gives way to the video.
                    holder.iv_opus_detail.setVisibility(View.INVISIBLE);
                }
            }
        });
        AVOptions options = new AVOptions();
        // the unit of timeout is ms
        options.setInteger("timeout", 10 * 1000);
        videoView.setAVOptions(options);
        videoView.setLooping(true);
        // Portrait videos fill the view (cropped), others are shown whole, like their covers.
        videoView.setDisplayAspectRatio(isPortrait(opusInfo) ? 2 : 1);
        videoView.setVideoPath(opusInfo.videoUrl);
        videoView.start();
    }

    private void pauseVideo() {
        if (playingHolder != null && playingHolder.mVideoView.getPlayerState() == PlayerState.PLAYING) {
            playingHolder.mVideoView.pause();
            playingHolder.iv_media_play.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the playing video and puts its row back as it was bound: cover shown, play button shown.
     */
    private void stopVideo() {
        if (playingHolder == null) {
            return;
        }
        OpusDetailAdapter.ViewHolder holder = playingHolder;
        playingHolder = null;
        holder.mVideoView.stopPlayback();
        holder.iv_opus_detail.setVisibility(View.VISIBLE);
        holder.pb_loading.setVisibility(View.GONE);
        holder.iv_media_play.setVisibility(View.VISIBLE);
    }

    private boolean isPortrait(OpusInfo opusInfo) {
        try {
            return Integer.parseInt(opusInfo.coverWidth) < Integer.parseInt(opusInfo.coverHeight);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True while the share sheet is open; the rows ignore taps meanwhile.
     */
    public boolean isShowDialog() {
        return sharePopup != null && sharePopup.isShowing();
    }

    /**
     * Opens the share sheet for a work, with the picture shown in imageView as its thumbnail. A
     * share that went through (QQ, Weibo) is counted on the server and on the row.
     */
    public void sharePopup(final OpusInfo opusInfo, ImageView imageView) {
        if (isShowDialog()) {
            return;
        }
        // The sheet recycles the bitmap it is given, so it gets its own copy.
        sharePopup = new SharePopup(this, copyBitmap(imageView));
        SharePopup.ShareInfo shareInfo = new SharePopup.ShareInfo();
        shareInfo.title = TextUtils.isEmpty(opusInfo.opusName) ? opusInfo.nickName : opusInfo.opusName;
        shareInfo.describe = opusInfo.description;
        shareInfo.id = opusInfo.id;
        shareInfo.bgUrl = opusInfo.coverImg;
        if (intentInfo.type == TYPE_PERSON || intentInfo.type == TYPE_KOL_ITEM) {
            shareInfo.url = SharePopup.KOL_OPUS_URL;
        } else {
            shareInfo.url = SharePopup.OPUS_URL;
        }
        sharePopup.setShareInfo(shareInfo);
        sharePopup.setOnItemClickListener(new OnItemClickListener<Boolean>() {
            @Override
            public void onSuccess(Boolean shared) {
                if (Boolean.TRUE.equals(shared)) {
                    addShareCount(opusInfo);
                }
            }
        });
        sharePopup.showAtLocation(imageView);
    }

    private void addShareCount(final OpusInfo opusInfo) {
        RecipeManager.getInstance().shareCount(opusInfo.id, new HttpCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                opusInfo.shareCount++;
                int index = adapter.getList().indexOf(opusInfo);
                if (index >= 0) {
                    // The payload makes the row refresh its counters only.
                    adapter.notifyItemChanged(index, index);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * A copy of the picture the view shows, its longest side at most 600 px, or null when it shows
     * none.
     */
    private Bitmap copyBitmap(ImageView imageView) {
        Drawable drawable = imageView == null ? null : imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            width = imageView.getWidth();
            height = imageView.getHeight();
        }
        if (width <= 0 || height <= 0) {
            return null;
        }
        float scale = Math.min(1f, 600f / Math.max(width, height));
        int w = Math.max(1, (int) (width * scale));
        int h = Math.max(1, (int) (height * scale));
        try {
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Rect bounds = drawable.copyBounds();
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            drawable.setBounds(bounds);
            return bitmap;
        } catch (RuntimeException e) {
            // e.g. a recycled bitmap behind the drawable
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_delete:
                confirmDelete();
                break;
        }
    }

    /**
     * Asks, then deletes the work at the top of the screen (RecipeManager.deleteOpus) and takes it
     * out of the list; the screen closes when none is left.
     */
    private void confirmDelete() {
        int position = layoutManager.findFirstVisibleItemPosition();
        if (position == RecyclerView.NO_POSITION || position >= adapter.getList().size() || isShowDialog()) {
            return;
        }
        final OpusInfo opusInfo = adapter.getList().get(position);
        new ConfirmPopup(this).setTitle("确定删除这个作品吗？")
                .setConfirmTitle(getString(R.string.delete))
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteOpus(opusInfo);
                    }
                })
                .show(this);
    }

    private void deleteOpus(final OpusInfo opusInfo) {
        RecipeManager.getInstance().deleteOpus(opusInfo.id, new HttpCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean deleted) {
                if (isFinishing()) {
                    return;
                }
                if (playingHolder != null && playingHolder.getAdapterPosition() == adapter.getList().indexOf(opusInfo)) {
                    stopVideo();
                }
                adapter.removeData(opusInfo);
                ToastUtils.showToast(OpusDetailActivity.this, R.string.delete_success);
                if (adapter.getList().isEmpty()) {
                    finish();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(OpusDetailActivity.this, R.string.delete_error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COMMENT) {
            // Back from the comments: the visible works get their comment counts again.
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            if (first == RecyclerView.NO_POSITION) {
                return;
            }
            for (int i = first; i <= last && i < adapter.getList().size(); i++) {
                adapter.getCommentCount(i);
            }
        } else if (sharePopup != null) {
            // QQ hands its share result back here.
            sharePopup.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (sharePopup != null) {
            try {
                // Weibo hands its share result back here; the sheet reads it only after a Weibo
                // share was started from it.
                sharePopup.onNewIntent(intent);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseVideo();
    }

    @Override
    protected void onDestroy() {
        stopVideo();
        if (sharePopup != null && sharePopup.isShowing()) {
            sharePopup.dismiss();
        }
        super.onDestroy();
    }
}
