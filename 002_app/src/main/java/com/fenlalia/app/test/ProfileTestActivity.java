/*
 * Builds an IHCookProfile from the form fields and check boxes and sends it to the device named by
 * the "did" intent extra, either as a cooking start or as a menu entry. onCreate binds the views,
 * onClick dispatches the buttons, and startCooking reads each field through getEdValue. getEdValue
 * turns blank or non-numeric text into -1, so every optional field can be tested with a sign
 * check. Device replies reach commonHandler, which reposts them to the main thread before showing
 * a toast. The other buttons stop cooking or open sibling test screens with the same did.
 */
package com.fenlalia.app.test;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fenlalia.app.R;
import com.fenlalia.app.base.BaseActivity;
import com.fenlalia.core.iot.method.IHCookerDevice;
import com.fenlalia.core.iot.profile.IHCookProfile;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.widget.ToastUtils;

public class ProfileTestActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Replaced with a fresh default profile on every send, so it only ever holds the last request.
     */
    private IHCookProfile profile;
    private EditText ed_name, ed_time, ed_menu_id, ed_index, ed_h, ed_m;
    private EditText ed_temp, ed_1, ed_2, ed_3, ed_4, ed_5, ed_6, ed_7;
    private CheckBox cb_temp, cb_fire, cb_pre, cb_weight, cb_recipe;
    private String did;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_test);
        did = getIntent().getStringExtra("did");
        profile = IHCookProfile.fromData(IHCookProfile.DEF_DATA, "");
        ed_name = findViewById(R.id.ed_name);
        ed_menu_id = findViewById(R.id.ed_menu_id);
        ed_time = findViewById(R.id.ed_time);
        ed_h = findViewById(R.id.ed_h);
        ed_m = findViewById(R.id.ed_m);
        ed_temp = findViewById(R.id.ed_temp);
        ed_1 = findViewById(R.id.ed_1);
        ed_2 = findViewById(R.id.ed_2);
        ed_3 = findViewById(R.id.ed_3);
        ed_4 = findViewById(R.id.ed_4);
        ed_5 = findViewById(R.id.ed_5);
        ed_6 = findViewById(R.id.ed_6);
        ed_7 = findViewById(R.id.ed_7);
        ed_index = findViewById(R.id.ed_index);
        cb_pre = findViewById(R.id.cb_pre);
        cb_temp = findViewById(R.id.cb_temp);
        cb_recipe = findViewById(R.id.cb_recipe);
        cb_fire = findViewById(R.id.cb_fire);
        cb_weight = findViewById(R.id.cb_weight);
    }

    /**
     * Returns -1 for empty or non-numeric text. A negative number typed in parses as itself and
     * fails the same "missing" checks in startCooking.
     */
    private int getEdValue(EditText ed) {
        String value = ed.getText().toString();
        int nub = -1;
        try {
            nub = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return nub;
    }

    private void startCooking(boolean menu) {
        // Starts from the default data each time, so values from an earlier send, such as a third
        // fire stage, do not carry into this one.
        profile = IHCookProfile.fromData(IHCookProfile.DEF_DATA, "");
        profile.setFunctionType();
        if (cb_pre.isChecked()) {
            profile.setOrder(true);
            // The booking time is applied only when both hour and minute parse to zero or more;
            // otherwise the order flag is on and the default time stays.
            if (getEdValue(ed_h) > -1 && getEdValue(ed_m) > -1) {
                profile.setOrderTimeHour(getEdValue(ed_h));
                profile.setOrderTimeMinute(getEdValue(ed_m));
                profile.setOrderCountdownTime(CookUtils.getPreCountdownTime(getEdValue(ed_h), getEdValue(ed_m)));
            }
        } else {
            profile.setOrder(false);
        }
        String name = ed_name.getText().toString();
        if (cb_temp.isChecked()) {
            int temp = getEdValue(ed_temp);
            int time = getEdValue(ed_1);
            if (temp < 0) {
                ToastUtils.showToast(getContext(), "输入温度");
                return;
            }
            if (time < 0) {
                ToastUtils.showToast(getContext(), "输入时间");
                return;
            }
            // The single time field is passed as its quotient and remainder by 60, e.g. 90 gives 1
            // and 30.
            profile.setAddTemp(temp, time / 60, time % 60);
        }
        if (cb_fire.isChecked() || cb_recipe.isChecked()) {

            // The field order is crossed: ed_3, ed_4 and ed_6 hold the stage times, while ed_2,
            // ed_5 and ed_7 hold the fire levels.
            int time = getEdValue(ed_3);
            int fire = getEdValue(ed_2);

            int time2 = getEdValue(ed_4);
            int fire2 = getEdValue(ed_5);

            int time3 = getEdValue(ed_6);
            int fire3 = getEdValue(ed_7);
            int setTime = 0;

            // Stage 0 is required and aborts the send with a toast when missing. Stages 1 and 2
            // are added only when both of their values are positive, and are skipped silently
            // otherwise.
            if (time > 0 && fire > 0) {
                profile.setAddFire(0, fire, time / 60, time % 60);
                setTime += time;
            } else {
                ToastUtils.showToast(getContext(), "完善数据");
                return;
            }
            if (time2 > 0 && fire2 > 0) {
                setTime += time2;
                profile.setAddFire(1, fire2, time2 / 60, time2 % 60);
            }
            if (time3 > 0 && fire3 > 0) {
                setTime += time3;
                profile.setAddFire(2, fire3, time3 / 60, time3 % 60);
            }
            // The duration is the sum of the accepted stages, e.g. 30 + 45 = 75 gives 1 and 15.
            profile.setDurationHour(setTime / 60);
            profile.setDurationMinute(setTime % 60);
            // In menu mode this index is overwritten below by the value from ed_index.
            profile.setMenuIndex(6);
        }
        if (getEdValue(ed_menu_id) > 0) {
            profile.setRecipeId(getEdValue(ed_menu_id));
        }
        // Checking the recipe box also enables the stage block above, so a recipe send always
        // carries at least stage 0.
        if (cb_recipe.isChecked())
            profile.setRecipeType();
        if (cb_weight.isChecked()) {
            profile.setWeigh(true);
        } else {
            profile.setWeigh(false);
        }
        // In menu mode the index comes from ed_index, which is -1 when that field is blank. The
        // name may be empty in either mode.
        if (menu) {
            profile.setMenuIndex(getEdValue(ed_index));
            IHCookerDevice.setMenu(did, name, profile.toHexData(), true, commonHandler);
        } else {
            IHCookerDevice.setStart(did, name, profile.toHexData(), commonHandler);
        }
    }

    /**
     * Created by the no-argument constructor while the activity is constructed, so it posts to the
     * main thread's looper.
     */
    Handler handler = new Handler();
    /**
     * Shared by the start, menu and stop requests. Both callbacks repost to handler, so the toast
     * runs on the main thread whatever thread the device layer calls back on.
     */
    private IHCookerDevice.CommonHandler commonHandler = new IHCookerDevice.CommonHandler<String>() {
        @Override
        public void onSucceed(final String result) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(getContext(), "成功：" + result);
                }
            });
        }

        @Override
        public void onFailed(final int code, final String msg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(getContext(), "失败：" + code + "  " + msg);
                }
            });
        }
    };

    @Override
    public void onClick(View v) {
        // Each navigation button forwards did, so the next screen addresses the same device.
        switch (v.getId()) {
            case R.id.btn_start:
                startCooking(false);
                break;
            case R.id.btn_stop:
                IHCookerDevice.setEnd(did, commonHandler);
                break;
            case R.id.btn_weight: {
                Intent intent = new Intent();
                intent.putExtra("did", did);
                intent.setClass(this, WeighTestActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.btn_menu:
                startCooking(true);
                break;
            case R.id.btn_fun: {
                Intent intent = new Intent();
                intent.putExtra("did", did);
                intent.setClass(this, MiIotTestActivity.class);
                startActivity(intent);
            }
            break;
            case R.id.btn_recipe: {
                Intent intent = new Intent();
                intent.putExtra("did", did);
                intent.setClass(this, IHRecipeTestActivity.class);
                startActivity(intent);
                break;
            }
        }
    }
}
