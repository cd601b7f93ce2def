/*
 * Shows the user's nickname, sex and avatar, reloaded from TokitUserManager on every onStart, and
 * lets the user change each of them. Nickname editing opens EditNickNameActivity, and sex is
 * picked in a popup and sent to the server straight away. For the avatar, a camera shot (request
 * 1234) or a gallery pick (request 123) is passed to ClipPhotoActivity under request 12345, and an
 * OK result from it reloads the profile.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.SelectPhotoAdapter;
import com.fenlalia.app.bean.UserInfo;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.PermissionUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.popupwindow.EditSelectPopup;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.widget.ToastUtils;
import com.yanzhenjie.permission.Action;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_name;
    private TextView tv_sex;
    /**
     * Used both as positions in the sex popup and, in getUserInfo, as the sex codes read from the
     * server.
     */
    private static final int SEX_Y = 0;
    private static final int SEX_X = 1;
    private static final int NOT_SEX = 2;
    private TextView tv_title;
    private UserInfo userInfo;
    private ImageView iv_pic;
    private File head_pic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloading here makes values changed in EditNickNameActivity or ClipPhotoActivity appear
        // on return.
        getUserInfo();
    }

    private void getUserInfo() {
        TokitUserManager.getInstance().getUserInfo(new TokitUserManager.UserCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                UserInfoActivity.this.userInfo = userInfo;
                tv_name.setText(userInfo.getNickName());
                // The server code 1 shows user_sex_x and 0 shows user_sex_y, and anything else
                // shows the empty text. A non-numeric or null sex string makes parseInt throw
                // NumberFormatException.
                if (Integer.parseInt(userInfo.getSex()) == SEX_X) {
                    tv_sex.setText(R.string.user_sex_x);
                } else if (Integer.parseInt(userInfo.getSex()) == SEX_Y) {
                    tv_sex.setText(R.string.user_sex_y);
                } else {
                    tv_sex.setText(R.string.text_empty);
                }
                GlideUtils.showCircle(UserInfoActivity.this, userInfo.getIconUrl(), iv_pic);
            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    private void initView() {
        iv_pic = (ImageView) findViewById(R.id.iv_pic);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_title = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.ll_btn_name).setOnClickListener(this);
        findViewById(R.id.ll_btn_sex).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_btn_pic).setOnClickListener(this);
    }

    private void initData() {
        tv_title.setText(R.string.user_info);
    }

    @Override
    public void onClick(View v) {
        // One Intent is built for every click but used only by the nickname branch.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ll_btn_pic:
                showSelectPhoto();
                break;
            case R.id.ll_btn_name:
                // The current name is passed under "name" only when one is shown.
                if (!TextUtils.isEmpty(tv_name.getText())) {
                    intent.putExtra("name", tv_name.getText());
                }
                intent.setClass(getContext(), EditNickNameActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_btn_sex:
                // Popup positions follow the user_sex array and are handled by
                // onSexSelectListener.
                new EditSelectPopup(this, getResources().getStringArray(R.array.user_sex))
                        .setOnSelectListener(onSexSelectListener)
                        .showAtLocation(findViewById(android.R.id.content));
                break;
        }
    }

    public void checkCameraPermission(){
        PermissionUtils.checkPermission(this, "android.permission.CAMERA", new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // The camera writes to head_pic under request 1234, and onActivityResult then
                // sends that file to cropping.
                head_pic = Utils.cameraPicture(UserInfoActivity.this, 1234);
            }
        });
    }

    public void checkReadPermission(){
        PermissionUtils.checkPermission(this, "android.permission.READ_EXTERNAL_STORAGE", new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                // The limit of 1 photo matches the single avatar, and the result returns under
                // request 123.
                SelectPhotoActivity.startActivity(UserInfoActivity.this, 1,
                        123, SelectPhotoAdapter.TYPE_HEAD_PIC);
            }
        });
    }

    private EditSelectPopup.onSelectClickListener onSelectListener = new EditSelectPopup.onSelectClickListener() {
        @Override
        public void onChanged(String s, int pos) {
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
                .setTitle(getString(R.string.user_edit_head_pic_popup)).setOnSelectListener(onSelectListener)
                .showAtLocation(findViewById(android.R.id.content));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 2 and 3 repeat the camera and gallery actions when a grant arrives through this
        // callback.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                head_pic = Utils.cameraPicture(this, 1234);
            }
        } else if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SelectPhotoActivity.startActivity(this, 1,
                        123, SelectPhotoAdapter.TYPE_HEAD_PIC);
            }
        }
    }

    private EditSelectPopup.onSelectClickListener onSexSelectListener = new EditSelectPopup.onSelectClickListener() {
        @Override
        public void onChanged(String s, int pos) {
            // The label is updated before the server call, so it shows the new choice even if the
            // update fails.
            if (pos == NOT_SEX) {
                tv_sex.setText(R.string.text_empty);
            } else {
                tv_sex.setText(s);
            }
            updateSex(pos);
        }
    };

    private void updateSex(int pos) {
        int sex;
        // Popup positions map to server codes in reverse: position 0 sends 1, position 1 sends 0,
        // and any other position sends 2.
        if (pos == SEX_Y) {
            sex = 1;
        } else if (pos == SEX_X) {
            sex = 0;
        } else {
            sex = 2;
        }
        TokitUserManager.getInstance().updateSex(sex + "", new TokitUserManager.UserCallback() {
            @Override
            public void onSuccess(Object data) {
                ToastUtils.showToast(getContext(), getString(R.string.edit_finish));
            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtils.showToast(getContext(), message);
            }
        });
    }

    private void updateHeadPic(String picPath) {
        TokitUserManager.getInstance().updateHeadPic(picPath, new TokitUserManager.UserCallback() {
            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123 && resultCode == RESULT_OK) {
            ArrayList<String> stringExtra = data.getStringArrayListExtra("data");
            // Only the first picked path is cropped, under request 12345.
            if (stringExtra != null && stringExtra.size() > 0) {
                ClipPhotoActivity.startClipPhoto(this, stringExtra.get(0), 12345
                );
            }
        }
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            if (head_pic != null) {
                ClipPhotoActivity.startClipPhoto(this, head_pic.getAbsolutePath(), 12345);
            }
        }
        // An OK result from cropping reloads the profile to show the new avatar.
        if (requestCode == 12345 && resultCode == RESULT_OK) {
            getUserInfo();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
