/*
 * Lets the user choose a temperature step: a low/high range, a temperature from a fixed list, and
 * a duration of up to four hours. The temperature wheel works on indices into temps, with a
 * formatter turning each index into its label, and two listeners keep the range wheel and the
 * temperature wheel in step. setEditStep seeds the wheels from an incoming step or from the last
 * saved values. onClick turns the wheels back into a FunctionStep holding the temperature, the
 * range tag and the duration in minutes. A call tagged "edit" returns the step to the caller; any
 * other call opens EditTempStepActivity and saves the values as new defaults.
 */
package tokit.ihcooker;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.fenlalia.core.base.BaseActivity;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.utils.DisplayUtils;
import com.fenlalia.core.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import tokit.net.bean.FunctionStep;

/**
 * 添加温度步骤--Activity
 */
public class AddTempStepActivity extends BaseActivity implements View.OnClickListener {
    private NumberPicker np_tag;
    private NumberPicker np_temp;
    private NumberPicker np_hour;
    private NumberPicker np_minute;
    /**
     * Temperature labels indexed by the np_temp wheel: 40 to 80 in steps of 5 at indices 0 to 8,
     * then 110 to 190 at indices 9 to 25.
     */
    private List<String> temps = new ArrayList<>();

    /**
     * def_temp is an index into temps, not a temperature, because writeDefValue stores
     * np_temp.getValue().
     */
    private int def_temp;
    private int def_hour;
    private int def_minute;

    private SharedPreferences preferences;
    private ImageView textView7;
    private ImageView textView8;
    private ImageView textView9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ih_activity_add_temp_step);

        np_tag = (NumberPicker) findViewById(R.id.np_tag);
        np_temp = (NumberPicker) findViewById(R.id.np_temp);
        np_hour = (NumberPicker) findViewById(R.id.np_hour);
        np_minute = (NumberPicker) findViewById(R.id.np_minute);
        textView7 = (ImageView) findViewById(R.id.textView7);
        textView8 = (ImageView) findViewById(R.id.textView8);
        textView9 = (ImageView) findViewById(R.id.textView9);
        // Must be opened before readDefValue; the saved values are applied later by setEditStep.
        preferences = getSharedPreferences("addTemp", MODE_PRIVATE);
        readDefValue();

        // The loop bounds stop one past 80 and 190 so both ends are included; the jump from 80 to
        // 110 is what splits the low entries from the high ones.
        for (int i = 40; i < 81; i++)
            if (i % 5 == 0) temps.add(String.valueOf(i));
        for (int i = 110; i < 191; i++)
            if (i % 5 == 0) temps.add(String.valueOf(i));


        NumberPicker.Formatter formatter = new NumberPicker.Formatter() {

            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        };

        // Maps the wheel index straight to its label, so the wheel must stay within 0 to
        // temps.size() - 1, as set below.
        NumberPicker.Formatter tempFormatter = new NumberPicker.Formatter() {

            @Override
            public String format(int value) {
                return temps.get(value);
            }
        };


        // ====== 低温/高温
        np_tag.setMinValue(0);  // 最小值0
        np_tag.setMaxValue(1);  // 最大值1


        // ===== 温度
        np_temp.setMaxFontSize(DisplayUtils.dip2px(this,40));
        np_temp.setMineFontSize(DisplayUtils.dip2px(this,39));
        np_temp.setmSelectorTextGapHeight(DisplayUtils.dip2px(this,50));
        np_temp.setWrapSelectorWheel(false);
        np_temp.setShowCount(2);




        np_tag.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Value 0 is the low range and 1 the high range.
                return value == 0 ? "低温" : "高温";
            }
        });

        np_tag.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Switching range jumps to that range's first entry: index 0 (40) for low, index 9
                // (110) for high.
                if (newVal == 0) {
                    np_temp.setValue(0);
                } else {
                    np_temp.setValue(9);
                }
            }
        });
        np_tag.setTextColor(Color.WHITE);

        np_temp.setMinValue(0);
        np_temp.setMaxValue(temps.size() - 1);
        np_temp.setFormatter(tempFormatter);
        np_temp.setMaxFontSize(DisplayUtils.dip2px(this,40));
        np_temp.setMineFontSize(DisplayUtils.dip2px(this,39));
        np_temp.setmSelectorTextGapHeight(DisplayUtils.dip2px(this,50));
        np_temp.setWrapSelectorWheel(false);
        np_temp.setShowCount(2);

        // 索引8之后为高温
        np_temp.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

                // Index 9 is the first high entry, so the range wheel follows whichever side of it
                // the temperature lands on.
                if (newVal > 8) {
                    np_tag.setValue(1);
                } else {
                    np_tag.setValue(0);
                }
            }
        });
        np_temp.setTextColor(Color.WHITE);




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
                // At hour 4 only minute 0 remains; at hour 0 the minutes start at 1 so the
                // duration stays positive; otherwise 0 to 59 is open. The image alphas follow the
                // same three cases.
                if (newVal == 4) {

                    np_minute.setMinValue(0);
                    np_minute.setMaxValue(0);
                    textView9.setAlpha(0.0F);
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
        setEditStep();
    }


    /**
     * Fills the wheels, sets the minute range for the chosen hour, and derives the range tag from
     * the temperature index. An incoming step's duration is split into hours and minutes; for
     * example, 135 becomes 2 h 15 min. Its temperature is looked up by value to find the wheel
     * index.
     */
    private void setEditStep() {
        Intent intent = getIntent();
        FunctionStep step = intent.getParcelableExtra("step");
        if (step != null) {
            int min = step.duration % 60;
            int hour = step.duration / 60;
            np_hour.setValue(hour);
            // Lowers the floor first so a minute of 0 is accepted when the hour is not zero.
            if (hour > 0) np_minute.setMinValue(0);
            np_minute.setValue(min);
            int tempIndex = getTempIndex(step.value);
            np_temp.setValue(tempIndex);

            if (tempIndex > 8) {
                np_tag.setValue(1);
            } else {
                np_tag.setValue(0);
            }
        }else{
            // The saved index goes straight onto the wheel, and the range tag follows from it.
            np_temp.setValue(def_temp);
            np_hour.setValue(def_hour);

            if (def_temp > 8) {
                np_tag.setValue(1);
            } else {
                np_tag.setValue(0);
            }

            // Four saved hours pin the minute wheel to 0, so def_minute is not applied.
            if (def_hour ==4){
                np_minute.setMinValue(0);
                np_minute.setMaxValue(0);
                textView9.setAlpha(0.0F);
            }else {
                if (def_hour > 0) np_minute.setMinValue(0);
                np_minute.setValue(def_minute);
            }
        }
    }

    /**
     * A linear search that compares labels as strings; a temperature not in the list, such as 100,
     * falls back to index 0 (40).
     */
    private int getTempIndex(int temp) {
        for (int i = 0; i < temps.size(); i++)
            if (temps.get(i).equals(temp + ""))
                return i;
        return 0;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_cancel) {
            finish();

        } else if (i == R.id.iv_confirm) {
            FunctionStep step = new FunctionStep();
            // Passes the selected label, such as "110" at index 9, to CookUtils.strToInt to get
            // the stored value.
            int temp = CookUtils.strToInt( temps.get(np_temp.getValue()));
            // Duration in minutes; for example, 2 h 15 min gives 135.
            int time = np_hour.getValue()*60+np_minute.getValue();
            step.tag = np_tag.getValue();
            step.duration = time;
            step.value = temp;
            Intent intent = new Intent();
            intent.putExtra("step", step);
            String TAG = getIntent().getStringExtra("TAG");
            // Editing returns the step to the caller and leaves the saved defaults unchanged; only
            // the add path writes them.
            if ("edit".equals(TAG)) {
                setResult(RESULT_OK, intent);
                finish();
            } else {

                intent.putExtra("TAG", "add");
                intent.setClass(this, EditTempStepActivity.class);
                startActivity(intent);

                writeDefValue();
                finish();


            }
        }
    }

    private void readDefValue() {
        // First-run defaults are index 0 (40), 0 h and 1 min.
        def_temp = preferences.getInt("def_temp", 0);
        def_hour = preferences.getInt("def_hour", 0);
        def_minute = preferences.getInt("def_minute", 1);
    }

    private void writeDefValue() {
        preferences.edit()
                   .putInt("def_temp", np_temp.getValue())
                   .putInt("def_hour",np_hour.getValue())
                   .putInt("def_minute",np_minute.getValue())
                   .commit();
    }
}
