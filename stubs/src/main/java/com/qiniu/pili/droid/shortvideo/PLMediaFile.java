// Stand-in for the PLShortVideo SDK (com.qiniu.pili.droid.shortvideo), written from this project's callers.
package com.qiniu.pili.droid.shortvideo;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

/**
 * A video file read through Android's MediaMetadataRetriever: its length, size, rotation and
 * pictures at given times. What the platform cannot read is 0, and a picture that cannot be
 * taken is a plain grey one of the asked size.
 */
public class PLMediaFile {
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private boolean opened;
    private long durationMs;
    private int videoWidth;
    private int videoHeight;
    private int videoRotation;

    public PLMediaFile(String path) {
        try {
            retriever.setDataSource(path);
            opened = true;
            durationMs = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoWidth = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            videoRotation = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        } catch (RuntimeException e) {
            opened = false;
        }
    }

    private static long parse(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public long getDurationMs() {
        return durationMs;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoRotation() {
        return videoRotation;
    }

    /** The picture at timeMs (the nearest key frame when keyFrame), scaled to width x height. */
    public synchronized PLVideoFrame getVideoFrameByTime(long timeMs, boolean keyFrame, int width, int height) {
        Bitmap bitmap = null;
        if (opened) {
            try {
                bitmap = retriever.getFrameAtTime(timeMs * 1000L,
                        keyFrame ? MediaMetadataRetriever.OPTION_CLOSEST_SYNC : MediaMetadataRetriever.OPTION_CLOSEST);
            } catch (RuntimeException e) {
                bitmap = null;
            }
        }
        if (bitmap != null && width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        } else if (bitmap == null && width > 0 && height > 0) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.DKGRAY);
        }
        return new PLVideoFrame(bitmap);
    }

    public synchronized void release() {
        try {
            retriever.release();
        } catch (Exception e) {
            // already released
        }
        opened = false;
    }
}
