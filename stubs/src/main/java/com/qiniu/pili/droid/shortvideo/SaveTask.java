// Stand-in for the PLShortVideo SDK (com.qiniu.pili.droid.shortvideo), written from this project's callers.
package com.qiniu.pili.droid.shortvideo;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes the "result" of a trim or an edit: a copy of the source file at the destination, made
 * on a worker thread, with progress and the outcome reported on the main thread.
 */
class SaveTask {
    static final int ERROR_NO_SOURCE = -1;
    static final int ERROR_WRITE = -2;

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean canceled;
    private Thread worker;

    synchronized boolean isRunning() {
        return worker != null && worker.isAlive();
    }

    synchronized void start(final String source, final String dest, final PLVideoSaveListener listener) {
        if (isRunning()) {
            return;
        }
        canceled = false;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                copy(source, dest, listener);
            }
        }, "PLShortVideo-save");
        worker.start();
    }

    void cancel() {
        if (isRunning()) {
            canceled = true;
        }
    }

    private void copy(String source, String dest, PLVideoSaveListener listener) {
        File in = source != null ? new File(source) : null;
        if (in == null || !in.isFile() || dest == null) {
            failed(listener, ERROR_NO_SOURCE);
            return;
        }
        File out = new File(dest);
        try {
            if (in.getCanonicalPath().equals(out.getCanonicalPath())) {
                progress(listener, 1f);
                succeeded(listener, dest);
                return;
            }
            File parent = out.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            long total = Math.max(1, in.length());
            long done = 0;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
                int n;
                while ((n = is.read(buffer)) > 0) {
                    if (canceled) {
                        break;
                    }
                    os.write(buffer, 0, n);
                    done += n;
                    progress(listener, Math.min(1f, done / (float) total));
                }
            }
            if (canceled) {
                out.delete();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSaveVideoCanceled();
                        }
                    }
                });
                return;
            }
            progress(listener, 1f);
            succeeded(listener, dest);
        } catch (IOException e) {
            out.delete();
            failed(listener, ERROR_WRITE);
        }
    }

    private void progress(final PLVideoSaveListener listener, final float value) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onProgressUpdate(value);
                }
            }
        });
    }

    private void succeeded(final PLVideoSaveListener listener, final String dest) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSaveVideoSuccess(dest);
                }
            }
        });
    }

    private void failed(final PLVideoSaveListener listener, final int code) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSaveVideoFailed(code);
                }
            }
        });
    }
}
