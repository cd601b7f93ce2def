package com.fenlalia.app;

import android.content.Context;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * The app's FileProvider (authority "&lt;process name&gt;.provider", the one core Utils.cameraPicture
 * asks for). Its own class, so it does not clash with another library's FileProvider entry.
 */
public class TokitFileProvider extends FileProvider {

    private static final String CACHE_IMAGES_DIR = "images";

    /**
     * A file named fileName in the cache folder "images", which is created when missing. The file
     * itself is not created.
     */
    public static File getCacheImagesPath(Context context, String fileName) {
        File dir = new File(context.getCacheDir(), CACHE_IMAGES_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }
}
