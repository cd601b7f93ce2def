/*
 * Crops the image passed in the IMAGE_PATH extra and uploads the crop as the user's head picture.
 * Pressing finish first requests an upload token. Only in that callback is the crop taken, written
 * to a cache JPEG and uploaded with the token. A successful upload passes the image host plus the
 * object key to updateHeadPic, and the screen closes once that succeeds. A failure at any step
 * shows the edit_error toast and leaves the screen open.
 */
package com.fenlalia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.fenlalia.app.R;
import com.fenlalia.app.TokitFileProvider;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.utils.NetWork;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.clip.ClipPhotoLayout;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.config.AppConfig;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.ToastUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

public class ClipPhotoActivity extends BaseActivity implements View.OnClickListener{
    public static final String IMAGE_PATH_KEY = "IMAGE_PATH";
    private ClipPhotoLayout clip_view;
    /**
     * Holds the token from the latest getUploadToken response; uploads never use it before it is
     * set.
     */
    private String token;
    private String imagePath = "";

    /**
     * Launches the crop screen for a result, so the caller receives the given request code when it
     * closes.
     */
    public static void startClipPhoto(Activity context, String imagePath, int REQUEST_CODE) {
        Intent intent = new Intent(context, ClipPhotoActivity.class);
        intent.putExtra(IMAGE_PATH_KEY, imagePath);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_photo);
        clip_view = (ClipPhotoLayout) findViewById(R.id.clip_view);
        imagePath = getIntent().getStringExtra(IMAGE_PATH_KEY);
        clip_view.setImagePath(imagePath);
    }

    private void getToken() {
        NetWork.get("homepage-service/api/homepage/getUploadToken", null, new HttpCallback<String>() {
            @Override
            public void onSuccess(String result) {
                token = result;
                // Clipping happens here, after the token arrives, so a token failure never creates
                // a cache file.
                Bitmap bitmap = clip_view.clipBitmap();
                final UploadManager uploadManager = new UploadManager();
                // Date folder in yyyyMMdd form, used as the middle segment of the upload key.
                String curFile = Utils.dateToString("yyyyMMdd", new Date(System.currentTimeMillis()));
                String clipFile = saveClipView(bitmap);
                if (clipFile == null) {
                    ToastUtils.showToast(getContext(), getString(R.string.edit_error));
                    return;
                }
                // The key looks like img/<yyyyMMdd>/<millis>.jpg; the same key is later appended
                // to the image host to build the public URL.
                String key = "img" + File.separator + curFile + File.separator + System.currentTimeMillis() + ".jpg"; //自定义key的方式
                uploadManager.put(clipFile, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            // Only an OK upload reaches the profile update; its URL is the
                            // configured image host followed by the uploaded key.
                            uploadHeadPic(AppConfig.getImageHost() + key);
                        } else {
                            ToastUtils.showToast(getContext(), getString(R.string.edit_error));
                        }
                    }
                }, null);

            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(getContext(), getString(R.string.edit_error));
            }
        });

    }

    /**
     * Success shows edit_finish and closes the screen; failure shows edit_error and keeps the
     * screen open so the user can retry.
     */
    private void uploadHeadPic(String iconUrl) {
        TokitUserManager.getInstance().updateHeadPic(iconUrl, new TokitUserManager.UserCallback() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.showToast(getContext(), getString(R.string.edit_finish));
                finish();

            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtils.showToast(getContext(), getString(R.string.edit_error));
            }
        });
    }

    /**
     * Writes the crop as a JPEG at quality 100 into the image cache and recycles the bitmap, so it
     * can't be used afterwards. Null is returned if writing failed.
     */
    private String saveClipView(Bitmap bitmap){
        String name = "clip_" + System.currentTimeMillis() + ".jpg";
        File file = TokitFileProvider.getCacheImagesPath(this, name);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            // A false return from compress becomes an IOException, so it ends in the same null
            // result as a failed file open.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG,100,fos)) {
                throw new IOException("compress failed");
            }
            fos.flush();
            // Recycling happens only after a complete write, so on any failure path the bitmap is
            // left as it was.
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return file.getAbsolutePath();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_btn_cancel:
                finish();
                break;
            case R.id.tv_btn_finish:
                getToken();
                break;
        }

    }
}
