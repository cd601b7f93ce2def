/*
 * Lists the user's oven devices with their albums and opens one device's album when an item is
 * tapped. getAlbums keeps the device manager's devices whose model is in Constants.OVEN_MODELS and
 * hands them to the adapter. It then requests page 1 of the album for all of them in one call, and
 * the result replaces the adapter's data. A loading dialog stays up from the request until the
 * callback's onFinish.
 */
package com.fenlalia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.OvenAlbumAdapter;
import com.fenlalia.app.base.BaseActivity;
import com.fenlalia.app.bean.DeviceOvenAlbum;
import com.fenlalia.app.manager.CookRoomManager;
import com.fenlalia.core.Constants;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class OvenAlbumActivity extends BaseActivity implements View.OnClickListener {

    private LoadingDialog loadingDialog;
    private RecyclerView rv_device_list;
    private OvenAlbumAdapter adapter = new OvenAlbumAdapter();
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oven_album);
        loadingDialog = new LoadingDialog(this);
        rv_device_list = findViewById(R.id.rv_device_list);
        rv_device_list.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_device_list.setAdapter(adapter);
        adapter.setItemClickListener(new BaseAdapter.onClickListener<DeviceOvenAlbum>() {
            @Override
            public void onClick(View view, DeviceOvenAlbum item) {
                Intent intent = new Intent();
                // Device number and model are passed as strings. OvenDeviceAlbumActivity reads
                // them back with getStringExtra and uses them to look up the device.
                intent.putExtra("did", String.valueOf(item.deviceNo));
                intent.putExtra("model", String.valueOf(item.deviceModel));
                intent.setClass(getContext(), OvenDeviceAlbumActivity.class);
                startActivity(intent);
            }
        });
        getAlbums();
    }

    private void getAlbums() {
        loadingDialog.show();
        List<CDevice> devices = TokitManager.getDeviceManager().getDevices();
        List<CDevice> newList = new ArrayList<>();
        for (CDevice device : devices) {
            // Devices whose model is outside the oven group are left out, so the list can be
            // empty; an empty list is still handed to the adapter and sent with the request.
            if (CookUtils.isInGroupModels(device.getModel(), Constants.OVEN_MODELS)) {
                newList.add(device);
            }
        }
        adapter.setDevices(newList);
        CookRoomManager.getInstance().getDeviceAlbum(newList, 1, new HttpCallback<List<DeviceOvenAlbum>>() {
            @Override
            public void onSuccess(List<DeviceOvenAlbum> result) {
                adapter.setNewData(result);
            }

            @Override
            public void onFailure(int errCode, String msg) {
            }

            @Override
            public void onFinish() {
                loadingDialog.dismiss();
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Only the back view's id is handled.
        switch (v.getId()) {

            case R.id.iv_back:
                finish();
                break;

        }
    }

}
