/*
 * A picker popup that lists cooking-time presets as tappable rows and reports the tapped one to a
 * listener. Each preset is a map with "hour" and "minute" string values. The presets for a
 * function id are stored as JSON in a private SharedPreferences file under that id. setItem either
 * loads the stored presets or takes a given list, and builds three defaults (min, middle, max)
 * when the list is empty. setSaveChoseTime then keeps the three most recent choices. setItem must
 * run before setSaveChoseTime so that mapList and funId refer to the same function.
 */
package com.fenlalia.core.widget.popup;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlalia.core.R;
import com.fenlalia.core.base.BasePopupWindow;
import com.fenlalia.core.http.GsonUtils;
import com.fenlalia.core.utils.CookUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectCookingTimePopup extends BasePopupWindow implements View.OnClickListener {

    private onSelectClickListener onSelectListener;
    private int max_hour;
    private int max_minute;
    private int min_hour;
    private int min_minute;
    /**
     * Rows currently shown, in display order; it is also the list that setSaveChoseTime trims and
     * writes back under funId.
     */
    private List<Map> mapList = new ArrayList<>();
    private String funId = "";
    private SharedPreferences preferences;
    private int recipeType = 0;

    public SelectCookingTimePopup(Activity context) {
        super(context, R.layout.cooker_popup_select_time);
        view.findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // One preferences file holds the presets of every function, each under its own funId key.
        preferences = activity.getSharedPreferences("SelectCookingTimePopup",Context.MODE_PRIVATE);
    }

    public SelectCookingTimePopup setRecipeType(int recipeType){
        this.recipeType = recipeType;
        return this;
    }

    public SelectCookingTimePopup setItem(String funId, int default_time, int min_time, int max_time) {
        // A missing key yields "[]", an empty list, so the overload below falls back to generated
        // defaults.
        String json = preferences.getString(funId,"[]");
        mapList = GsonUtils.fromJson(json, List.class);
        return setItem(funId, mapList, default_time, min_time, max_time);
    }

    public SelectCookingTimePopup setItem(String funId, List<Map> list, int default_time, int min_time, int max_time) {
        mapList = list;
        this.funId = funId;
        // Bounds arrive in minutes and are split, e.g. max_time 150 gives max_hour 2 and
        // max_minute 30.
        max_hour = (max_time / 60);
        max_minute = (max_time % 60);
        min_hour = min_time / 60;
        min_minute = min_time % 60;
        // With no stored presets, getDefList builds and persists three. It relies on funId and the
        // bounds having been assigned just above.
        if (mapList == null || mapList.size() <= 0) {
            mapList = getDefList(default_time);
        }
        TextView tv_time;
        TextView tv_tag;
        Map map;
        int hour;
        int minute;
        LinearLayout layout = view.findViewById(R.id.ll_content);
        String time = "";
        // Clearing first lets setItem be called again without duplicating rows.
        layout.removeAllViews();
        for (int i = 0; i < mapList.size(); i++) {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.common_layout_popup_item, layout, false);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_tag = itemView.findViewById(R.id.tv_tag);
            map = mapList.get(i);
            hour = CookUtils.strToInt((String) map.get("hour"));
            minute = CookUtils.strToInt((String) map.get("minute"));
            // Zero hours shows a minutes-only label; otherwise both fields are zero-padded to two
            // digits, e.g. 1 h 30 min gives 01 and 30.
            if (hour <= 0) {
                time = String.format("%02d分钟", minute);
            } else {
                time = String.format("%02d小时%02d分钟", hour, minute);
            }
            tv_tag.setVisibility(View.GONE);
            // Only recipe type 3 gets a description tag, chosen from the total minutes.
            if (recipeType == 3) {
                tv_tag.setVisibility(View.VISIBLE);
                tv_tag.setText(getDesc(hour * 60 + minute));
            }
            tv_time.setText(time);
            tv_time.setOnClickListener(this);
            // The tag carries the preset map to onClick. The view id is replaced with the row
            // index.
            tv_time.setTag(map);
            tv_time.setId(i);
            layout.addView(itemView);
        }
        return this;
    }

    /**
     * Appends one extra row after the presets with an empty-string tag, so tapping it reports ""
     * as both key and value.
     */
    public SelectCookingTimePopup setChoseTime(String timeStr) {
        LinearLayout layout = view.findViewById(R.id.ll_content);
        View itemView = LayoutInflater.from(activity).inflate(R.layout.common_layout_popup_item, layout, false);
        TextView tv = itemView.findViewById(R.id.tv_time);
        tv.setText(timeStr);
        tv.setOnClickListener(this);
        tv.setTag("");
        layout.addView(itemView);
        return this;
    }

    /**
     * Builds min, default and max presets. A default equal to either bound is moved a third of the
     * way into the range, e.g. min 10, max 100, default 100 gives 10 + 90/3 = 40, stored as hour
     * "0", minute "40". The list is saved at once under funId.
     */
    private List getDefList(int default_time) {
        int max = max_hour * 60 + max_minute;
        int defaultTime = default_time;
        int minTime = min_hour * 60 + min_minute;
        if (defaultTime == max || defaultTime == minTime) {
            defaultTime = minTime + (max - minTime) / 3;
        }
        List<Map<String, String>> list = new ArrayList<>();
        Map<String, String> min_Map = new HashMap<>();
        min_Map.put("hour", String.valueOf(min_hour));
        min_Map.put("minute", String.valueOf(min_minute));
        Map<String, String> Def_Map = new HashMap<>();
        Def_Map.put("hour", String.valueOf(defaultTime / 60));
        Def_Map.put("minute", String.valueOf(defaultTime % 60));
        Map<String, String> max_Map = new HashMap<>();
        max_Map.put("hour", String.valueOf(max_hour));
        max_Map.put("minute", String.valueOf(max_minute));
        list.add(min_Map);
        list.add(Def_Map);
        list.add(max_Map);
        preferences.edit().putString(funId,GsonUtils.toJson(list)).commit();
        return list;
    }

    /**
     * Minute ranges: exactly 40 gives desc_1, 41–90 gives desc_2, 91–160 gives desc_3, and
     * everything else, including under 40, gives desc_4.
     */
    private String getDesc(int time) {
        if (time == 40) {
            return activity.getString(R.string.kc_desc_1);
        } else if (time > 40 && time < 91) {
            return activity.getString(R.string.kc_desc_2);
        } else if (time > 90 && time < 161) {
            return activity.getString(R.string.kc_desc_3);
        }
        return activity.getString(R.string.kc_desc_4);
    }

    /**
     * Ignores a time already present. Otherwise it drops the oldest entries until fewer than three
     * remain, appends the new one and saves, so at most three recent times are kept, with the
     * newest last.
     */
    public void setSaveChoseTime(int hour, int minute) {
        if (isAdd(hour, minute)) {
            return;
        }
        Map<String, String> oneMap = new HashMap<>();
        oneMap.put("hour", "" + hour);
        oneMap.put("minute", "" + minute);
        while (mapList.size() >= 3) {
            mapList.remove(0);
        }

        mapList.add(oneMap);
        preferences.edit().putString(funId,GsonUtils.toJson(mapList)).commit();
    }

    /**
     * Compares string forms, so stored "0"/"40" matches (0, 40), but a stored "00" would not match
     * 0.
     */
    private boolean isAdd(int hour, int minute) {
        boolean isAdd = false;
        for (Map map : mapList) {
            String str_hour = map.get("hour").toString();
            String str_minute = map.get("minute").toString();
            if (str_hour.equals(hour + "") && str_minute.equals(minute + "")) {
                isAdd = true;
                break;
            }
        }
        return isAdd;
    }

    public SelectCookingTimePopup setTitle(String title) {
        TextView titleView = view.findViewById(R.id.tv_title);
        titleView.setText(title);
        return this;
    }

    public SelectCookingTimePopup show(Activity activity) {
        showAtLocation(activity.findViewById(android.R.id.content));
        return this;
    }

    public SelectCookingTimePopup setOnSelectListener(onSelectClickListener onSelectListener) {
        this.onSelectListener = onSelectListener;
        return this;
    }

    /**
     * The key is String.valueOf(tag): the map's toString for preset rows and "" for the
     * setChoseTime row. The popup dismisses after every tap, even when no listener is set.
     */
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (tag != null && onSelectListener != null) {
            onSelectListener.onChanged(String.valueOf(tag), tag);
        }
        dismiss();
    }

    public interface onSelectClickListener {
        void onChanged(String key, Object value);
    }

}
