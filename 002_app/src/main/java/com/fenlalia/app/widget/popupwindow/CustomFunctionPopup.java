/*
 * Popup showing one custom cooking function fetched by id: a device name, the function name and up
 * to three steps, each with a value, a duration and an icon. The constructor binds the views and
 * starts the request. The callback fills the step slots in list order and makes each used slot's
 * icon visible, leaving unused slots as the layout defines them. A failed request or a null result
 * leaves every view unchanged.
 */
package com.fenlalia.app.widget.popupwindow;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.CustomFunction;
import com.fenlalia.app.bean.CustomFunctionStep;
import com.fenlalia.app.manager.CookRoomManager;
import com.fenlalia.core.base.BasePopupWindow;
import com.fenlalia.core.http.HttpCallback;

import java.util.List;

public class CustomFunctionPopup extends BasePopupWindow {

    private TextView tv_device_name, tv_custom_name,
            tv_custom_value, tv_custom_time,
            tv_custom_value2, tv_custom_time2,
            tv_custom_value3, tv_custom_time3;
    private ImageView iv_custom_bg, iv_custom_bg2, iv_custom_bg3, iv_close;


    public CustomFunctionPopup(Activity activity, int customFirstId) {
        super(activity, R.layout.popup_custom_function);
        tv_device_name = view.findViewById(R.id.tv_device_name);
        tv_custom_name = view.findViewById(R.id.tv_custom_name);
        tv_custom_value = view.findViewById(R.id.tv_custom_value);
        tv_custom_time = view.findViewById(R.id.tv_custom_time);
        iv_custom_bg = view.findViewById(R.id.iv_custom_bg);
        tv_custom_value2 = view.findViewById(R.id.tv_custom_value2);
        tv_custom_time2 = view.findViewById(R.id.tv_custom_time2);
        iv_custom_bg2 = view.findViewById(R.id.iv_custom_bg2);
        tv_custom_value3 = view.findViewById(R.id.tv_custom_value3);
        tv_custom_time3 = view.findViewById(R.id.tv_custom_time3);
        iv_custom_bg3 = view.findViewById(R.id.iv_custom_bg3);
        iv_close = view.findViewById(R.id.iv_close);
        getCustomFunction(customFirstId);
        iv_close.setOnClickListener(v -> dismiss());
    }

    private void getCustomFunction(int customFirstId) {
        CookRoomManager.getInstance().getCustomFunction(customFirstId, new HttpCallback<CustomFunction>() {
            @Override
            public void onSuccess(CustomFunction info) {
                if (info != null) {
                    // The device label is the product group name followed by a fixed suffix.
                    tv_device_name.setText(info.getProGroupName() + "自定义功能");
                    tv_custom_name.setText(info.getName());
                    // Steps past the third match no branch below and are not shown.
                    List<CustomFunctionStep> list = info.getCustomFunctionInfos();
                    for (int i = 0; i < list.size(); i++) {
                        CustomFunctionStep customStep = list.get(i);
                        // Step duration is in minutes and is converted to seconds for getDuration,
                        // e.g. 75 minutes gives 4500 seconds.
                        int dur = customStep.duration * 60;
                        String duration = getDuration(dur);
                        if (i == 0) {
                            tv_custom_time.setText(duration);
                            tv_custom_value.setText(customStep.definedValue + "");
                            iv_custom_bg.setVisibility(View.VISIBLE);
                            // The function's type, shared by all steps, picks the icon: type "0"
                            // uses the fire icon, and any other value uses the temperature icon.
                            if ("0".equals(info.getType())) {//炉灶
                                iv_custom_bg.setBackgroundResource(R.mipmap.ic_ih_fire);
                            } else {
                                iv_custom_bg.setBackgroundResource(R.mipmap.ic_ih_temp);
                            }
                        } else if (i == 1) {
                            tv_custom_time2.setText(duration);
                            tv_custom_value2.setText(customStep.definedValue + "");
                            iv_custom_bg2.setVisibility(View.VISIBLE);
                            if ("0".equals(info.getType())) {//炉灶
                                iv_custom_bg2.setBackgroundResource(R.mipmap.ic_ih_fire);
                            } else {
                                iv_custom_bg2.setBackgroundResource(R.mipmap.ic_ih_temp);
                            }
                        } else if (i == 2) {
                            tv_custom_time3.setText(duration);
                            tv_custom_value3.setText(customStep.definedValue + "");
                            iv_custom_bg3.setVisibility(View.VISIBLE);
                            if ("0".equals(info.getType())) {//炉灶
                                iv_custom_bg3.setBackgroundResource(R.mipmap.ic_ih_fire);
                            } else {
                                iv_custom_bg3.setBackgroundResource(R.mipmap.ic_ih_temp);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }

    /**
     * Formats seconds as zero-padded hh:mm:ss, e.g. 4500 gives hour 1, remainder 900, minute 15
     * and second 0, so "01:15:00". Hours are not capped, so 100 hours or more shows three hour
     * digits.
     */
    private String getDuration(int dur) {
        int hour = dur / (60 * 60);
        int secondsInHour = dur % (60 * 60);
        int min = secondsInHour / 60;
        // dur % 60 equals the seconds left within the minute, because whole hours are multiples of
        // 60.
        int sec = dur % 60;
        return String.format("%1$02d:%2$02d:%3$02d", hour, min, sec);
    }
}
