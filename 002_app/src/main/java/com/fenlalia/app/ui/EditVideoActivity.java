/*
 * Plays the video whose path arrives in the launching intent through a PLShortVideoEditor that
 * draws on a GLSurfaceView, and lets the user apply a built-in filter or place a sticker from the
 * assets before saving. One adapter serves both lists; the radio view switches between them and
 * the adapter's type tells them apart (0 for filters, 1 for stickers). Saving flattens the sticker
 * container into a bitmap overlay that spans the whole clip, then hands encoding to the editor,
 * whose callbacks drive a loading panel. While that panel is visible, taps on the buttons, tabs
 * and list items are ignored. On success the saved path goes to AddOpusActivity; on failure or
 * cancel the live sticker returns.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiniu.pili.droid.shortvideo.PLBuiltinFilter;
import com.qiniu.pili.droid.shortvideo.PLImageView;
import com.qiniu.pili.droid.shortvideo.PLMediaFile;
import com.qiniu.pili.droid.shortvideo.PLShortVideoEditor;
import com.qiniu.pili.droid.shortvideo.PLVideoEditSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;
import com.fenlalia.app.R;
import com.fenlalia.app.adapter.FilterItemAdapter;
import com.fenlalia.app.utils.Constants;
import com.fenlalia.app.widget.EditVideoRadioBtnView;
import com.fenlalia.app.widget.PasterImageView;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.app.widget.listener.OnTouchAlphaClickListener;
import com.fenlalia.app.widget.popupwindow.RemindMessagePopup;
import com.fenlalia.core.base.BaseActivity;

import java.io.IOException;
import java.io.InputStream;

public class EditVideoActivity extends BaseActivity implements PLVideoSaveListener {
    private RecyclerView rv_edit_list;
    private GLSurfaceView surface_view;
    private FilterItemAdapter filterItemAdapter;
    private PLShortVideoEditor mShortVideoEditor;
    private PLBuiltinFilter[] builtinFilterList;
    private RelativeLayout rl_filter_bg;
    private PasterImageView paster_image;
    private TextView tv_btn_cancel, tv_btn_next, tv_progress_num, tv_save_state;
    private RelativeLayout ll_loading;
    private EditVideoRadioBtnView edit_radio_btn;
    private PLMediaFile mediaFile;
    private LinearLayout ll_progress;
    private ImageView iv_upload_success;
    /**
     * Passed on unchanged to AddOpusActivity after a successful save, and defaults to 0 when the
     * intent lacks it.
     */
    private int activityId;
    private String actionName;
    /**
     * Holds the overlay currently registered with the editor. It is set in addPasterImageView and
     * cleared in restorePasterOverlay, which uses it to remove that overlay.
     */
    private PLImageView pasterOverlay;
    OnTouchAlphaClickListener onTouchAlphaClickListener = new OnTouchAlphaClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored while the loading panel shows, so a save in progress cannot be
            // started a second time or cancelled from here.
            if (ll_loading.getVisibility() == View.VISIBLE) {
                return;
            }
            switch (v.getId()) {
                case R.id.tv_btn_cancel:
                    cancleEditVideo();
                    break;
                case R.id.tv_btn_next:
                    if (ll_loading.getVisibility() != View.VISIBLE) {
                        saveVideo();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video);
        initView();
        initData();
    }

    private void initView() {
        surface_view = (GLSurfaceView) findViewById(R.id.surface_view);
        rv_edit_list = (RecyclerView) findViewById(R.id.rv_edit_list);
        rl_filter_bg = (RelativeLayout) findViewById(R.id.rl_filter_bg);
        paster_image = (PasterImageView) findViewById(R.id.paster_image);
        tv_btn_cancel = (TextView) findViewById(R.id.tv_btn_cancel);
        tv_btn_next = (TextView) findViewById(R.id.tv_btn_next);
        ll_loading = (RelativeLayout) findViewById(R.id.ll_loading);
        edit_radio_btn = (EditVideoRadioBtnView) findViewById(R.id.edit_radio_btn);
        tv_progress_num = (TextView) findViewById(R.id.tv_progress_num);
        ll_progress = (LinearLayout) findViewById(R.id.ll_progress);
        tv_save_state = (TextView) findViewById(R.id.tv_save_state);
        iv_upload_success = (ImageView) findViewById(R.id.iv_upload_success);
        tv_btn_next.setOnTouchListener(onTouchAlphaClickListener);
        tv_btn_cancel.setOnTouchListener(onTouchAlphaClickListener);
        edit_radio_btn.setOnItemClick(new EditVideoRadioBtnView.OnItemClick() {
            @Override
            public void onClick(int type) {
                if (ll_loading.getVisibility() == View.VISIBLE) {
                    return;
                }
                // The radio view reports 100 for the filter tab, and any other value loads the
                // sticker list from assets. Scrolling to 0 keeps the new list from opening at the
                // old offset.
                if (type == 100) {
                    filterItemAdapter.setType(0);
                    filterItemAdapter.setmFilters(builtinFilterList);
                    rv_edit_list.scrollToPosition(0);
                } else {
                    filterItemAdapter.setType(1);
                    // getPaster lists the assets folder again on every switch, and it returns null
                    // if that listing throws.
                    filterItemAdapter.setmFilters(getPaster());
                    rv_edit_list.scrollToPosition(0);
                }

            }
        });
    }

    private void cancleEditVideo() {
        // The screen is left only after the user confirms in the popup. The cancel button and the
        // back key both come here.
        RemindMessagePopup remindMessagePopup = new RemindMessagePopup(EditVideoActivity.this, RemindMessagePopup.TYPE_EDIT_VIDEO);
        remindMessagePopup.showAtLocation(tv_btn_cancel);
        remindMessagePopup.setOnClickSubmit(new RemindMessagePopup.OnClickSubmit() {
            @Override
            public void onClick(Object object) {
                onBackPressed();
            }
        });
    }

    private void saveVideo() {
        // The overlay is built and registered with the editor before save() is called, so that it
        // is part of what gets saved.
        mShortVideoEditor.pausePlayback();
        addPasterImageView();
        mShortVideoEditor.save();
    }

    private void addPasterImageView() {
        // paster_image.hide() runs before the draw, so whatever it hides is left out of the
        // captured bitmap.
        paster_image.hide();
        // Renders the whole sticker container at its measured size into an ARGB bitmap, which
        // keeps the transparent area around the sticker in the overlay.
        Bitmap bitmap = Bitmap.createBitmap(rl_filter_bg.getMeasuredWidth(), rl_filter_bg.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        rl_filter_bg.draw(c);
        int glSurfaceViewWidth = surface_view.getMeasuredWidth();
        int glSurfaceViewHeight = surface_view.getMeasuredHeight();
        PLImageView plImageView = new PLImageView(this);
        plImageView.setImageBitmap(bitmap);
        // Centers the bitmap on the surface using integer division. A 1080×1500 bitmap on a
        // 1080×1920 surface lands at x 0, y 210.
        plImageView.setX((glSurfaceViewWidth - bitmap.getWidth()) / 2);
        plImageView.setY((glSurfaceViewHeight - bitmap.getHeight()) / 2);
        mShortVideoEditor.addImageView(plImageView);
        pasterOverlay = plImageView;
        // The timeline runs from 0 to the clip's duration, so the sticker appears in every frame
        // of the saved video.
        mShortVideoEditor.setViewTimeline(plImageView, 0, mShortVideoEditor.getDurationMs());
        // The live container is hidden so the same image is not shown twice while the editor now
        // draws it.
        rl_filter_bg.setVisibility(View.INVISIBLE);

    }

    /**
     * Undoes addPasterImageView after a failed or cancelled save. It removes the overlay from the
     * editor, shows the container again and makes the close and move controls visible, so the
     * sticker can be changed and saved anew.
     */
    private void restorePasterOverlay() {
        if (pasterOverlay != null) {
            mShortVideoEditor.removeImageView(pasterOverlay);
            pasterOverlay = null;
        }
        rl_filter_bg.setVisibility(View.VISIBLE);
        paster_image.findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
        paster_image.findViewById(R.id.iv_move).setVisibility(View.VISIBLE);
    }

    private void initData() {
        Intent intent = getIntent();
        String edit_video = intent.getStringExtra("edit_video");
        activityId = intent.getIntExtra("activityId", 0);
        actionName = intent.getStringExtra("actionName");
        PLVideoEditSetting setting = new PLVideoEditSetting();
        mediaFile = new PLMediaFile(edit_video);
        setting.setSourceFilepath(edit_video);
        // The output path is the fixed Constants.VIDEO_EDIT and is not derived from the source
        // path.
        setting.setDestFilepath(Constants.VIDEO_EDIT);
        mShortVideoEditor = new PLShortVideoEditor(surface_view, setting);
        mShortVideoEditor.setVideoSaveListener(this);
        // The adapter starts on the built-in filter list with type 0.
        builtinFilterList = mShortVideoEditor.getBuiltinFilterList();
        filterItemAdapter = new FilterItemAdapter(builtinFilterList);
        filterItemAdapter.setType(0);
        filterItemAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onSuccess(Object object) {
                if (ll_loading.getVisibility() == View.VISIBLE) {
                    return;
                }
                PLBuiltinFilter filter = (PLBuiltinFilter) object;
                if (filterItemAdapter.getType() == 0) {
                    // In filter mode, an item that carries no filter passes null to the editor
                    // instead of a name.
                    mShortVideoEditor.setBuiltinFilter(filter == null ? null : filter.getName());
                } else {
                    if (filter != null) {
                        // In sticker mode the asset image is decoded here and its stream closed.
                        // If open throws, is stays null, decodeStream returns null, and setBitmap
                        // receives null.
                        InputStream is = null;
                        try {
                            is = getContext().getAssets().open(filter.getAssetFilePath());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        paster_image.setBitmap(bitmap);
                    }
                }
            }
        });
        rv_edit_list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv_edit_list.setAdapter(filterItemAdapter);
        // Posting delays setPaseter until after layout, when rl_filter_bg has nonzero measured
        // sizes to divide by.
        rl_filter_bg.post(new Runnable() {
            @Override
            public void run() {
                setPaseter();
            }
        });

    }

    private PLBuiltinFilter[] getPaster() {
        PLBuiltinFilter[] plBuiltinFilters = null;
        try {
            // Each file name under the assets folder paster becomes one entry whose asset path is
            // that name under paster/. An empty folder yields an empty array, and an IOException
            // leaves the result null.
            String[] paster = getAssets().list("paster");
            if (paster != null) {
                plBuiltinFilters = new PLBuiltinFilter[paster.length];
                for (int i = 0; i < paster.length; i++) {
                    plBuiltinFilters[i] = new PLBuiltinFilter();
                    plBuiltinFilters[i].setName(paster[i]);
                    plBuiltinFilters[i].setAssetFilePath("paster/" + paster[i]);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return plBuiltinFilters;
    }

    /**
     * Fits the overlay box to the video's aspect ratio inside the measured area, dividing by the
     * larger scale factor. A 90 or 270 rotation swaps width and height. For example, a 1920×1080
     * video rotated 90 becomes 1080×1920. In a 1080×1500 area that gives zx 1.0, zy 1.28, zoom
     * 1.28, and a box of 843×1500.
     */
    private void setPaseter() {
        int rl_filter_bg_width = rl_filter_bg.getMeasuredWidth();
        int rl_filter_bg_height = rl_filter_bg.getMeasuredHeight();
        int videoWidth = mediaFile.getVideoWidth();
        int videoHeight = mediaFile.getVideoHeight();
        int videoRotation = mediaFile.getVideoRotation();
        if (videoRotation == 90 || videoRotation == 270) {
            videoWidth = mediaFile.getVideoHeight();
            videoHeight = mediaFile.getVideoWidth();
        }
        float zoom_num;
        float zoom_num_x = videoWidth * 1.0f / rl_filter_bg_width;
        float zoom_num_y = videoHeight * 1.0f / rl_filter_bg_height;
        if (zoom_num_y > zoom_num_x) {
            zoom_num = zoom_num_y;
        } else {
            zoom_num = zoom_num_x;
        }
        // Only the width and height are replaced, so the container's other layout rules stay as
        // they are. The resized container is then handed to paster_image.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_filter_bg.getLayoutParams();
        layoutParams.width = (int) (videoWidth / zoom_num);
        layoutParams.height = (int) (videoHeight / zoom_num);
        rl_filter_bg.setLayoutParams(layoutParams);
        paster_image.setRect(rl_filter_bg);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mShortVideoEditor != null)
            mShortVideoEditor.startPlayback();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen stops playback and cancels any save in progress, and onResume
        // restarts playback when the user comes back.
        mShortVideoEditor.stopPlayback();
        mShortVideoEditor.cancelSave();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and sent to the same confirm popup as the cancel button. Other
        // keys keep their default handling.
        boolean keyOK = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
            cancleEditVideo();
            keyOK = true;
        } else
            keyOK = super.onKeyDown(keyCode, event);

        return keyOK;
    }

    @Override
    public void onSaveVideoSuccess(final String savepath) {
        // The editor's save callbacks switch to the main thread with runOnUiThread before touching
        // any view, and all four callbacks here follow this pattern.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the success state, then passes the saved path along with activityId and
                // actionName to AddOpusActivity and closes this editor.
                ll_loading.setVisibility(View.VISIBLE);
                ll_progress.setVisibility(View.GONE);
                tv_save_state.setText(R.string.save_video_success);
                iv_upload_success.setVisibility(View.VISIBLE);
                Intent intent = new Intent(getContext(), AddOpusActivity.class);
                intent.putExtra("activityId", activityId);
                intent.putExtra("video_url", savepath);
                intent.putExtra("actionName", actionName);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onSaveVideoFailed(int errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hiding the panel lets taps through again, and the sticker is put back in
                // editable form for another attempt.
                ll_loading.setVisibility(View.GONE);
                restorePasterOverlay();
            }
        });
    }

    @Override
    public void onSaveVideoCanceled() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ll_loading.setVisibility(View.GONE);
                restorePasterOverlay();
            }
        });
    }

    @Override
    public void onProgressUpdate(final float percentage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ll_loading.setVisibility(View.VISIBLE);
                ll_progress.setVisibility(View.VISIBLE);
                tv_save_state.setText(R.string.save_video_not_cancle);
                iv_upload_success.setVisibility(View.GONE);
                // Treats percentage as a fraction, so 0.456 shows as 45 because the cast
                // truncates. Each update also shows the panel again, and that keeps taps blocked
                // while encoding runs.
                tv_progress_num.setText((int) (percentage * 100) + "");
            }
        });
    }
}
