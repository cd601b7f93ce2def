/*
 * Lets the user pick local images from the device media store and returns their file paths to the
 * caller. A static startActivity launches it for a result, passing a selection limit and a type
 * that onCreate hands to the adapter. onCreate then starts a background query for external images
 * larger than 20 KB and fills the four-column grid with their paths when the query finishes. The
 * adapter's check callback enables the finish button only while the reported count is positive,
 * and a finish click returns the checked paths under the "data" extra with RESULT_OK.
 */
package com.fenlalia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.SelectPhotoAdapter;
import com.fenlalia.app.utils.GridPhotoItemDecoration;
import com.fenlalia.core.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 从本地获取图片
 */

public class SelectPhotoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key for the maximum number of photos; onCreate reads it with a default of 1 when the
     * caller omits it.
     */
    public static final String Number_KEY = "Number_KEY";
    public static final String TYPE = "select_type";
    private RecyclerView dataView;
    private TextView tv_btn_finish;
    private TextView tv_title;
    private SelectPhotoAdapter adapter;

    /**
     * Code becomes the request code, so the caller's onActivityResult sees the returned paths
     * under that code.
     */
    public static void startActivity(Activity activity, int number, int Code, int type) {
        Intent intent = new Intent(activity, SelectPhotoActivity.class);
        intent.putExtra(Number_KEY, number);
        intent.putExtra(TYPE, type);
        activity.startActivityForResult(intent, Code);
    }

    /**
     * Fragment variant: because the fragment starts the activity, the result is delivered to the
     * fragment's onActivityResult.
     */
    public static void startActivity(Fragment activity, int number, int Code, int type) {
        Intent intent = new Intent(activity.getContext(), SelectPhotoActivity.class);
        intent.putExtra(Number_KEY, number);
        intent.putExtra(TYPE, type);
        activity.startActivityForResult(intent, Code);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_photo);
        adapter = new SelectPhotoAdapter();
        dataView = (RecyclerView) findViewById(R.id.data_view);
        dataView.setLayoutManager(new GridLayoutManager(this, 4));
        dataView.setAdapter(adapter);
        dataView.addItemDecoration(new GridPhotoItemDecoration(this));
        int number = getIntent().getIntExtra(Number_KEY, 1);
        // When the caller passes no type, the adapter gets SelectPhotoAdapter.TYPE_FEED_BACK.
        int type = getIntent().getIntExtra(TYPE, SelectPhotoAdapter.TYPE_FEED_BACK);
        adapter.setSelectNub(number);
        adapter.setType(type);

        tv_btn_finish = (TextView) findViewById(R.id.tv_btn_finish);
        tv_btn_finish.setVisibility(View.VISIBLE);
        tv_btn_finish.setOnClickListener(this);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.user_photos);

        // Finish starts greyed and disabled; only the onCheck callback below turns it on.
        tv_btn_finish.setTextColor(getResources().getColor(R.color.color_1c1f1c_40));
        tv_btn_finish.setEnabled(false);


        // The anonymous subclass overrides onPostExecute, which runs on the main thread, so the
        // adapter is only touched after doInBackground has built the full list.
        QueryImagesTask task = new QueryImagesTask() {
            @Override
            protected void onPostExecute(List<String> strings) {
                adapter.setNewData(strings);
            }
        };
        task.execute();

        adapter.setOnCheckListener(new SelectPhotoAdapter.OnCheckListener() {
            @Override
            public void onCheck(int number) {
                // Any positive count turns the button orange and enables it. Zero or less greys it
                // and disables it again, so unchecking the last photo blocks finishing.
                if (number > 0) {
                    tv_btn_finish.setTextColor(getResources().getColor(R.color.color_ff4a1a));
                    tv_btn_finish.setEnabled(true);
                } else {
                    tv_btn_finish.setTextColor(getResources().getColor(R.color.color_1c1f1c_40));
                    tv_btn_finish.setEnabled(false);
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.tv_btn_finish:
                Intent intent = new Intent();
                // The caller reads the checked paths as a string ArrayList under "data".
                intent.putStringArrayListExtra("data", adapter.getCheckList());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }


    private class QueryImagesTask extends AsyncTask<Object, Integer, List<String>> {

        @Override
        protected List<String> doInBackground(Object[] params) {
            List<String> pathList = new ArrayList<String>();
            Cursor cursor = null;
            try {

                String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE};
                // The selection is evaluated by the provider: only rows whose size exceeds 20*1024
                // = 20480 bytes are returned. No sort order is given, so rows come in the
                // provider's default order.
                cursor = android.provider.MediaStore.Images.Media.query(getContentResolver(),
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Images.Media.SIZE + ">20*1024", null);

                // getColumnIndexOrThrow throws if DATA is absent. A null cursor fails here with a
                // NullPointerException. Both are caught below, and either way the list is empty.
                int colmn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(colmn);

                    pathList.add(path);

                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
            } finally {
                // Returning from finally discards any exception or error, so the caller always
                // gets a list, holding whatever paths were read before a failure.
                return pathList;
            }
        }
    }

}
