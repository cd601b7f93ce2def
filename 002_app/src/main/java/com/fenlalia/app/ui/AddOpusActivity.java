/*
 * Lets the user publish a recorded cooking video with a short description and an optional linked
 * cook-history record. The video path, activity id and action name arrive as intent extras. When
 * the video file exists, its first frame is used three ways: it is scaled into the preview,
 * written to a local JPEG, and its full width and height are sent as the cover size. On submit,
 * everything is packed into an UploadFileInfo and handed to UploadFileManager, and the user goes
 * straight back to MainActivity. A second path also exists: getToken then uploadPic then addOpus,
 * which uploads the video directly and posts the metadata itself.
 */
package com.fenlalia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.fenlalia.app.BuglyTinkerApplicarion;
import com.fenlalia.app.R;
import com.fenlalia.app.bean.CookHistoryInfo;
import com.fenlalia.app.bean.UploadFileInfo;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.app.manager.RecipeManager;
import com.fenlalia.app.manager.UploadFileManager;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.app.widget.popupwindow.CookHistoryPopup;
import com.fenlalia.app.widget.popupwindow.RemindMessagePopup;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.config.AppConfig;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;
import com.fenlalia.core.widget.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 视频发布页面
 */
public class AddOpusActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_opus_pic;
    private TextView tv_title;
    private TextView tv_cook_history;
    private TextView tv_opus_submit;
    private EditText et_opus;
    private LinearLayout ll_cook_history;

    /**
     * Set by shareCookHistory from the popup, and null while nothing is linked. When set, its id
     * is sent as historyId.
     */
    private CookHistoryInfo cookHistoryInfo;
    private int activityId;
    private String actionName;
    private String video_url;
    private String picFileName;
    /**
     * The full-size first frame of the video. Its width and height become the cover size in both
     * submit paths, so it must be set by initData before either path runs.
     */
    private Bitmap videoThumbnail;
    private LoadingView mLoadingView;

    // 表情过滤器
    InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                ToastUtils.showToast(AddOpusActivity.this, R.string.not_support);
                return "";
            }
            // Only an insertion that is exactly one newline is dropped, which stops the Enter key.
            // Pasted text that contains a newline along with other characters still passes.
            if (source.toString().contentEquals("\n"))
                return "";
            return null;
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        String currentText = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the current length after each edit. The LengthFilter caps it at 72.
            tv_count.setText(String.format(getResources().getString(R.string.add_opus_edit_count), s.length()));
        }
    };
    private TextView tv_count;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_opus);
        initView();
        initData();
    }

    private void initView() {
        iv_opus_pic = (ImageView) findViewById(R.id.iv_opus_pic);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_cook_history = (TextView) findViewById(R.id.tv_cook_history);
        et_opus = (EditText) findViewById(R.id.et_opus);
        ll_cook_history = (LinearLayout) findViewById(R.id.ll_cook_history);
        tv_opus_submit = (TextView) findViewById(R.id.tv_opus_submit);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        et_opus.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(72)});
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_opus_submit.setOnClickListener(this);
        ll_cook_history.setOnClickListener(this);
    }

    private void initData() {
        tv_title.setText(R.string.add_opus);
        Intent intent = getIntent();
        video_url = intent.getStringExtra("video_url");
        activityId = intent.getIntExtra("activityId", -1);
        actionName = intent.getStringExtra("actionName");

        File file = new File(video_url);
        if (file.exists()) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(video_url);
            videoThumbnail = mmr.getFrameAtTime();
            try {
                mmr.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The preview is 60% of the screen width for landscape or square frames and 33.3% for
            // portrait frames, and the height keeps the aspect ratio. Example: on a 1080 px wide
            // screen, a 1920x1080 frame gives 648 x 364. A 1080x1920 frame gives 359.64, cast to
            // 359 x 639.
            int oldW = videoThumbnail.getWidth();
            int oldH = videoThumbnail.getHeight();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            float newW = dm.widthPixels;
            if (oldW >= oldH) {
                newW = newW * 0.6F;
            } else {
                newW = newW * 0.333F;
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_opus_pic.getLayoutParams();
            lp.width = (int) newW;
            lp.height = (int) (newW * oldH / oldW);
            // extractThumbnail scales a copy for display. The full-size videoThumbnail is kept for
            // the saved JPEG and the cover dimensions.
            Bitmap bitmap = ThumbnailUtils.extractThumbnail(videoThumbnail, (int) newW, (int) (newW * oldH / oldW));
            iv_opus_pic.setImageBitmap(bitmap);
            iv_opus_pic.setOnClickListener(this);
            savePicToLocal(videoThumbnail);
        }

        // The counter is set to 0 here because afterTextChanged only fires on later edits.
        et_opus.addTextChangedListener(textWatcher);
        tv_count.setText(String.format(getResources().getString(R.string.add_opus_edit_count), 0));
    }

    /**
     * Writes the frame as a quality-100 JPEG named by the current millisecond time inside
     * Constants.PIC_PATH_ABSOLUTEFILE. mkdir creates only the last directory level.
     */
    private void savePicToLocal(Bitmap videoThumbnail) {
        //判断sd卡上的文件夹是否存在
        File file = new File(Constants.PIC_PATH_ABSOLUTEFILE);
        if (!file.exists()) {
            file.mkdir();
        }
        String photoName = System.currentTimeMillis() + ".jpg";        //图片名字 时间命名
        //创建图片文件
        File photoFile = new File(file, photoName);
        try (FileOutputStream fileOutputStream = new FileOutputStream(photoFile)) {
            videoThumbnail.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigned after the try block, so picFileName holds the intended path even when compress
        // or the stream throws.
        picFileName = file.getAbsolutePath() + "/" + photoName;
    }

    private boolean isLoading() {
        return mLoadingView.isLoading();
    }

    /**
     * Final step of the direct path: posts the description and the uploaded video URL to
     * RecipeManager.addOpus. The cover image URL is the video URL with a frame-extraction query
     * suffix appended, and the cover size comes from the full-size frame.
     */
    private void addOpus(String url) {
        String s = et_opus.getText().toString().trim();

        Map<String, Object> params = new HashMap<>();
        params.put("description", s);
        params.put("coverImg", url + "?vframe/jpg/offset/0");
        params.put("videoUrl", url);
        params.put("activityId", activityId);
        params.put("coverWidth", videoThumbnail.getWidth());
        params.put("coverHeight", videoThumbnail.getHeight());
        if (cookHistoryInfo != null) {
            params.put("historyId", cookHistoryInfo.id);
        }
        RecipeManager.getInstance().addOpus(params, new HttpCallback<String>() {

            @Override
            public void onSuccess(String data) {
                mLoadingView.hide();
                // Uses the application context because the activity finishes right after the
                // toast.
                ToastUtils.showToast(BuglyTinkerApplicarion.context, getString(R.string.edit_finish));
                Intent intent = new Intent(getContext(), MainActivity.class);
                // The fragment extra 3 tells MainActivity which tab to show. The same value is
                // used after uploadFile.
                intent.putExtra("fragment", 3);
                AddOpusActivity.this.startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int code, String message) {
                mLoadingView.hide();
                ToastUtils.showToast(getContext(), getString(R.string.submit_error));
            }
        });
    }

    /**
     * Handles the back icon, submit, preview tap and history row. The preview listener is only
     * attached when the video file existed in initData.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                showUploadOpus();
                break;
            case R.id.tv_opus_submit:
                uploadFile();
                break;
            case R.id.iv_opus_pic:
                Intent intent = new Intent(getContext(), OpusPreviewActivity.class);
                intent.putExtra("video_url", video_url);
                startActivity(intent);
                break;
            case R.id.ll_cook_history:
                showCookHistoryPopup();
                break;
        }
    }

    /**
     * Does not wait for the upload. It checks the local video still exists, copies the form state
     * into an UploadFileInfo with both local paths, hands it to UploadFileManager, then returns to
     * MainActivity and finishes.
     */
    private void uploadFile() {
        File video = new File(video_url);
        if (!video.exists()) {
            ToastUtils.showToast(getContext(), getString(R.string.please_select_opus));
        } else {
            String s = et_opus.getText().toString().trim();
            UploadFileInfo info = new UploadFileInfo();
            info.description = s;
            info.activityId = activityId;
            info.actionName = actionName;
            info.coverWidth = videoThumbnail.getWidth();
            info.coverHeight = videoThumbnail.getHeight();
            if (cookHistoryInfo != null) {
                info.historyId = cookHistoryInfo.id;
            }
            info.localUrl = video_url;
            info.localPicUrl = picFileName;
            UploadFileManager.getInstance().uploadFile(info);

            Intent intent = new Intent(getContext(), MainActivity.class);
            intent.putExtra("fragment", 3);
            startActivity(intent);
            finish();
        }
    }

    /**
     * The popup reports a chosen CookHistoryInfo through the listener, which forwards it to
     * shareCookHistory.
     */
    private void showCookHistoryPopup() {
        CookHistoryPopup popup = new CookHistoryPopup(this);
        popup.showAtLocation(ll_cook_history);
        popup.setOnItemClickListener(new OnItemClickListener<CookHistoryInfo>() {
            @Override
            public void onSuccess(CookHistoryInfo cookHistoryInfo) {
                shareCookHistory(AddOpusActivity.this, cookHistoryInfo);
            }
        });
    }

    /**
     * The record is stored even when it is flagged with delFlag "1" or auditState 2300. The toast
     * only warns, choosing the recipe message when cookType is "0" and the function message
     * otherwise. A null record clears the link and shows the unrelated text.
     */
    private void shareCookHistory(Context ctx, CookHistoryInfo info) {
        cookHistoryInfo = info;
        if (info != null) {
            if ("1".equals(info.delFlag) || info.auditState == 2300) { // 无效菜谱
                if ("0".equals(info.cookType)) {
                    ToastUtils.showToast(ctx, R.string.recipe_invalid_not_cook);
                } else {
                    ToastUtils.showToast(ctx, R.string.function_invalid_not_cook);
                }
            }
            tv_cook_history.setText(info.cookName + " | " + info.proName);
        } else {
            tv_cook_history.setText(R.string.unrelated);
        }
    }

    /**
     * 返回键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that leaving always goes through the confirmation popup.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showUploadOpus();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * On confirm, the local video is deleted before onBackPressed leaves the page. onBackPressed
     * is called directly rather than re-dispatching the key, so onKeyDown does not show the popup
     * again.
     */
    private void showUploadOpus() {
        RemindMessagePopup remindMessagePopup = new RemindMessagePopup(this, RemindMessagePopup.TYPE_UPLOAD_OPUS);
        remindMessagePopup.setOnClickSubmit(new RemindMessagePopup.OnClickSubmit() {
            @Override
            public void onClick(Object obj) {
                // 删除文件
                File video = new File(video_url);
                if (video.exists())
                    video.delete();
                onBackPressed();
            }
        });
        remindMessagePopup.showAtLocation(et_opus);
    }

    /**
     * Entry to the direct upload path. It shows the loading view, fetches an upload token from
     * NetWorkManager, and passes the token to uploadPic. On failure it hides the loader and shows
     * the submit error.
     */
    private void getToken() {
        File video = new File(video_url);
        if (!video.exists()) {
            ToastUtils.showToast(getContext(), getString(R.string.please_select_opus));
        } else {
            mLoadingView.setLoading(View.VISIBLE);
            NetWorkManager.getInstance().getToken(new HttpCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    uploadPic(data);
                }

                @Override
                public void onFailure(int code, String message) {
                    mLoadingView.hide();
                    ToastUtils.showToast(getContext(), getString(R.string.submit_error));
                }
            });
        }
    }

    /**
     * Uploads the video file under the key video/yyyyMMdd/millis.mp4. On success, the image host
     * plus that key becomes the public URL given to addOpus. Any other response hides the loader
     * and shows the submit error.
     */
    private void uploadPic(String token) {
        UploadManager uploadManager = new UploadManager();
        String curFile = Utils.dateToString("yyyyMMdd", new Date(System.currentTimeMillis()));
        String key = "video" + File.separator + curFile + File.separator + System.currentTimeMillis() + ".mp4";
        uploadManager.put(video_url, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo responseInfo, JSONObject jsonObject) {
                if (responseInfo.isOK()) {
                    addOpus(AppConfig.getImageHost() + key);
                } else {
                    mLoadingView.hide();
                    ToastUtils.showToast(getContext(), getString(R.string.submit_error));
                }
            }
        }, null);
    }

}
