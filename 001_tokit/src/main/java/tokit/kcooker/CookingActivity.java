/*
 * Shows the live state of one cooker, picked by the "did" intent extra, as cooking, scheduled or
 * keeping warm, and lets the user end that state. onCreate binds the views and starts one-off
 * requests for temperature history and device location. onResume draws the cached cook status at
 * once. A broadcast receiver, registered in onStart and removed in onStop, redraws the status
 * whenever a property update for the same device arrives. disStatus picks one of three view
 * setups; the cooking and keep-warm setups each own a timer that is restarted only when the
 * device's reported time drifts by more than a minute, and the stop button confirms through a
 * popup before sending an end command.
 */
package tokit.kcooker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.KCookerDevice;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.KCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.TextUtils;
import com.fenlalia.core.widget.CookingTimer;
import com.fenlalia.core.widget.WaveViewBySinCos;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ConfirmPopup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tokit.net.api.ProductService;
import tokit.net.bean.DeviceInfo;
import tokit.net.bean.RiceInfo;

/**
 * Acts as the click listener for the back and stop views, dispatched by view id in onClick.
 */
public class CookingActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Counts down the remaining cook time. It is created by setCookingView, nulled in onStop or
     * when it finishes, and replaced when the device's time drifts.
     */
    private CookingCountDownTimer cookingCountDownTimer;
    /**
     * Drives the keep-warm time display; setAutoKeepWarm and onStop manage it the same way as the
     * cooking timer.
     */
    private CookingKeepWarmTimer cookingKeepWarmTimer;

    private TextView tv_time;
    private TextView tv_state;
    private TextView tv_stop;
    private TextView tv_rice_name;
    private TextView tv_name;
    private TextView tv_pre_start_str;
    private TextView tv_pre_end_str;
    private TextView tv_keep_time;

    private TextView tv_location, tv_taste;
    private LinearLayout ll_taste;

    private WaveViewBySinCos wave_view;
    private WaveViewBySinCos wave_view2;
    private WaveViewBySinCos wave_view3;
    /**
     * Device id from the launching intent; every status lookup, device command and broadcast match
     * is keyed by it.
     */
    private String did;
    private LoadingDialog loadingDialog;

    /**
     * Id of the rice whose name is shown. It stays -1 until the first successful lookup, after
     * which getRiceName sends no more requests.
     */
    private int riceId = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kc_activity_cooking);
        getView(R.id.tv_title).setVisibility(View.GONE);
        tv_state = findViewById(R.id.tv_state);
        tv_name = findViewById(R.id.tv_name);
        tv_time = findViewById(R.id.tv_time);
        tv_stop = findViewById(R.id.tv_stop);
        tv_taste = findViewById(R.id.tv_taste);
        tv_rice_name = findViewById(R.id.tv_rice_name);
        tv_keep_time = findViewById(R.id.tv_keep_time);
        tv_pre_start_str = findViewById(R.id.tv_pre_start_str);
        tv_pre_end_str = findViewById(R.id.tv_pre_end_str);
        wave_view = findViewById(R.id.wave_view);
        wave_view2 = findViewById(R.id.wave_view2);
        wave_view3 = findViewById(R.id.wave_view3);
        tv_location = findViewById(R.id.tv_location);
        ll_taste = findViewById(R.id.ll_taste);
        did = getIntent().getStringExtra("did");
        loadingDialog = new LoadingDialog(getContext());
        // Both requests are asynchronous; their results fill the location label and the history
        // parse whenever they return.
        getDeviceHistory();
        getDeviceInfo();
        // Gives the second and third waves phase values of 60 and 120, unlike the first.
        wave_view2.setPhases(60);
        wave_view3.setPhases(120);
    }

    /**
     * disStatus calls this on every status update for menus 1 and 2. Once a successful result sets
     * the riceId field, the guard stops repeat requests. A failure or null result leaves riceId at
     * -1, so the next update retries.
     */
    private void getRiceName(int riceId) {
        if (this.riceId==-1){
            ProductService.queryRiceInfo(String.valueOf(riceId), new HttpCallback<RiceInfo>() {
                @Override
                public void onSuccess(RiceInfo result) {
                    if (result!=null){
                        tv_rice_name.setText(result.name);
                        CookingActivity.this.riceId=result.id;
                    }

                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
        }
    }

    /**
     * Maps the device's taste value to one of the hardness labels; e.g. taste 50 falls in 34–66
     * and shows entry 1.
     */
    private void setTaste(int taste) {
        int index = toIndex(taste);
        tv_taste.setText(CookingOptionsActivity.TASTE_HARDNESS_MODE[index]);

    }

    /**
     * Buckets taste into thirds: 0–33 gives 0, 34–66 gives 1, and anything else gives 2, including
     * negatives and values above 66, so the result is always 0, 1 or 2.
     */
    private int toIndex(int taste) {
        int index;
        if (taste >= 0 && taste <= 33) {
            index = 0;
        } else if (taste > 33 && taste <= 66) {
            index = 1;
        } else {
            index = 2;
        }
        return index;

    }

    /**
     * Renders one status snapshot and is called from onResume and from the receiver. An offline
     * device leaves the screen as it is. An online device that is neither cooking, scheduled nor
     * keeping warm closes the activity. The wave animation is started for cooking and stopped for
     * a scheduled cook.
     */
    private void disStatus(CookStatus cookStatus) {
        KCookStatus kCookStatus = cookStatus.toKCookStatus();
        if (kCookStatus.isOnline()) {
            if (kCookStatus.isCooking()) {
                startAnim();
                setCookingView(kCookStatus);
            } else if (kCookStatus.isPre()) {
                stopAnim();
                setPreCookingView(kCookStatus);
            } else if (kCookStatus.isKeepWarm()) {
                setAutoKeepWarm(kCookStatus);
            }else {
                // finish() does not return early here, so the taste and rice block below still
                // runs for this snapshot.
                finish();
            }
            // Menus 1 and 2 are the ones with a rice and taste panel, matching the menuId checks
            // in the view setup methods.
            if (1 == kCookStatus.getMenuId() || 2 == kCookStatus.getMenuId()) {
                setTaste(kCookStatus.getTaste());
                getRiceName(kCookStatus.getRiceId());
            }
        }

    }

    /**
     * Menu 4 is drawn with the keep-warm layout under cooking labels, so it returns before any
     * cooking-view or timer setup.
     */
    private void setCookingView(KCookStatus kCookStatus) {
        if (kCookStatus.getMenuId()==4){
            setAutoKeepWarm(kCookStatus);
            return;
        }
        tv_name.setText(""+kCookStatus.getMenuName());
        findViewById(R.id.ll_name).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_cooking_time).setVisibility(View.VISIBLE);
        wave_view.setVisibility(View.VISIBLE);
        wave_view2.setVisibility(View.VISIBLE);
        wave_view3.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_keep_war_hint).setVisibility(View.GONE);
        findViewById(R.id.ll_pre).setVisibility(View.GONE);
        findViewById(R.id.ll_tips).setVisibility(View.GONE);
        findViewById(R.id.ll_rice).setVisibility(View.GONE);
        // Every optional panel is hidden first, so switching from the scheduled or keep-warm
        // layout leaves none showing; the menu checks below reopen the ones needed.
        findViewById(R.id.tv_location).setVisibility(View.GONE);

        int menuId = kCookStatus.getMenuId();
        if (1 == menuId || 2 == menuId) {
            findViewById(R.id.ll_rice).setVisibility(View.VISIBLE);
            if (2 == menuId) {
                // INVISIBLE rather than GONE keeps the taste row's space, so the rice panel does
                // not shift for menu 2.
                findViewById(R.id.ll_taste).setVisibility(View.INVISIBLE);
                findViewById(R.id.tv_taste2).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.ll_taste).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_taste2).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.tv_location).setVisibility(View.VISIBLE);
        } else if ("热饭".equals(kCookStatus.getMenuName())) {
            findViewById(R.id.ll_tips).setVisibility(View.VISIBLE);
        }
        tv_state.setText("烹饪中");
        tv_name.setText(""+kCookStatus.getMenuName());
        tv_stop.setText("终止烹饪");
        // Status updates arrive repeatedly. The running timer is kept unless the device's
        // remaining seconds differ from the local count by more than 60, so small drift does not
        // restart the display.
        if (cookingCountDownTimer != null && cookingCountDownTimer.isNewTime(kCookStatus.getCookCountDownTimer())) {
            cookingCountDownTimer.cancel();
            cookingCountDownTimer = null;
        }
        if (cookingCountDownTimer == null) {
            cookingCountDownTimer = new CookingCountDownTimer(kCookStatus.getCookCountDownTimer());
            cookingCountDownTimer.start();
        }
    }

    /**
     * The scheduled state hides the cooking time and waves and starts no timer. The start and end
     * strings are built from the device's preset time and cook length.
     */
    private void setPreCookingView(KCookStatus kCookStatus) {
        findViewById(R.id.ll_cooking_time).setVisibility(View.GONE);
        findViewById(R.id.ll_pre).setVisibility(View.VISIBLE);
        wave_view.setVisibility(View.GONE);
        wave_view2.setVisibility(View.GONE);
        wave_view3.setVisibility(View.GONE);
        tv_name.setText(""+kCookStatus.getMenuName());
        findViewById(R.id.ll_tips).setVisibility(View.GONE);
        int menuId = kCookStatus.getMenuId();
        if (1 == menuId || 2 == menuId) {
            findViewById(R.id.ll_rice).setVisibility(View.VISIBLE);
            if (2 == menuId) {
                findViewById(R.id.ll_taste).setVisibility(View.INVISIBLE);
                findViewById(R.id.tv_taste2).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.ll_taste).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_taste2).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.tv_location).setVisibility(View.VISIBLE);
        } else if ("热饭".equals(kCookStatus.getMenuName())) {
            findViewById(R.id.ll_tips).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_rice).setVisibility(View.GONE);
            findViewById(R.id.tv_location).setVisibility(View.GONE);
        }
        tv_pre_start_str.setText(CookUtils.getStartPreTimeStr(CookingActivity.this, kCookStatus.getPreTime(),kCookStatus.getCookTime()));
        tv_pre_end_str.setText(CookUtils.getEndPreTimeStr(this, kCookStatus.getPreTime()));
        tv_state.setText("预约中");
        tv_stop.setText("取消预约");

    }

    /**
     * Menu 4 uses this layout but keeps the cooking labels and hides the keep-warm hint and
     * location; every other menu gets the keep-warm labels. Two of the three waves are shown, and
     * the keep-warm time replaces the cooking-time row.
     */
    private void setAutoKeepWarm(KCookStatus kCookStatus) {
        if (kCookStatus.getMenuId()==4){
            findViewById(R.id.ll_keep_war_hint).setVisibility(View.GONE);
            findViewById(R.id.tv_location).setVisibility(View.GONE);
            tv_state.setText("烹饪中");
            tv_stop.setText("终止烹饪");
        }else {
            findViewById(R.id.ll_keep_war_hint).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_location).setVisibility(View.VISIBLE);
            tv_state.setText("保温中");
            tv_stop.setText("取消保温");
        }

        wave_view.setVisibility(View.VISIBLE);
        wave_view2.setVisibility(View.VISIBLE);
        wave_view3.setVisibility(View.GONE);
        tv_keep_time.setVisibility(View.VISIBLE);

        findViewById(R.id.ll_cooking_time).setVisibility(View.GONE);
        findViewById(R.id.ll_rice).setVisibility(View.GONE);
        findViewById(R.id.ll_tips).setVisibility(View.GONE);

        tv_name.setText(""+kCookStatus.getMenuName());
        // Same drift rule as the cooking timer: the timer is replaced only when the device's
        // keep-warm time differs from the local count by more than 60.
        if (cookingKeepWarmTimer != null && cookingKeepWarmTimer.isNewTime(kCookStatus.getKeepWarmTime())) {
            cookingKeepWarmTimer.cancel();
            cookingKeepWarmTimer = null;
        }

        if (cookingKeepWarmTimer == null) {
            cookingKeepWarmTimer = new CookingKeepWarmTimer();
            // The device's keep-warm time is the starting value; it is passed to start rather than
            // to the constructor.
            cookingKeepWarmTimer.start(kCookStatus.getKeepWarmTime());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.tv_stop) {
            // Reads the latest cached status at click time, not the last rendered one, so the
            // popup matches the device's current state.
            CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
            if (cookStatus == null) {
                return;
            }
            KCookStatus kCookStatus=cookStatus.toKCookStatus();
            if (kCookStatus.isCooking()){
                // A cooking status flagged as manual keep warm asks to cancel keeping warm instead
                // of asking to stop cooking.
                if (kCookStatus.isManualKeepWarm()){
                    showEndKeepWarmCooking();
                }else {
                    showEndCooking();
                }

            }else if (kCookStatus.isPre()){
                showEndPreCooking();
            }else if (kCookStatus.isKeepWarm()){
                showEndKeepWarmCooking();
            }
        }

    }

    @Override
    protected void onStart() {
        // Registers for property broadcasts and asks the device manager to start fetching
        // properties; onStop unregisters the receiver.
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_DEVICE_PROP_ACTION");
        getContext().registerReceiver(receiver, filter);
        if (TokitManager.getDeviceManager()!=null){
            TokitManager.getDeviceManager().startGetProp(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Draws the cached status at once so the screen is filled before the next broadcast
        // arrives.
        if (TokitManager.getDeviceManager()!=null){
            CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
            if (cookStatus != null) {
                disStatus(cookStatus);
            }
        }

    }

    private void startAnim() {
        wave_view.startAnimation();
        wave_view2.startAnimation();
        wave_view3.startAnimation();
    }

    private void stopAnim() {
        wave_view.stopAnimation();
        wave_view2.stopAnimation();
        wave_view3.stopAnimation();
    }

    @Override
    protected void onStop() {
        // Timers are cancelled and nulled so that, after the user returns, the next status creates
        // fresh ones from the device's current time.
        super.onStop();
        if (cookingCountDownTimer!=null) {
            cookingCountDownTimer.cancel();
            cookingCountDownTimer = null;
        }
        if (cookingKeepWarmTimer!=null) {
            cookingKeepWarmTimer.cancel();
            cookingKeepWarmTimer=null;
        }
        try{
            getContext().unregisterReceiver(receiver);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        stopAnim();

    }

    /**
     * Ticks once a second. Its constructor argument is a count of seconds despite the parameter
     * name, and it is turned into milliseconds for CountDownTimer.
     */
    class CookingCountDownTimer extends CountDownTimer {


        /**
         * Remaining seconds as last shown; isNewTime compares it against fresh device reports.
         */
        private long currSecond = 0;

        public CookingCountDownTimer(long millisInFuture) {
            super(millisInFuture * 1000, 1000);
            currSecond = millisInFuture;
        }

        @Override
        public void onTick(long l) {
            // Example: l = 3725000 ms is 3725 s, giving hour 1, min 62 - 60 = 2 and second 5,
            // shown as 01:02:05.
            int hour = (int) ((l / 1000 / 60) / 60);
            int min = (int) ((l / 1000 / 60) - hour * 60);
            int second = (int) ((l / 1000) % 60);
            currSecond = l / 1000;
            tv_time.setText(String.format("%02d:%02d:%02d", hour, min, second));
        }

        @Override
        public void onFinish() {
            // Clearing the field lets the next setCookingView call start a new timer.
            cookingCountDownTimer=null;
        }

        /**
         * Example: with currSecond 600, a device report of 700 differs by 100 and the timer is
         * replaced; a report of 630 keeps it.
         */
        public boolean isNewTime(long time) {
            return Math.abs(time - currSecond) > 60;
        }

    }

    /**
     * Its onTick receives whole seconds, unlike the millisecond ticks of CookingCountDownTimer.
     */
    class CookingKeepWarmTimer extends CookingTimer {


        public CookingKeepWarmTimer() {

        }

        @Override
        public void onTick(long l) {
            // Example: l = 3725 gives hour 1, min 2 and second 5, shown as 01:02:05.
            int hour = (int) (l / 60 / 60);
            int min = (int) ((l / 60) - hour * 60);
            int second = (int) (l % 60);
            tv_keep_time.setText(String.format("%02d:%02d:%02d", hour, min, second));
        }

        public boolean isNewTime(long time) {
            // Uses the second field inherited from CookingTimer as the local count to check
            // against the device's keep-warm time.
            return Math.abs(time - second) > 60;
        }

    }

    /**
     * Ignores broadcasts for other devices. For this device it redraws from the device manager's
     * cache, not from the intent's contents.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String did = intent.getStringExtra("did");
            if (TextUtils.isEquals(CookingActivity.this.did, did)) {
                if (TokitManager.getDeviceManager() != null) {
                    CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(CookingActivity.this.did);
                    if (cookStatus != null) {
                        try {
                            disStatus(cookStatus);
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    /**
     * All three confirm popups send the same end command and differ only in wording.
     */
    private void showEndCooking() {
        ConfirmPopup confirmPopup = new ConfirmPopup(CookingActivity.this);
        confirmPopup.setTitle("确认终止烹饪吗？")
                .setConfirmTitle("终止烹饪").setConfirmOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KCookerDevice.setEnd(did, commonHandler);
            }
        }).show(CookingActivity.this);
    }

    private void showEndPreCooking() {
        ConfirmPopup confirmPopup = new ConfirmPopup(CookingActivity.this);
        confirmPopup.setTitle("确认取消预约吗？")
                .setConfirmTitle("确认").setConfirmOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KCookerDevice.setEnd(did, commonHandler);
            }
        }).show(CookingActivity.this);
    }

    private void showEndKeepWarmCooking() {
        ConfirmPopup confirmPopup = new ConfirmPopup(CookingActivity.this);
        confirmPopup.setTitle("确认取消保温吗？")
                .setConfirmTitle("确认").setConfirmOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KCookerDevice.setEnd(did, commonHandler);
            }
        }).show(CookingActivity.this);
    }

    /**
     * On success it asks the device manager to refresh properties for this device, so a later
     * broadcast can show the ended state, then dismisses the loading dialog. On failure it only
     * dismisses the dialog.
     */
    private KCookerDevice.CommonHandler commonHandler = new KCookerDevice.CommonHandler() {
        @Override
        public void onSucceed(Object result) {
            TokitManager.getDeviceManager().setGetProp(did);
            loadingDialog.dismiss();
        }

        @Override
        public void onFailed(int code, String message) {
            loadingDialog.dismiss();
        }

    };



    /**
     * Fills the location label with city and elevation: a city at elevation 1500 shows as the
     * city, a full-width comma, then 1500M. An empty or null city, or an elevation of 0 or less,
     * clears the label. A failed request leaves the label unchanged.
     */
    private void getDeviceInfo() {
        if (TokitManager.getDeviceManager()!=null){
            CDevice cDevice = TokitManager.getDeviceManager().getDevice(did);
            ProductService.queryDeviceInfo(did, cDevice.getModel(), new HttpCallback<DeviceInfo>() {
                @Override
                public void onSuccess(DeviceInfo result) {
                    if (result!=null){
                        if (result.city!=null&&!"".equals(result.city)&&result.elevation>0){
                            tv_location.setText(result.city+"，"+String.valueOf(result.elevation)+"M");
                        }else {
                            tv_location.setText("");
                        }
                    }
                }

                @Override
                public void onFailure(int code, String message) {

                }
            });
        }
    }

    private void getDeviceHistory() {
        KCookerDevice.getTempHistory(did, new KCookerDevice.CommonHandler<String>() {

            @Override
            public void onSucceed(String result) {
                setDeviceHistory(result);
            }

            @Override
            public void onFailed(int code, String message) {

            }

        });
    }

    /**
     * Expects a JSON body with code 0 and a result array whose first element is a hex string. Each
     * two-character slice is converted with CookUtils.hexToInt. Integer division drops a trailing
     * odd character: a length of 5 gives 2 slices. JSON errors are only printed.
     */
    private void setDeviceHistory(String body) {
        try {
            JSONObject baseJson = new JSONObject(body);
            int code = baseJson.optInt("code", -1);
            if (code == 0) {
                JSONArray result = baseJson.optJSONArray("result");
                if (result != null && result.length() > 0) {
                    String tempArr = result.getString(0);
                    Log.d("CookingActivity"," tempArr:"+tempArr);
                    int chunk= tempArr.length()/2;
                    for (int i =0;i<chunk;i++){
                        String temp = CookUtils.subString(tempArr, i * 2, i * 2 + 2);
                        Log.d("CookingActivity"," temp:"+temp);
                        int tempInt = CookUtils.hexToInt(temp);
                    }
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
