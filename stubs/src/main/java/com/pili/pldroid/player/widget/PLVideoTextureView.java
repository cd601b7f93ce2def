// Stand-in for the PLDroidPlayer SDK (com.pili.pldroid.player), written from this project's callers.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.PlayerState;

/**
 * A video view that decodes nothing and shows a black area. setVideoPath prepares (an empty path
 * reports an error), start plays and reports the first frame as rendered, and it then plays
 * until paused or stopped. The buffering indicator shows while a start waits for preparing.
 * Listeners are called on the main thread.
 */
public class PLVideoTextureView extends FrameLayout {
    private static final int ERROR_CODE_OPEN_FAILED = -2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerState state = PlayerState.IDLE;
    private String videoPath;
    private boolean startRequested;
    private boolean rendered;
    private View bufferingIndicator;

    private PLOnInfoListener onInfoListener;
    private PLOnErrorListener onErrorListener;
    private PLOnVideoSizeChangedListener onVideoSizeChangedListener;
    private PLOnCompletionListener onCompletionListener;

    private final Runnable prepareTask = new Runnable() {
        @Override
        public void run() {
            if (state != PlayerState.PREPARING) {
                return;
            }
            if (videoPath == null || videoPath.isEmpty()) {
                state = PlayerState.ERROR;
                startRequested = false;
                showIndicator(false);
                if (onErrorListener != null) {
                    onErrorListener.onError(ERROR_CODE_OPEN_FAILED);
                }
                return;
            }
            state = PlayerState.PREPARED;
            if (startRequested) {
                play();
            }
        }
    };

    private final Runnable renderedTask = new Runnable() {
        @Override
        public void run() {
            if (state != PlayerState.PLAYING) {
                return;
            }
            showIndicator(false);
            if (onInfoListener != null) {
                onInfoListener.onInfo(PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
    };

    public PLVideoTextureView(Context context) {
        this(context, null);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Options are ignored here, while the PLDroidPlayer view applies them to its player.
     */
    public void setAVOptions(AVOptions options) {
    }

    /**
     * Looping is ignored here: playback never reaches its end, so it never restarts and the
     * completion listener is never called, unlike the PLDroidPlayer view.
     */
    public void setLooping(boolean looping) {
    }

    public void setDisplayAspectRatio(int ratio) {
    }

    /**
     * Volume is ignored, since nothing is played aloud here.
     */
    public void setVolume(float left, float right) {
    }

    public void setBufferingIndicator(View view) {
        this.bufferingIndicator = view;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        this.onErrorListener = listener;
    }

    /**
     * The listener is kept but never called here, because no frames are decoded; the PLDroidPlayer
     * view reports the video's width and height through it.
     */
    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        this.onVideoSizeChangedListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setVideoPath(String path) {
        handler.removeCallbacksAndMessages(null);
        videoPath = path;
        rendered = false;
        startRequested = false;
        state = PlayerState.PREPARING;
        handler.post(prepareTask);
    }

    public void start() {
        if (videoPath == null) {
            return;
        }
        switch (state) {
            case PREPARED:
            case PAUSED:
            case COMPLETED:
                play();
                break;
            case IDLE:
            case ERROR:
                state = PlayerState.PREPARING;
                rendered = false;
                handler.post(prepareTask);
                startRequested = true;
                showIndicator(true);
                break;
            case PREPARING:
                startRequested = true;
                showIndicator(true);
                break;
            default:
                break;
        }
    }

    private void play() {
        state = PlayerState.PLAYING;
        startRequested = false;
        if (!rendered) {
            rendered = true;
            handler.post(renderedTask);
        } else {
            showIndicator(false);
        }
    }

    public void pause() {
        if (state == PlayerState.PLAYING) {
            state = PlayerState.PAUSED;
        }
        startRequested = false;
    }

    public void stopPlayback() {
        handler.removeCallbacksAndMessages(null);
        state = PlayerState.IDLE;
        startRequested = false;
        rendered = false;
        showIndicator(false);
    }

    public boolean isPlaying() {
        return state == PlayerState.PLAYING;
    }

    public PlayerState getPlayerState() {
        return state;
    }

    /** Nothing is decoded, so the length and position are not known (0). */
    public long getDuration() {
        return 0;
    }

    public long getCurrentPosition() {
        return 0;
    }

    private void showIndicator(boolean show) {
        if (bufferingIndicator != null) {
            bufferingIndicator.setVisibility(show ? VISIBLE : GONE);
        }
    }
}
