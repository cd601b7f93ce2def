/*
 * Scans the local network for devices whose model fits the "model" extra, lists them, and connects
 * the tapped one to the cloud. onResume registers a receiver for two local-device broadcasts and,
 * when isCreate is set, calls startScan. startScan checks location permission, then Wi-Fi, then
 * the GPS provider, before it posts a 20-second timeout and starts the CiotManager scan. A
 * device-list broadcast filters by model and switches to the list or to the error view; the
 * timeout or an error broadcast shows the error view with a retry button. onPause stops the scan,
 * unregisters the receiver and clears pending callbacks, so each registration is paired with a
 * removal.
 */
package com.fenlalia.app.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.adapter.SearchDeviceAdapter;
import com.fenlalia.app.manager.CiotManager;
import com.fenlalia.app.manager.TokitUserManager;
import com.fenlalia.app.utils.PermissionUtils;
import com.fenlalia.core.Constants;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 开始搜索设备的界面
 */
public class SearchDeviceActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Result code set just before finishing after a successful cloud connection, so the calling
     * screen can tell this outcome apart from a plain close.
     */
    public final static int CONNECT_DEVICE_SUCCESS = 2000;//连接成功

    /**
     * Request code for the runtime location prompt, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 10000;
    /**
     * Codes passed with the settings intents that the GPS and Wi-Fi dialogs open.
     */
    private static final int GPS_REQUEST_CODE = 1001;
    private static final int WIFI_REQUEST_CODE = 1022;
    private ImageView iv_search, iv_error;
    private TextView tv_btn_retry, tv_msg;
    private RecyclerView dataView;
    private SearchDeviceAdapter adapter;
    /**
     * Model group read from the "model" extra; it picks the error text and filters scanned devices
     * through CookUtils.isInGroupModels.
     */
    private String mSearchModel;
    private ConfirmDialog confirmDialog, gpsConfirmDialog, wifiConfirmDialog;
    /**
     * Non-null only between setShowSearchView and the next stopAnimation, so onPause reads it to
     * tell whether a scan was running.
     */
    private ObjectAnimator rotateAnimation;
    /**
     * Controls the automatic scan in onResume. It is true on first creation and is set again
     * before sending the user to Wi-Fi, location or permission settings, or when the page pauses
     * during a scan, so coming back scans once more.
     */
    private boolean isCreate = true;
    private TextView title;
    /**
     * Counts runtime prompts; requestPermission shows the settings dialog once this exceeds 3, so
     * the system prompt is shown at most four times (counts 0 to 3, then 4 triggers the dialog).
     */
    private int requestPermissionCount = 0;
    private String proName;
    /**
     * Built once in onCreate and reused by every registration in onResume.
     */
    private IntentFilter filter;

    TokitUserManager.UserCallback userCallback = new TokitUserManager.UserCallback() {
        @Override
        public void onSuccess(Object result) {
        }

        @Override
        public void onFailure(int code, String msg) {
            ToastUtils.showToast(getContext(), "授权失败");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);

        upScreen("/正在扫描设备页", "正在扫描设备页", "");

        // The receiver listens only for these two custom actions, and nothing registers it until
        // onResume.
        filter = new IntentFilter();
        filter.addAction("ACTION_GET_LOCAL_DEVICES");
        filter.addAction("ACTION_GET_LOCAL_DEVICES_ERROR");

        iv_search = (ImageView) findViewById(R.id.iv_search);
        tv_btn_retry = (TextView) findViewById(R.id.tv_btn_retry);
        iv_error = (ImageView) findViewById(R.id.iv_error);
        tv_msg = (TextView) findViewById(R.id.tv_msg);
        dataView = (RecyclerView) getView(R.id.data_view);
        adapter = new SearchDeviceAdapter();
        dataView.setLayoutManager(new LinearLayoutManager(this));
        dataView.setAdapter(adapter);
        title = (TextView) getView(R.id.tv_title);

        Intent intent = getIntent();
        // Both extras may be null when the caller leaves them out; proName is handed straight to
        // the adapter.
        mSearchModel = intent.getStringExtra("model");
        proName = intent.getStringExtra("proName");

        adapter.setProName(proName);

        // Tapping a row whose item is a CDevice starts the cloud binding for it; items of any
        // other type are ignored.
        adapter.setItemClickListener(new BaseAdapter.onClickListener() {
            @Override
            public void onClick(View view, Object object) {
                if (object instanceof CDevice) {
                    CDevice dev = (CDevice) object;
                    setConnectToCloud(dev);
                }
            }
        });
    }


    private void showHintXmOauth() {
    }


    /**
     * Asks CiotManager to bind the device to the cloud. Both callbacks post to the RecyclerView,
     * so the toast, result and finish run on the main thread whichever thread calls back.
     */
    private void setConnectToCloud(CDevice dev) {
        //选中设备进行绑定
        CiotManager.getInstance().connectToCloud(dev, new CiotManager.CompletionHandler() {
            @Override
            public void onSucceed() {
                dataView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Asks TokitManager to refresh the device list before leaving with
                        // CONNECT_DEVICE_SUCCESS.
                        TokitManager.getDeviceManager().sendGetDevices();
                        ToastUtils.showToast(getContext(), "连接成功");
                        setResult(CONNECT_DEVICE_SUCCESS);
                        finish();
                    }
                });
            }

            @Override
            public void onFailed(int code, String errorMessage) {
                dataView.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(getContext(), "连接失败");
                        // A failed binding also closes the page, but without setting a result
                        // code.
                        finish();
                    }
                });

            }
        });
    }

    /**
     * Posted by startScan to fire 20 seconds after a scan begins; when it runs, the scan counts as
     * having found nothing.
     */
    private Runnable timeOut = new Runnable() {

        @Override
        public void run() {
            setShowErrorView();
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; it carries the timeout.
     */
    private Handler handler = new Handler();

    /**
     * Stops the spinner and timeout, picks an error message by model group, and shows the error
     * icon, message and retry button over an empty list. The first matching group wins; for a
     * group whose branch sets no text, tv_msg keeps whatever text it already had.
     */
    private void setShowErrorView() {
        stopAnimation();

        if (CookUtils.isInGroupModels(mSearchModel, Constants.IH_MODELS)) {
        } else if (CookUtils.isInGroupModels(mSearchModel, Constants.K_MODELS)) {
            tv_msg.setText(getString(R.string.ck_search_device_error));
        } else if (CookUtils.isInGroupModels(mSearchModel, Constants.S_K_MODELS)) {
            tv_msg.setText(getString(R.string.sck_search_device_error));
        } else if (CookUtils.isInGroupModels(mSearchModel, Constants.EP_MODELS)) {
            tv_msg.setText(getString(R.string.ep_search_device_error));
        } else if (CookUtils.isInGroupModels(mSearchModel, Constants.OVEN_MODELS)) {
            tv_msg.setText(getString(R.string.oven_search_device_error));
        } else if (CookUtils.isInGroupModels(mSearchModel, Constants.S_OVEN_MODELS)) {
        }

        iv_search.setVisibility(View.GONE);
        iv_error.setVisibility(View.VISIBLE);
        tv_btn_retry.setVisibility(View.VISIBLE);
        tv_msg.setVisibility(View.VISIBLE);
        title.setText("未找到TOKIT设备");
        adapter.setNewData(new ArrayList<CDevice>());

        handler.removeCallbacks(timeOut);
    }

    /**
     * Resets to the scanning state: clears the list, hides the error views and starts a new
     * endless 1.5-second rotation of the search icon. stopAnimation runs first so any earlier
     * animator is cancelled rather than left spinning.
     */
    private void setShowSearchView() {
        stopAnimation();

        iv_error.setVisibility(View.GONE);
        tv_msg.setVisibility(View.GONE);
        tv_btn_retry.setVisibility(View.GONE);
        iv_search.setVisibility(View.VISIBLE);
        title.setText("正在扫描TOKIT设备");
        adapter.setNewData(new ArrayList<CDevice>());

        rotateAnimation = ObjectAnimator.ofFloat(iv_search, "rotation", 0f, 360f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimation.start();
    }

    /**
     * Cancels and drops the animator, nulling it so onPause sees no scan in progress, and removes
     * any pending timeout.
     */
    private void stopAnimation() {
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            rotateAnimation = null;
        }
        handler.removeCallbacks(timeOut);
    }

    /**
     * Used once matching devices arrive: ends the spinner and timeout and hides the status views
     * so the list shows under the new title. The retry button's visibility is left as it was.
     */
    private void stopSearchView() {
        stopAnimation();

        iv_error.setVisibility(View.GONE);
        tv_msg.setVisibility(View.GONE);
        iv_search.setVisibility(View.GONE);
        title.setText("附近的设备");
    }

    /**
     * The order matters: without permission it only prompts; otherwise it checks Wi-Fi and then
     * GPS, and either one that is off opens its dialog instead of scanning. The old timeout is
     * removed before posting a new one, so a retry never leaves two pending.
     */
    private void startScan() {
        if (hasPermission()) {
            setShowSearchView();
            if (!checkWIFIIsOpen()) {
                showIntentWIFIPage();//是否能进行wifi页面
            } else if (!checkGPSIsOpen()) {
                showIntentGpsPage();
            } else {
                handler.removeCallbacks(timeOut);
                handler.postDelayed(timeOut, 20 * 1000);
                CiotManager.getInstance().startScan();
            }
        } else {
            requestPermission();
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes the page; retry runs the full chain of checks in startScan again.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_btn_retry:
                startScan();
                break;
        }

    }

    /**
     * The receiver is registered on every resume to match the unregister in onPause. The scan
     * starts only while isCreate is set, and clearing it afterwards keeps a plain resume from
     * scanning again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(broadcastReceiver, filter);
        if (isCreate) {
            startScan();
            isCreate = false;
        }
    }

    /**
     * A live animator means a scan was running, so isCreate is set to restart it on return. The
     * scan, receiver and every handler callback are dropped so nothing fires while the page is
     * hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (rotateAnimation != null) {
            isCreate = true;
        }
        CiotManager.getInstance().stopScan();
        unregisterReceiver(broadcastReceiver);

        handler.removeCallbacks(timeOut);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Handles a device-list broadcast by reading CiotManager's local devices, keeping those that
     * match, and showing the list or the error view when none match. A null list is treated as
     * empty. An error broadcast goes straight to the error view.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_GET_LOCAL_DEVICES":
                    List<CDevice> devices = CiotManager.getInstance().getLocalDevices();
                    List<CDevice> realDevices = new ArrayList<>();
                    if (devices != null) {
                        for (int j = 0; j < devices.size(); j++) {
                            CDevice dev = devices.get(j);
                            // A device stays when its model belongs to the mSearchModel group; for
                            // example, three local devices with one match show one row and stop
                            // the spinner.
                            if (CookUtils.isInGroupModels(dev.getModel(), mSearchModel)) {
                                realDevices.add(dev);
                            }
                        }
                    }
                    adapter.setNewData(realDevices);
                    if (adapter.getItemCount() <= 0) {
                        //未发现设备
                        setShowErrorView();
                    } else {
                        stopSearchView();
                    }
                    break;
                case "ACTION_GET_LOCAL_DEVICES_ERROR":
                    setShowErrorView();
                    break;
            }
        }
    };

    /**
     * Any exception, including a missing service, yields false, and startScan then asks the user
     * to turn Wi-Fi on.
     */
    private boolean checkWIFIIsOpen() {
        boolean isOpen = false;
        try {
            WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.
                    WIFI_SERVICE);
            isOpen = mWifiManager.isWifiEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpen;
    }

    /**
     * True only when the GPS provider itself is enabled; a failed lookup reports false.
     */
    private boolean checkGPSIsOpen() {
        boolean isOpen = false;
        try {
            LocationManager locationManager = (LocationManager) this.getSystemService(Context
                    .LOCATION_SERVICE);
            isOpen = locationManager.isProviderEnabled(LocationManager.
                    GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOpen;
    }

    /**
     * Shows the error view behind a dialog. Cancel closes the page, and confirm opens the location
     * settings and sets isCreate so the next onResume scans again.
     */
    private void showIntentGpsPage() {
        setShowErrorView();
        gpsConfirmDialog = new ConfirmDialog(SearchDeviceActivity.this);
        gpsConfirmDialog.setContentText("请开启位置服务");
        gpsConfirmDialog.setOnClickCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gpsConfirmDialog.setOnClickConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.
                        ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, GPS_REQUEST_CODE);
                gpsConfirmDialog.dismiss();
                isCreate = true;

            }
        });
        gpsConfirmDialog.show();
    }

    /**
     * Same flow as the GPS dialog, but for Wi-Fi: cancel closes the page, and confirm opens the
     * Wi-Fi settings and sets isCreate for a rescan on return.
     */
    private void showIntentWIFIPage() {
        setShowErrorView();
        wifiConfirmDialog = new ConfirmDialog(SearchDeviceActivity.this);
        wifiConfirmDialog.setContentText("请开启Wi-Fi");
        wifiConfirmDialog.setOnClickCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();//退出页面
            }
        });
        wifiConfirmDialog.setOnClickConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivityForResult(intent, WIFI_REQUEST_CODE);
                wifiConfirmDialog.dismiss();
                isCreate = true;
            }
        });
        wifiConfirmDialog.show();
    }

    //******************************* with request permission *************************************
    private void showPermissionSetting() {
        // Returns early while the dialog is already showing, so repeated denials never stack
        // dialogs. Confirm opens the app permission settings through PermissionUtils and sets
        // isCreate; cancel closes the page.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            return;
        }
        confirmDialog = new ConfirmDialog(SearchDeviceActivity.this);
        confirmDialog.setContentText("请开启定位权限");
        confirmDialog.setOnClickCancel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                finish();
            }
        });
        confirmDialog.setOnClickConfirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                PermissionUtils.gotoPermission(getContext());
                isCreate = true;
            }
        });
        confirmDialog.show();
    }

    /**
     * Returns true only when checkSelfPermission reports the permission granted; every other path
     * returns false.
     */
    private boolean checkPermission(String permission) {
        boolean isGranted = false;
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {// 没有权限。
            boolean isTip = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);// 是否还要进行申请。
            if (!isTip && Build.VERSION.SDK_INT >= 23) {// 是否有不再提示并拒绝的选项
                isGranted = false;
            }
        } else {// 有权限了。
            isGranted = true;
        }
        return isGranted;
    }

    private boolean hasPermission() {
        boolean fineGranted = checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean coarseGranted = checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both location permissions must be granted before a scan can start.
        return fineGranted && coarseGranted;
    }

    private void requestPermission() {
        if (requestPermissionCount > 3) {
            showPermissionSetting();
        } else {
            requestPermissionCount++;
            String[] permissions = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
            };
            // The answer arrives in onRequestPermissionsResult under REQUEST_LOCATION_PERMISSION.
            ActivityCompat.requestPermissions(this, permissions, REQUEST_LOCATION_PERMISSION);
        }

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION:
                // Only the first result, fine location, decides whether to scan; a denial logs
                // and shows the error view with its retry button.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startScan();
                } else {
                    Log.e("SearchDeviceActivity", "no permission to scan device");
                    setShowErrorView();
                }
                break;
            // Coming back with either settings code retries through startScan, which checks
            // permission, Wi-Fi and GPS again.
            case GPS_REQUEST_CODE:
            case WIFI_REQUEST_CODE:
                startScan();
            default:
                break;
        }
    }
}
