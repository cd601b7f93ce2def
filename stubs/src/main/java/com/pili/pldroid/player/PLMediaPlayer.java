// Stand-in for the PLDroidPlayer SDK (com.pili.pldroid.player), written from this project's callers.
package com.pili.pldroid.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * A player that decodes nothing: it walks through the states a real one would (prepareAsync
 * reports onPrepared, the first start reports the first frame as rendered), then plays until it
 * is paused or stopped. Listeners are called on the main thread.
 */
public class PLMediaPlayer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerState state = PlayerState.IDLE;
    private String dataSource;
    private boolean rendered;

    private PLOnPreparedListener onPreparedListener;
    private PLOnVideoSizeChangedListener onVideoSizeChangedListener;
    private PLOnCompletionListener onCompletionListener;
    private PLOnBufferingUpdateListener onBufferingUpdateListener;
    private PLOnErrorListener onErrorListener;
    private PLOnInfoListener onInfoListener;

    /**
     * The context and options are ignored, so settings such as a timeout have no effect here,
     * unlike the library player.
     */
    public PLMediaPlayer(Context context, AVOptions options) {
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        this.onVideoSizeChangedListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        this.onBufferingUpdateListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        this.onErrorListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("no data source");
        }
        handler.removeCallbacksAndMessages(null);
        dataSource = path;
        state = PlayerState.IDLE;
        rendered = false;
    }

    public void prepareAsync() {
        if (dataSource == null) {
            throw new IllegalStateException("setDataSource first");
        }
        state = PlayerState.PREPARING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != PlayerState.PREPARING) {
                    return;
                }
                state = PlayerState.PREPARED;
                if (onPreparedListener != null) {
                    // Always reports a preparation time of 0 ms, because no stream is opened or
                    // read.
                    onPreparedListener.onPrepared(0);
                }
            }
        });
    }

    /**
     * Draws nothing and keeps no holder, and seekTo below is also empty, unlike the library
     * player, which renders to the surface and seeks.
     */
    public void setDisplay(SurfaceHolder holder) {
    }

    public void start() {
        if (state != PlayerState.PREPARED && state != PlayerState.PAUSED && state != PlayerState.COMPLETED) {
            return;
        }
        state = PlayerState.PLAYING;
        if (!rendered) {
            rendered = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (state == PlayerState.PLAYING && onInfoListener != null) {
                        onInfoListener.onInfo(PLOnInfoListener.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                    }
                }
            });
        }
    }

    public void pause() {
        if (state == PlayerState.PLAYING) {
            state = PlayerState.PAUSED;
        }
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        state = PlayerState.IDLE;
        rendered = false;
    }

    public void release() {
        stop();
    }

    public void seekTo(long msec) {
    }

    public boolean isPlaying() {
        return state == PlayerState.PLAYING;
    }

    public PlayerState getPlayerState() {
        return state;
    }
}
