/*
 * Shows one cooker's home screen: a header grid of the device's cooking functions, the device
 * name, state and firmware badge, and below it a paged list of cooking history. The device id and
 * model arrive as intent extras and feed every request. onCreate wires the list, header and
 * load-more footer and loads history page one. Each onResume reloads the function grid and the
 * device state, and only the first successful function query also syncs the functions to the
 * device. History pages accumulate through curPage, which the load-more listener and loadData
 * advance together.
 */
package tokit.kcooker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.core.api.IFirmwareHandler;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.device.Firmware;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.KCookStatus;
import com.fenlalia.core.utils.AppExecutors;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

import tokit.kcooker.adapter.DeviceShowAdapter;
import tokit.kcooker.adapter.MainAdapter;
import tokit.kcooker.utils.AsyncDeviceMenuTask;
import tokit.kcooker.widget.LoadMoreView;
import tokit.net.api.HomePageService;
import tokit.net.api.ProductService;
import tokit.net.bean.CookerHistory;
import tokit.net.bean.DeviceFunction;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private SwipeMenuRecyclerView dataView;
    private MainAdapter adapter;
    private DeviceShowAdapter showAdapter;
    private String model;
    private String did;
    /**
     * True until the first successful function query; while set, that query shows the loading
     * dialog, and its result is synced to the device once.
     */
    private boolean isCreate = true;
    private View v_msg;
    private TextView tv_title;
    private TextView tv_state;
    private LoadingDialog loadingDialog;
    /**
     * Next history page to request, starting at 1. loadData increments it after every reply, empty
     * or not; page 1 replaces the list and later pages append to it.
     */
    private int curPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_activity_main);
        dataView = findViewById(R.id.data_view);
        tv_title = findViewById(R.id.tv_title);
        tv_state = findViewById(R.id.tv_state);
        v_msg = findViewById(R.id.v_msg);
        did = getIntent().getStringExtra("did");
        model = getIntent().getStringExtra("model");
        v_msg.setVisibility(View.GONE);
        adapter = new MainAdapter();
        loadingDialog = new LoadingDialog(getContext());
        dataView.setLayoutManager(new LinearLayoutManager(this));
        LoadMoreView loadMoreView = new LoadMoreView(getContext());
        // The same LoadMoreView serves as both footer and load-more indicator, and the listener
        // fetches the next page when the list scrolls to it.
        dataView.addFooterView(loadMoreView);
        dataView.setLoadMoreView(loadMoreView);
        dataView.setLoadMoreListener(loadMoreListener);
        dataView.setAdapter(adapter);
        // The header is added before the first history page is requested, so it sits above the
        // history rows.
        setHeadView();
        getHistory();
    }

    /**
     * 设置头部View
     */
    private void setHeadView() {
        View headView = LayoutInflater.from(this).inflate(R.layout.kc_layout_main_head, null, false);
        adapter.addHeadView(headView);
        RecyclerView recyclerView = headView.findViewById(R.id.data_view);
        showAdapter = new DeviceShowAdapter();
        // Device functions are shown four per row inside the header.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(showAdapter);
        headView.findViewById(R.id.tv_sort).setOnClickListener(this);
        // Tapping a function opens CookingOptionsActivity with the function id as a string and the
        // device id; a null item is ignored.
        showAdapter.setItemClickListener(new BaseAdapter.onClickListener<DeviceFunction>() {
            @Override
            public void onClick(View v, DeviceFunction data) {
                if (data != null) {
                    Intent intent = new Intent();
                    intent.putExtra("id", String.valueOf(data.id));
                    intent.putExtra("did", did);
                    intent.setClass(getContext(), CookingOptionsActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Fills the title and state label from the device manager's device and cook status; nothing
     * changes if the manager or the device is absent.
     */
    private void setDeviceInfo() {
        if (TokitManager.getDeviceManager() != null) {
            CDevice device = TokitManager.getDeviceManager().getDevice(did);
            if (device != null) {
                tv_title.setText(DisplayUtils.setTextViewLine(device.getName(), 12));
                CookStatus status = TokitManager.getDeviceManager().getCookStatus(did);
                KCookStatus kCookStatus = status.toKCookStatus();
                // Running is checked first, then standby or sleep, then offline; a status matching
                // none of these leaves the label with its earlier text.
                if (kCookStatus.isRunning()) {
                    tv_state.setText("烹饪中");
                } else if (kCookStatus.isStandby() || kCookStatus.isSleep()) {
                    tv_state.setText("待机中");
                } else if (!kCookStatus.isOnline()) {
                    tv_state.setText("离线中");
                }
                // The firmware query runs only after a known device has been found.
                getDeviceVersion();
            }
        }
    }

    /**
     * 获取设备相关的菜谱
     */
    private void getDeviceRecipes() {
        // Only the first query shows the dialog; later onResume refreshes update the grid
        // silently, and onFinish dismisses the dialog either way.
        if (isCreate) {
            loadingDialog.show();
        }
        ProductService.queryDeviceFunction(did, model, "1", new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> result) {
                showAdapter.setNewData(result);
                if (isCreate) {
                    isCreate = false;
                    // The sync runs only on the first success, because isCreate is cleared just
                    // before it.
                    syncDeviceMenu(result);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }

    SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            getHistory();
        }
    };

    /**
     * Requests the page held in curPage; on success the rows go to loadData, which advances the
     * page.
     */
    private void getHistory() {
        HomePageService.queryDeviceHistory(did, model, curPage, new HttpCallback<List<CookerHistory>>() {
            @Override
            public void onSuccess(List<CookerHistory> result) {
                loadData(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed first page shows nothing. Only a failed later page puts the error text
                // in the load-more footer, and curPage is not advanced, so the same page is
                // requested next time.
                if (curPage > 1) {
                    dataView.loadMoreError(0, getResources().getString(R.string.load_error));
                }
            }
        });
    }

    /**
     * 获取设备固件的版本信息
     */
    private void getDeviceVersion() {
        // The handler is a binder stub, so its callback may arrive off the main thread; the result
        // is posted to the main thread before the update badge is shown or hidden.
        TokitManager.getDeviceManager().getDeviceFirmware(did, new IFirmwareHandler.Stub() {
            @Override
            public void onSucceed(final Firmware result) throws RemoteException {
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isUpdate()) {
                            v_msg.setVisibility(View.VISIBLE);
                        } else {
                            v_msg.setVisibility(View.GONE);
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) throws RemoteException {

            }
        });
    }

    /**
     * 同步设备相应的方法到插件
     */
    private void syncDeviceMenu(List<DeviceFunction> result) {
        // Pushes the fetched function list to the device in the background; skipped when the
        // manager or the device is missing, or the list is null or empty.
        if (TokitManager.getDeviceManager() != null) {
            CDevice device = TokitManager.getDeviceManager().getDevice(did);
            if (device != null && result != null && result.size() >= 1) {
                CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
                KCookStatus kCookStatus = cookStatus.toKCookStatus();
                (new AsyncDeviceMenuTask() {
                    @Override
                    protected void onPostExecute(Object o) {
                        Log.d("MainActivity", String.valueOf(o));
                        TokitManager.getDeviceManager().setGetProp(did);
                    }
                }).executeOnExecutor(AppExecutors.getInstance().networkIO(), device, kCookStatus, result, false);
            }
        }
    }

    /**
     * Sets the footer state from a page size of 20: a full page of 20 keeps load-more on, 1 to 19
     * rows end it, and an empty reply ends it too, reported as empty data only on page 1. For
     * example, 20 rows on page 1 replace the list and curPage becomes 2; then 7 rows on page 2
     * append and stop further loading.
     */
    private void loadData(List<CookerHistory> list) {
        if (list == null || list.size() == 0) {
            if (curPage > 1) {
                dataView.loadMoreFinish(false, false);
            } else {
                dataView.loadMoreFinish(true, false);
            }
        } else {
            if (list != null && list.size() > 0 && list.size() < 20) {
                dataView.loadMoreFinish(false, false);
            } else {
                dataView.loadMoreFinish(false, true);
            }
        }
        if (curPage > 1) {
            adapter.addData(list);
        } else {
            adapter.setNewData(list);
        }
        curPage++;
    }

    @Override
    public void onClick(View v) {
        // Every target gets the model and device id extras; the back button ignores them.
        final Intent intent = new Intent();
        intent.putExtra("model", model);
        intent.putExtra("did", did);
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.iv_more) {
            // Opens a settings screen in another package by explicit component, passing this
            // package's SettingActivity class name and plugin name, and waits for a result under
            // request code 1234.
            ComponentName componentName = new ComponentName("com.fenlalia.app",
                    "com.fenlalia.app.ui.MoreSettingActivity");
            intent.setComponent(componentName);
            intent.putExtra("did", did);
            intent.putExtra("settingClass", SettingActivity.class.getName());
            intent.putExtra("pluginName", "com.fenlalia.plugin");
            startActivityForResult(intent, 1234);
        } else if (id == R.id.tv_sort) {
            intent.setClass(this, ShortRecipeActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the function grid and device state refresh each
        // time, not only after onCreate.
        getDeviceRecipes();
        setDeviceInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the screen started under 1234 returns RESULT_OK, this screen closes too.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

}
