/*
 * Builds a shareable card for one cooking record passed in the intent, then lets the user replace
 * its photo and send the card as an image. initData fills the views from the CookHistoryInfo
 * extra. The photo flow runs from tv_add_pic through a popup, a permission check, a camera or
 * gallery screen and a crop screen, each step chained by request codes in onActivityResult. Every
 * share action renders ll_share_content to a bitmap through getBitmap, and the QQ share first
 * writes that bitmap to a file. The cropped file is deleted when the activity is destroyed.
 */
package com.fenlalia.app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.SelectPhotoAdapter;
import com.fenlalia.app.bean.CookHistoryInfo;
import com.fenlalia.app.manager.ShareManager;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.app.utils.GlideUtils;
import com.fenlalia.app.utils.PermissionUtils;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.RoundImageView;
import com.fenlalia.app.widget.popupwindow.EditSelectPopup;
import com.fenlalia.core.base.BaseActivity;
import com.yanzhenjie.permission.Action;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ShareCookHistoryActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_add_pic;
    private TextView tv_cook_name;
    private TextView tv_device_name;
    private TextView tv_cook_time;
    private RoundImageView iv_pic;
    private TextView tv_user_name;
    private ImageView iv_head_pic;

    /**
     * Path of the cropped image returned by the crop screen under the extra "cilpPic"; it is
     * decoded into iv_pic as soon as it is received.
     */
    private String cilpPic;

    private LinearLayout ll_share_content;

    private CookHistoryInfo cookHistoryInfo;
    private TextView tv_time;
    private TextView tv_count;
    /**
     * File the camera is told to write into; it is set before the camera starts and read back when
     * request 1234 returns, so the crop screen knows which picture to open.
     */
    private File head_pic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_cook_history);
        initView();
        initData();
    }

    private void initData() {
        // The record must arrive as a Parcelable extra named "cookHistoryInfo", since every
        // following line reads from it. The avatar is always loaded, while the cover only replaces
        // iv_pic's image when recipeCover is non-empty.
        cookHistoryInfo = (CookHistoryInfo) getIntent().getParcelableExtra("cookHistoryInfo");
        GlideUtils.showCircle(this, cookHistoryInfo.iconUrl, iv_head_pic);
        if (!TextUtils.isEmpty(cookHistoryInfo.recipeCover)) {
            GlideUtils.showDefaul(this, cookHistoryInfo.recipeCover, iv_pic);
        }
        tv_user_name.setText(cookHistoryInfo.nickName);
        tv_device_name.setText(cookHistoryInfo.proName);
        String text;
        // A null or empty cookName shows as no_name, also before " | " when riceName is present.
        if (cookHistoryInfo.riceName != null) {
            text = (TextUtils.isEmpty(cookHistoryInfo.cookName) ? getResources().getString(R.string.no_name) : cookHistoryInfo.cookName) + " | " + cookHistoryInfo.riceName;
        } else {
            text = cookHistoryInfo.cookName;
        }
        // Covers the branch without riceName, so null or empty cookName alone still shows no_name;
        // with riceName "X" and an empty cookName the earlier branch has already produced no_name
        // followed by " | X".
        if (TextUtils.isEmpty(text)) {
            text = getResources().getString(R.string.no_name);
        }
        tv_cook_name.setText(text);
        // createTime is formatted as month and day with the M月d日 pattern, then placed into the
        // share_history_time template.
        String time = Utils.showDate(cookHistoryInfo.createTime, "M月d日");
        tv_cook_time.setText(String.format(getResources().getString(R.string.share_history_time), time));
        String time1 = String.format(getResources().getString(R.string.share_cook_time), cookHistoryInfo.duration);
        // The bold span starts at index 2 and stops two characters before the end of the formatted
        // text, so what gets highlighted depends on the template wording; for a 10-character
        // result it covers indexes 2 to 8.
        SpannableStringBuilder stringBuilder = getSSB(time1, 2, time1.length() - 2);
        tv_time.setText(stringBuilder);
        String count = String.format(getResources().getString(R.string.share_cook_count), cookHistoryInfo.cookNo);
        // Same highlighting for the count, from index 3 up to the last character; a 9-character
        // result gets indexes 3 to 8 styled.
        SpannableStringBuilder stringBuilder2 = getSSB(count, 3, count.length() - 1);
        tv_count.setText(stringBuilder2);
    }

    @NonNull
    private SpannableStringBuilder getSSB(String text, int start, int end) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        ColorStateList csl = null;
        if (Build.VERSION.SDK_INT >= 23) {
            csl = getColorStateList(R.color.white);
        } else {
            csl = getResources().getColorStateList(R.color.font_color);
        }
        TextAppearanceSpan span = new TextAppearanceSpan("monospace", Typeface.BOLD, getResources().getDimensionPixelSize(R.dimen.font_size_90), csl, csl);
        spannableString.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    private void initView() {
        // The photo is made square: its side is the screen width less Utils.dipToPx(this, 21),
        // written into the layout params before the view is first laid out.
        int width = getResources().getDisplayMetrics().widthPixels;
        int pic_width = width - Utils.dipToPx(this, 21);
        iv_pic = (RoundImageView) findViewById(R.id.iv_pic);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_pic.getLayoutParams();
        lp.width = pic_width;
        lp.height = pic_width;
        tv_add_pic = (TextView) findViewById(R.id.tv_add_pic);
        tv_cook_name = (TextView) findViewById(R.id.tv_cook_name);
        tv_device_name = (TextView) findViewById(R.id.tv_device_name);
        tv_cook_time = (TextView) findViewById(R.id.tv_cook_time);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        iv_head_pic = (ImageView) findViewById(R.id.iv_head_pic);
        ll_share_content = (LinearLayout) findViewById(R.id.ll_share_content);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_count = (TextView) findViewById(R.id.tv_count);

        tv_add_pic.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shown again on every resume, so returning from the camera, gallery or crop screen leaves
        // the button visible.
        tv_add_pic.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The two WeChat cases differ only in the integer passed to sendWX, 1 for share_wechat and
        // 0 for share_parent. QQ goes through the write-permission check because that share uses a
        // saved file path instead of a bitmap.
        switch (v.getId()) {
            case R.id.ic_back:
                onBackPressed();
                break;
            case R.id.tv_add_pic:
                showSelectPhoto();
                break;
            case R.id.share_wechat:
                ShareManager.getInstance().sendWX(getBitmap(), 1);
                break;
            case R.id.share_parent:
                ShareManager.getInstance().sendWX(getBitmap(), 0);
                break;
            case R.id.share_weibo:
                ShareManager.getInstance().sendWeibo(ShareCookHistoryActivity.this, getBitmap());
                break;
            case R.id.share_qq:
                checkWritePermission();
                break;

        }
    }

    /**
     * 检查相机权限
     */
    public void checkCameraPermission() {
        // Once the camera permission is granted, the camera starts with request code 1234 and the
        // target file is kept in head_pic for onActivityResult.
        PermissionUtils.checkPermission(this, Manifest.permission.CAMERA, new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                head_pic = Utils.cameraPicture(ShareCookHistoryActivity.this, 1234);
            }
        });
    }

    /**
     * 检查读取权限
     */
    public void checkReadPermission() {
        // Asks for both read and write storage access; once granted, the photo picker opens with
        // request code 123.
        PermissionUtils.checkPermission(this, new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                SelectPhotoActivity.startActivity(ShareCookHistoryActivity.this, 1, 123, SelectPhotoAdapter.TYPE_HEAD_PIC);
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 检查写入权限
     */
    public void checkWritePermission() {
        PermissionUtils.checkPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, new Action<List<String>>() {
            @Override
            public void onAction(List<String> data) {
                // The card is rendered, saved under Constants.SHARE_PIC_NAME, and the returned
                // path is handed to the QQ share.
                String path = Utils.setBitmap(getBitmap(), Constants.SHARE_PIC_NAME);
                ShareManager.getInstance().shareImgToQQ(ShareCookHistoryActivity.this, path);
            }
        });
    }

    private EditSelectPopup.onSelectClickListener onSelectListener = new EditSelectPopup.onSelectClickListener() {
        @Override
        public void onChanged(String text, int position) {
            // Position 0 of user_edit_head_pic_popup leads to the camera and position 1 to the
            // photo picker; any other position does nothing.
            switch (position) {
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
                .setTitle(getString(R.string.add_photo_pic))
                .setOnSelectListener(onSelectListener)
                .showAtLocation(findViewById(android.R.id.content));

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes 2 and 3 repeat what the camera and storage callbacks do, so a grant arriving here
        // continues the same flow; only the first grant result is checked.
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    head_pic = Utils.cameraPicture(ShareCookHistoryActivity.this, 1234);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SelectPhotoActivity.startActivity(ShareCookHistoryActivity.this, 1, 123, SelectPhotoAdapter.TYPE_HEAD_PIC);
                }
                break;

        }
    }

    /**
     * 转换图片
     */
    private Bitmap getBitmap() {
        // Uses the measured size of ll_share_content, so the bitmap reflects the card only after
        // layout has measured it; before that both sizes are 0.
        return ShareManager.getInstance().toBitmap(ll_share_content, ll_share_content.getMeasuredWidth(), ll_share_content.getMeasuredHeight());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the cropped image so it does not stay on external storage after the screen
        // closes.
        deleteFile();
    }

    /**
     * 删除裁剪后的临时图片
     */
    private void deleteFile() {
        // The path is built independently of cilpPic as external storage root + /Tokit/pic/ +
        // Constants.CLIP_PIC_NAME; nothing happens if the file is absent.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Tokit/pic"
                + File.separator + Constants.CLIP_PIC_NAME;
        File file = new File(path);
        if (file.exists()) file.delete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requests chain here: picker result 123 and camera result 1234 both open
        // ClipPhotoRectActivity with request 12345, and 12345 loads the crop into iv_pic. Only the
        // first picked path is cropped, and an empty or missing list is ignored.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> list = data.getStringArrayListExtra("data");
            if (list != null && list.size() > 0) {
                Intent intent = new Intent(getContext(), ClipPhotoRectActivity.class);
                intent.putExtra(ClipPhotoRectActivity.IMAGE_PATH_KEY, list.get(0));
                startActivityForResult(intent, 12345);
            }
        }
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            // head_pic is null when cameraPicture returned no file, and then nothing is cropped.
            if (head_pic != null) {
                Intent intent = new Intent(getContext(), ClipPhotoRectActivity.class);
                intent.putExtra(ClipPhotoRectActivity.IMAGE_PATH_KEY, head_pic.getAbsolutePath());
                startActivityForResult(intent, 12345);
            }
        }
        if (requestCode == 12345 && resultCode == Activity.RESULT_OK) {
            cilpPic = data.getStringExtra("cilpPic");

            // If the crop cannot be read or decoded, iv_pic shows the plain color_D8D8D8 fill
            // instead.
            final Bitmap bitmap = getLocationBitmap(cilpPic);
            if (bitmap != null) {
                iv_pic.setImageBitmap(bitmap);
            } else {
                iv_pic.setImageResource(R.color.color_D8D8D8);
            }
        }
        // Result code 10103 is passed on to ShareManager, and only when it came back with
        // RESULT_OK.
        if(requestCode == 10103 && resultCode == Activity.RESULT_OK) {
            ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
        }


    }


    /**
     * Decodes a bitmap from a file path and returns null when the file is missing or when
     * BitmapFactory cannot decode it. The stream is closed in finally whether decoding succeeds or
     * not.
     */
    private Bitmap getLocationBitmap(String fileName) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fileName);
            return BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return null;
    }
}
