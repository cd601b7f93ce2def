// Stand-in for the PLShortVideo SDK (com.qiniu.pili.droid.shortvideo), written from this project's callers.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

/**
 * Trims a video into a new file. The stand-in cannot cut video, so the result is a copy of the
 * whole source at the destination (or onSaveVideoFailed when the source cannot be read).
 */
public class PLShortVideoTrimmer {

    public enum TRIM_MODE {
        FAST,
        ACCURATE
    }

    private final String source;
    private final String dest;
    private final SaveTask task = new SaveTask();

    public PLShortVideoTrimmer(Context context, String source, String dest) {
        this.source = source;
        this.dest = dest;
    }

    public void trim(long beginMs, long endMs, TRIM_MODE mode, PLVideoSaveListener listener) {
        task.start(source, dest, listener);
    }

    public void cancelTrim() {
        task.cancel();
    }

    public void destroy() {
        task.cancel();
    }
}
