/*
 * Tests an oven by collecting steps from the form into a list, writing them as numbered phases
 * into one shared OvenCookProfile and tagging it with a recipe type from the radio buttons. The
 * profile is then serialized with toHexData and sent through OvenCookerDevice. Other buttons send
 * control commands: pause, resume, next step, end, reset, menu delete, publisher start, video
 * properties and recording. Every call reports through handler into pushLog, and the profile and
 * step list persist across presses until changed.
 */
package com.fenlalia.app.test;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.core.iot.method.OvenCookerDevice;
import com.fenlalia.core.iot.profile.OvenCookProfile;
import com.fenlalia.core.utils.CookUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OvenProTestActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Taken from the launching intent and passed to every device call.
     */
    private String did;
    private String model;
    TextView tv_log;
    private EditText ed_name, ed_index, ed_top, ed_bottom, ed_fan, ed_time, ed_type, ed_door;
    private RadioButton rd_recipe, rd_func, rd_custom;
    /**
     * Starts from a fixed hex profile; start, edit and menu presses all change this one object, so
     * values written earlier remain.
     */
    private OvenCookProfile profile = OvenCookProfile.fromData("04010000000000e00100100000000000000105000000000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b4000000000000038014ffb4b40000000000000000000000000000");
    private StringBuilder sb = new StringBuilder();
    /**
     * Filled by the add button; step i becomes phase i of the profile on the next start.
     */
    private List<OvenStep> steps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oven_pro_test);
        did = getIntent().getStringExtra("did");
        model = getIntent().getStringExtra("model");
        tv_log = (TextView) findViewById(R.id.tv_log);
        ed_name = (EditText) findViewById(R.id.ed_name);
        ed_index = (EditText) findViewById(R.id.ed_index);
        ed_top = (EditText) findViewById(R.id.ed_top);
        ed_bottom = (EditText) findViewById(R.id.ed_bottom);
        ed_fan = (EditText) findViewById(R.id.ed_fan);
        ed_time = (EditText) findViewById(R.id.ed_time);
        ed_type = (EditText) findViewById(R.id.ed_type);
        ed_door = (EditText) findViewById(R.id.ed_door);
        rd_func = (RadioButton) findViewById(R.id.rd_func);
        rd_custom = (RadioButton) findViewById(R.id.rd_custom);
        rd_recipe = (RadioButton) findViewById(R.id.rd_recipe);
    }

    /**
     * Appends a line stamped with seconds and milliseconds (ss:S, e.g. "07:345=> ") and redraws
     * the whole buffer into tv_log by setting the text directly.
     */
    private void pushLog(final String str) {
        sb.append(new SimpleDateFormat("ss:S").format(new Date()) + "=> ")
                .append(str)
                .append('\n');
        tv_log.setText(sb.toString());
    }

    /**
     * Each field is parsed on its own through strToInt. The step is logged before it is queued,
     * and blank or odd entries are kept as whatever strToInt returns.
     */
    private void addStep() {
        OvenStep step = new OvenStep();
        step.bottomTemp = CookUtils.strToInt(ed_bottom.getText().toString());
        step.topTemp = CookUtils.strToInt(ed_top.getText().toString());
        step.fanTemp = CookUtils.strToInt(ed_fan.getText().toString());
        step.time = CookUtils.strToInt(ed_time.getText().toString());
        step.type = CookUtils.strToInt(ed_type.getText().toString());
        step.door = CookUtils.strToInt(ed_door.getText().toString());
        pushLog(step.toString());
        steps.add(step);
    }

    /**
     * Holds one phase; setStart maps these fields by name onto setPhaseInfo's argument order:
     * type, door, time, top, bottom, fan.
     */
    static class OvenStep {
        public int topTemp;
        public int bottomTemp;
        public int fanTemp;
        public int time;
        public int type;
        public int door;

        @Override
        public String toString() {
            return "OvenStep{" +
                    "topTemp=" + topTemp +
                    ", bottomTemp=" + bottomTemp +
                    ", fanTemp=" + fanTemp +
                    ", time=" + time +
                    ", type=" + type +
                    ", door=" + door +
                    '}';
        }
    }

    /**
     * Writes phases 0..n-1 from the step list, then sets the recipe type: recipe 4, function 0,
     * custom 2 with more than one step and 1 otherwise; e.g. two custom steps give type 2. With no
     * radio button checked the type stays as before.
     */
    private void setStart() {
        if (steps.size() > 0) {
            for (int i = 0; i < steps.size(); i++) {
                OvenStep step = steps.get(i);
                profile.setPhaseInfo(i, step.type, step.door, step.time, step.topTemp, step.bottomTemp, step.fanTemp );
            }
        }

        if (rd_recipe.isChecked()) {
            profile.setRecipeType(4);
        } else if (rd_custom.isChecked()) {
            if (steps.size() > 1) {
                profile.setRecipeType(2);
            } else {
                profile.setRecipeType(1);
            }
        } else if (rd_func.isChecked()) {
            profile.setRecipeType(0);
        }

        // The index field sets the profile sequence, while the leading argument of setStart stays
        // 0.
        profile.setSequence(CookUtils.strToInt(ed_index.getText().toString()));
        OvenCookerDevice.setStart(0, did, ed_name.getText().toString(), profile.toHexData(), handler);
    }

    /**
     * Builds the profile the same way as setStart; the only difference is that the index value is
     * also passed as the first argument of OvenCookerDevice.setStart.
     */
    private void setStartEdit() {
        if (steps.size() > 0) {
            for (int i = 0; i < steps.size(); i++) {
                OvenStep step = steps.get(i);
                profile.setPhaseInfo(i, step.type, step.door, step.time, step.topTemp, step.bottomTemp, step.fanTemp );
            }
        }

        if (rd_recipe.isChecked()) {
            profile.setRecipeType(4);
        } else if (rd_custom.isChecked()) {
            if (steps.size() > 1) {
                profile.setRecipeType(2);
            } else {
                profile.setRecipeType(1);
            }
        } else if (rd_func.isChecked()) {
            profile.setRecipeType(0);
        }

        profile.setSequence(CookUtils.strToInt(ed_index.getText().toString()));
        OvenCookerDevice.setStart((CookUtils.strToInt(ed_index.getText().toString())), did, ed_name.getText().toString(), profile.toHexData(), handler);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                setStart();
                break;
            case R.id.btn_play:
                OvenCookerDevice.setRecoverCooking(did, handler);
                break;
            case R.id.btn_pause:
                OvenCookerDevice.setPause(did, handler);
                break;
            case R.id.btn_clear:
                sb = new StringBuilder();
                pushLog("清除成功");
                break;
            case R.id.btn_menu:
                // Saving a menu sends the profile as it stands with only the sequence updated;
                // steps and recipe type are applied only by the start buttons.
                profile.setSequence(CookUtils.strToInt(ed_index.getText().toString()));
                OvenCookerDevice.setMenu(did, ed_name.getText().toString(), profile.toHexData(), true, handler);
                break;
            case R.id.btn_reset:
                OvenCookerDevice.setFactoryReset(did,handler);
                break;
            case R.id.btn_add:
                addStep();
                break;
            case R.id.btn_del:
                // Empties the list only; phases already written remain in the profile, so a later
                // start with no steps resends them.
                steps.clear();
                break;
            case R.id.btn_edit:
                setStartEdit();
                break;
            case R.id.btn_next:
                OvenCookerDevice.setNextStep(did, handler);
                break;
            case R.id.btn_end:
                OvenCookerDevice.setEnd(did, handler);
                break;
            case R.id.btn_menu_del:
                OvenCookerDevice.setDelMenu(did, CookUtils.strToInt(ed_index.getText().toString()), true, handler);
                break;
            case R.id.btn_publisher:
                OvenCookerDevice.setStartPublisher(did, handler);
                break;
            case R.id.btn_live_info:
                OvenCookerDevice.getVideoProp(did, handler);
                break;
            case R.id.btn_rec_open:
                OvenCookerDevice.setRecord(did, true, handler);
                break;
            case R.id.btn_rec_off:
                OvenCookerDevice.setRecord(did, false, handler);
                break;
        }
    }

    /**
     * Shared by every command on this screen; successes log the result, failures log code and
     * message.
     */
    OvenCookerDevice.CommonHandler handler = new OvenCookerDevice.CommonHandler() {
        @Override
        public void onSucceed(String result) {
            pushLog(result);
        }

        @Override
        public void onFailed(int code, String msg) {
            pushLog("code:" + code + " msg:" + msg);
        }
    };
}
