/*
 * Scans for Bluetooth LE devices of one product and lists them. onCreate reads model, productId
 * and pic from the launching intent and registers the first two as the device config with
 * XmBluetoothManager. Only then does it start the scan. Results are collected by address in
 * devices as they arrive. They reach the adapter, on the UI thread, only once the scan stops.
 */
package com.fenlalia.app.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.miot.api.bluetooth.BindStyle;
import com.miot.api.bluetooth.BluetoothDeviceConfig;
import com.miot.api.bluetooth.XmBluetoothManager;
import com.fenlalia.app.R;
import com.fenlalia.app.adapter.SearchBluetoothDeviceAdapter;
import com.fenlalia.app.base.BaseActivity;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.core.base.BaseAdapter;

import java.util.ArrayList;
import java.util.Hashtable;

public class SearchBluetoothDeviceActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView dataView;
    private SearchBluetoothDeviceAdapter adapter;
    private String model = "";
    private int productId = -1;
    private String pic;

    /**
     * Keyed by device address, so a device reported several times during the scan appears once,
     * holding its latest result.
     */
    private Hashtable<String, SearchResult> devices = new Hashtable<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_bluetooth_device);
        model = getIntent().getStringExtra("model");
        // productId falls back to 939 when the intent carries none, while model and pic stay null
        // if absent.
        productId = getIntent().getIntExtra("productId", 939);
        pic = getIntent().getStringExtra("pic");
        dataView = (RecyclerView) findViewById(R.id.data_view);
        adapter = new SearchBluetoothDeviceAdapter(pic);
        dataView.setLayoutManager(new LinearLayoutManager(this));
        dataView.setAdapter(adapter);
        BluetoothDeviceConfig config = new BluetoothDeviceConfig();
        config.productId = productId;
        config.model = model;
        config.bindStyle = BindStyle.STRONG;
        // The config is set before startScan so that it is already in place when the search runs.
        XmBluetoothManager.getInstance().setDeviceConfig(config);
        startScan();
        adapter.setItemClickListener(new BaseAdapter.onClickListener<SearchResult>() {
            @Override
            public void onClick(View view, SearchResult item) {

            }
        });
    }

    private void startScan() {
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(1000, 2).build();
        XmBluetoothManager.getInstance().search(request, searchResponse);
    }

    private SearchResponse searchResponse = new SearchResponse() {
        @Override
        public void onSearchStarted() {

        }

        @Override
        public void onDeviceFounded(SearchResult device) {
            LogUtil.d("SearchBluetoothDeviceActivity:"+device.toString());
            // put replaces any earlier entry for the same address.
            devices.put(device.getAddress(), device);
        }

        @Override
        public void onSearchStopped() {
            // The list is built only here, so nothing appears until the scan ends. runOnUiThread
            // keeps the adapter update on the main thread, and the ArrayList copies the table's
            // current values.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setNewData(new ArrayList<>(devices.values()));
                }
            });
        }

        @Override
        public void onSearchCanceled() {

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the back view is handled; it closes the screen.
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
