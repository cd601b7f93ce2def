/*
 * Lets the user choose a fire step: a power level from 1 to 99 and a duration of up to four hours,
 * picked on three wheel pickers. onCreate sets up the wheels and loads the last-used values from
 * the "addFire" preferences. setEditFireValue then fills the wheels from an incoming step, from
 * those saved values, or from fixed starting values when the tag is "add2". The hour wheel's
 * listener keeps the minute range consistent with the hour. On confirm, the values become a
 * FunctionStep whose duration is in minutes; it is returned to the caller or passed to
 * EditFireStepActivity, and the chosen values are saved as the next defaults.
 */
package tokit.ihcooker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.widget.NumberPicker;

import tokit.net.bean.FunctionStep;

/**
 * 添加火力步骤--Activity
 */
public class AddFireStepActivity extends BaseActivity implements View.OnClickListener {
    private NumberPicker np_fire;
    private NumberPicker np_hour;
    /**
     * onClick fills this step and sends it.
     */
    private FunctionStep fireStep = new FunctionStep();

    /**
     * The last confirmed wheel values, loaded by readDefValue and used when no step is passed in.
     */
    private int def_fire;
    private int def_hour;
    private int def_min;

    private SharedPreferences preferences;
    private ImageView textView7;
    private ImageView textView8;
    private ImageView textView9;
    private NumberPicker np_minute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ih_activity_add_fire_step);
        np_fire = (NumberPicker) findViewById(R.id.np_fire);
        np_hour = (NumberPicker) findViewById(R.id.np_hour);
        np_minute = (NumberPicker) findViewById(R.id.np_minute);
        textView7 = (ImageView) findViewById(R.id.textView7);
        textView8 = (ImageView) findViewById(R.id.textView8);
        textView9 = (ImageView) findViewById(R.id.textView9);
        // The saved values must be loaded before setEditFireValue runs at the end of onCreate.
        preferences = getSharedPreferences("addFire",MODE_PRIVATE);
        readDefValue();

        // Zero-pads to two digits; for example, 5 shows as 05.
        NumberPicker.Formatter formatter = new NumberPicker.Formatter() {

            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        };


        // ====== 火力
        np_fire.setFormatter(formatter);// 设置成两位格式
        np_fire.setMinValue(1);  // 最小值1
        np_fire.setMaxValue(99);  // 最大值99
        np_fire.setMaxFontSize(DisplayUtils.dip2px(this,40));
        np_fire.setMineFontSize(DisplayUtils.dip2px(this,39));
        np_fire.setmSelectorTextGapHeight(DisplayUtils.dip2px(this,50));
        np_fire.setWrapSelectorWheel(false);
        np_fire.setShowCount(2);
        np_fire.setTextColor(Color.WHITE);

        // ===== 小时
        np_hour.setFormatter(formatter);// 设置成两位格式小时
        np_hour.setMinValue(0);  // 最小值0
        np_hour.setMaxValue(4);  // 最大值4
        np_hour.setMaxFontSize(DisplayUtils.dip2px(this,40));
        np_hour.setMineFontSize(DisplayUtils.dip2px(this,39));
        np_hour.setmSelectorTextGapHeight(DisplayUtils.dip2px(this,50));
        np_hour.setWrapSelectorWheel(false);
        np_hour.setShowCount(2);
        np_hour.setTextColor(Color.WHITE);

        np_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Caps the total at four hours. At hour 4 the minute wheel is pinned to 0; at hour
                // 0 it starts at 1 so the duration can't be zero; otherwise 0 to 59 is open.
                // textView9 is hidden at hour 4 and textView8 at hour 0.
                if (newVal == 4) {
                    np_minute.setMinValue(0);
                    np_minute.setMaxValue(0);
                    textView9.setAlpha(0F);
                    textView8.setAlpha(0.4F);

                } else if (newVal == 0) {
                    np_minute.setMinValue(1);
                    np_minute.setMaxValue(59);
                    np_minute.setWrapSelectorWheel(false);
                    np_minute.setShowCount(2);
                    textView9.setAlpha(0.4F);
                    textView8.setAlpha(0F);
                } else {
                    np_minute.setMinValue(0);
                    np_minute.setMaxValue(59);
                    np_minute.setWrapSelectorWheel(false);
                    np_minute.setShowCount(2);
                    textView9.setAlpha(0.4F);
                    textView8.setAlpha(0.4F);
                }
            }
        });

        // ===== 分钟
        np_minute.setFormatter(formatter);// 设置成两位格式
        np_minute.setMinValue(1);  // 最小值1
        np_minute.setMaxValue(59);  // 最大值59
        np_minute.setMaxFontSize(DisplayUtils.dip2px(this,40));
        np_minute.setMineFontSize(DisplayUtils.dip2px(this,39));
        np_minute.setmSelectorTextGapHeight(DisplayUtils.dip2px(this,50));
        np_minute.setWrapSelectorWheel(false);
        np_minute.setShowCount(2);
        np_minute.setTextColor(Color.WHITE);

        setEditFireValue();
    }


    /**
     * Sets the wheels' starting values and applies the hour listener's minute-range rules itself
     * for the chosen hour. An incoming step's duration is split into hours and minutes; for
     * example, 125 becomes 2 h 5 min.
     */
    private void setEditFireValue() {
        Intent intent = getIntent();
        FunctionStep fireStep = intent.getParcelableExtra("step");
        if (fireStep != null) {
            int fire = fireStep.value;
            int hour = fireStep.duration / 60;
            int min = fireStep.duration % 60;
            np_fire.setValue(        fire);
            np_hour.setValue(         hour);
            // Lowers the minute floor before setValue so that a minute of 0 lies within range when
            // the hour is not zero.
            if (hour != 0){
                np_minute.setMinValue(0);
            }
            np_minute.setValue(           min);
            // A four-hour step leaves only minute 0.
            if (hour == 4){
                np_minute.setMinValue(0);
                np_minute.setMaxValue(0);
                textView9.setAlpha(0F);
                textView8.setAlpha(0.4F);
            }
        } else {
            // With no incoming step, the wheels restore the last saved values.
            np_fire.setValue(    def_fire);
            np_hour.setValue(          def_hour);
            // At four saved hours, minute 0 is set and the range is pinned, so def_min is not
            // applied.
            if (def_hour == 4){
                np_minute.setValue(0);
                np_minute.setMinValue(0);
                np_minute.setMaxValue(0);
                textView9.setAlpha(0F);
                textView8.setAlpha(0.4F);
            }else{
                if (def_hour != 0){
                    np_minute.setMinValue(0);
                }
                np_minute.setValue(def_min);
            }
        }

        // "add2" overrides everything set above with fire 1, 0 h and 1 min, and restores the
        // hour-0 minute range.
        String tag = intent.getStringExtra("TAG");
        if ("add2".equals(tag)) {
            np_hour.setValue(0);
            np_fire.setValue(1);
            np_minute.setMinValue(1);
            np_minute.setMaxValue(59);
            np_minute.setValue(1);
            np_minute.setShowCount(2);
            np_minute.setWrapSelectorWheel(false);
            textView8.setAlpha(0);
            textView9.setAlpha(0.4F);
        }
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_cancel) {
            finish();

        } else if (i == R.id.iv_confirm) {
            // The intent targets EditFireStepActivity, but only the plain add path starts it; the
            // "add2" and "edit" tags hand it back as the result instead.
            final Intent intent = new Intent();
            intent.setClass(getContext(), EditFireStepActivity.class);

            int fire = np_fire.getValue();
            int hour = np_hour.getValue();
            int min = np_minute.getValue();


            fireStep.value = fire;
            // Stored in minutes; for example, 1 h 30 min gives 90.
            fireStep.duration = hour*60+min;
            intent.putExtra("step", fireStep);
            intent.putExtra("edit", true);

            String TAG = getIntent().getStringExtra("TAG");
            // A missing or empty tag is treated as "add" and forwarded, so the next screen
            // receives the mode.
            if (TAG == null || "".equals(TAG)) {
                TAG = "add";
            }
            intent.putExtra("TAG", TAG);

            if ("add2".equals(TAG)) {
                setResult(RESULT_OK, intent);
            } else if ("edit".equals(TAG)) {
                setResult(RESULT_OK, intent);
            } else {
                startActivity(intent);
            }
            // Saved on every confirm, whichever path is taken; commit writes synchronously before
            // finish.
            writeDefValue();
            finish();
        }
    }

    private void readDefValue() {
        // First-run defaults are fire 1 for 0 h 1 min.
        def_fire = preferences.getInt("def_fire", 1);
        def_hour = preferences.getInt("def_hour", 0);
        def_min = preferences.getInt("def_minute", 1);
    }

    private void writeDefValue() {
        preferences.edit()
                   .putInt("def_fire", np_fire.getValue())
                   .putInt("def_hour",np_hour.getValue())
                   .putInt("def_minute",np_minute.getValue())
                   .commit();
    }

}
