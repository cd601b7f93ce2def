/*
 * Shows one pressure cooker's home screen: the title and status line, a grid of device-show
 * functions and a cooking-history list, both added as head views of one outer RecyclerView. The
 * device id and model come from the launch intent. Every onResume calls updateData, which reads
 * the device and its status from the device manager, redraws the header, then starts two server
 * queries. When the device-show query succeeds, its order is compared with the menu ids stored on
 * the device, and the device's slots are rewritten if they differ. Clicks lead to a settings
 * screen in another package, the sort screen and the pre-cooking screen.
 */
package tokit.epcooker;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.EPCookerDevice;
import com.fenlalia.core.iot.profile.EPCookProfile;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.EPCookStatus;

import java.util.ArrayList;
import java.util.List;

import tokit.epcooker.adapter.MainAdapter;
import tokit.epcooker.adapter.MainDeviceHistoryAdapter;
import tokit.epcooker.adapter.MainDeviceShowAdapter;
import tokit.epcooker.adapter.OnMainDeviceShowAdapterListener;
import tokit.net.api.HomePageService;
import tokit.net.api.ProductService;
import tokit.net.bean.CookerHistory;
import tokit.net.bean.DeviceFunction;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";

    /**
     * Column count of the device-show grid built in initDeviceShowHeadView.
     */
    private static final int DEVICE_SHOW_GRID_LAYOUT_MANAGER_SPAN_COUNT = 4;

    private ImageView ivBack;
    private ImageView ivSetting;
    private TextView tvTitle;
    private TextView tvState;
    private View vDeviceUpdateRedTip;

    private MainAdapter mainAdapter;
    private MainDeviceShowAdapter mainDeviceShowAdapter;
    private MainDeviceHistoryAdapter mainDeviceHistoryAdapter;

    private RecyclerView rvData;
    private TextView tvDeviceHistoryEmpty;

    /**
     * Read from the launch intent and used as the key for every device-manager lookup and server
     * query below; either is null if the extra was missing.
     */
    private String mDid;
    private String mModel;
    /**
     * Snapshot refreshed on each onResume by updateData; updateDeviceInfo and syncDeviceDeviceShow
     * read it, so they must run after it is set.
     */
    private CDevice mDevice;
    private EPCookStatus mCookStatus;
    /**
     * Last list returned by the device-show query, null until a query succeeds; it is also handed
     * to the sort screen as it stands.
     */
    private List<DeviceFunction> mDeviceShowList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epc_activity_main);

        // The adapters must exist before initView, because the head views built there attach them.
        mainAdapter = new MainAdapter();
        mainDeviceShowAdapter = new MainDeviceShowAdapter(getContext());
        mainDeviceHistoryAdapter = new MainDeviceHistoryAdapter(getContext());

        Intent intent = getIntent();
        mDid = intent.getStringExtra("did");
        mModel = intent.getStringExtra("model");

        initView();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        ivSetting = (ImageView) findViewById(R.id.iv_setting);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvState = (TextView) findViewById(R.id.tv_state);
        vDeviceUpdateRedTip = findViewById(R.id.v_device_update_red_tip);

        rvData = (RecyclerView) findViewById(R.id.rv_data);
        // The outer list carries the two sections as head views; device-show is added first, so it
        // sits above history.
        rvData.setLayoutManager(new LinearLayoutManager(this));
        rvData.setAdapter(mainAdapter);

        ivBack.setOnClickListener(onClickListener);
        ivSetting.setOnClickListener(onClickListener);

        initDeviceShowHeadView();
        initDeviceHistoryHeadView();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves back, settings and sort; tv_sort lives in the inflated
            // device-show head view, not in the activity layout.
            int viewId = v.getId();

            if (viewId == R.id.iv_back) {
                onBackPressed();
            } else if (viewId == R.id.iv_setting) {
                // Opens a settings activity in another package by explicit component, passing this
                // device id and this module's SettingActivity class name; request code 1234 is
                // checked in onActivityResult.
                Intent intent = new Intent();
                ComponentName componentName = new ComponentName("com.fenlalia.app", "com.fenlalia.app.ui.MoreSettingActivity");
                intent.setComponent(componentName);
                intent.putExtra("did", mDid);
                intent.putExtra("settingClass", SettingActivity.class.getName());
                intent.putExtra("pluginName", "com.fenlalia.plugin");
                startActivityForResult(intent, 1234);
            } else if (viewId == R.id.tv_sort) {
                // The sort screen gets did, model and the last loaded device-show list through a
                // Bundle.
                Intent intent = new Intent(getContext(), DeviceShowSortActivity.class);
                Bundle bundle =new Bundle();
                bundle.putString("did", mDid);
                bundle.putString("model", mModel);
                bundle.putParcelableArrayList("deviceShowList", (ArrayList<DeviceFunction>) mDeviceShowList);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };

    private void initDeviceShowHeadView() {
        // Inflated with rvData as parent only for layout params (attach false); mainAdapter then
        // adds it as a head view.
        View vDeviceShow = getLayoutInflater().inflate(R.layout.epc_main_layout_device_show, rvData, false);
        RecyclerView recyclerView = (RecyclerView) vDeviceShow.findViewById(R.id.rv_data);
        TextView tvSort = (TextView) vDeviceShow.findViewById(R.id.tv_sort);

        recyclerView.setLayoutManager(new GridLayoutManager(this, DEVICE_SHOW_GRID_LAYOUT_MANAGER_SPAN_COUNT));
        recyclerView.setAdapter(mainDeviceShowAdapter);
        tvSort.setOnClickListener(onClickListener);

        mainDeviceShowAdapter.setOnMainDeviceShowAdapterListener(onMainDeviceShowAdapterListener);

        mainAdapter.addHeadView(vDeviceShow);
    }

    private OnMainDeviceShowAdapterListener onMainDeviceShowAdapterListener = new OnMainDeviceShowAdapterListener() {
        @Override
        public void onItemClick(MainDeviceShowAdapter adapter, DeviceFunction deviceFunction) {
            // The function id is sent as a string; isOfficialFunction is true only when the item
            // type is "2".
            Intent intent = new Intent(getContext(), PreCookingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("id", String.valueOf(deviceFunction.id));
            bundle.putBoolean("isOfficialFunction", "2".equals(deviceFunction.type));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    };

    private void initDeviceHistoryHeadView() {
        View vDeviceHistory = getLayoutInflater().inflate(R.layout.epc_main_layout_device_history, rvData, false);
        RecyclerView recyclerView = (RecyclerView) vDeviceHistory.findViewById(R.id.rv_data);
        // Kept in a field so the history callback can show or hide it later.
        tvDeviceHistoryEmpty = (TextView) vDeviceHistory.findViewById(R.id.tv_device_history_empty);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mainDeviceHistoryAdapter);

        mainAdapter.addHeadView(vDeviceHistory);
    }

    private void updateData() {
        // Device and status are read synchronously first, because updateDeviceInfo and the sync
        // step read them; the two server queries then finish later on their own.
        mDevice = TokitManager.getDeviceManager().getDevice(mDid);

        CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(mDid);
        mCookStatus = cookStatus.toEPCookStatus();

        updateDeviceInfo();
        updateDeviceShow();
        updateDeviceHistory();
    }

    private void updateDeviceInfo() {
        String deviceName = mDevice.getName();
        if (deviceName != null) {
            tvTitle.setText(mDevice.getName());
        }

        // Branch order picks the label: offline wins over everything, and standby counts only
        // while pressure relief is off, so a standby device that is relieving pressure falls
        // through to the later checks. If no branch matches, tvState keeps its previous text.
        if (mCookStatus.isOffline()) {
            tvState.setText(getString(R.string.epc_device_status_offline));
        } else if (mCookStatus.isStandBy() && !mCookStatus.isPressureRelief()) {
            tvState.setText(getString(R.string.epc_device_status_standby));
        } else if (mCookStatus.isSchedule()) {
            tvState.setText(getString(R.string.epc_device_status_schedule));
        } else if ((mCookStatus.isKeepWarm() && mCookStatus.isKeepWarmFunction())
                || mCookStatus.isKGSZFunction() || mCookStatus.isPressureRelief()) {
            if (mCookStatus.isKeepWarm() && mCookStatus.isKeepWarmFunction()) {
                tvState.setText(getString(R.string.epc_device_status_cooking));
            } else if (mCookStatus.isKGSZFunction()) {
                tvState.setText(getString(R.string.epc_device_status_cooking));
            } else if (mCookStatus.isPressureRelief()) {
                tvState.setText(getString(R.string.epc_device_status_down_press));
            }
        } else if (mCookStatus.isCooking() || mCookStatus.isKeepWarm()) {
            // Inside cooking or keep-warm, the stage picks the label: wait-lock shares the up-warm
            // text, finish shows standby, and the open-cover down-press stage shares the
            // down-press text.
            if (mCookStatus.isCookingStageUpWarm()) {
                tvState.setText(getString(R.string.epc_device_status_up_warm));
            } else if (mCookStatus.isCookingStageWaitLock()) {
                tvState.setText(getString(R.string.epc_device_status_up_warm));
            } else if (mCookStatus.isCookingStageUpPress()) {
                tvState.setText(getString(R.string.epc_device_status_up_press));
            } else if (mCookStatus.isCookingStageHoldPress()) {
                tvState.setText(getString(R.string.epc_device_status_hold_press));
            } else if (mCookStatus.isCookingStageDownPress()) {
                tvState.setText(getString(R.string.epc_device_status_down_press));
            } else if (mCookStatus.isCookingStageKeepWarm()) {
                tvState.setText(getString(R.string.epc_device_status_keep_warm));
            } else if (mCookStatus.isCookingStageFinish()) {
                tvState.setText(getString(R.string.epc_device_status_standby));
            } else if (mCookStatus.isCookingStageDownPressOpenCover()) {
                tvState.setText(getString(R.string.epc_device_status_down_press));
            } else if (mCookStatus.isCookingStageWaitOpenCover()
                    || mCookStatus.isCookingStageOpenCoverFeed()
                    || mCookStatus.isCookingStageWaitContinue()) {
                // 开盖加料相关阶段
                tvState.setText(getString(R.string.epc_device_status_feed));
            } else if (mCookStatus.isCookingStageNonPressCooking()) {
                tvState.setText(getString(R.string.epc_device_status_cooking));
            }
        }
        else if (mCookStatus.isCookingFinish()) {
            tvState.setText(getString(R.string.epc_device_status_standby));
        } else if (mCookStatus.isCoverUnlockStandby()) {
            tvState.setText(getString(R.string.epc_device_status_standby));
        }

        // The red dot shows only when firmware info exists and reports an update.
        vDeviceUpdateRedTip.setVisibility((mDevice.getFirmware() != null && mDevice.getFirmware().isUpdate()) ? View.VISIBLE : View.GONE);
    }

    private void updateDeviceShow() {
        // On success the grid is refreshed and the order is pushed to the device; failures are
        // ignored, so the previous grid stays.
        ProductService.queryDeviceFunction(mDid, mModel, "5", new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> result) {
                mDeviceShowList = result;
                mainDeviceShowAdapter.setData(mDeviceShowList);

                syncDeviceDeviceShow(mDeviceShowList);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Compares the server's device-show order, position by position, with the menu ids stored on
     * the device. A null on either side skips syncing. Device slots past the end of
     * deviceShowList must be empty (id 0).
     */
    private void syncDeviceDeviceShow(List<DeviceFunction> deviceShowList) {
        // Menu ids currently stored on the device, one per slot in slot order.
        long[] compareDeviceShowList = mCookStatus.getAllMenuIdList();
        if (compareDeviceShowList == null || deviceShowList == null) {
            return;
        }

        boolean isNeedSync = false;
        int i;
        // Stops at the first mismatch and leaves i there; with no mismatch, i ends at
        // deviceShowList.size(), so the next loop checks only the slots past the list.
        for (i = 0; i < deviceShowList.size(); i++) {
            DeviceFunction deviceFunction = deviceShowList.get(i);
            long deviceShowId = deviceFunction.id;
            long deviceShowFunctionId = deviceFunction.deviceFuncId;
            long compareDeviceShowId = compareDeviceShowList[i];

            // For type "2" items whose deviceFuncId is 1 to 8, the slot is matched against that
            // function id; any other item is matched against its id.
            if ("2".equals(deviceFunction.type)
                    && deviceShowFunctionId >= 1 && deviceShowFunctionId <= 8) {
                // 按设备功能ID比较
                if (deviceShowFunctionId != compareDeviceShowId) {
                    isNeedSync = true;
                    break;
                }
            } else if (deviceShowId != compareDeviceShowId) {
                isNeedSync = true;
                break;
            }
        }
        // Example: list ids 11, 12, 13 against slots 11, 12, 13, 0, 0 needs no sync, while slots
        // 11, 12, 13, 14, 0 find a nonzero id at index 3 and trigger one.
        for (; !isNeedSync && i < compareDeviceShowList.length; i++) {
            isNeedSync = compareDeviceShowList[i] != 0;
        }

        if (isNeedSync) {
            // 重新写入设备的 8 个菜单位，多余的位置删除
            for (i = 0; i < 8; i++) {
                DeviceFunction deviceFunction = null;
                if (i < deviceShowList.size()) {
                    deviceFunction = deviceShowList.get(i);

                    // setDeviceShow receives no slot index, so the 1-based slot number travels
                    // only inside the script, set here as its sequence and re-encoded. A script
                    // that does not parse is sent unchanged. The new script is also written back
                    // into the list item the adapter holds.
                    EPCookProfile cookProfile = EPCookProfile.fromData(deviceFunction.cookScript);
                    if (cookProfile != null) {
                        cookProfile.setSequence(i + 1);
                        deviceFunction.cookScript = cookProfile.toHexData();
                    }
                }

                if (deviceFunction == null) {
                    // Slots beyond the list length are deleted by 1-based slot number; both
                    // callbacks ignore the outcome, so a failed write is not retried here.
                    EPCookerDevice.deleteDeviceShow(mDid, i + 1, false, new EPCookerDevice.CommonHandler<String>() {
                        @Override
                        public void onSucceed(String result) {

                        }

                        @Override
                        public void onFailed(int code, String msg) {

                        }
                    });
                } else {
                    EPCookerDevice.setDeviceShow(mDid, deviceFunction.functionName, deviceFunction.cookScript, false, new EPCookerDevice.CommonHandler<String>() {
                        @Override
                        public void onSucceed(String result) {

                        }

                        @Override
                        public void onFailed(int code, String msg) {

                        }
                    });
                }
            }
        }
    }

    private void updateDeviceHistory() {
        // On success the empty label is shown when the adapter reports no history; a failure
        // leaves the list and label as they were.
        HomePageService.queryDeviceHistory(mDid, mModel, 1, new HttpCallback<List<CookerHistory>>() {
            @Override
            public void onSuccess(List<CookerHistory> result) {
                mainDeviceHistoryAdapter.setData(result);
                tvDeviceHistoryEmpty.setVisibility(mainDeviceHistoryAdapter.isDeviceHistoryEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    @Override
    protected void onResume() {
        // Refreshing here rather than in onCreate means returning from the sort, settings or
        // pre-cooking screens redraws the status and lists.
        super.onResume();
        updateData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Closes this screen only when the settings screen started with request 1234 returns
        // RESULT_OK.
        if (requestCode == 1234 && resultCode == RESULT_OK) {
            this.finish();
        }
    }
}
