/*
 * Form for adding a rice variety with a name, a brand and a camera photo. Saving checks all three,
 * shows a loading dialog, fetches an upload token, uploads the photo, then posts the name, brand
 * and photo URL to the rice add endpoint and closes the page. Taking a photo needs the camera
 * permission. The capture target file is held as pending until the camera returns RESULT_OK.
 */
package com.fenlalia.app.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.fenlalia.app.R;
import com.fenlalia.app.utils.NetWork;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.config.AppConfig;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.utils.KeyboardUtils;
import com.fenlalia.core.utils.TextUtils;
import com.fenlalia.core.utils.Utils;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AddRiceActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Holds the token from the latest token request. It is reassigned each time UPLoadPic
     * succeeds.
     */
    private String ImageToken = "";
    private EditText ed_brand;
    private EditText ed_name;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_activity_add_rice);
        loadingDialog = new LoadingDialog(getContext());
        ed_brand = (EditText) getView(R.id.ed_brand);
        ed_name = (EditText) getView(R.id.ed_name);
        setNavView();
    }

    /**
     * Replaces the standard back arrow and title with the text navigation bar that holds cancel
     * and save.
     */
    private void setNavView() {
        getView(R.id.iv_back).setVisibility(View.GONE);
        getView(R.id.tv_title).setVisibility(View.GONE);
        getView(R.id.rl_tv_nav).setVisibility(View.VISIBLE);

    }

    private File picPath;
    /**
     * The file given to the camera intent. It becomes picPath only on a successful result, so a
     * cancelled capture keeps the earlier photo.
     */
    private File pendingPicPath;

    /**
     * Checks run in order: name, brand, photo. The first missing item shows its own toast and
     * stops the save. Only after all three pass does the dialog appear and the upload chain start.
     */
    private void setSave() {
        String name = ed_name.getText().toString();
        String brand = ed_brand.getText().toString();

        if (TextUtils.isEmpty(name
        )) {
            ToastUtils.showToast(getContext(), "请添加米种名称");
            return;
        }
        if (TextUtils.isEmpty(brand)) {
            ToastUtils.showToast(getContext(), "请添加米种品牌");
            return;
        }
        // picPath is assigned only when the camera returns a photo.
        if (picPath == null) {
            ToastUtils.showToast(getContext(), "请添加米种图片");
            return;
        }
        loadingDialog.show();
        UPLoadPic();


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_save:
                setSave();
                break;
            // The soft keyboard is hidden before the camera opens. Without the permission, the
            // request is made instead and no camera is started.
            case R.id.iv_add_photo:
                KeyboardUtils.hideSoftInput(this);
                if (isCamera()) {
                    pendingPicPath = Utils.cameraPicture(this, 123);
                } else {
                    request();

                }
                break;
            default:
                break;
        }


    }


    private boolean isCamera() {
        int m = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (m == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    private void request() {
        ActivityCompat.requestPermissions(AddRiceActivity.this, new String[]{Manifest.permission.CAMERA}, 1234);

    }

    /**
     * Only forwards to the superclass, so a grant here does not open the camera by itself.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Request code 123 matches the one passed to Utils.cameraPicture. The super call still runs
     * for every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123 && resultCode == RESULT_OK) {
            ImageView iv_add_photo = (ImageView) getView(R.id.iv_add_photo);
            picPath = pendingPicPath;
            getView(R.id.tv_edit).setVisibility(View.VISIBLE);
            if (picPath != null) {
                // Decodes the photo into a small bitmap sized to 80 dp in each direction for the
                // add-photo button.
                Bitmap bm = Utils.getBitmap(picPath.getAbsolutePath(), Utils.dipToPx(this, 80.0F), Utils.dipToPx(this, 80.0F));
                iv_add_photo.setImageBitmap(bm);
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Gets a token, then uploads picPath under the key rice/yyyyMMdd/millis.jpg. picPath is read
     * when the token arrives. A token failure shows the server message, an upload failure shows a
     * fixed message, and both close the dialog.
     */
    private void UPLoadPic() {
        NetWork.get("homepage-service/api/homepage/getUploadToken", null, new HttpCallback<String>() {
            @Override
            public void onSuccess(@Nullable String result) {
                ImageToken = result;
                UploadManager uploadManager = new UploadManager();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String curFile = sdf.format(new Date());
                String key = "rice" + File.separator + curFile + File.separator + System.currentTimeMillis() + ".jpg";
                uploadManager.put(picPath, key, ImageToken, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if (info.isOK()) {
                            upRiceData(AppConfig.getImageHost() + key);
                        } else {
                            loadingDialog.dismiss();
                            ToastUtils.showToast(getContext(), "添加失败");
                        }

                    }

                }, null);
            }

            @Override
            public void onFailure(int status, String msg) {
                loadingDialog.dismiss();
                ToastUtils.showToast(getContext(), msg);
            }
        });


    }

    /**
     * Re-reads name and brand from the fields at post time, so any edits made during the upload
     * are what gets sent.
     */
    private void upRiceData(String url) {

        String name = ed_name.getText().toString();
        String brand = ed_brand.getText().toString();
        Map params = new HashMap<>();
        params.put("brand", brand);
        params.put("name", name);
        params.put("pic", url);

        NetWork.post("product-service/api/rice/add", params, new HttpCallback() {
            @Override
            public void onSuccess(@Nullable Object result) {
                finish();
                ToastUtils.showToast(getContext(), "已添加到米种库");
            }

            // The dialog is dismissed here, not in the success or failure branches.
            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int status, String msg) {
                ToastUtils.showToast(getContext(), msg);

            }
        });
    }
}
