/*
 * Lets the user pick a duration as hours and minutes on two number wheels inside a popup, with the
 * limits given in total minutes. setDuration splits the current, minimum and maximum durations
 * into hour and minute parts, sets the hour range and the starting minute range, and stores
 * min_hour, max_hour, min_minute and max_minute. The hour listener reads those fields to re-bound
 * the minute wheel whenever the hour changes. setDuration relies on the constructor having already
 * found both pickers, and the caller reads the result with getHourValue and getMinuteValue.
 */
package com.fenlalia.core.widget.popup;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.fenlalia.core.R;
import com.fenlalia.core.base.BasePopupWindow;
import com.fenlalia.core.widget.NumberPicker;

public class ChoseTimePopup extends BasePopupWindow {
    private NumberPicker np_minute;
    private int min_hour, min_minute;
    private int max_hour, max_minute;
    private int duration, minDuration, maxDuration;
    private NumberPicker np_hour;

    public ChoseTimePopup setDuration(int duration,int minDuration,int maxDuration) {
        this.duration = duration;
        this.minDuration = minDuration;
        this.maxDuration = maxDuration;

        // Example: minDuration 30 and maxDuration 150 give a minimum of 0 h 30 min and a maximum
        // of 2 h 30 min.
        min_hour = minDuration / 60;
        min_minute = minDuration % 60;
        max_hour = maxDuration / 60;
        max_minute = maxDuration % 60;

        np_hour.setValue(duration / 60);
        np_minute.setValue(duration % 60);

        np_hour.setMinValue(min_hour);
        np_hour.setMaxValue(max_hour);

        // This initial minute range follows the starting hour, the same way the hour listener does.
        int startHour = duration / 60;
        // Example with limits 30..150: a duration of 45 gives startHour 0, which equals min_hour,
        // so minutes run 30..59; a duration of 140 gives startHour 2, which equals max_hour, so
        // minutes run 0..30.
        np_minute.setMinValue(startHour == min_hour ? min_minute : 0);
        np_minute.setMaxValue(startHour == max_hour ? max_minute : 59);


        // With min_hour equal to max_hour the hour wheel has only one value, so no hour change ever
        // re-bounds the minutes. Narrow them here instead.
        if (max_hour == min_hour) {
            np_minute.setMinValue(min_minute);
            np_minute.setMaxValue(max_minute);
        }
        return this;
    }


    public ChoseTimePopup(Activity context) {
        super(context, R.layout.cooker_popup_chose_time);
        np_hour = view.findViewById(R.id.np_hour);
        np_minute = view.findViewById(R.id.np_minute);
        NumberPicker.Formatter formatter = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format("%02d", value);
            }
        };

        np_minute.setFormatter(formatter);
        // These 0..59 minute and 0..23 hour ranges are only defaults until setDuration or
        // setHourValue narrows them.
        np_minute.setMaxValue(59);
        np_minute.setMinValue(0);
        np_minute.setSelectTextColor(Color.parseColor("#FF4A1A"));
        np_minute.setLabel(" 分钟");
        np_minute.setTextLabColor(Color.parseColor("#FF4A1A"));
        np_minute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            }
        });

        np_hour.setMinValue(0);
        np_hour.setMaxValue(23);
        np_hour.setFormatter(formatter);

        np_hour.setSelectTextColor(Color.parseColor("#FF4A1A"));
        np_hour.setLabel(" 小时");
        np_hour.setTextLabColor(Color.parseColor("#FF4A1A"));
        np_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The max_hour test comes first, and any hour strictly between the bounds gets the
                // full 0..59 minute range.
                if (newVal == max_hour) {
                    np_minute.setMinValue(0);
                    np_minute.setMaxValue(max_minute);
                } else if (newVal == min_hour) {
                    np_minute.setMinValue(min_minute);
                    np_minute.setMaxValue(59);
                } else {
                    np_minute.setMinValue(0);
                    np_minute.setMaxValue(59);
                }
            }
        });

        view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public ChoseTimePopup setTitle(String title) {
        TextView textView = view.findViewById(R.id.tv_title);
        textView.setText(title);
        return this;
    }

    public ChoseTimePopup setConfirmOnClick(View.OnClickListener click) {
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before dismiss, so it can still read the wheel
                // values.
                click.onClick(v);
                dismiss();
            }
        });
        return this;
    }

    public ChoseTimePopup show(Activity activity) {
        showAtLocation(activity.findViewById(android.R.id.content));
        return this;
    }

    /**
     * Changes only the hour bounds. min_hour and max_hour keep their setDuration values, so the
     * hour listener still bounds the minutes by the old limits.
     */
    public ChoseTimePopup setHourValue(int min, int max) {
        np_hour.setMinValue(min);
        np_hour.setMaxValue(max);
        return this;
    }

    public int getHourValue() {
        return np_hour.getValue();
    }

    public int getMinuteValue() {
        return np_minute.getValue();
    }
}
