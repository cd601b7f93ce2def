/*
 * Shows a cooker's home screen: device name, state and firmware-update badge, five cooking-mode
 * shortcuts, and a paged list of past cooks. onCreate builds the list and its header, then starts
 * the history and cooking-mode queries; onResume refreshes device info each time the screen
 * returns. The cooking-mode list fetched from the server is kept in functions and is later read by
 * toFunction when a shortcut is tapped. The favourite slot (favFunction) can be filled by the mode
 * query, by getFavInfo, or by openZX's built-in fallback. Whichever sets it first is kept by the
 * two paths that check for null.
 */
package tokit.skcooker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.core.api.IFirmwareHandler;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.device.Firmware;
import com.fenlalia.core.iot.profile.SKCookProfile;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.SKCookStatus;
import com.fenlalia.core.utils.AppExecutors;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.utils.Utils;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

import tokit.net.api.HomePageService;
import tokit.net.api.ProductService;
import tokit.net.bean.CookerHistory;
import tokit.net.bean.DeviceFunction;
import tokit.skcooker.utils.GlideUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener{

    private SwipeMenuRecyclerView dataView;
    private Adapter adapter;
    private TextView tv_state;
    private View v_msg;
    private TextView tv_title;
    /**
     * Device id from the launching intent; keys every device-manager and server call here.
     */
    private String did = "";
    /**
     * Starts as the intent extra and is overwritten with the device's own model once setDeviceInfo
     * finds the device.
     */
    private String model = "";
    /**
     * Modes from getDeviceFunction; toFunction falls back to built-in scripts until at least four
     * have arrived.
     */
    private List<DeviceFunction> functions = new ArrayList<>();
    private DeviceFunction favFunction = null;
    private TextView tv_fav_name;
    private ImageView iv_fav_icon;
    private LoadingDialog loadingDialog;
    /**
     * Next history page to request; loadData advances it after each successful reply.
     */
    private int curPage=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sk_activity_main);
        // Created before the first query because getDeviceFunction shows it at once.
        loadingDialog = new LoadingDialog(getContext());
        //设备的did
        did = getIntent().getStringExtra("did");
        model = getIntent().getStringExtra("model");
        dataView = (SwipeMenuRecyclerView) findViewById(R.id.data_view);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_title = (TextView) findViewById(R.id.tv_title);
        v_msg = findViewById(R.id.v_msg);
        // Hidden until getDeviceVersion reports an available update.
        v_msg.setVisibility(View.GONE);
        adapter = new Adapter();
        dataView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The same view is the footer and the load-more indicator, so loadMoreFinish results show
        // at the list's end.
        LoadMoreView loadMoreView = new LoadMoreView(getContext());
        dataView.addFooterView(loadMoreView);
        dataView.setLoadMoreView(loadMoreView);
        dataView.setLoadMoreListener(loadMoreListener);
        dataView.setAdapter(adapter);
        // Must run before getDeviceFunction: its success callback writes tv_fav_name and
        // iv_fav_icon, which are only assigned here.
        setHeadView();
        getHistory();
        //查询烹饪方式
        getDeviceFunction();

    }

    /**
     * 初始化设备信息
     */
    private void setDeviceInfo() {
        // Reads cached state from the device manager; runs from onResume so the title and state
        // follow changes made on other screens.
        if(TokitManager.getDeviceManager()!=null){
            CDevice device = TokitManager.getDeviceManager().getDevice(did);
            if(device!=null){
                tv_title.setText(DisplayUtils.setTextViewLine(device.getName(),12));
                model = device.getModel();
                CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
                SKCookStatus skCookStatus = cookStatus.toSKCookStatus();
                //主动获取状态
                TokitManager.getDeviceManager().setGetProp(did);
                // Checks run in order, so a running device that also reports standby shows the
                // running label. If no branch matches, the previous text stays.
                if(skCookStatus.isRunning()){
                    tv_state.setText("烹饪中");
                } else if(skCookStatus.isStandby()||skCookStatus.isSleep()) {
                    tv_state.setText("待机中");
                } else if (!skCookStatus.isOnline()) {
                    tv_state.setText("离线中");
                }
                getDeviceVersion();
            }
        }
    }

    /**
     * 通过映射ID获取名称
     */
    private void getFavInfo(String id) {
        // Queries only while no favourite is known, so it never overwrites a mode already chosen
        // by getDeviceFunction or openZX. A failure leaves the slot empty.
        if(favFunction==null){
            ProductService.queryFunction(id, new HttpCallback<DeviceFunction>() {
                @Override
                public void onSuccess(DeviceFunction result) {
                    favFunction = result;
                    if(favFunction!=null){
                        tv_fav_name.setText("自选："+ favFunction.functionName);
                        GlideUtils.showCircle(iv_fav_icon, favFunction.icon);
                    }
                }
                @Override
                public void onFailure(int code, String msg) {

                }
            });
        }

    }

    private void setHeadView() {
        // Inflated with a null parent; the adapter places it as a header above the history rows.
        View headView = getLayoutInflater().inflate(R.layout.sk_layout_main_head, null, false);
        adapter.addHeadView(headView);
        tv_fav_name = (TextView) headView.findViewById(R.id.tv_fav_name);
        iv_fav_icon = (ImageView) headView.findViewById(R.id.iv_fav_icon);
    }

    /**
     * 查询该设备的烹饪方式
     * 若无烹饪方式，则使用默认的模式
     */
    private void getDeviceFunction(){
        loadingDialog.show();
        // The group type passed here matches the proGroupType that toFunction puts on its built-in
        // modes.
        ProductService.queryDeviceFunction(did, model, "3", new HttpCallback<List<DeviceFunction>>() {
            @Override
            public void onSuccess(List<DeviceFunction> result) {
                // A null result keeps the previous list rather than clearing it.
                if (result != null) {
                    functions.clear();
                    functions.addAll(result);
                    // Only a reply of exactly five modes fills the favourite slot, taking the
                    // fifth entry; four or six leave it unchanged.
                    if(functions.size()==5){
                        DeviceFunction zxFunction = functions.get(4);
                        tv_fav_name.setText("自选："+zxFunction.functionName);
                        GlideUtils.showCircle(iv_fav_icon, zxFunction.icon);
                        favFunction = zxFunction;
                    }
                }
            }

            @Override
            public void onFinish() {
                // The dialog shown at the start is dismissed only here, not in onSuccess or
                // onFailure.
                loadingDialog.dismiss();
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * 获取历史烹饪记录
     */
    private void getHistory(){
        // Requests curPage; loadData advances it only on success.
        HomePageService.queryDeviceHistory(did,model, curPage, new HttpCallback<List<CookerHistory>>() {
            @Override
            public void onSuccess(List<CookerHistory> result) {
                loadData(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                // curPage is left unchanged, so the next load-more retries the same page.
                dataView.loadMoreFinish(false, true);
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
     * Treats 20 rows as a full page. For example, page 1 with 20 rows reports more data and moves
     * curPage to 2; page 2 with 7 rows reports the end and moves it to 3.
     */
    private void loadData(List<CookerHistory> list) {
        // On the first page an empty reply sets the library's dataEmpty flag; on later pages it
        // only ends paging.
        if (list == null || list.size() == 0) {
            if (curPage > 1) {
                dataView.loadMoreFinish(false, false);
            } else {
                dataView.loadMoreFinish(true, false);

            }
        } else {
            if (list.size() > 0 && list.size() < 20) {
                dataView.loadMoreFinish(false, false);
            } else {
                dataView.loadMoreFinish(false, true);
            }
        }
        // Page 1 replaces the rows so a reload starts fresh; later pages append.
        if (curPage > 1) {
            adapter.addData(list);
        } else {
            adapter.setNewData(list);
        }
        // Advances even after an empty reply, since paging has already been marked finished.
        curPage++;
    }

    /**
     * 获取设备固件版本
     */
    private void getDeviceVersion(){
        // The handler is a binder stub, so the result may arrive off the UI thread.
        TokitManager.getDeviceManager().getDeviceFirmware(did, new IFirmwareHandler.Stub() {
            @Override
            public void onSucceed(final Firmware result) throws RemoteException {
                // Switches to the main thread before touching v_msg, since Android views may only
                // be changed there.
                AppExecutors.getInstance().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        if(result.isUpdate()){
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
     * Builds a mode for a shortcut: id is the shortcut number, and the cook script is chosen by
     * type, with a default when no branch matches. For example, type 3 with four fetched modes
     * whose scripts parse to ids 1 to 4 returns the fetched third mode, not the built-in one.
     */
    private DeviceFunction toFunction(int type,String functionName) {
        DeviceFunction deviceFunction = new DeviceFunction();
        // The id is the shortcut number, and the openXX methods forward it as the "id" extra.
        deviceFunction.id = (long) type;
        // 默认脚本，未匹配到具体类型时使用
        deviceFunction.cookScript = "02010100000002e100280000000000800101050614000000002091827d7800000091824678200000918246781c1e0091ff7d7820ffff91827d78000500ffff7d78ffffff91827d78000d00ff827d78ff000082827d7800000091827d7800ffff91826678ff0169570163781401127d00780a04029b5a0163781801167d00780a0603005a016e7b1c01147e007a0a06ffff5a016e7b1c001687007d0a062005000000000000000000000000000000ef20";
        deviceFunction.functionName = functionName;
        deviceFunction.proGroupType = "3";
        if (type == 1) {
            deviceFunction.cookScript = "02010000000001e101000000000000800101050814000000002091827d7800050091822d781c0a0091823c781c1e0091ff7d7820ffff91827d78000500ffff7d78ffffff91827d78000d00ff827d78ff000091827d7800000091827d7800ffff91826978ff015a5a016e781401107d00780a0401d75a016e781801167d00780a0402145a016e7b1a011880007a0c06ffff5a016e7b1c001a85007d0c0620050000000000000000000000000000007533";
        } else if (type == 2) {
            deviceFunction.cookScript = "02010100000002e100280000000000800101050614000000002091827d7800000091824678200000918246781c1e0091ff7d7820ffff91827d78000500ffff7d78ffffff91827d78000d00ff827d78ff000082827d7800000091827d7800ffff91826678ff0169570163781401127d00780a04029b5a0163781801167d00780a0603005a016e7b1c01147e007a0a06ffff5a016e7b1c001687007d0a062005000000000000000000000000000000ef20";
        } else if (type == 3) {
            deviceFunction.cookScript = "02010200000003e2011e0400002800800101050614000000002091827d7800000091827d7800000091827d78001e0091ff7d7820ffff91827d78001e0091ff7d78ffffff91827d78001e0091827d78060f0091827d7804000091827d7800000091827d780001f555025a2e1801062a0482030002eb55025a2c1801062c04820300032d55015a261801062e04820501ffff55015a261801062e048205012000000000000000000000000000000000c51e";
        } else if (type == 4) {
            deviceFunction.cookScript = "02010200000004e2011e0400002800800101050614000000002091827d7800000091827d7800000091827d78001e0091ff7d7820ffff91827d78001e0091ff7d78ffffff91827d78001e0091827d78060f0091827d7804000091827d7800000091827d780001f555025a2e1801062a0482030002eb55025a2c1801062c04820300032d55015a261801062e04820501ffff55015a261801062e048205012000000000000000000000000000000000c51e";
        }
        // Needs at least four fetched modes; with fewer, every type, including 5, keeps the
        // built-in object made above.
        if (functions.size() > 0 && functions.size() >= 4) {
            // Type 5 gets its own built-in script and skips the search below.
            if (type == 5) {
                deviceFunction.cookScript = "02010400000005e601000100000a00800102050a14000000002091827d7800000091827d7800000091827d78001e00915a7d7820000091827d7800000091826e78ff000091827d7800000091826e7810ffff91827d78ff000091827d7800000091827d780000a082007882140010871478030000eb820078821400108714780300012d8200788214001087147a0501ffff8200788214001087147d0501200000000000000000000000000000000020b5";
                return deviceFunction;
            }
            // Returns the first fetched mode whose script's profile id equals type; with no match
            // the built-in object is kept.
            for (DeviceFunction myFunction : functions) {
                SKCookProfile skCookProfile = SKCookProfile.fromData(myFunction.cookScript);
                if (skCookProfile.getId() == type) {
                    return myFunction;
                }
            }
        }
        return deviceFunction;
    }

    private void openMoreSetting() {

        Intent intent = new Intent();
        // Opens a settings screen in another package by explicit component name, passing the class
        // name of this plugin's own settings screen.
        ComponentName componentName = new ComponentName("com.fenlalia.app", "com.fenlalia.app.ui.MoreSettingActivity");
        intent.setComponent(componentName);
        intent.putExtra("did", did);
        intent.putExtra("settingClass", SettingActivity.class.getName());
        intent.putExtra("pluginName", "com.fenlalia.plugin");
        // Request code 1234 is matched in onActivityResult.
        startActivityForResult(intent, 1234);
    }

    /**
     * 打开精煮饭对应的烹饪选项
     */
    private void openJZF() {
        DeviceFunction detail = toFunction(1, "精煮饭");
        Intent intent = new Intent();
        intent.putExtra("did", did);
        intent.putExtra("id", String.valueOf(detail.id));
        // The whole mode object goes as an extra, so DeviceFunction must be Serializable or
        // Parcelable.
        intent.putExtra("data", detail);
        intent.setClass(getContext(), CookingOptionsActivity.class);
        startActivity(intent);
    }

    /**
     * 打开快煮饭对应的烹饪选项
     */
    private void openKZF() {
        DeviceFunction detail = toFunction(2, "快煮饭");
        Intent intent = new Intent();
        intent.putExtra("did", did);
        intent.putExtra("id", String.valueOf(detail.id));
        intent.putExtra("data", detail);
        intent.setClass(getContext(), CookingOptionsActivity.class);
        startActivity(intent);
    }

    /**
     * 打开煮粥对应的烹饪选项
     */
    private void openZZ() {
        DeviceFunction detail = toFunction(3, "煮粥");
        Intent intent = new Intent();
        intent.putExtra("did", did);
        intent.putExtra("id", String.valueOf(detail.id));
        intent.putExtra("data", detail);
        intent.setClass(getContext(), CookingOptionsActivity.class);
        startActivity(intent);
    }

    /**
     * 打开保温对应的烹饪选项
     */
    private void openBW() {
        DeviceFunction detail = toFunction(4, "保温");
        Intent intent = new Intent();
        intent.putExtra("did", did);
        intent.putExtra("id", String.valueOf(detail.id));
        intent.putExtra("data", detail);
        intent.setClass(getContext(), CookingOptionsActivity.class);
        startActivity(intent);
    }

    /**
     * 打开自定义对应的烹饪选项
     */
    private void openZX() {
        Intent intent = new Intent();
        // The fallback is stored in the field, so later taps reuse it and getFavInfo stops
        // querying. A five-mode reply from getDeviceFunction can still replace it.
        if(favFunction==null){
            favFunction = toFunction(5, "炖煮");
        }
        intent.putExtra("did", did);
        intent.putExtra("id", String.valueOf(favFunction.id));
        intent.putExtra("data", favFunction);
        intent.setClass(getContext(), CookingOptionsActivity.class);
        startActivity(intent);
    }

    /**
     * Shows one empty-state row when there is no history; otherwise one row per record, with a
     * time header built against the record before it.
     */
    class Adapter extends BaseAdapter {

        public static final int TYPE_ITEM = 1;
        public static final int TYPE_EMPTY = 0;

        @Override
        public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
            if (viewType == TYPE_EMPTY) {
                return BaseViewHolder.create(parent, R.layout.sk_layout_history_empty);
            } else {
                return BaseViewHolder.create(parent, R.layout.sk_recycle_item_main_history);
            }

        }

        /**
         * With no rows beyond the headers, one extra slot is counted so the empty layout has a
         * position to draw into.
         */
        @Override
        public int getItemCount() {
            int count = super.getItemCount();
            int size = count - getHeadViewCount();
            if (size == 0) {
                count += 1;
            }
            return count;
        }

        @Override
        public int getItemType(int position) {
            // Checks the whole data list, not the position, so every row is typed empty whenever
            // there is no data.
            if (getData() == null || getData().size() == 0) {
                return TYPE_EMPTY;
            }
            return TYPE_ITEM;
        }

        @Override
        public void onBindView(BaseViewHolder holder, int position) {
            int type = getItemType(position);
            if (type == TYPE_EMPTY) {
            } else {
                holder.setGone(R.id.iv_pic);
                CookerHistory bean = (CookerHistory) getData().get(position);
                String time = Utils.showDate(bean.createTime,"HH:mm");
                holder.setText(R.id.tv_cooking, bean.getCookName());
                holder.setText(R.id.tv_cooking_time, String.format("%1$s完成",time));
                ImageView iv_pic = holder.getView(R.id.iv_pic);
                holder.setText(R.id.tv_device,bean.proName);
                // The time header is produced from the previous record's time and this one's.
                if (position > 0) {
                    CookerHistory previous = (CookerHistory) getData().get(position - 1);
                    holder.setText(R.id.tv_time, Utils.dateToString(previous.createTime, bean.createTime));
                } else {
                    // The first row has no previous record, so an empty string is passed in its
                    // place.
                    holder.setText(R.id.tv_time, Utils.dateToString("", bean.createTime));
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        setDeviceInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234) {
            // A confirmed result from the settings screen closes this screen too, and any other
            // result code leaves it open.
            if (resultCode == Activity.RESULT_OK) {
                this.finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes taps by view id; ids not listed are ignored.
        int id = v.getId();
        if (id == R.id.iv_back) {
            this.finish();
        } else if (id == R.id.iv_more) {
            openMoreSetting();
        } else if (id == R.id.ll_jzf) {
            openJZF();
        } else if (id == R.id.ll_kzf) {
            openKZF();
        } else if (id == R.id.ll_zz) {
            openZZ();
        } else if (id == R.id.ll_bw) {
            openBW();
        } else if (id == R.id.ll_zx) {
            openZX();
        }
    }
}
