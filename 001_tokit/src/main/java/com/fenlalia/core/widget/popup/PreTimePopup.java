/*
 * A popup for picking a time of day when cooking should finish, with hour and minute pickers that
 * start at the current time and a disabled day-tag picker. Each picker change goes through
 * setTimeStr, which posts an update of the summary text and pins the day tag to the value
 * CookUtils computes from the minute of the day. setFunId loads that function's saved times from
 * SharedPreferences as a JSON list of hour/minute string maps. It builds one tappable row per
 * saved time and preselects the most recent one. Confirm runs the caller's listener, stores the
 * chosen time if it is new (keeping at most three), and closes the popup, so setFunId must be
 * called before confirm is tapped.
 */
package com.fenlalia.core.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.core.R;
import com.fenlalia.core.base.BasePopupWindow;
import com.fenlalia.core.http.GsonUtils;
import com.fenlalia.core.utils.CookUtils;
import com.fenlalia.core.widget.NumberPicker;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PreTimePopup extends BasePopupWindow  {
    private TextView tv_time;
    private String timeStr;
    private NumberPicker np_tag;
    private NumberPicker np_hour;
    private NumberPicker np_minute;
    /**
     * Name of the preferences file; each funId is a key in it whose value is the JSON array of
     * {"hour","minute"} maps.
     */
    private final String SP_NAME_KEY = "IH_PRE_TIME_KEY_v1";
    private SharedPreferences preferences;
    private LinearLayout ll_item;
    private String funId;
    /**
     * Filled by setFunId and read by setSaveChoseTime and isAdd.
     */
    private  List<Map> mapList;
    private View.OnClickListener onClickListener;
    private int duration;

    public PreTimePopup(Activity context) {
        super(context, R.layout.cooker_popup_pre_time);
        view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        preferences = context.getSharedPreferences(SP_NAME_KEY, Activity.MODE_PRIVATE);
        ll_item = view.findViewById(R.id.ll_item);
        np_tag = (NumberPicker) view.findViewById(R.id.np_tag);
        np_hour = (NumberPicker) view.findViewById(R.id.np_hour);
        np_minute = (NumberPicker) view.findViewById(R.id.np_minute);
        tv_time = (TextView) view.findViewById(R.id.tv_time);

        // Must run after the pickers and tv_time are found, since it configures and reads them.
        initTimeValue();
    }

    public PreTimePopup setFunId(String funId,int duration){
        this.funId = funId;
        // A function with no saved times reads as "[]", giving an empty list and no rows.
        String json =  preferences.getString(funId,"[]");
        mapList = GsonUtils.fromJson(json,List.class);

        // Drops rows from an earlier call so that calling it again does not duplicate them.
        ll_item.removeAllViews();

        LayoutInflater mInflater = LayoutInflater.from(view.getContext());
        for (int i = 0; i < mapList.size(); i++) {
            Map map = mapList.get(i);
            // This local view shadows the popup's view field, so view inside the loop is the row,
            // including in view.getContext() below.
            View view = mInflater.inflate(R.layout.cooker_layout_item_pre_time, null, false);
            TextView tv_time = view.findViewById(R.id.tv_time);
            ll_item.addView(view);


            String hour = (String) map.get("hour");
            String minute = (String) map.get("minute");

            String am_Str = CookUtils.getDayTag(view.getContext(), CookUtils.strToInt(hour));
            // Saved values are strings, so "8" and "5" are parsed back to ints and printed as
            // 08:05.
            String str = String.format("预计%s%02d:%02d完成烹饪",am_Str,CookUtils.strToInt( hour ),CookUtils.strToInt( minute));

            tv_time.setText(str);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    np_hour.setValue(CookUtils.strToInt(hour));
                    np_minute.setValue(CookUtils.strToInt(minute));
                }
            });
        }
        // The last entry is the most recently saved, so it replaces the current-time default in
        // the pickers and the label.
        if (mapList != null && mapList.size()>0){

            Map map = mapList.get(mapList.size() - 1);

            String hour = (String) map.get("hour");
            String minute = (String) map.get("minute");

            setTimeStr(CookUtils.strToInt(hour),CookUtils.strToInt(minute));

        }
        return this;
    }

    /**
     * A time already in the list is not added again and keeps its place. Otherwise the oldest
     * entries are dropped until fewer than three remain, and the new one is appended; for example
     * [a,b,c] plus d becomes [b,c,d]. commit() writes synchronously before the popup closes.
     */
    private void setSaveChoseTime(){
        int hour = getHourValue();
        int minute = getMinuteValue();
        if (!isAdd(hour,minute)){
            Map<String,String> map = new HashMap<>();
            map.put("hour",""+hour);
            map.put("minute",""+minute);

            // 最多保留 3 条记录
            while (true){
                if (mapList.size()<3){
                    break;
                }
                mapList.remove(0);
            }
            mapList.add(map);

            String json = GsonUtils.toJson(mapList);
            preferences.edit().putString(funId,json).commit();
        }
    }

    /**
     * Compares string forms, so the saved "7" matches the int 7, but a stored "07" would not.
     */
    private boolean isAdd(int hour,int minute) {
        boolean isAdd = false;
        for (Map map : mapList ){
            String str_hour = map.get("hour").toString();
            String str_mintue = map.get("minute").toString();
            if ( str_hour.equals(hour+"") && str_mintue.equals(minute+"") ){
                isAdd = true;
                break;
            }
        }
        return isAdd;
    }

    /**
     * Seeds the hour and minute pickers with the current time and wires each to setTimeStr, so the
     * summary follows every scroll.
     */
    private void initTimeValue() {
        final Calendar ca = Calendar.getInstance(); //获取时间
        final int cd_hour = ca.get(Calendar.HOUR_OF_DAY);// HOUR_OF_DAY 是24小时的小时，HOUR是12小时的小时
        final int cd_minute = ca.get(Calendar.MINUTE);

        //今天 明天
        np_tag.setMinValue(0);
        // Equal min and max leave the tag picker one fixed value; setTimeStr later resets both to
        // the computed day type, and the formatter shows 0 as today and any other value as
        // tomorrow.
        np_tag.setMaxValue(0);
        np_tag.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {//这个i就是当前展示的值
                return i == 0 ? "今天" : "明天";
            }
        });
        np_tag.setTextColor(Color.parseColor("#FF4A1A"));
        np_tag.setEnabled(false);

        np_hour.setMaxValue(23);
        np_hour.setMinValue(0);
        np_hour.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {//这个i就是当前展示的值
                return String.format("%02d", i);
            }
        });
        np_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setTimeStr(newVal,np_minute.getValue());
            }
        });
        np_hour.setValue(cd_hour);
        np_hour.setLabel(" 时");
        np_hour.setTextLabColor(Color.parseColor("#FF4A1A"));
        np_hour.setTextColor(Color.parseColor("#000000"));
        np_hour.setSelectTextColor(Color.parseColor("#FF4A1A"));


        np_minute.setMaxValue(59);
        np_minute.setMinValue(0);
        np_minute.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {//这个i就是当前展示的值
                return String.format("%02d", i);
            }
        });
        np_minute.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                setTimeStr(np_hour.getValue(),newVal);
            }
        });
        np_minute.setValue(cd_minute);
        np_minute.setLabel(" 分");
        np_minute.setTextLabColor(Color.parseColor("#FF4A1A"));
        np_minute.setTextColor(Color.parseColor("#000000"));
        np_minute.setSelectTextColor(Color.parseColor("#FF4A1A"));
        setTimeStr(cd_hour,cd_minute);
    }


    /**
     * The work is posted to the view's queue, so it runs on the UI thread after the current call
     * returns. The minute of the day is hour * 60 + minute; for example 14:30 gives 870, which is
     * passed to the CookUtils day-type and day-string lookups.
     */
    private void setTimeStr(final int hour, final int minute) {
        view.post(new Runnable() {
            @Override
            public void run() {
                Context context = view.getContext();
                String am_tip = CookUtils.getDayTag(view.getContext(), hour);
                int am = CookUtils.getDayType(context, hour * 60 + minute);
                String am_Str = CookUtils.getDayStr(context, hour * 60 + minute);
                np_hour.setValue(hour);
                np_minute.setValue(minute);

                timeStr = context.getString(R.string.ih_time_order_time, am_Str, am_tip, (String.format("%02d:%02d", hour, minute)));
                tv_time.setText(timeStr);
                // Setting min and max to the same value pins the tag picker to the computed day
                // type.
                np_tag.setMinValue(am);
                np_tag.setMaxValue(am);
            }
        });

    }

    public PreTimePopup show(Activity activity){

        showAtLocation(activity.findViewById(android.R.id.content));
        return this;

    }

    /**
     * The caller's listener runs first and can still read getHourValue and getMinuteValue; the
     * time is then saved, which needs setFunId to have been called, and the popup closes.
     */
    public PreTimePopup setConfirmOnClick(View.OnClickListener listener){
        onClickListener = listener;
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                setSaveChoseTime();
                dismiss();
            }
        });

        return this;
    }

    /**
     * Current picker value, in the range 0 to 23 set in initTimeValue.
     */
    public int getHourValue(){
        return np_hour.getValue();
    }

    public int getMinuteValue(){
        return np_minute.getValue();
    }

    public PreTimePopup setDuration(int minDuration){
        duration = minDuration;
        return this;
    }
}
