/*
 * Shows the device's local videos in a four-column grid, reusing the photo selection layout.
 * onCreate binds the views, and initData reads activityId and actionName from the launching intent
 * and passes them to the adapter. It then shows a loading dialog and starts a background query of
 * the video media store. When the query ends, onPostExecute runs on the main thread, dismisses the
 * dialog and hands the adapter the videos that have a positive duration.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.SelectVideoAdapter;
import com.fenlalia.app.bean.VideoDetailInfo;
import com.fenlalia.app.utils.GridPhotoItemDecoration;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 从本地获取视频
 */

public class SelectVideoActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView dataView;

    private TextView tv_title;
    private SelectVideoAdapter selectVideoAdapter;
    private int activityId;
    private String actionName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        initView();
        initData();
    }

    private void initView() {
        dataView = (RecyclerView) findViewById(R.id.data_view);
        tv_title = (TextView) findViewById(R.id.tv_title);
    }

    private void initData() {
        Intent intent = getIntent();
        // Defaults to -1 when the extra is missing. actionName is null when absent, and both
        // values reach the adapter unchanged.
        activityId = intent.getIntExtra("activityId", -1);
        actionName = intent.getStringExtra("actionName");

        tv_title.setText(R.string.select_video);

        // Declared final so the anonymous task below can dismiss it once the query returns.
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        selectVideoAdapter = new SelectVideoAdapter(activityId, actionName);
        dataView.setLayoutManager(new GridLayoutManager(this, 4));
        dataView.setAdapter(selectVideoAdapter);
        dataView.addItemDecoration(new GridPhotoItemDecoration(this));

        loadingDialog.show();
        QueryImagesTask task = new QueryImagesTask() {
            @Override
            protected void onPostExecute(List<VideoDetailInfo> strings) {
                super.onPostExecute(strings);
                // Dismissed before the data is set; it is shown before execute, so it covers the
                // whole query.
                loadingDialog.dismiss();
                selectVideoAdapter.setData(strings);
            }
        };
        // The "" argument lands in params, which doInBackground never reads.
        task.execute("");


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.onBackPressed();
                break;
        }
    }

    private class QueryImagesTask extends AsyncTask<Object, Integer, List<VideoDetailInfo>> {

        public QueryImagesTask() {
            super();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<VideoDetailInfo> doInBackground(Object[] params) {
            List<VideoDetailInfo> pathList = new ArrayList<VideoDetailInfo>();
            Cursor cursor = null;
            try {

                String[] columns = {MediaStore.Video.Media.TITLE, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE, MediaStore.Video.Media.DURATION};
                // Images.Media.query simply runs a query against the URI it is given, here the
                // video table. The Images.Media DATA and SIZE constants share their column names
                // with the video table through MediaColumns. Only videos over 20480 bytes are
                // returned.
                cursor = MediaStore.Images.Media.query(getContentResolver(),
                        android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media.SIZE + ">20*1024", null);

                int colmn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // MediaStore video duration is in milliseconds.
                int colmn_duration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                while (cursor.moveToNext()) {
                    VideoDetailInfo videoDetailInfo = new VideoDetailInfo();
                    videoDetailInfo.path = cursor.getString(colmn);

                    videoDetailInfo.duration = cursor.getLong(colmn_duration);

                    // A zero duration is skipped, and so is a null one, which getLong reads as 0,
                    // so files the scanner gave no length never reach the grid.
                    if (videoDetailInfo.duration > 0) {
                        pathList.add(videoDetailInfo);
                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
            } finally {
                // Returning in finally swallows any failure; the caller gets the videos collected
                // so far, or an empty list.
                return pathList;
            }
        }


    }
}
