/*
 * Builds WeightProfile entries from the form, accumulates their hex output in data, and sends the
 * whole list to the device in the "did" extra with setWeight. btn_add appends one entry,
 * btn_clear_list empties the list and the log, and btn_weight_dex prints the list as JSON. The
 * start and end buttons begin a weighing recipe and stop weighing. Every action and device reply
 * is written to tv_log through pushLog, which timestamps each entry and appends it on the UI
 * thread.
 */
package com.fenlalia.app.test;

import android.os.Bundle;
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
import com.fenlalia.core.iot.profile.WeightProfile;
import com.fenlalia.core.utils.CookUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WeighTestActivity extends BaseActivity implements View.OnClickListener {
    /**
     * ed_1 supplies the first argument of WeightProfile.fromData. ed_2 to ed_8 are the numeric
     * fields, and they are the ones btn_clear empties.
     */
    private EditText ed_1, ed_2, ed_3, ed_4, ed_5, ed_6, ed_7, ed_8;
    private TextView tv_log;
    private CheckBox cb_time;
    private String did;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weigh_test);
        did = getIntent().getStringExtra("did");
        tv_log = findViewById(R.id.tv_log);
        ed_1 = findViewById(R.id.ed_1);
        ed_2 = findViewById(R.id.ed_2);
        ed_3 = findViewById(R.id.ed_3);
        ed_4 = findViewById(R.id.ed_4);
        ed_5 = findViewById(R.id.ed_5);
        ed_6 = findViewById(R.id.ed_6);
        ed_7 = findViewById(R.id.ed_7);
        ed_8 = findViewById(R.id.ed_8);
        cb_time = findViewById(R.id.cb_time);
        // editTextList already exists here even though it is declared further down, because field
        // initializers run before onCreate.
        editTextList.add(ed_2);
        editTextList.add(ed_3);
        editTextList.add(ed_4);
        editTextList.add(ed_5);
        editTextList.add(ed_6);
        editTextList.add(ed_7);
        editTextList.add(ed_8);
    }

    /**
     * Holds the hex strings from every added entry, in the order they were added. Only
     * btn_clear_list empties it.
     */
    private List<String> data = new ArrayList<>();
    private List<EditText> editTextList = new ArrayList<>();
    private int getEdIntValue(EditText ed) {
        return CookUtils.strToInt(ed.getText().toString());
    }
    private void setAdd() {
        WeightProfile weightProfile = WeightProfile.fromData("" + ed_1.getText().toString(), "010100050014c3E801");

        // Each field is applied only when it yields zero or more, so a field that yields a
        // negative value keeps what the base data holds.
        if (getEdIntValue(ed_2) >= 0) {
            weightProfile.setAddTagType(getEdIntValue(ed_2));
        }
        if (getEdIntValue(ed_3) >= 0) {
            weightProfile.setPhase(getEdIntValue(ed_3));
        }
        if (getEdIntValue(ed_4) >= 0) {
            weightProfile.setWeight(getEdIntValue(ed_4));
        }
        if (getEdIntValue(ed_5) >= 0) {
            weightProfile.setWeightType(getEdIntValue(ed_5));
        }
        if (getEdIntValue(ed_6) >= 0) {
            weightProfile.setAddWeightTemp(getEdIntValue(ed_6));
        }
        if (getEdIntValue(ed_7) >= 0) {
            // The check box decides which of the two time setters receives the ed_7 value.
            if (cb_time.isChecked()) {
                weightProfile.setAddWeightTimes(getEdIntValue(ed_7));
            } else {
                weightProfile.setAddWeightTime(getEdIntValue(ed_7));
            }
        }
        if (getEdIntValue(ed_8) >= 0) {
            weightProfile.outTime(getEdIntValue(ed_8));
        }
        // toHexData is called twice, once for the log and once for the list.
        pushLog("添加:" + GsonUtils.toJson(weightProfile.toHexData()));
        data.addAll(weightProfile.toHexData());

    }

    /**
     * The log buffer. btn_clear_list replaces it so the log restarts, and pushLog reads the field
     * when its runnable runs.
     */
    StringBuffer sb = new StringBuffer();

    private void pushLog(final String str) {
        // View.post runs the append on the UI thread, so device callbacks from any thread can log
        // here.
        tv_log.post(new Runnable() {
            @Override
            public void run() {
                // The pattern ss:S keeps only seconds and milliseconds, e.g. 07:42.
                sb.append(new SimpleDateFormat("ss:S").format(new Date()) + "=> ").append(str).append('\n');
                tv_log.setText(sb.toString());
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                // Starts a recipe built from the defaults with booking off and weighing on.
                IHCookProfile profile = IHCookProfile.fromData(IHCookProfile.DEF_DATA, "");
                profile.setOrder(false);
                profile.setRecipeType();
                profile.setWeigh(true);

                IHCookerDevice.setStart(did, "称重", profile.toHexData(), new IHCookerDevice.CommonHandler<String>() {
                    @Override
                    public void onSucceed(String result) {
                        pushLog("烹饪程序" + result);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        pushLog("烹饪程序： code:" + code + " msg:" + msg);
                    }
                });
                break;
            case R.id.btn_clear:
                // Clears only ed_2 to ed_8; ed_1 and the accumulated list are kept.
                for (EditText editText : editTextList) {
                    editText.setText("");
                }
                pushLog("清空成功:");
                break;
            case R.id.btn_weight:
                // Sends the entire accumulated list and does not clear it, so sending again
                // resends the same entries.
                IHCookerDevice.setWeight(did, data, new IHCookerDevice.CommonHandler() {
                    @Override
                    public void onSucceed(Object result) {
                        pushLog("称重" + result);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        pushLog("称重: code:" + code + " msg:" + msg);
                    }
                });
                break;
            case R.id.btn_add:
                setAdd();
                break;
            case R.id.btn_clear_list:
                // Empties the entry list and resets the log buffer before writing the
                // confirmation.
                data.clear();
                sb = new StringBuffer();
                pushLog("清空成功");
                break;
            case R.id.btn_weight_dex:
                LogUtil.d(GsonUtils.toJson(data));
                pushLog(GsonUtils.toJson(data));
                break;
            case R.id.btn_end_weight:
                IHCookerDevice.setEndWeight(did, new IHCookerDevice.CommonHandler<String>() {
                    @Override
                    public void onSucceed(String result) {
                        pushLog("结束称重:" + result);
                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        pushLog("结束称重: code:" + code + " msg:" + msg);
                    }
                });

                break;
        }
    }
}
