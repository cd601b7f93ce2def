/*
 * Collects feedback text, attached photos and a chosen device model, then submits them to the
 * server. With photos, submitting fetches an upload token and then compresses and uploads the
 * photos one at a time. Each step is posted through the handler, and each successful upload adds
 * the hosted URL to list and posts the next step. After the last photo, sendFeedBack sends the
 * text, URL list and device info. Without photos the feedback is sent at once. The isLoading flag,
 * set through setLoading, blocks resubmission, photo picking and model selection while a
 * submission runs, and onStop/onStart hold back and resend a queued upload step.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.fenlalia.app.R;
import com.fenlalia.app.adapter.FeedBackAdapter;
import com.fenlalia.app.adapter.SelectPhotoAdapter;
import com.fenlalia.app.bean.DeviceInfo;
import com.fenlalia.app.manager.NetWorkManager;
import com.fenlalia.app.utils.PermissionUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.popupwindow.EditSelectPopup;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.config.AppConfig;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.widget.LoadingView;
import com.fenlalia.core.widget.ToastUtils;
import com.yanzhenjie.permission.Action;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class UserFeedbackActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rv_photo;
    private FeedBackAdapter adapter;
    private TextView tvUpData;
    /**
     * True from the moment submit is pressed until the upload chain or the send finishes or fails.
     */
    private boolean isLoading;
    private EditText ed_str;
    private TextView tv_model_name;
    private TextView tv_edit_hint;
    /**
     * Format string with one integer slot, filled with the current text length.
     */
    private String editHintStr = "";
    /**
     * Device picked in DeviceModelListActivity; stays null until one is chosen in this session and
     * is passed to sendFeedBack as it is.
     */
    private DeviceInfo info;
    /**
     * Target file of the camera capture, read back when request 1234 returns.
     */
    private File mFilePic;
    private LoadingView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        setPadding();
        tvUpData = (TextView) findViewById(R.id.tv_btn_finish);
        rv_photo = (RecyclerView) findViewById(R.id.rv_photo);
        mLoadingView = findViewById(R.id.loading_view);
        adapter = new FeedBackAdapter();
        // Attached photos are shown in a three-column grid.
        rv_photo.setLayoutManager(new GridLayoutManager(getContext(), 3));
        rv_photo.setAdapter(adapter);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tv_edit_hint = findViewById(R.id.tv_edit_hint);
        tvTitle.setText(getString(R.string.setting_feedback));
        editHintStr = getString(R.string.feedback_str);
        // The counter starts at zero characters.
        tv_edit_hint.setText(String.format(editHintStr, 0));
        ed_str = (EditText) findViewById(R.id.ed_str);
        tv_model_name = findViewById(R.id.tv_model_name);
        // Restores the last saved model name, or the text_empty string if none was ever saved.
        tv_model_name.setText(getDeviceName());
        //防止ScrollView与EditText冲突
        ed_str.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.ed_str) {
                    // Claims the touch stream for the edit box so the scrolling parent does not
                    // steal its drags, and hands it back on ACTION_UP.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                // Returning false still lets the EditText handle the touch itself, so cursor
                // placement and focus keep working.
                return false;
            }
        });
        ed_str.addTextChangedListener(watcher);
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking is blocked during a submission because uploadPic indexes
                // adapter.getData() by curPosionPic, and a changed list would shift those
                // positions.
                if (!isLoading) {
                    showSelectPhoto();
                }
            }
        });
    }

    public void checkCameraPermission(){
        PermissionUtils.checkPermission(this, "android.permission.CAMERA", new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // Utils.cameraPicture starts the capture under request 1234 and returns the file
                // it will write, which onActivityResult adds to the grid.
                mFilePic = Utils.cameraPicture(UserFeedbackActivity.this, 1234);
            }
        });
    }

    public void checkReadPermission(){
        PermissionUtils.checkPermission(this, "android.permission.READ_EXTERNAL_STORAGE", new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // The picker limit is 5 minus the photos already attached, e.g. 2 attached gives
                // 3. Results come back under request 123.
                SelectPhotoActivity.startActivity(UserFeedbackActivity.this, (5 - adapter.getData().size()), 123, SelectPhotoAdapter.TYPE_FEED_BACK);
            }
        });
    }

    private EditSelectPopup.onSelectClickListener onSelectListener = new EditSelectPopup.onSelectClickListener() {
        @Override
        public void onChanged(String s, int pos) {
            // Positions follow the user_edit_head_pic_popup array: 0 opens the camera, 1 opens the
            // gallery, and any other position does nothing.
            switch (pos) {
                case 0:
                    checkCameraPermission();
                    break;
                case 1:
                    checkReadPermission();
                    break;
            }
        }
    };

    private void showSelectPhoto() {
        new EditSelectPopup(this, getResources().getStringArray(R.array.user_edit_head_pic_popup))
                .setTitleVisibility(View.GONE)
                .setOnSelectListener(onSelectListener)
                .showAtLocation(findViewById(android.R.id.content));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 2 and 3 repeat the camera and gallery actions when a grant arrives through this
        // callback. Only the first result is checked.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mFilePic = Utils.cameraPicture(this, 1234);
            }
        } else if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SelectPhotoActivity.startActivity(this, (5 - adapter.getData().size()), 123, SelectPhotoAdapter.TYPE_FEED_BACK);
            }
        }
    }

    /**
     * On success the token is stored in a field and message 100 starts the upload at curPosionPic,
     * which onClick has reset to 0. On failure loading ends and nothing is uploaded.
     */
    private void getToken() {
        NetWorkManager.getInstance().getToken(new HttpCallback<String>() {
            @Override
            public void onSuccess(String data) {
                token = data;
                handler.sendEmptyMessage(100);
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.showToast(getContext(), getString(R.string.submit_error));
                setLoading(false);
            }
        });
    }

    private String token;
    private int curPosionPic = 0; //当前图片的位置
    /**
     * Hosted URLs of the uploaded photos, in upload order. Cleared before each submission and
     * after every send.
     */
    private List<String> list = new ArrayList<>();
    /**
     * Set by onStop when an upload step was still queued, so onStart can post it again.
     */
    private boolean uploadPending;

    /**
     * Each message uploads the photo at curPosionPic. Removing message 100 in onStop holds back any
     * upload step that has not started yet until onStart sends it again.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reads token and curPosionPic when the message is delivered, not when it was posted.
            uploadPic(token, curPosionPic);
        }
    };

    /**
     * Uploads one photo, the one at position, and the completion handler decides whether to post
     * the next step or send the feedback.
     */
    private void uploadPic(String token, final int position) {
        //获取文件管理器
        UploadManager uploadManager = new UploadManager();
        //获取当前时间
        String curFile = Utils.dateToString("yyyyMMdd", new Date(System.currentTimeMillis()));
        /**
         * file :文件夹名称
         * date : 当前默认的文件夹
         * currentTimeMillis : 时间戳
         * _
         * position : 当前图片位置
         */
        String key = "img" + File.separator + curFile + File.separator + System.currentTimeMillis() + "_" + position + ".jpg";
        // position must be within the adapter data; the chain only advances while curPosionPic is
        // below size-1.
        String s = adapter.getData().get(position);
        byte[] bytes = compressToJpegBytes(s);
        // A null result means the image could not be decoded. The whole submission stops, and any
        // URLs already in list stay there until the next submit clears them.
        if (bytes == null) {
            setLoading(false);
            ToastUtils.showToast(getContext(), getString(R.string.submit_error));
            return;
        }
        //调用put方法将文件上传到七牛服务器
        uploadManager.put(bytes, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if (info.isOK()) {
                            //记录上传后的图片地址
                            list.add(AppConfig.getImageHost() + key);
                            //当前循环到的图片比 ImageData存储的数据小  说明当前循环还没结束   继续循环
                            if (adapter.getData().size() - 1 > curPosionPic) {
                                curPosionPic += 1;
                                //发送到handler上面  handler 在此起到一个延时处理的作用   就是说不在当前上下文中执行循环
                                handler.sendEmptyMessage(100);
                            } else {
                                // Reached once curPosionPic equals size-1, e.g. with 3 photos,
                                // after the upload at index 2 succeeds.
                                sendFeedBack();
                            }
                        } else {
                            // A failed upload ends the chain. Photos already uploaded are not
                            // sent, and the next submit starts again from index 0.
                            setLoading(false);
                            ToastUtils.showToast(getContext(), getString(R.string.submit_error));
                        }
                    }
                }, null);
    }

    /**
     * 按屏幕尺寸压缩图片
     *
     * @param path 图片路径
     */
    public byte[] compressToJpegBytes(String path) {
        // 获取尺寸压缩倍数
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int height = options.outHeight;
        int width = options.outWidth;
        //获得当前屏幕的像素尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int rqsW = dm.widthPixels;
        int rqsH = dm.heightPixels;
        // Guards the divisions below against a zero screen size.
        if (rqsW == 0 || rqsH == 0) {
            options.inSampleSize = 1;
        } else {
            // Images that fit the screen keep the default sample size and are decoded at full
            // size.
            if (height > rqsH || width > rqsW) {
                final int heightRatio = Math.round((float) height / (float) rqsH);
                final int widthRatio = Math.round((float) width / (float) rqsW);
                // Takes the larger of the two rounded ratios. For example, a 3000x4000 image on a
                // 1080x1920 screen gives a width ratio of 2.78, rounded to 3, and a height ratio
                // of 2.08, rounded to 2, so inSampleSize is 3.
                options.inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
            }
        }
        // 重新读入图片
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        if (bmp == null) {
            return null;
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality 100 keeps full JPEG quality, so the byte size shrinks only through the sampling
        // above.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Sends the text, the URL list (empty when no photos were attached) and info. On success the
     * screen closes. On failure the list is cleared, so a retry uploads every photo again.
     */
    private void sendFeedBack() {
        NetWorkManager.getInstance().sendFeedBack(ed_str.getText().toString(), list,
                info, new HttpCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        list.clear();
                        setLoading(false);
                        ToastUtils.showToast(getContext(), getString(R.string.feedback_submit_success));
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        setLoading(false);
                        ToastUtils.showToast(getContext(), getString(R.string.submit_error));
                        list.clear();
                    }
                });
    }

    public void updateSubmitUI(boolean enable) {
        // The watcher enables the button only while the text is non-empty.
        tvUpData.setEnabled(enable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_btn_finish:
                if (isLoading) {
                    ToastUtils.showToast(getContext(), getString(R.string.already_sumbit));
                    return;
                }
                setLoading(true);
                List<String> data = adapter.getData();
                if (data.size() > 0) {
                    // Resets the upload cursor and the URL list so a new chain starts from the
                    // first photo.
                    curPosionPic = 0;
                    list.clear();
                    getToken();
                } else {
                    // No photos means nothing to upload, so the feedback goes out with an empty
                    // URL list.
                    sendFeedBack();
                }
                break;
            case R.id.tv_select_model:
                if (!isLoading) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), DeviceModelListActivity.class);
                    // Request 100 returns the chosen device. This is an activity request code,
                    // separate from handler message 100.
                    startActivityForResult(intent, 100);
                }
                break;
        }
    }

    /**
     * Shows the loading overlay and locks the text box, then records the state that the click
     * handlers check.
     */
    private void setLoading(boolean isLoading) {
        if (isLoading) {
            mLoadingView.setLoading(View.VISIBLE);
            ed_str.setEnabled(false);
            ed_str.setFocusable(false);
            ed_str.setFocusableInTouchMode(false);
        } else {
            mLoadingView.setLoading(View.GONE);
            ed_str.setEnabled(true);
            ed_str.setFocusable(true);
            ed_str.setFocusableInTouchMode(true);
        }
        this.isLoading = isLoading;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a queued step is held back. An upload already running in UploadManager is not
        // stopped, and its completion posts the next step as usual.
        if (handler.hasMessages(100)) {
            uploadPending = true;
        }
        handler.removeMessages(100);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (uploadPending) {
            uploadPending = false;
            // The held step is posted once, and the flag is cleared first so it is not posted
            // twice.
            handler.sendEmptyMessage(100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123 && resultCode == RESULT_OK) {
            ArrayList<String> pics = data.getStringArrayListExtra("data");
            // The photo picker returns its paths as a string list under "data".
            adapter.addPic(pics);
        } else if (requestCode == 100 && resultCode == RESULT_OK) { //选中的设备列表
            this.info = data.getParcelableExtra("device_info");
            tv_model_name.setText(info.proName);
            // Saved so the next visit shows the same model.
            saveDeviceName(info.proName);
        } else if (requestCode == 1234 && resultCode == RESULT_OK) {
            if (mFilePic != null) {
                // Adds the camera file only if a capture was started in this activity instance.
                adapter.addPic(mFilePic.getAbsolutePath());
            }
        }
    }

    private void saveDeviceName(String deviceName) {
        // The same name is used for both the preferences file and the key, and commit writes
        // synchronously.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("feed_back_model", MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("feed_back_model", deviceName);
        edit.commit();
    }

    private String getDeviceName() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("feed_back_model", MODE_PRIVATE);
        return sharedPreferences.getString("feed_back_model", getString(R.string.text_empty));
    }

    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any text, even a single character, enables submit; clearing the text disables it
            // again.
            if (s.length() > 0) {
                updateSubmitUI(true);
            } else {
                updateSubmitUI(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // E.g. 12 characters typed fills the hint with 12.
            tv_edit_hint.setText(String.format(editHintStr, s.length()));
        }
    };
}
