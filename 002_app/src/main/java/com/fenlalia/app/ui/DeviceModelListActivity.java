/*
 * Lets the user pick one device model from a list loaded through CookRoomManager.getDeviceList and
 * returns the choice to the caller. The tapped row is cast to DeviceInfo, put in the "device_info"
 * extra, and returned with RESULT_OK just before the screen closes. Leaving through iv_back
 * finishes without setting a result, so the caller gets no extra.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.DeviceModelListAdapter;
import com.fenlalia.app.bean.DeviceInfo;
import com.fenlalia.app.manager.CookRoomManager;
import com.fenlalia.app.widget.listener.OnItemClickListener;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;

import java.util.List;

public class DeviceModelListActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView rv_device_list;
    private DeviceModelListAdapter deviceModelListAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_model_list);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.device_select));
        rv_device_list = findViewById(R.id.rv_device_list);
        deviceModelListAdapter = new DeviceModelListAdapter(new OnItemClickListener() {
            @Override
            public void onSuccess(Object result) {
                // The cast assumes the adapter delivers a DeviceInfo for each tapped row.
                DeviceInfo info = (DeviceInfo) result;
                Intent intent = new Intent();
                intent.putExtra("device_info", info);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        rv_device_list.setLayoutManager(new LinearLayoutManager(this));
        rv_device_list.setAdapter(deviceModelListAdapter);
        // The list stays empty until getDeviceList succeeds; a failed request leaves it empty.
        getDeviceList();
    }

    private void getDeviceList() {
        CookRoomManager.getInstance().getDeviceList(new HttpCallback<List<DeviceInfo>>() {
            @Override
            public void onSuccess(List<DeviceInfo> list) {
                // The response is handed to the adapter through setData.
                deviceModelListAdapter.setData(list);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
