/*
 * Lets the user pick a temperature, a number of hours and a half-hour flag for one FunctionStep,
 * then hands that step on. onCreate fills the temperature labels and configures the three pickers.
 * setEditStep then seeds them, either from a step passed in the intent or from picker positions
 * saved in the "addTemp" preferences. On confirm, onClick turns the picker positions back into a
 * temperature and a duration in minutes. In edit mode the step is returned as the activity result;
 * otherwise CustomFunctionActivity is opened and the positions are saved as the next defaults.
 */
package tokit.soven;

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

public class AddTempStepActivity extends BaseActivity implements View.OnClickListener {

    /**
     * np_temp holds an index into temps, not a temperature; np_minute holds only 0 or 1, where 1
     * means an extra half hour.
     */
    private NumberPicker np_temp, np_hour, np_minute;
    /**
     * Temperature labels "70" to "230" in steps of one, 161 entries, filled once in onCreate.
     */
    private List<String> temps = new ArrayList<>();
    /**
     * Step received for editing, or null when a new step is being added; its tag is copied onto
     * the confirmed step.
     */
    private FunctionStep step;
    private ImageView textView7;
    private ImageView textView8;
    private ImageView textView9;
    /**
     * Picker positions restored from preferences, applied only when no step is passed in.
     */
    private int def_temp, def_hour, def_minute;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.so_activity_add_temp_step);

        np_temp = (NumberPicker) findViewById(R.id.np_temp);
        np_hour = (NumberPicker) findViewById(R.id.np_hour);
        np_minute = (NumberPicker) findViewById(R.id.np_minute);
        textView7 = (ImageView) findViewById(R.id.textView7);
        textView8 = (ImageView) findViewById(R.id.textView8);
        textView9 = (ImageView) findViewById(R.id.textView9);

        preferences = getSharedPreferences("addTemp", MODE_PRIVATE);
        readDefValue();

        for (int i = 70; i <= 230; i++) {
            temps.add(String.valueOf(i));
        }

        NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        };

        // The minute wheel has two positions, so position 1 is labelled "30" and position 0
        // becomes "00" through the %02d format.
        NumberPicker.Formatter minuteFormatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                if (value == 1) {
                    return "30";
                }
                return String.format("%02d", value);
            }
        };

        // Maps a picker position to its label, e.g. position 110 shows "180".
        NumberPicker.Formatter tempFormatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return temps.get(value);
            }
        };

        np_temp.setMaxFontSize(DisplayUtils.dip2px(this, 40));
        np_temp.setMineFontSize(DisplayUtils.dip2px(this, 39));
        np_temp.setmSelectorTextGapHeight(DisplayUtils.dip2px(this, 50));
        np_temp.setWrapSelectorWheel(false);
        np_temp.setShowCount(2);
        np_temp.setMinValue(0);
        // The range matches the list's index range, 0 to 160, so every position has a label.
        np_temp.setMaxValue(temps.size() - 1);
        np_temp.setFormatter(tempFormatter);

        np_temp.setTextColor(Color.WHITE);

        np_hour.setFormatter(formatter);
        np_hour.setMinValue(1);
        np_hour.setMaxValue(30);
        np_hour.setMaxFontSize(DisplayUtils.dip2px(this, 40));
        np_hour.setMineFontSize(DisplayUtils.dip2px(this, 39));
        np_hour.setmSelectorTextGapHeight(DisplayUtils.dip2px(this, 50));
        np_hour.setWrapSelectorWheel(false);
        np_hour.setShowCount(2);
        np_hour.setTextColor(Color.WHITE);

        np_minute.setFormatter(minuteFormatter);
        np_minute.setMinValue(0);
        np_minute.setMaxValue(1);
        np_minute.setMaxFontSize(DisplayUtils.dip2px(this, 40));
        np_minute.setMineFontSize(DisplayUtils.dip2px(this, 39));
        np_minute.setmSelectorTextGapHeight(DisplayUtils.dip2px(this, 50));
        np_minute.setWrapSelectorWheel(false);
        np_minute.setShowCount(2);
        np_minute.setTextColor(Color.WHITE);

        // Runs last, so the pickers already have their ranges and formatters when values are
        // assigned.
        setEditStep();
    }

    private void setEditStep() {
        step = getIntent().getParcelableExtra("step");
        if (step != null) {
            // Any remainder selects the half-hour position, so a 95-minute step shows 01 and 30,
            // and it is saved back as 90 minutes on confirm.
            int hour = step.duration / 60;
            int minute = step.duration % 60;
            np_hour.setValue(hour);
            np_minute.setValue(minute > 0 ? 1 : 0);

            int index = getTempIndex(step.value);
            np_temp.setValue(index);
        } else {
            np_temp.setValue(def_temp);
            np_hour.setValue(def_hour);
            np_minute.setValue(def_minute);
        }
    }

    /**
     * Matches by comparing string forms; a temperature outside 70 to 230 falls back to position 0,
     * the "70" label.
     */
    private int getTempIndex(int temp) {
        for (int i = 0; i < temps.size(); i++) {
            String tempStr = temps.get(i);
            if (tempStr.equals(temp + "")) {
                return i;
            }
        }
        return 0;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_cancel) {
            finish();
        } else if (id == R.id.iv_confirm) {
            FunctionStep step = new FunctionStep();
            int temp = CookUtils.strToInt(temps.get(np_temp.getValue()));
            // Duration in minutes: hour 2 with the half-hour position gives 2 * 60 + 30 = 150.
            int duration = np_hour.getValue() * 60 + (np_minute.getValue() == 1 ? 30 : 0);
            step.duration = duration;
            step.value = temp;
            // A new step leaves the tag unset; an edited one keeps its original tag.
            if (this.step != null) {
                step.tag = this.step.tag;
            }

            Intent intent = new Intent();
            intent.putExtra("step", step);

            // Callers passing TAG "edit" get the step back through setResult. Any other caller
            // leads on to CustomFunctionActivity with isEdit set, and only that path stores the
            // picker positions as defaults.
            if ("edit".equals(getIntent().getStringExtra("TAG"))) {
                setResult(RESULT_OK, intent);
                finish();
            } else {
                intent.putExtra("isEdit", true);
                intent.setClass(this, CustomFunctionActivity.class);
                startActivity(intent);
                writeDefValue();
                finish();
            }
        }
    }

    /**
     * Missing keys fall back to position 0.
     */
    private void readDefValue() {
        def_temp = preferences.getInt("def_temp", 0);
        def_hour = preferences.getInt("def_hour", 0);
        def_minute = preferences.getInt("def_minute", 0);
    }

    private void writeDefValue() {
        preferences.edit()
                .putInt("def_temp", np_temp.getValue())
                .putInt("def_hour", np_hour.getValue())
                .putInt("def_minute", np_minute.getValue())
                .commit();
    }
}
