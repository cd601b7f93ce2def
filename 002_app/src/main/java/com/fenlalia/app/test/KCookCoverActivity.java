/*
 * Starts a cooker run with lid-related timings from a test screen. Each tap on start rebuilds a
 * profile from a fixed template chosen by the radio buttons and sets its cover type. It then
 * overlays the total time, three cover times and the keep-warm flag before sending the hex as a
 * start command. A second button reads the cooker's listed properties. Replies to both requests go
 * through one handler into a timestamped log that grows for the life of the screen.
 */
package com.fenlalia.app.test;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.base.BaseActivity;
import com.fenlalia.core.iot.method.KCookerDevice;
import com.fenlalia.core.iot.profile.KCookProfile;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.utils.CookUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class KCookCoverActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvLog;
    private RadioButton rb_def, rb_rice;
    private CheckBox cb_keep_war;
    private EditText ed_time, ed_time_1, ed_time_2, ed_time_3;
    private String did;

    /**
     * If neither radio button is checked, start edits whatever profile is held here: this template
     * at first, or the one left by the previous tap.
     */
    private KCookProfile profile = KCookProfile.fromData("01100300000003e2011e0400002800800000000000aa00003C321E000000018255280601003c00000000000001b855280601004600000000000001e056280600004b000000000000ffff57280600005000000000000000280a0082001e914e730e01001e82ff736e0610ff756e02690a1e75826e0469100f75826e0469100069005a00f9a1", "");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kcook_cover);

        did = this.getIntent().getStringExtra("did");
        tvLog = this.findViewById(R.id.tv_log);
        rb_def = findViewById(R.id.rb_def);
        rb_rice = findViewById(R.id.rb_rice);
        cb_keep_war = findViewById(R.id.cb_keep_war);
        ed_time = findViewById(R.id.ed_time);
        ed_time_1 = findViewById(R.id.ed_time_1);
        ed_time_2 = findViewById(R.id.ed_time_2);
        ed_time_3 = findViewById(R.id.ed_time_3);
    }


    /**
     * Raw-typed field holding a String-typed handler; results and failure codes from both buttons
     * are logged through it.
     */
    private KCookerDevice.CommonHandler commonHandler = new KCookerDevice.CommonHandler<String>() {
        @Override
        public void onSucceed(String result) {
            pushLog(result);
        }

        @Override
        public void onFailed(int code, String msg) {
            pushLog("code:" + code + "  msg:" + msg);
        }
    };


    private void start() {
        // Each branch rebuilds from its own template, so values set by an earlier tap are dropped;
        // the branches pair their template with cover type 0 or 7.
        if (rb_def.isChecked()) {
            profile = KCookProfile.fromData("01100300000003e2011e0400002800800000000000aa00003C321E000000018255280601003c00000000000001b855280601004600000000000001e056280600004b000000000000ffff57280600005000000000000000280a0082001e914e730e01001e82ff736e0610ff756e02690a1e75826e0469100f75826e0469100069005a00f9a1", "");
            profile.setCoverType(0);
        } else if (rb_rice.isChecked()) {
            profile = KCookProfile.fromData("01100100000001e101000000000000800000000000aa00070604020000000500069030103690000085a020000af006b0401036c0000095a04000119006e0701046f00000a5a0401ffff00700801047100000c5a0401052d0a0f3c0a1e91ff820e01ff05ff78826eff10ff786e02690f0fff826eff691000ff826eff69100069ff55ffd2ea", "");
            profile.setCoverType(7);

        }
        // All four fields go through CookUtils.strToInt; any value of zero or below leaves the
        // template's own setting in place.
        int time = CookUtils.strToInt(ed_time.getText().toString());
        int time_1 = CookUtils.strToInt(ed_time_1.getText().toString());
        int time_2 = CookUtils.strToInt(ed_time_2.getText().toString());
        int time_3 = CookUtils.strToInt(ed_time_3.getText().toString());
        // The field holds total minutes, so 135 becomes 2 hours and 15 minutes.
        if (time > 0) {
            profile.setDurationHour(time / 60);
            profile.setDurationMinute(time % 60);
        }
        if (time_1 > 0) {
            profile.setCover_1(time_1);
        }
        if (time_2 > 0) {
            profile.setCover_2(time_2);
        }
        if (time_3 > 0) {
            profile.setCover_3(time_3);
        }

        // Keep-warm follows the checkbox on every start, while the order flag, recipe type and
        // recipe id are fixed values.
        profile.setAutoKeepWarm(cb_keep_war.isChecked());
        profile.setOrder(false);
        profile.setRecipeType();
        profile.setRecipeId(3056L);
        KCookerDevice.setStart(did, "开盖测试", profile.toHexData(), commonHandler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                start();
                break;
            case R.id.btn_get:
                // Requests every property named in CookStatus.TOKIT_K_COOKER_PROPERTY in one call;
                // the result is logged as returned.
                KCookerDevice.getProp(did, Arrays.asList(CookStatus.TOKIT_K_COOKER_PROPERTY), commonHandler);
                break;
        }
    }


    private StringBuilder sb = new StringBuilder();

    /**
     * Posting keeps buffer and TextView updates on the UI thread even when handler callbacks
     * arrive on another thread.
     */
    private void pushLog(String str) {
        tvLog.post(new Runnable() {
            @Override
            public void run() {
                sb.append(new SimpleDateFormat("ss:S").format(new Date()) + "=> ").append(str).append('\n');
                tvLog.setText(sb.toString());
            }
        });
    }
}
