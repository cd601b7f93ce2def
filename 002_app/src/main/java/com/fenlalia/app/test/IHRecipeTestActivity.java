/*
 * Assembles an induction-cooker recipe profile from a user-built list of heat steps, and sends
 * images, text, misc data and weight codes to the device. Each tap on the add button appends one
 * heat level and time pair to fireSteps. The start button clears all fifteen step slots in the
 * held profile, writes the list into them and only logs the resulting hex, without sending it. The
 * clear button resets the list, the profile and the log together. The image, text and misc buttons
 * forward the url field to the device through the shared handler.
 */
package com.fenlalia.app.test;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.base.BaseActivity;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.core.http.GsonUtils;
import com.fenlalia.core.iot.method.IHCookerDevice;
import com.fenlalia.core.iot.profile.IHCookProfile;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.widget.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IHRecipeTestActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_log;
    private EditText ed_fire, ed_time, ed_id;
    /**
     * Kept across start taps; only the clear button swaps it for a fresh default profile.
     */
    private IHCookProfile profile = IHCookProfile.fromData(IHCookProfile.DEF_DATA, "");
    private CheckBox cb_weight;
    private EditText ed_url;
    /**
     * The list has no size limit, but only its first 15 entries reach the profile.
     */
    private List<FireStep> fireSteps = new ArrayList<>();

    /**
     * One heat step: a fire level and a total time in minutes, which is split into hours and
     * minutes when written to the profile.
     */
    static class FireStep {
        public int fire;
        public int time;
    }

    private String did = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ihrecipe_test);
        tv_log = findViewById(R.id.tv_log);
        ed_fire = findViewById(R.id.ed_fire);
        ed_time = findViewById(R.id.ed_time);
        cb_weight = findViewById(R.id.cb_weight);
        ed_url = findViewById(R.id.ed_url);
        // Stored without a null or length check and passed straight to every device call and to
        // the weigh screen.
        did = getIntent().getStringExtra("did");

        ed_id = findViewById(R.id.ed_id);
    }

    /**
     * Log text shown in tv_log; it is appended only inside posted runnables and replaced on clear.
     */
    StringBuffer logBuf = new StringBuffer();
    /**
     * Raw-typed handler, so results arrive as Object and are logged through toString; failures log
     * only the message and drop the code.
     */
    private IHCookerDevice.CommonHandler commonHandler = new IHCookerDevice.CommonHandler() {
        @Override
        public void onSucceed(Object object) {
            pushLog(object.toString());
        }

        @Override
        public void onFailed(int code, String message) {
            pushLog(message);
        }
    };



    private void pushLog(String content) {
        tv_log.post(new Runnable() {
            @Override
            public void run() {
                logBuf.append(new SimpleDateFormat("ss:S").format(new Date()) + "=> ").append(content).append('\n');
                tv_log.setText(logBuf.toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                // Zeroing all 15 slots first removes steps written by an earlier start whose list
                // was longer.
                for (int i = 0; i < 15; i++) {
                    profile.setAddFire(i, 0, 0, 0);
                }
                profile.setMenuIndex(9);
                profile.setOrder(false);
                profile.setRecipeId(CookUtils.strToInt(ed_id.getText().toString()));
                for (int i = 0; i < fireSteps.size(); i++) {
                    FireStep step = fireSteps.get(i);
                    // For example, a step time of 95 gives h = 1 and m = 35.
                    int h = step.time / 60;
                    int m = step.time % 60;
                    // Steps past index 14 stay in the list but are not written to the profile.
                    if (i <= 14) {
                        profile.setAddFire(i, step.fire, h, m);
                    }
                }
                profile.setWeigh(cb_weight.isChecked());
                profile.setRecipeType();
                // The hex is printed to logcat and to the screen; nothing is sent to the device
                // from this branch.
                LogUtil.d(profile.toHexData());
                pushLog("烹饪步骤：" + fireSteps.size());
                pushLog(profile.toHexData());
                break;
            case R.id.btn_clear:
                fireSteps.clear();
                // Resetting the profile along with the list means the next start builds on default
                // data rather than on earlier edits.
                profile = IHCookProfile.fromData(IHCookProfile.DEF_DATA, "");
                logBuf = new StringBuffer();
                pushLog("清除成功");
                break;
            case R.id.btn_weight:
                Intent intent = new Intent();
                intent.setClass(getContext(), WeighTestActivity.class);
                intent.putExtra("did", did);
                startActivity(intent);
                break;
            case R.id.btn_add:
                FireStep step = new FireStep();
                // Both values are stored exactly as CookUtils.strToInt returns them, with no range
                // check here.
                int fire = CookUtils.strToInt(ed_fire.getText().toString());
                int time = CookUtils.strToInt(ed_time.getText().toString());
                step.fire = fire;
                step.time = time;
                fireSteps.add(step);
                pushLog(GsonUtils.toJson(step));
                break;
            case R.id.btn_up:
                // The weight-code field is looked up on each tap because it is not kept as a
                // field, and its raw text is sent as the code.
                EditText ed_weight_code = findViewById(R.id.ed_weight_code);
                IHCookerDevice.setWeight(did, ed_weight_code.getText().toString(), new IHCookerDevice.CommonHandler() {
                    @Override
                    public void onSucceed(Object object) {
                        pushLog(object.toString());

                    }

                    @Override
                    public void onFailed(int code, String message) {
                        pushLog(message);
                    }
                });
                break;
            case R.id.btn_image:
                // An empty url field shows a toast and sends nothing; the same guard precedes the
                // misc and text requests.
                if (TextUtils.isEmpty(ed_url.getText())) {
                    ToastUtils.showToast(getContext(), "url 空");
                    break;
                }
                IHCookerDevice.setImages(did, ed_url.getText().toString(), commonHandler);
                break;
            case R.id.btn_misc:
                if (TextUtils.isEmpty(ed_url.getText())) {
                    ToastUtils.showToast(getContext(), "url 空");
                    break;
                }
                IHCookerDevice.setMisc(did, ed_url.getText().toString(), commonHandler);
                break;
            case R.id.btn_text:
                if (TextUtils.isEmpty(ed_url.getText())) {
                    ToastUtils.showToast(getContext(), "url 空");
                    break;
                }
                IHCookerDevice.setText(did, ed_url.getText().toString(), commonHandler);
                break;
        }
    }
}
