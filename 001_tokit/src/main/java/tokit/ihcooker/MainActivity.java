/*
 * Shows one cooking device: its name and state, its cooking functions in a grid header, and a
 * paged list of its cooking history below. The device id comes from the launching intent. onResume
 * drives all loading: setDeviceInfo fills the model, then getDeviceRecipes and getHistory query
 * the server with that id and model. Function taps open the step or option editors. The more
 * button opens a settings screen in another package and closes this one when that screen returns
 * OK. Server callbacks write to shared fields (curPage, isCreate), so their order of arrival
 * matters.
 */
package tokit.ihcooker;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.fenlalia.core.iot.status.IHCookStatus;
import com.fenlalia.core.utils.AppExecutors;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.List;

import tokit.ihcooker.adapter.DeviceShowAdapter;
import tokit.ihcooker.adapter.MainAdapter;
import tokit.ihcooker.utils.AsyncDeviceMenuTask;
import tokit.ihcooker.widget.LoadMoreView;
import tokit.net.api.HomePageService;
import tokit.net.api.ProductService;
import tokit.net.bean.CookerHistory;
import tokit.net.bean.DeviceFunction;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private MainAdapter mainAdapter;
    private SwipeMenuRecyclerView dataView;
    private LoadingDialog loadingDialog;
    private DeviceShowAdapter showAdapter;
    private TextView tv_title,tv_state;
    private View v_msg;
    /**
     * Replaced in onCreate by the "did" intent extra, which may be null if the extra is absent.
     */
    private String did="";
    /**
     * Stays null until setDeviceInfo finds the device, and is sent with every server query.
     */
    private String model;
    /**
     * True until the first successful function load. While true, getDeviceRecipes shows the
     * loading dialog and a success also starts the menu sync.
     */
    private boolean isCreate=true;
    /**
     * Called by the list when the user scrolls to the footer. It fetches the page held in curPage.
     */
    SwipeMenuRecyclerView.LoadMoreListener loadMoreListener=new SwipeMenuRecyclerView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            getHistory();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ih_activity_main);
        tv_title=findViewById(R.id.tv_title);
        tv_state=findViewById(R.id.tv_state);
        v_msg=findViewById(R.id.v_msg);
        did=getIntent().getStringExtra("did");
        loadingDialog=new LoadingDialog(getContext());
        mainAdapter=new MainAdapter();
        dataView=findViewById(R.id.data_view);
        findViewById(R.id.iv_more).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        LoadMoreView loadMoreView=new LoadMoreView(getContext());
        // The same view is both the footer and the load-more indicator, so loadMoreFinish and
        // loadMoreError change what it shows.
        dataView.addFooterView(loadMoreView);
        dataView.setLoadMoreView(loadMoreView);
        dataView.setLayoutManager(new LinearLayoutManager(getContext()));
        dataView.setAdapter(mainAdapter);
        dataView.setLoadMoreListener(loadMoreListener);

        showAdapter=new DeviceShowAdapter();

        v_msg.setVisibility(View.GONE);

        initHeadView();

    }

    /**
     * Returns early, leaving the title, state and model unchanged, when there is no device manager
     * or the id has no device.
     */
    private void setDeviceInfo(){
        if (TokitManager.getDeviceManager()==null){
            return;
        }

        CDevice device=TokitManager.getDeviceManager().getDevice(did);
        if (device==null){
            return;
        }

        model=device.getModel();
        DisplayUtils.setTextViewLine(tv_title,device.getName(),12);

        CookStatus status=TokitManager.getDeviceManager().getCookStatus(did);
        IHCookStatus cookStatus=status.toIHCookStatus();
        // Standby is checked before online status, so a device in standby never shows offline. In
        // standby, sleep overrides the standby text. Any online device that is not in standby
        // shows cooking.
        if (cookStatus.isStandby()){
            tv_state.setText("待机中");
            if (cookStatus.isSleep()){
                tv_state.setText("休眠中");
            }
        }else if (!cookStatus.isOnline()){
            tv_state.setText("离线中");
        }else {
            tv_state.setText("烹饪中");
        }

        // The firmware check runs only after a device was found.
        getDeviceVersion();

    }

    /**
     * Sends the freshly loaded function list, the device and its current cook status to
     * AsyncDeviceMenuTask on the network executor. The task's result is only logged.
     */
    private void syncDeviceMenu(List<DeviceFunction>result){
        if (TokitManager.getDeviceManager()==null){
            return;
        }

        CDevice device=TokitManager.getDeviceManager().getDevice(did);
        if (device==null){
            return;
        }
        CookStatus status=TokitManager.getDeviceManager().getCookStatus(did);
        IHCookStatus ihCookStatus=status.toIHCookStatus();

        new AsyncDeviceMenuTask(){
            @Override
            protected void onPostExecute(Object o) {
                Log.d("MainActivity",String.valueOf(o));
            }
        }.executeOnExecutor(AppExecutors.getInstance().networkIO(),device,ihCookStatus,result);
    }

    private void initHeadView(){
        // The header holds the function grid (4 columns) and the sort button. It is added to
        // mainAdapter as a head view, so it scrolls with the history list.
        View headView=getLayoutInflater().inflate(R.layout.ih_recycle_item_index_head,null,false);

        RecyclerView rv_view=headView.findViewById(R.id.data_view);
        rv_view.setLayoutManager(new GridLayoutManager(getContext(),4));
        rv_view.setAdapter(showAdapter);

        headView.findViewById(R.id.tv_sort).setOnClickListener(this);

        showAdapter.setItemClickListener(new BaseAdapter.onClickListener<DeviceFunction>() {
            @Override
            public void onClick(View view, DeviceFunction item) {
                if (item!=null){
                    Intent intent=new Intent();
                    // The item type picks the editor: "0" the fire-step editor, "1" the
                    // temperature-step editor, "2" the cooking options.
                    switch (item.type){
                        case "0":
                            intent.setClass(getContext(),EditFireStepActivity.class);
                            break;
                        case "1":
                            intent.setClass(getContext(),EditTempStepActivity.class);
                            break;
                        case "2":
                            intent.setClass(getContext(),CookingOptionsActivity.class);
                            break;
                        default:
                            return;
                    }

                    intent.putExtra("did",did);
                    intent.putExtra("TAG","info");
                    // The numeric item id is passed as a string extra together with the device id.
                    intent.putExtra("id",String.valueOf(item.id));
                    // Items whose type is not "0", "1" or "2" have already returned before this
                    // line.
                    getContext().startActivity(intent);
                }
            }
        });

        mainAdapter.addHeadView(headView);
    }

    /**
     * 1-based page to fetch next. loadData increments it after every response, even an empty one,
     * and onResume resets it to 1.
     */
    private int curPage=1;
    private void getHistory(){
        // Captures the requested page so a late response can be compared with the current page.
        final int page=curPage;
        HomePageService.queryDeviceHistory(did, model, curPage, new HttpCallback<List<CookerHistory>>() {
            @Override
            public void onSuccess(List<CookerHistory> result) {
                // Drops stale responses. For example, if page 3 is in flight and onResume resets
                // curPage to 1, the page-3 reply has page=3 and is ignored.
                if (page!=curPage){
                    return;
                }
                loadData(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Only a failed load of page 2 or later shows an error in the footer. A first-page
                // failure leaves the list unchanged.
                if (curPage>1){
                    dataView.loadMoreError(0,getResources().getString(R.string.load_error));
                }
            }
        });
    }

    /**
     * Sets the footer state through loadMoreFinish(dataEmpty, hasMore). Then it replaces the list
     * on page 1, or appends on later pages, and advances curPage.
     */
    private void loadData(List<CookerHistory>list){
        // An empty page 1 marks the list as empty. An empty later page only stops further loading.
        if (list==null||list.size()==0){
            if (curPage>1){
                dataView.loadMoreFinish(false,false);
            }else {
                dataView.loadMoreFinish(true,false);
            }
        }else {
            // Fewer than 20 items is treated as the last page. For example, 7 items gives
            // hasMore=false, while 20 or more gives hasMore=true and more scrolling loads the next
            // page.
            if (list.size()>0&&list.size()<20){
                dataView.loadMoreFinish(false,false);
            } else {
                dataView.loadMoreFinish(false,true);
            }
        }

        if (curPage>1){
            mainAdapter.addData(list);
        }else {
            mainAdapter.setNewData(list);
        }

        curPage++;
    }

    /**
     * Loads the function grid with type "0". It runs on each resume, but only the first successful
     * call triggers syncDeviceMenu.
     */
    private void getDeviceRecipes(){
        if (isCreate) {
            loadingDialog.show();
        }
        ProductService.queryDeviceFunction(did, model, "0", new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> result) {
                showAdapter.setNewData(result);

                // isCreate is cleared only on success, so after a failed first load the next
                // resume shows the dialog again and can still sync.
                if (isCreate){
                    isCreate=false;
                    syncDeviceMenu(result);
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish dismisses the dialog even when the call started after the first load
                // and never showed it.
                loadingDialog.dismiss();
            }
        });
    }

    private void getDeviceVersion(){
        TokitManager.getDeviceManager().getDeviceFirmware(did, new IFirmwareHandler.Stub() {
            @Override
            public void onSucceed(Firmware result) throws RemoteException {
                // The handler is a binder stub whose callback may arrive off the main thread, so
                // the view change is posted to the main-thread executor.
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // The message dot is visible only while the firmware reports an update.
                        if (result.isUpdate()){
                            v_msg.setVisibility(View.VISIBLE);
                        }else {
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

    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        intent.putExtra("did",did);
        intent.putExtra("model",model);
        // Every branch shares the intent built above, which carries the device id and model.
        int id=v.getId();
        if (id==R.id.tv_sort){
            intent.setClass(getContext(),ShortRecipeActivity.class);
            startActivity(intent);
        }else if (id==R.id.iv_back){
            finish();
        }else if (id==R.id.iv_more){
            // Opens a settings screen in another package by explicit component. It passes this
            // module's SettingActivity class name and a plugin name as extras.
            ComponentName componentName=new ComponentName("com.fenlalia.app","com.fenlalia.app.ui.MoreSettingActivity");
            intent.setComponent(componentName);
            intent.putExtra("settingClass",SettingActivity.class.getName());
            intent.putExtra("pluginName","com.fenlalia.plugin");

            startActivityForResult(intent,1024);
        }
    }

    /**
     * setDeviceInfo runs first so that model is set before the function and history queries use
     * it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setDeviceInfo();
        getDeviceRecipes();
        // Reset before getHistory so the list reloads from page 1 and any in-flight later-page
        // reply is discarded.
        curPage=1;
        getHistory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the settings screen (request 1024) closes this screen as well.
        if (requestCode==1024&&resultCode==RESULT_OK){
            finish();
        }
    }
}
