/*
 * Drives an induction cooker from a test screen. The device id arrives as an intent extra. Taps in
 * onClick either build a cooking profile from the form fields or send a single control or property
 * request, and every reply comes back through one shared handler. setStart begins from the default
 * profile data, overlays only the fields the user filled in, then sends the hex either as a start
 * command or as a saved menu. All output goes through pushLog, which appends to one growing log
 * buffer that the clear button replaces.
 */
package com.fenlalia.app.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.core.api.DeviceManager;
import com.fenlalia.core.api.TokitManager;
import com.fenlalia.core.iot.method.IHCookerDevice;
import com.fenlalia.core.iot.profile.IHCookProfile;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.utils.CookUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class IHCookTestActivity extends Activity implements View.OnClickListener {
    /**
     * Stays empty unless onCreate receives an extra longer than three characters; it is passed as
     * is to every device call.
     */
    private String did = "";
    private TextView tvLog;
    private EditText ed_name, ed_hour, ed_minute, ed_hour_pre, ed_minute_pre, ed_index, ed_id;
    private CheckBox cb_recipe, cb_function, cb_save, cb_pre;
    private DeviceManager deviceManager;
    /**
     * Holds the whole log text shown in tvLog; it is only touched inside posted runnables and is
     * replaced wholesale by the clear button.
     */
    private StringBuilder sb = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ih_cook_test);
        tvLog = findViewById(R.id.tv_log);
        String dd = getIntent().getStringExtra("did");
        ed_name = findViewById(R.id.ed_name);
        ed_hour = findViewById(R.id.ed_hour);
        ed_minute = findViewById(R.id.ed_minute);
        ed_hour_pre = findViewById(R.id.ed_hour_pre);
        ed_minute_pre = findViewById(R.id.ed_minute_pre);
        ed_index = findViewById(R.id.ed_index);
        ed_id = findViewById(R.id.ed_id);
        cb_recipe = findViewById(R.id.cb_recipe);
        cb_function = findViewById(R.id.cb_function);
        cb_save = findViewById(R.id.cb_save);
        cb_pre = findViewById(R.id.cb_pre);

        // Rejects null and ids of three characters or fewer, so did keeps its empty default in
        // those cases.
        if (dd != null && dd.length() > 3) {
            did = dd;
        }
        deviceManager = TokitManager.getDeviceManager();
        // Without a device manager the screen still opens and only logs the failure; the
        // IHCookerDevice calls below do not go through this field.
        if (deviceManager == null) {
            pushLog("设备管理初始话失败");
        } else {
            deviceManager.getDevice(did);
        }
    }

    /**
     * Parses the field through CookUtils.strToInt; callers treat any result below zero as "not
     * set" and skip the matching profile setter.
     */
    public int getEdValue(EditText ed) {
        return CookUtils.strToInt(ed.getText().toString());
    }

    /**
     * isMenu true sends the profile as a saved menu and false as an immediate start; both use the
     * name field and commonHandler.
     */
    private void setStart(boolean isMenu) {
        // Each call starts from the default data, so settings from an earlier tap never carry
        // over.
        IHCookProfile profile = IHCookProfile.fromData(IHCookProfile.DEF_DATA, "");
        String name = ed_name.getText().toString();
        if (cb_function.isChecked()) {
            profile.setFunctionType();
        }
        if (cb_recipe.isChecked()) {
            profile.setRecipeType();
        }
        profile.setOrder(cb_pre.isChecked());
        profile.setSaveMenu(cb_save.isChecked());
        // Hour and minute are applied only as a pair: if either reads below zero, the profile's
        // default duration stays.
        if (getEdValue(ed_hour) > -1 && getEdValue(ed_minute) > -1) {
            profile.setDurationHour(getEdValue(ed_hour));
            profile.setDurationMinute(getEdValue(ed_minute));
        }

        if (getEdValue(ed_hour_pre) > -1 && getEdValue(ed_minute_pre) > -1) {
            profile.setOrderTimeHour(getEdValue(ed_hour_pre));
            profile.setOrderTimeMinute(getEdValue(ed_minute_pre));
            // The preset hour and minute are also turned into a countdown by
            // CookUtils.getPreCountdownTime, and the countdown is stored alongside them.
            int t = CookUtils.getPreCountdownTime(getEdValue(ed_hour_pre), getEdValue(ed_minute_pre));
            profile.setOrderCountdownTime(t);
        }

        if (cb_recipe.isChecked()) {
            profile.setRecipeType();
        }
        if (getEdValue(ed_index) > -1) {
            profile.setMenuIndex(getEdValue(ed_index));
        }
        if (getEdValue(ed_id) > -1) {
            profile.setRecipeId(getEdValue(ed_id));
        }
        // Weighing is switched off for every profile sent from this screen.
        profile.setWeigh(false);
        if (isMenu) {
            IHCookerDevice.setMenu(did, name, profile.toHexData(), true, commonHandler);
        } else {
            IHCookerDevice.setStart(did, name, profile.toHexData(), commonHandler);
        }
    }

    @Override
    public void onClick(View v) {
        // Built up front but used only by the three branches that open other test screens, each
        // passing the current device id on.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_start:
                setStart(false);
                break;
            case R.id.btn_stop:
                IHCookerDevice.setEnd(did, commonHandler);
                break;
            case R.id.btn_play:
                IHCookerDevice.setPlay(did, commonHandler);
                break;
            case R.id.btn_pause:
                IHCookerDevice.setPause(did, commonHandler);
                break;

            case R.id.btn_all:
                IHCookerDevice.getProp(did, Arrays.asList(CookStatus.TOKIT_IH_COOKER_PROPERTY), commonHandler);
                break;

            // Replacing the buffer drops all earlier entries, so the confirmation becomes the
            // first line of the new log.
            case R.id.btn_clear:
                sb = new StringBuilder();
                pushLog("清除成功");
                break;
            case R.id.btn_weight:
                intent.setClass(this, WeighTestActivity.class);
                intent.putExtra("did", did);
                startActivity(intent);
                break;
            case R.id.btn_custom:
                intent.setClass(this, ProfileTestActivity.class);
                intent.putExtra("did", did);
                startActivity(intent);
                break;
            case R.id.btn_mi_iot:
                intent.setClass(this, MiIotTestActivity.class);
                intent.putExtra("did", did);
                startActivity(intent);
                break;

            case R.id.btn_menu:
                setStart(true);
                break;
            case R.id.btn_reset:
                IHCookerDevice.setFactoryReset(did, commonHandler);
                break;

        }
    }

    /**
     * Shared by every request on this screen, so success results and failure codes all land in one
     * log in arrival order.
     */
    IHCookerDevice.CommonHandler<String> commonHandler = new IHCookerDevice.CommonHandler<String>() {
        @Override
        public void onSucceed(String result) {
            pushLog(result);
        }

        @Override
        public void onFailed(int code, String msg) {
            pushLog("code:" + code + "  msg:" + msg);
        }
    };


    private void pushLog(String str) {
        // Posting to the view's queue lets handler callbacks log from any thread while the buffer
        // and TextView are only touched on the UI thread. Each entry is prefixed with seconds and
        // milliseconds, for example "07:350=> ".
        tvLog.post(new Runnable() {
            @Override
            public void run() {
                sb.append(new SimpleDateFormat("ss:S").format(new Date()) + "=> ").append(str).append('\n');
                tvLog.setText(sb.toString());
            }
        });
    }
}
