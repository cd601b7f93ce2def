// Stand-in for the PLShortVideo SDK (com.qiniu.pili.droid.shortvideo), written from this project's callers.
package com.qiniu.pili.droid.shortvideo;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Previews and saves an edited video. The stand-in renders no preview and offers no built-in
 * filters; save() writes a copy of the source at the destination (or reports failure), so the
 * chosen filter and overlays are not burnt in. The preview surface gets a renderer that paints
 * it black (a GLSurfaceView without one fails when its surface appears); under Robolectric,
 * which has no surface, none is set.
 */
public class PLShortVideoEditor {
    private final PLVideoEditSetting setting;
    private final SaveTask task = new SaveTask();
    private PLVideoSaveListener saveListener;
    private long durationMs = -1;

    public PLShortVideoEditor(GLSurfaceView preview, PLVideoEditSetting setting) {
        this.setting = setting;
        if (preview != null && !"robolectric".equals(Build.FINGERPRINT)) {
            try {
                preview.setEGLContextClientVersion(2);
                preview.setRenderer(new BlackRenderer());
                preview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            } catch (IllegalStateException e) {
                // the surface already has a renderer
            }
        }
    }

    private static class BlackRenderer implements GLSurfaceView.Renderer {
        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
    }

    public void setVideoSaveListener(PLVideoSaveListener listener) {
        this.saveListener = listener;
    }

    public PLBuiltinFilter[] getBuiltinFilterList() {
        return new PLBuiltinFilter[0];
    }

    public void setBuiltinFilter(String name) {
    }

    public void addImageView(PLImageView imageView) {
    }

    public void removeImageView(PLImageView imageView) {
    }

    public void setViewTimeline(View view, long startTimeMs, long durationMs) {
    }

    public long getDurationMs() {
        if (durationMs < 0) {
            PLMediaFile file = new PLMediaFile(setting.getSourceFilepath());
            durationMs = file.getDurationMs();
            file.release();
        }
        return durationMs;
    }

    public void startPlayback() {
    }

    public void pausePlayback() {
    }

    public void stopPlayback() {
    }

    public void save() {
        task.start(setting.getSourceFilepath(), setting.getDestFilepath(), saveListener);
    }

    public void cancelSave() {
        task.cancel();
    }
}
