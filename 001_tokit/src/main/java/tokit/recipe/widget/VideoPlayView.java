/*
 * A cover image, a spinner and a play button are layered over a PLVideoTextureView, with start,
 * pause and stop controls called by the hosting list or by taps. startPlay weighs the network
 * state and the player state to choose between doing nothing, resuming, or loading url from
 * scratch. Player callbacks then fade the cover and toggle the spinner and the play button.
 * Tapping the play button forces playback, and tapping anywhere else pauses it.
 */
package tokit.recipe.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PlayerState;
import com.pili.pldroid.player.widget.PLVideoTextureView;
import com.fenlalia.core.utils.Utils;
import com.fenlalia.core.widget.ToastUtils;

import tokit.recipe.R;
import tokit.recipe.utils.GlideUtils;

public class VideoPlayView extends RelativeLayout {
    private PLVideoTextureView videoView;
    private ImageView playPause;
    private View inflate;
    /**
     * An empty or null url makes startPlay and pausePlay return without touching the player.
     */
    public String url = null;
    private ProgressBar progressBar;
    private ImageView videoPic;
    public String picUrl = null;
    private int step;


    public VideoPlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // All constructors end here, so the layout is inflated and the child views are found
        // before any control method can run.
        initView(context);
    }

    public VideoPlayView(Context context) {
        this(context, null);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    private void initView(final Context context) {
        // With this view as the parent, the layout is attached to it and the returned view is this
        // view itself, so the pause click listener below covers the whole area.
        inflate = inflate(context, R.layout.video_play_view, this);
        videoView = (PLVideoTextureView) inflate.findViewById(R.id.video_view);
        videoPic = (ImageView) inflate.findViewById(R.id.video_pic);
        progressBar = (ProgressBar) inflate.findViewById(R.id.progress_bar);
        playPause = (ImageView) inflate.findViewById(R.id.play_pause);

        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap under network state -1 shows no_network and plays nothing. Under any other
                // state it plays, because isClick skips the autoplay network check.
                if (Utils.getNetWorkState(context) == -1) {
                    ToastUtils.showToast(getContext(), com.fenlalia.core.R.string.no_network);
                    return;
                }
                startPlay(true);
            }
        });

        inflate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pausePlay();
            }
        });
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
        GlideUtils.showUrl(getContext(), picUrl, videoPic);
    }


    public void setVideoUrl(String url) {
        this.url = url;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void startPlay(boolean isClick) {
        if (videoView.isPlaying() || TextUtils.isEmpty(url)) {
            return;
        }
        // 如果点击播放或者wifi网络才播放
        if (isClick || Utils.getNetWorkState(getContext()) == 1) {
            playPause.setVisibility(GONE);
        } else {
            playPause.setVisibility(VISIBLE);
            return;
        }
        // 如果之前暂停就继续播放
        if (videoView.getPlayerState() == PlayerState.PAUSED) {
            videoView.start();
            return;
        }

        AVOptions options = new AVOptions();
        // The timeout option is 10 * 1000, i.e. 10000, and is set again on each fresh load; the
        // spinner then shows until rendering starts.
        options.setInteger("timeout", 10 * 1000);
        videoView.setAVOptions(options);
        progressBar.setVisibility(VISIBLE);
        videoView.setDisplayAspectRatio(2);
        videoView.setOnInfoListener(new PLOnInfoListener() {
            @Override
            public void onInfo(int what, int extra) {
                // On MEDIA_INFO_VIDEO_RENDERING_START the cover fades out over 300 ms. On
                // MEDIA_INFO_BUFFERING_START the spinner is shown and on MEDIA_INFO_BUFFERING_END
                // it is hidden.
                if (what == PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START) {
                    videoPic.animate().setDuration(300).alpha(0).start();
                    progressBar.setVisibility(GONE);

                } else if (what == PLOnInfoListener.MEDIA_INFO_BUFFERING_START) {
                    progressBar.setVisibility(VISIBLE);
                } else if (what == PLOnInfoListener.MEDIA_INFO_BUFFERING_END) {
                    progressBar.setVisibility(GONE);
                }
            }
        });
        videoView.setOnCompletionListener(new PLOnCompletionListener() {
            @Override
            public void onCompletion() {
                // Only the play button returns at completion; the cover stays faded out until
                // stopPlay restores it.
                playPause.setVisibility(VISIBLE);
            }
        });
        videoView.setVideoPath(url);
        videoView.start();
    }


    public void stopPlay() {
        // Restoring the cover alpha hides the stopped surface and undoes the 300 ms fade applied
        // when rendering started.
        videoPic.animate().alpha(1).start();
        videoView.stopPlayback();
        playPause.setVisibility(VISIBLE);
    }

    public void pausePlay() {
        if (TextUtils.isEmpty(url))
            return;
        // The cover is left faded, so the paused frame stays on screen. The PAUSED state then lets
        // the next startPlay resume instead of reloading.
        videoView.pause();
        playPause.setVisibility(VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
