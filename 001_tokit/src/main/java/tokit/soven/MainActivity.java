/*
 * Device home screen: a head grid of the device's functions above a paged cooking history list
 * with load more. onResume refreshes the title and state from the device manager and reloads the
 * functions each time the screen returns. The first successful function load after creation is
 * also pushed to the device through AsyncDeviceMenuTask on the network executor. History pages are
 * requested with curPage, and loadData advances it after every response. Clicks lead to the sort
 * screen, to a settings screen in another package whose OK result closes this one, or back.
 */
package tokit.soven;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.SOvenCookStatus;
import com.fenlalia.core.utils.AppExecutors;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

import tokit.net.api.HomePageService;
import tokit.net.api.ProductService;
import tokit.net.bean.CookerHistory;
import tokit.net.bean.DeviceFunction;
import tokit.soven.adapter.DeviceShowAdapter;
import tokit.soven.adapter.MainAdapter;
import tokit.soven.utils.AsyncDeviceMenuTask;
import tokit.soven.widget.LoadMoreView;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Comes from the launching intent and keys every device manager and service call.
     */
    private String did = "";
    /**
     * Filled only by setDeviceInfo in onResume, so the first history query from onCreate still
     * sends its initial value.
     */
    private String model ="";
    private MainAdapter mainAdapter;
    private SwipeMenuRecyclerView dataView;
    private DeviceShowAdapter showAdapter;
    private TextView tv_title ;
    private TextView tv_state;
    private View v_msg;
    /**
     * Makes the device menu sync run once per activity instance, not on every onResume reload.
     */
    private  boolean isCreate = true;//判断是不是刚刚进入界面
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.so_activity_main);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_state = (TextView) findViewById(R.id.tv_state);
        v_msg = findViewById(R.id.v_msg);
        did = getIntent().getStringExtra("did");
        mainAdapter = new MainAdapter();
        dataView = (SwipeMenuRecyclerView) findViewById(R.id.data_view);
        findViewById(R.id.iv_more).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        dataView.setLayoutManager(new LinearLayoutManager(getContext()));

        LoadMoreView loadMoreView = new LoadMoreView(getContext());
        dataView.addFooterView(loadMoreView);
        dataView.setLoadMoreView(loadMoreView);
        dataView.setLoadMoreListener(loadMoreListener);
        dataView.setAdapter(mainAdapter);

        showAdapter = new DeviceShowAdapter();
        initHeadView();
        getHistory();
    }

    /**
     * 设置设备信息
     */
    private void setDeviceInfo() {
        // Does nothing when the device manager or the device is missing, leaving the title and
        // state text as they were.
        if(TokitManager.getDeviceManager() != null){
            CDevice device = TokitManager.getDeviceManager().getDevice(did);
            if(device != null){
                model = device.getModel();
                tv_title.setText(device.getName());
                CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
                SOvenCookStatus sovenCookStatus = cookStatus.toSOvenCookStatus();
                // Standby is tested before online, so a standby device reads as standby even if it
                // is offline. An online device that is neither standby nor asleep also shows the
                // standby text.
                if (sovenCookStatus.isStandBy()) {
                    tv_state.setText("待机中");
                } else if (sovenCookStatus.isSleep()) {
                    tv_state.setText("休眠中");
                } else if (!sovenCookStatus.isOnline()) {
                    tv_state.setText("离线中");
                } else {
                    tv_state.setText("待机中");
                }
                // With no firmware info the message view keeps its current visibility.
                if (device.getFirmware() != null) {
                    if (device.getFirmware().isUpdate()) {
                        // 提示需要固件升级
                        v_msg.setVisibility(View.VISIBLE);
                    } else {
                        v_msg.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    /**
     * 同步菜单
     */
    private void syncDeviceMenu(List<DeviceFunction> result) {
        if(TokitManager.getDeviceManager() != null){
            CDevice device = TokitManager.getDeviceManager().getDevice(did);
            if(device != null){
                CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
                SOvenCookStatus sovenCookStatus = cookStatus.toSOvenCookStatus();
              // The task gets the device, its current cook status and the fetched list. It runs
              // off the main thread, and its result is only logged.
              new AsyncDeviceMenuTask(){
                  @Override
                  protected void onPostExecute(Object o) {
                    Log.d("MainActivity",String.valueOf(o));
                  }
              }.executeOnExecutor(AppExecutors.getInstance().networkIO(), device ,sovenCookStatus ,result);

            }
        }
    }

    /**
     * The head view is a header of mainAdapter, so the function grid scrolls with the history
     * list.
     */
    private void initHeadView() {
        View headView = getLayoutInflater().inflate(R.layout.so_recycle_item_index_head, null, false);
        RecyclerView rv_view = (RecyclerView) headView.findViewById(R.id.data_view);
        rv_view.setLayoutManager(new GridLayoutManager(getContext(), 4));
        rv_view.setAdapter(showAdapter);
        headView.findViewById(R.id.tv_sort).setOnClickListener(this);

        showAdapter.setItemClickListener(new BaseAdapter.onClickListener<DeviceFunction>() {
            @Override
            public void onClick(View view, DeviceFunction item) {
                // A null item is the empty add slot and opens the screen for creating a new
                // function.
                if (item == null) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), AddTempStepActivity.class);
                    getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    //根据功能类型选择界面
                    switch (item.type) {
                        case "1":
                            intent.setClass(getContext(), CustomFunctionActivity.class);
                            break;
                        case "2":
                            intent.setClass(getContext(), CookingOptionsActivity.class);
                            break;
                    }
                    intent.putExtra("TAG", "info");
                    intent.putExtra("id", String.valueOf(item.id));
                    // Putting the item itself into the intent requires DeviceFunction to be
                    // Parcelable or Serializable.
                    intent.putExtra("data", item);
                    getContext().startActivity(intent);
                }
            }
        });
        mainAdapter.addHeadView(headView);
    }

    /**
     * 查询历史记录
     */
    private void getHistory() {
        // The page comes from curPage, so the same method serves the first load and every load
        // more.
        HomePageService.queryDeviceHistory(did, model, curPage, new HttpCallback<List<CookerHistory>>() {
            @Override
            public void onSuccess(List<CookerHistory> data) {
                loadData(data);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Only load more failures show an error in the footer; a failed first page leaves
                // the list empty with no message.
                if (curPage > 1) {
                    dataView.loadMoreError(0, getResources().getString(R.string.load_error));
                }
            }
        });
    }

    /**
     * 加载数据
     */
    private void loadData(List<CookerHistory> list) {
        // The page size is taken as 20. An empty first page marks the list as empty, and an empty
        // later page just ends loading.
        if (list == null || list.size() == 0) {
            if (curPage > 1) {
                dataView.loadMoreFinish(false, false);
            } else {
                dataView.loadMoreFinish(true, false);
            }
        } else if (list.size() > 0 && list.size() < 20) {
            dataView.loadMoreFinish(false, false);
        } else {
            dataView.loadMoreFinish(false, true);
        }
        // The first page replaces the adapter's data and later pages append. For example, 20 items
        // then 5 items gives 25 rows, with load more turned off after the second page.
        if (curPage > 1) {
            mainAdapter.addData(list);
        } else {
            mainAdapter.setNewData(list);
        }
        // Advanced after every response, empty pages included; failures leave it unchanged, so a
        // retry asks for the same page.
        curPage++;
    }

    /**
     * 查询菜谱
     */
    private void getDeviceRecipes() {
        // Type "4" functions fill the head grid. A failure is ignored, so the grid keeps its old
        // contents.
        ProductService.queryDeviceFunction(did, model,"4" ,new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> data) {
                showAdapter.setNewData(data);
                // Flipped before the sync call, so later onResume reloads only refresh the grid.
                if(isCreate){
                    isCreate  = false;
                    syncDeviceMenu(data);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }
    /**
     * History pages start at 1; loadData treats anything above 1 as a load more.
     */
    private int curPage = 1;
    /**
     * 加载更多
     */
    SwipeMenuRecyclerView.LoadMoreListener loadMoreListener = new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Asks for curPage, which loadData has already moved past the last page received.
            getHistory();
        }
    };

    @Override
    public void onClick(View v) {
        // did and model are attached up front so every screen opened from here receives them.
        Intent intent = new Intent();
        intent.putExtra("did",did);
        intent.putExtra("model",model);
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else {
            if (id == R.id.tv_sort) {
                intent.setClass(getContext(), ShortRecipeActivity.class);
            } else if(id == R.id.iv_more){
                // The more settings screen is addressed by package and class name, and it gets
                // this plugin's SettingActivity class name to open.
                ComponentName componentName = new ComponentName("com.fenlalia.app","com.fenlalia.app.ui.MoreSettingActivity");
                intent.setComponent(componentName);
                intent.putExtra("did",did);
                intent.putExtra("settingClass",SettingActivity.class.getName());
                intent.putExtra("pluginName","com.fenlalia.plugin");

                // Request code 1024 is what onActivityResult checks to close this screen.
                startActivityForResult(intent,1024);
                return;
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return, so changes made on the sort or add screens show up without manual
        // refresh.
        setDeviceInfo();
        getDeviceRecipes();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes this screen only on request code 1024 with RESULT_OK.
        if(requestCode == 1024 && resultCode == RESULT_OK){
            finish();
        }
    }
}
