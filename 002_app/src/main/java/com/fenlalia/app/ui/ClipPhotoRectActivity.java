/*
 * Crops the image from the IMAGE_PATH extra with a rectangular frame and hands the crop back to
 * the caller. Finishing returns the string from Utils.setBitmap under the "cilpPic" extra with
 * RESULT_OK, and cancelling closes with no result.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.fenlalia.app.R;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.app.utils.Utils;
import com.fenlalia.app.widget.clip.ClipPhotoCircleView;
import com.fenlalia.app.widget.clip.ClipPhotoLayout;
import com.fenlalia.core.base.BaseActivity;

public class ClipPhotoRectActivity extends BaseActivity implements View.OnClickListener{

    public static final String IMAGE_PATH_KEY = "IMAGE_PATH";
    private ClipPhotoLayout clip_view;
    private String imagePath = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clip_photo_rect);
        clip_view = findViewById(R.id.clip_view);
        imagePath = getIntent().getStringExtra(IMAGE_PATH_KEY);
        // The frame type is set before the image path so the layout shows a rectangle and not a
        // circle.
        clip_view.setType(ClipPhotoCircleView.TYPE_RECT);
        clip_view.setImagePath(imagePath);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_btn_cancel:
                finish();
                break;
            case R.id.tv_btn_finish:
                Bitmap bitmap = clip_view.clipBitmap();
                // The crop is written under Constants.CLIP_PIC_NAME; the returned string goes to
                // the caller unchanged.
                String str = Utils.setBitmap(bitmap, Constants.CLIP_PIC_NAME);
                Intent intent = new Intent();
                intent.putExtra("cilpPic", str);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }


}
