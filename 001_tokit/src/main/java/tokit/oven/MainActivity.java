/*
 * Shows one device's screen: a paged list of cooking history under a header that holds a grid of
 * device functions, plus a title, a state label and an update marker. onCreate wires the list and
 * header and requests the first history page, and onResume refreshes device info, functions and
 * firmware status each time the screen returns. History pages flow through getHistory and
 * loadData, which share curPage. Function lists flow through getDeviceFunctions into
 * setHeadViewData, which on the first result also starts an AsyncDeviceMenuTask. A RESULT_OK
 * return from the more-settings screen closes this activity.
 */
package tokit.oven;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.fenlalia.core.iot.status.OvenCookStatus;
import com.fenlalia.core.utils.AppExecutors;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

import tokit.net.api.HomePageService;
import tokit.net.api.ProductService;
import tokit.net.bean.CookerHistory;
import tokit.net.bean.DeviceFunction;
import tokit.oven.adapter.DeviceShowAdapter;
import tokit.oven.adapter.MainAdapter;
import tokit.oven.utils.AsyncDeviceMenuTask;
import tokit.oven.utils.LoadMoreView;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_state;
    private SwipeMenuRecyclerView data_view;
    private View v_msg;
    /**
     * mainAdapter holds the history rows and carries the header view, and showAdapter holds the
     * function tiles inside that header.
     */
    private MainAdapter mainAdapter = new MainAdapter();
    private DeviceShowAdapter showAdapter = new DeviceShowAdapter();
    private LoadingDialog loadingDialog;
    /**
     * Replaced in onCreate by the "did" extra, which is null if the launching intent did not
     * supply it.
     */
    private String did="";
    private String model;
    /**
     * Stays true until the first function list arrives; it gates both the loading dialog and the
     * one-time menu task.
     */
    private boolean isCreate = true;
    /**
     * Next history page to request, starting at 1; loadData increments it after every successful
     * response, including empty ones.
     */
    private int curPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oven_activity_main);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_state = (TextView) findViewById(R.id.tv_state);
        data_view = (SwipeMenuRecyclerView) findViewById(R.id.data_view);
        v_msg = findViewById(R.id.v_msg);
        did=getIntent().getStringExtra("did");
        model=getIntent().getStringExtra("model");
        data_view.setLayoutManager(new LinearLayoutManager(getContext()));
        data_view.setLoadMoreView(new LoadMoreView(getContext()));
        // Scrolling to the end calls getHistory again, which asks for whatever page curPage now
        // holds.
        data_view.setLoadMoreListener(new SwipeMenuRecyclerView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                getHistory();
            }
        });
        data_view.setAdapter(mainAdapter);
        loadingDialog = new LoadingDialog(getContext());
        // The header is added before any history data so it sits above the rows once setNewData or
        // addData fills the adapter.
        setHeadView();
        getHistory();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setDeviceInfo();
        getDeviceFunctions();
        getDeviceVersion();
    }

    private void setHeadView() {
        View headView = LayoutInflater.from(this).inflate(R.layout.oven_layout_main_head, null, false);
        mainAdapter.addHeadView(headView);
        RecyclerView recyclerView = (RecyclerView) headView.findViewById(R.id.data_view);
        // The function grid uses four columns.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
        recyclerView.setAdapter(showAdapter);
        headView.findViewById(R.id.tv_sort).setOnClickListener(this);
        showAdapter.setItemClickListener(new BaseAdapter.onClickListener<DeviceFunction>() {
            @Override
            public void onClick(View view, DeviceFunction item) {
                if (item instanceof DeviceFunction) {
                    Intent intent = new Intent();
                    intent.putExtra("did", did);
                    intent.putExtra("model", model);
                    intent.putExtra("id", String.valueOf(item.id));
                    // A function whose type is "2" opens CookingOptionsActivity and any other type
                    // opens CustomInfoActivity; both receive did, model and the function id as a
                    // string.
                    if ("2".equals(item.type)) {
                        intent.setClass(getContext(), CookingOptionsActivity.class);
                    } else {
                        intent.setClass(getContext(), CustomInfoActivity.class);
                    }
                    startActivity(intent);
                }
            }
        });
    }

    private void setHeadViewData(List<DeviceFunction> result) {
        // The grid is replaced on every response, and a response arrives after every onResume.
        showAdapter.setNewData(result);
        if (isCreate) {
            isCreate = false;
            try {
                CDevice device = TokitManager.getDeviceManager().getDevice(did);
                OvenCookStatus status = TokitManager.getDeviceManager().getCookStatus(did).toOvenCookStatus();
                AsyncDeviceMenuTask task = new AsyncDeviceMenuTask() {
                    @Override
                    protected void onPostExecute(Object o) {
                    }
                };
                // onPostExecute does nothing, so the task's result is not used here; any exception
                // while reading the device or its status is printed and the grid still shows.
                task.executeParams(device, status, result, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void getDeviceFunctions() {
        // The dialog shows on each call until a list has arrived, and onFinish dismisses it
        // whether the request succeeded or failed.
        if (isCreate) {
            loadingDialog.show();
        }
        ProductService.queryDeviceFunction(did, model, "2", new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> result) {
                setHeadViewData(result);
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

    private void getHistory() {
        HomePageService.queryDeviceHistory(did, model, curPage, new HttpCallback<List<CookerHistory>>() {
            @Override
            public void onSuccess(List<CookerHistory> result) {
                loadData(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                // A failed first page leaves the list unchanged, while a failed later page shows
                // the load error in the load-more footer.
                if (curPage > 1) {
                    data_view.loadMoreError(0,getResources().getString(R.string.load_error));
                }
            }
        });
    }

    private void loadData(List<CookerHistory> list) {
        // Pages are treated as holding 20 rows. An empty first page reports an empty list, and an
        // empty later page reports no more data. Fewer than 20 rows also means no more, while 20
        // or more keeps loading on. For example, 20 rows on page 1 leaves loading on and sets
        // curPage to 2; if page 2 returns 7 rows, they are appended and loading stops.
        if (list == null || list.size() == 0) {
            if (curPage > 1) {
                data_view.loadMoreFinish(false, false);
            } else {
                data_view.loadMoreFinish(true, false);
            }
        } else {
            if(list.size()>0 && list.size()<20){
                data_view.loadMoreFinish(false, false);
            }else{
                data_view.loadMoreFinish(false, true);
            }
        }
        // The first page replaces the adapter data and later pages are appended to it.
        if (curPage > 1) {
            mainAdapter.addData(list);
        } else {
            mainAdapter.setNewData(list);
        }
        curPage++;
    }

    private void setDeviceInfo() {
        // With no device manager, or no device for did, the title and state keep their layout
        // text.
        if (TokitManager.getDeviceManager() != null) {
            CDevice cDevice = TokitManager.getDeviceManager().getDevice(did);
            if (cDevice != null) {
                tv_title.setText(DisplayUtils.setTextViewLine(cDevice.getName(), 12));
                CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
                OvenCookStatus status = cookStatus.toOvenCookStatus();
                // Running is checked first, then standby, then shutdown, then offline; a status
                // that matches none leaves the label as it was.
                if (status.isRunning()) {
                    tv_state.setText("烹饪中");
                } else if (status.isStandby()) {
                    tv_state.setText("待机中");
                } else if (status.isShutdown()) {
                    tv_state.setText("休眠中");
                } else if (!status.isOnline()) {
                    tv_state.setText("离线中");
                }
            }
        }
    }

    private void getDeviceVersion() {
        // The handler is a binder stub, so its callback is posted to the main thread before it
        // touches v_msg.
        TokitManager.getDeviceManager().getDeviceFirmware(did, new IFirmwareHandler.Stub() {
            @Override
            public void onSucceed(final Firmware result) throws RemoteException {
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // v_msg is shown only while the firmware reports an update and is hidden
                        // otherwise.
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

    private void openMoreSetting() {
        Intent intent = new Intent();
        // Opens an activity in another application package by explicit component, passing did,
        // model, this module's SettingActivity class name and a plugin name as extras.
        ComponentName componentName = new ComponentName("com.fenlalia.app", "com.fenlalia.app.ui.MoreSettingActivity");
        intent.setComponent(componentName);
        intent.putExtra("did", did);
        intent.putExtra("model", model);
        intent.putExtra("settingClass", SettingActivity.class.getName());
        intent.putExtra("pluginName", "com.fenlalia.plugin");
        // Request code 1234 is matched in onActivityResult.
        startActivityForResult(intent, 1234);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; tv_sort opens ShortRecipeActivity with did and model.
        int id = v.getId();
        if (id == R.id.iv_more) {
            openMoreSetting();
        } else if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_sort) {
            Intent intent = new Intent();
            intent.setClass(this, ShortRecipeActivity.class);
            intent.putExtra("did", did);
            intent.putExtra("model", model);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 1234 closes this screen; cancelling the settings screen
        // leaves it open.
        if (requestCode == 1234 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
}
