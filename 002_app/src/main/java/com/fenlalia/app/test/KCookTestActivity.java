/*
 * Drives a cooker test screen by reading text fields and check boxes into one shared KCookProfile.
 * The profile is serialized with toHexData and sent through KCookerDevice to start cooking or save
 * a menu; other buttons stop, delete a menu, reset or read properties. Every device call reports
 * through commonHandler into pushLog, which appends a timestamped line to a shared buffer shown in
 * tvLog. The device id comes from the launching intent and is handed on to the cover screen.
 */
package com.fenlalia.app.test;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.base.BaseActivity;
import com.fenlalia.core.http.GsonUtils;
import com.fenlalia.core.iot.method.KCookerDevice;
import com.fenlalia.core.iot.profile.KCookProfile;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KCookTestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Stays empty when the intent carries no "did" extra, so device calls then go out with an
     * empty id.
     */
    private String did = "";
    private TextView tvLog;
    private EditText ed_name, ed_id, ed_hour_pre, ed_minute_pre, ed_hour, ed_minute, ed_cook_code;
    private EditText ed_index, ed_rice, ed_prop, ed_open_code;
    private CheckBox cb_save, cb_keep_war, cb_pre;
    /**
     * Starts from the profile's default data; startCooking changes this same object on every press
     * and replaces it only when a long cook code is entered.
     */
    private KCookProfile profile = KCookProfile.fromData(KCookProfile.DEF_DATA, "");
    /**
     * Accumulated log text, rebuilt in full into tvLog on every pushLog and replaced by the clear
     * button.
     */
    private StringBuilder sb = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kcook_test);
        String dd = getIntent().getStringExtra("did");
        if (!TextUtils.isEmpty(dd)) {
            did = dd;
        }
        tvLog = (TextView) findViewById(R.id.tv_log);
        ed_name = (EditText) findViewById(R.id.ed_name);
        ed_id = (EditText) findViewById(R.id.ed_id);
        ed_hour_pre = (EditText) findViewById(R.id.ed_hour_pre);
        ed_minute_pre = (EditText) findViewById(R.id.ed_minute_pre);
        ed_hour = (EditText) findViewById(R.id.ed_hour);
        ed_minute = (EditText) findViewById(R.id.ed_minute);
        ed_cook_code = (EditText) findViewById(R.id.ed_cook_code);
        ed_index = (EditText) findViewById(R.id.ed_index);
        ed_rice = (EditText) findViewById(R.id.ed_rice);
        ed_prop = (EditText) findViewById(R.id.ed_prop);
        ed_open_code = (EditText) findViewById(R.id.ed_open_code);
        cb_save = (CheckBox) findViewById(R.id.cb_save);
        cb_keep_war = (CheckBox) findViewById(R.id.cb_keep_war);
        cb_pre = (CheckBox) findViewById(R.id.cb_pre);
    }

    /**
     * Builds the profile from the form and sends it: isMenu true saves it through setMenu, false
     * starts cooking through setStart. A numeric field that parses to zero or less leaves the
     * matching profile value as it was, so a value set by an earlier press carries over.
     */
    private void startCooking(boolean isMenu) {
        String name = ed_name.getText().toString();
        int id = CookUtils.strToInt(ed_id.getText().toString());
        int rice = CookUtils.strToInt(ed_rice.getText().toString());
        int index = CookUtils.strToInt(ed_index.getText().toString());
        int hour = CookUtils.strToInt(ed_hour.getText().toString());
        int minute = CookUtils.strToInt(ed_minute.getText().toString());
        int pre_hour = CookUtils.strToInt(ed_hour_pre.getText().toString());
        int pre_minute = CookUtils.strToInt(ed_minute_pre.getText().toString());
        // A cook code longer than 20 characters replaces the whole profile with one parsed from
        // it, and the form values are then applied on top; shorter or empty text is ignored.
        if (ed_cook_code.getText().toString().length() > 20) {
            profile = KCookProfile.fromData(ed_cook_code.getText().toString(), "");
        }
        profile.setSaveMenu(cb_save.isChecked());
        if (index > 0) {
            profile.setMenuIndex(index);
        }
        // Hour and minute are written together once either is positive, so 0 h 30 min sets hour 0
        // and minute 30.
        if (hour > 0 || minute > 0) {
            profile.setDurationHour(hour);
            profile.setDurationMinute(minute);
        }
        if (rice > 0) {
            profile.setRiceId(rice);
        }
        if (id > 0) {
            profile.setRecipeId(id);
        }
        profile.setAutoKeepWarm(cb_keep_war.isChecked());
        // When unchecked only the flag is cleared; order hour and minute from an earlier press
        // stay in the profile.
        if (cb_pre.isChecked()) {
            profile.setOrder(true);
            profile.setOrderTimeHour(pre_hour);
            profile.setOrderTimeMinute(pre_minute);
        } else {
            profile.setOrder(false);
        }
        if (isMenu) {
            KCookerDevice.setMenu(did, name, profile.toHexData(), true, commonHandler);
        } else {
            String openCode = ed_open_code.getText().toString();
            // A non-empty open code selects the setStart overload that also sends it.
            if (!TextUtils.isEmpty(openCode)) {
                KCookerDevice.setStart(did, name, profile.toHexData(), openCode, commonHandler);
            } else {
                KCookerDevice.setStart(did, name, profile.toHexData(), commonHandler);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                startCooking(false);
                break;
            case R.id.btn_stop:
                KCookerDevice.setEnd(did, commonHandler);
                break;
            case R.id.btn_clear:
                // Replacing the builder drops the earlier log, so only the confirmation line shows
                // afterwards.
                sb = new StringBuilder();
                pushLog("清除成功");
                break;
            case R.id.btn_menu:
                startCooking(true);
                break;
            case R.id.btn_reset:
                KCookerDevice.setFactoryReset(did, commonHandler);
                break;
            case R.id.btn_del:
                // Uses the index as parsed, without the positive check that startCooking applies.
                int index = CookUtils.strToInt(ed_index.getText().toString());
                KCookerDevice.setDelMenu(did, index, true, commonHandler);
                break;
            case R.id.btn_prop:
                List<String> props = new ArrayList<>();
                String str = ed_prop.getText().toString();
                // Empty text requests every name in CookStatus.TOKIT_K_COOKER_PROPERTY; otherwise
                // the text is split on commas, so "a,b" requests a and b, with spaces kept as
                // typed.
                if (str == null || "".equals(str) || str.length() <= 0) {
                    for (String s : CookStatus.TOKIT_K_COOKER_PROPERTY) {
                        props.add(s);
                    }
                } else {
                    String[] ss = str.split(",");
                    for (String s : ss) {
                        props.add(s);
                    }
                }
                pushLog("属性:" + GsonUtils.toJson(props));
                KCookerDevice.getProp(did, props, commonHandler);
                break;
            case R.id.btn_cover:
                Intent intent = new Intent();
                intent.putExtra("did", did);
                intent.setClass(this, KCookCoverActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Shared by all device calls on this screen; both outcomes only log, with a failure shown as
     * code:message.
     */
    KCookerDevice.CommonHandler commonHandler = new KCookerDevice.CommonHandler<String>() {
        @Override
        public void onSucceed(String result) {
            pushLog(result);
        }

        @Override
        public void onFailed(int code, String msg) {
            pushLog(""+code+":"+msg);
        }
    };

    private void pushLog(final String str) {
        // Posting to tvLog runs the append and setText on the UI thread, so handler callbacks can
        // call this from any thread.
        tvLog.post(new Runnable() {
            @Override
            public void run() {
                // The ss:S pattern stamps seconds and milliseconds, e.g. "07:345=> ", with no
                // minutes.
                sb.append(new SimpleDateFormat("ss:S").format(new Date()) + "=> ")
                        .append(str)
                        .append('\n');
                tvLog.setText(sb.toString());
            }
        });
    }
}
