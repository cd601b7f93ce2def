/*
 * Shows the live state of one cooker, chosen by the "did" intent extra, and lets the user end
 * whatever the cooker is doing. Each status snapshot from the device manager goes through
 * disStatus, which picks the cooking, scheduled or keep-warm layout, or closes the screen, and
 * starts or restarts the timer that fills the time text. Snapshots are read on resume and again
 * whenever a broadcast for the same device id arrives; the receiver lives from onStart to onStop,
 * and onStop also cancels both timers and stops the wave animations. The stop button re-reads the
 * status and opens a confirm popup, and confirming sends the same end command in every state, with
 * commonHandler reporting the outcome.
 */
package tokit.skcooker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.http.HttpCallback;
import com.fenlalia.core.iot.device.CDevice;
import com.fenlalia.core.iot.method.SKCookerDevice;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.SKCookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.TextUtils;
import com.fenlalia.core.widget.CookingTimer;
import com.fenlalia.core.widget.ToastUtils;
import com.fenlalia.core.widget.WaveViewBySinCos;
import com.fenlalia.core.widget.dialog.LoadingDialog;
import com.fenlalia.core.widget.popup.ConfirmPopup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tokit.net.api.ProductService;
import tokit.net.bean.DeviceInfo;
import tokit.net.bean.RiceInfo;

public class CookingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Three wave views animated as a group; onCreate offsets the second and third by phases 60 and
     * 120.
     */
    private WaveViewBySinCos wave_view, wave_view2, wave_view3;
    private TextView tv_state;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_stop;
    private TextView tv_rice_name;
    private TextView tv_taste;
    private TextView tv_location;
    private TextView tv_tips;
    private TextView tv_keep_time;
    private TextView tv_pre_start_str, tv_pre_end_str;
    /**
     * Device id from the intent; every device manager lookup, broadcast check and end command is
     * keyed on it, and it is null when the extra is absent.
     */
    private String did;
    private LoadingDialog loadingDialog;
    /**
     * -1 means no rice name has arrived yet; getRiceName queries only while it is -1 and stores
     * the returned id on success, so each status render re-sends the query until a reply lands.
     */
    private int riceId = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sk_activity_cooking);
        getView(R.id.tv_title).setVisibility(View.GONE);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_stop = (TextView) findViewById(R.id.tv_stop);
        tv_rice_name = (TextView) findViewById(R.id.tv_rice_name);
        tv_taste = (TextView) findViewById(R.id.tv_taste);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_keep_time = (TextView) findViewById(R.id.tv_keep_time);
        tv_pre_start_str = (TextView) findViewById(R.id.tv_pre_start_str);
        tv_pre_end_str = (TextView) findViewById(R.id.tv_pre_end_str);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        did = getIntent().getStringExtra("did");
        loadingDialog = new LoadingDialog(getContext());
        wave_view = (WaveViewBySinCos) findViewById(R.id.wave_view);
        wave_view2 = (WaveViewBySinCos) findViewById(R.id.wave_view2);
        wave_view3 = (WaveViewBySinCos) findViewById(R.id.wave_view3);
        // Both requests run once per creation; their replies fill views asynchronously and do not
        // depend on the status render.
        getDeviceHistory();
        getDeviceInfo();
        wave_view2.setPhases(60);
        wave_view3.setPhases(120);
    }

    /**
     * Shared by all three confirm popups, so the success toast reads the same whichever state was
     * ended; both callbacks dismiss the loading dialog that the popup showed before sending the
     * command.
     */
    private SKCookerDevice.CommonHandler commonHandler = new SKCookerDevice.CommonHandler() {

        @Override
        public void onSucceed(Object result) {
            TokitManager.getDeviceManager().setGetProp(did);
            loadingDialog.dismiss();
            ToastUtils.showToast(getContext(), "烹饪已取消");
        }

        @Override
        public void onFailed(int code, String msg) {
            loadingDialog.dismiss();
            ToastUtils.showToast(getContext(), "操作失败");
        }
    };

    /**
     * The checks run in a fixed order, cooking, then scheduled, then keep-warm, so a status with
     * several flags gets the first matching layout.
     */
    private void disStatus(CookStatus cookStatus) {
        SKCookStatus skCookStatus = cookStatus.toSKCookStatus();
        Log.d("CookingActivity", skCookStatus.toString());
        tv_name.setText("" + skCookStatus.getMenuName());
        if (skCookStatus.isCooking()) {//烹饪
            setCookingView(skCookStatus);
        } else if (skCookStatus.isPre()) {//预约
            setPreCookingView(skCookStatus);
        } else if (skCookStatus.isKeepWarm()) { //保温
            setAutoKeepWarm(skCookStatus);
        } else {
            // finish() only schedules closing, so the menu check below still runs for this
            // snapshot.
            finish();
        }

        // Menus 1 and 2 carry rice and taste data; taste is refreshed on every snapshot, while the
        // rice name is fetched only until riceId is set.
        if (1 == skCookStatus.getMenuId() || 2 == skCookStatus.getMenuId()) {
            setTaste(skCookStatus.getTaste());
            getRiceName(skCookStatus.getRiceId());
        }
    }

    /**
     * Menu 1 shows the taste rows; menu 2 makes them INVISIBLE so their space is kept; any other
     * menu hides the rice and location rows entirely.
     */
    private void setCookingView(SKCookStatus skCookStatus) {
        wave_view.setVisibility(View.VISIBLE);
        wave_view2.setVisibility(View.VISIBLE);
        wave_view3.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_name).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_cooking_time).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_keep_war_hint).setVisibility(View.GONE);
        findViewById(R.id.ll_tips).setVisibility(View.GONE);
        findViewById(R.id.ll_pre).setVisibility(View.GONE);
        if (1 == skCookStatus.getMenuId() || 2 == skCookStatus.getMenuId()) {//切换视图
            findViewById(R.id.ll_rice).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_location).setVisibility(View.VISIBLE);
            if (2 == skCookStatus.getMenuId()) {
                findViewById(R.id.ll_taste).setVisibility(View.INVISIBLE);
                findViewById(R.id.tv_taste2).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.ll_taste).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_taste2).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.ll_rice).setVisibility(View.GONE);
            findViewById(R.id.tv_location).setVisibility(View.GONE);
        }
        // The tips row was hidden a few lines above, so it reappears only for these two menu
        // names.
        if ("热饭".equals(skCookStatus.getMenuName())) {//热饭
            findViewById(R.id.ll_tips).setVisibility(View.VISIBLE);
            tv_tips.setText("提示: 热饭不能煲粥");
        } else if ("再加热".equals(skCookStatus.getMenuName())) {
            tv_tips.setText("提示：再加热不能煲粥");
            findViewById(R.id.ll_tips).setVisibility(View.VISIBLE);
        }
        tv_state.setText("烹饪中");
        tv_name.setText("" + skCookStatus.getMenuName());
        tv_stop.setText("终止烹饪");
        // Menu 4 counts keep-warm time in tv_time instead of a countdown, so any running countdown
        // is dropped. The keep-warm timer is rebuilt only when the device time drifts more than 60
        // seconds from the local one: local 300, device 330 keeps it; device 400 restarts it.
        if (skCookStatus.getMenuId() == 4) {
            tv_stop.setText("取消保温");
            if (cookingCountDownTimer != null) {
                cookingCountDownTimer.cancel();
                cookingCountDownTimer = null;
            }
            if (cookingKeepWarmTimer != null && cookingKeepWarmTimer.isNewTime(skCookStatus.getKeepWarmTime())) {
                cookingKeepWarmTimer.cancel();
                cookingKeepWarmTimer = null;
            }
            if (cookingKeepWarmTimer == null) {
                cookingKeepWarmTimer = new CookingKeepWarmTimer(tv_time);
                cookingKeepWarmTimer.start(skCookStatus.getKeepWarmTime());
            }
        } else {//烹饪
            // The same 60-second drift rule, measured between getCookTime and the seconds left at
            // the last tick; a rebuilt timer counts down from getCookCountDownTimer.
            if (cookingCountDownTimer != null && cookingCountDownTimer.isNewTime(skCookStatus.getCookTime())) {
                cookingCountDownTimer.cancel();
                cookingCountDownTimer = null;
            }
            if (cookingCountDownTimer == null) {
                cookingCountDownTimer = new CookingCountDownTimer(tv_time, skCookStatus.getCookCountDownTimer());
                cookingCountDownTimer.start();
            }
        }
    }

    /**
     * Hides the waves and time row and fills the scheduled row instead; CookUtils derives the
     * start text from the scheduled and cook times and the end text from the scheduled time. No
     * timer is started or stopped here.
     */
    private void setPreCookingView(SKCookStatus skCookStatus) {
        findViewById(R.id.ll_cooking_time).setVisibility(View.GONE);
        findViewById(R.id.ll_pre).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_tips).setVisibility(View.GONE);
        if (1 == skCookStatus.getMenuId() || 2 == skCookStatus.getMenuId()) {//切换视图
            findViewById(R.id.ll_rice).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_location).setVisibility(View.VISIBLE);
            if (2 == skCookStatus.getMenuId()) {
                findViewById(R.id.ll_taste).setVisibility(View.INVISIBLE);
                findViewById(R.id.tv_taste2).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.ll_taste).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_taste2).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.ll_rice).setVisibility(View.GONE);
            findViewById(R.id.tv_location).setVisibility(View.GONE);
        }
        if ("热饭".equals(skCookStatus.getMenuName())) {//热饭
            findViewById(R.id.ll_tips).setVisibility(View.VISIBLE);
            tv_tips.setText("提示: 热饭不能煲粥");
        } else if ("再加热".equals(skCookStatus.getMenuName())) {
            tv_tips.setText("提示：再加热不能煲粥");
            findViewById(R.id.ll_tips).setVisibility(View.VISIBLE);
        }
        wave_view.setVisibility(View.GONE);
        wave_view2.setVisibility(View.GONE);
        wave_view3.setVisibility(View.GONE);
        tv_pre_start_str.setText(CookUtils.getStartPreTimeStr(this, skCookStatus.getPreTime(), skCookStatus.getCookTime()));
        tv_pre_end_str.setText(CookUtils.getEndPreTimeStr(this, skCookStatus.getPreTime()));
        tv_state.setText("预约中");
        tv_name.setText("" + skCookStatus.getMenuName());
        tv_stop.setText("取消预约");
    }

    /**
     * Keep-warm layout whose count goes into tv_keep_time rather than tv_time.
     */
    private void setAutoKeepWarm(SKCookStatus skCookStatus) {
        findViewById(R.id.ll_keep_war_hint).setVisibility(View.VISIBLE);
        tv_keep_time.setVisibility(View.VISIBLE);
        findViewById(R.id.ll_cooking_time).setVisibility(View.GONE);
        findViewById(R.id.ll_rice).setVisibility(View.GONE);
        findViewById(R.id.ll_tips).setVisibility(View.GONE);
        wave_view.setVisibility(View.VISIBLE);
        wave_view2.setVisibility(View.VISIBLE);
        wave_view3.setVisibility(View.VISIBLE);
        tv_state.setText("保温中");
        tv_stop.setText("取消保温");
        if ("热饭".equals(skCookStatus.getMenuName())) {//热饭
            findViewById(R.id.ll_tips).setVisibility(View.VISIBLE);
            tv_tips.setText("提示: 热饭不能煲粥");
        } else if ("再加热".equals(skCookStatus.getMenuName())) {
            tv_tips.setText("提示：再加热不能煲粥");
            findViewById(R.id.ll_tips).setVisibility(View.VISIBLE);
        }
        // A keep-warm timer started by setCookingView writes into tv_time, so it is replaced when
        // it points at another view as well as on drift; moving from menu 4 cooking to auto
        // keep-warm thus moves the count into tv_keep_time.
        if (cookingKeepWarmTimer != null && (cookingKeepWarmTimer.textView != tv_keep_time
                || cookingKeepWarmTimer.isNewTime(skCookStatus.getKeepWarmTime()))) {
            cookingKeepWarmTimer.cancel();
            cookingKeepWarmTimer = null;
        }
        if (cookingKeepWarmTimer == null) {
            cookingKeepWarmTimer = new CookingKeepWarmTimer(tv_keep_time);
            cookingKeepWarmTimer.start(skCookStatus.getKeepWarmTime());
        }
    }

    /**
     * The stop action reads a fresh status from the device manager, not the last displayed one; it
     * returns silently when there is none, and a status in none of the three states opens no
     * popup.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.iv_back) {
            finish();
        } else if (viewId == R.id.tv_stop) {
            CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
            if (cookStatus == null) {
                return;
            }
            SKCookStatus skCookStatus = cookStatus.toSKCookStatus();
            Log.d("CookingActivity", skCookStatus.toString());
            if (skCookStatus.isCooking()) {//烹饪
                showEndCooking();
            } else if (skCookStatus.isPre()) {//预约
                showEndPreCooking();
            } else if (skCookStatus.isKeepWarm()) { //保温
                showEndKeepWarmCooking();
            }
        }

    }

    /**
     * Listens for both the device-list and property actions; the receiver filters them by device
     * id.
     */
    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("GET_DEVICE_ACTION");
        filter.addAction("GET_DEVICE_PROP_ACTION");
        // Registered on start and unregistered in onStop.
        getContext().registerReceiver(receiver, filter);
    }

    /**
     * startGetProp(this) starts property polling, and the cached status is rendered at once so the
     * screen need not wait for the first broadcast; with no device manager only the animations
     * start.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (TokitManager.getDeviceManager() != null) {
            TokitManager.getDeviceManager().startGetProp(this);
            CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
            if (cookStatus != null) {
                disStatus(cookStatus);
            }
        }
        wave_view.startAnimation();
        wave_view2.startAnimation();
        wave_view3.startAnimation();
    }


    /**
     * Ignores broadcasts for other devices and re-reads the status from the device manager rather
     * than from the intent.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra("did");
            if (!TextUtils.isEquals(did, id)) {
                return;
            }
            if (TokitManager.getDeviceManager() != null) {
                CookStatus cookStatus = TokitManager.getDeviceManager().getCookStatus(did);
                if (cookStatus != null) {
                    disStatus(cookStatus);
                }
            }
        }
    };

    /**
     * Timers are cancelled and nulled so the next render after onResume builds new ones from the
     * device's times instead of resuming stale counts.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (null != cookingCountDownTimer) {
            cookingCountDownTimer.cancel();
            cookingCountDownTimer = null;
        }
        if (null != cookingKeepWarmTimer) {
            cookingKeepWarmTimer.cancel();
            cookingKeepWarmTimer = null;
        }
        try {
            getContext().unregisterReceiver(receiver);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        wave_view.stopAnimation();
        wave_view2.stopAnimation();
        wave_view3.stopAnimation();
    }


    /**
     * Location text is "city，elevationM" only when the city is non-empty and elevation is
     * positive, e.g. elevation 1500 gives "<city>，1500M"; otherwise it is cleared. Failures leave
     * the text unchanged.
     */
    private void getDeviceInfo() {
        if (TokitManager.getDeviceManager() != null) {
            CDevice cDevice = TokitManager.getDeviceManager().getDevice(did);
            ProductService.queryDeviceInfo(did, cDevice.getModel(), new HttpCallback<DeviceInfo>() {
                @Override
                public void onSuccess(DeviceInfo deviceInfo) {
                    if (null != deviceInfo) {
                        if (null != deviceInfo.city && !"".equals(deviceInfo.city) && deviceInfo.elevation > 0) {
                            tv_location.setText(deviceInfo.city + "，" + String.valueOf(deviceInfo.elevation) + "M");
                        } else {
                            tv_location.setText("");
                        }
                    }
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
        }
    }

    /**
     * Queries the rice by id only while riceId is still -1; a failed query leaves it -1, so the
     * next snapshot tries again.
     */
    private void getRiceName(int id) {
        if (riceId == -1) {
            ProductService.queryRiceInfo(String.valueOf(id), new HttpCallback<RiceInfo>() {
                @Override
                public void onSuccess(RiceInfo riceInfo) {
                    if (null != riceInfo) {
                        tv_rice_name.setText(riceInfo.name);
                        riceId = riceInfo.id;
                    }
                }

                @Override
                public void onFailure(int code, String msg) {

                }
            });
        }
    }

    /**
     * Maps the device taste value to one of three entries of
     * CookingOptionsActivity.TASTE_HARDNESS_MODE through toIndex.
     */
    private void setTaste(int id_value) {
        int index = toIndex(id_value);
        tv_taste.setText(CookingOptionsActivity.TASTE_HARDNESS_MODE[index]);
    }

    /**
     * 0 to 33 gives 0, 34 to 66 gives 1, and everything else, negatives included, gives 2: 50
     * gives 1, -5 gives 2.
     */
    private int toIndex(int progress) {
        if (progress >= 0 && progress <= 33) {
            return 0;
        } else if (progress > 33 && progress <= 66) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Counts keep-warm time through CookingTimer, whose onTick hands over whole seconds; the
     * target view is fixed at construction, and setAutoKeepWarm compares it to decide on reuse.
     */
    class CookingKeepWarmTimer extends CookingTimer {
        private TextView textView;

        public CookingKeepWarmTimer(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void onTick(long second) {
            // Example: 3725 seconds gives 1 hour, 2 minutes, 5 seconds, shown as "01:02:05"; hours
            // are not capped, so 100 hours shows three digits.
            int hour = (int) (second / 60 / 60);
            int min = (int) ((second / 60) - hour * 60);
            int sec = (int) (second % 60);
            textView.setText(String.format("%02d:%02d:%02d", hour, min, sec));
        }

        /**
         * Compares against the second field inherited from CookingTimer; a difference of exactly
         * 60 still counts as the same time.
         */
        public boolean isNewTime(long second) {
            return Math.abs(second - this.second) > 60;
        }
    }

    /**
     * Android countdown ticking once a second; currSecond keeps the seconds left at the last tick
     * for the drift check in setCookingView.
     */
    class CookingCountDownTimer extends CountDownTimer {
        private TextView textView;
        private long currSecond = 0;

        public CookingCountDownTimer(TextView textView, long second) {
            // The platform timer works in milliseconds, so the device's seconds are scaled by
            // 1000.
            super(second * 1000, 1000);
            this.textView = textView;
            this.currSecond = second;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Milliseconds are truncated to whole seconds first: 3599500 ms gives 3599 s, shown as
            // "00:59:59".
            int hour = (int) (millisUntilFinished / 1000 / 60 / 60);
            int min = (int) (((millisUntilFinished / 1000) / 60) - hour * 60);
            int sec = (int) ((millisUntilFinished / 1000) % 60);
            currSecond = millisUntilFinished / 1000;
            textView.setText(String.format("%02d:%02d:%02d", hour, min, sec));
        }

        @Override
        public void onFinish() {
            // Clears the activity's field so the next cooking snapshot builds a fresh countdown
            // instead of keeping a finished one.
            cookingCountDownTimer = null;
        }

        public boolean isNewTime(long second) {
            return Math.abs(second - currSecond) > 60;
        }
    }

    /**
     * Confirming shows the loading dialog and then sends the end command; commonHandler closes the
     * dialog whichever way the call ends.
     */
    private void showEndCooking() {
        new ConfirmPopup(this)
                .setTitle("确认终止烹饪吗？")
                .setConfirmTitle("终止烹饪")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.show();
                        SKCookerDevice.setEnd(did, commonHandler);
                    }
                }).show(this);
    }

    /**
     * Same end command as showEndCooking; only the popup text differs.
     */
    private void showEndPreCooking() {
        new ConfirmPopup(this)
                .setTitle("确认取消预约吗？")
                .setConfirmTitle("确认")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.show();
                        SKCookerDevice.setEnd(did, commonHandler);
                    }
                }).show(this);
    }

    /**
     * Same end command again, worded for ending keep-warm.
     */
    private void showEndKeepWarmCooking() {
        new ConfirmPopup(this)
                .setTitle("确认取消保温吗？")
                .setConfirmTitle("确认")
                .setConfirmOnClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadingDialog.show();
                        SKCookerDevice.setEnd(did, commonHandler);
                    }
                }).show(this);
    }

    /**
     * Null means no timer of that kind; set by the layout methods and cleared by onStop, a drift
     * restart, or the countdown's onFinish.
     */
    private CookingCountDownTimer cookingCountDownTimer;
    private CookingKeepWarmTimer cookingKeepWarmTimer;

    /**
     * Sends a temperature-history request for this device once, when the screen is created.
     */
    private void getDeviceHistory() {
        SKCookerDevice.getTempHistory(did, new SKCookerDevice.CommonHandler<String>() {
            @Override
            public void onSucceed(String result) {
            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }

    /**
     * Accepts a reply only when its code is 0, a missing code counting as -1, and reads the first
     * element of "result" as a string.
     */
    private void setDeviceHistory(String value) {
        try {
            JSONObject json = new JSONObject(value);
            int code = json.optInt("code", -1);
            if (code == 0) {
                JSONArray results = json.optJSONArray("result");
                if (null != results && results.length() > 0) {
                    String jsonStr = results.getString(0);
                    Log.d("CookingActivity", " tempArr:" + jsonStr);
                    int size = jsonStr.length() / 2;
                    for (int i = 0; i < size; i++) {
                        String temp = CookUtils.subString(jsonStr, i, i * 2 + 2);
                        Log.d("CookingActivity", " temp:" + temp);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
