/*
 * Popup describing one official function fetched by status and id. It fills in the business name,
 * description and product name, and the middle label depends on status. A failed request or a null
 * result leaves the layout text as it is.
 */
package com.fenlalia.app.widget.popupwindow;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlalia.app.R;
import com.fenlalia.app.bean.OfficialFunction;
import com.fenlalia.app.manager.CookRoomManager;
import com.fenlalia.core.base.BasePopupWindow;
import com.fenlalia.core.http.HttpCallback;

public class OfficialFunctionPopup extends BasePopupWindow {
    private ImageView iv_close;
    private TextView tv_device_name, tv_content, tv_center_name,
            tv_custom_name;

    /**
     * status is passed to the request and is also read in the callback to choose the middle label.
     */
    public OfficialFunctionPopup(Activity activity, int status, int id) {
        super(activity, R.layout.popup_official_function);
        iv_close = view.findViewById(R.id.iv_close);
        tv_device_name = view.findViewById(R.id.tv_device_name);
        tv_custom_name = view.findViewById(R.id.tv_custom_name);
        tv_center_name = view.findViewById(R.id.tv_center_name);
        tv_content = view.findViewById(R.id.tv_content);
        getOfficialFunction(status, id);
        iv_close.setOnClickListener(v -> dismiss());
    }

    private void getOfficialFunction(int status, int id) {
        CookRoomManager.getInstance().getOfficialFunction(status, id, new HttpCallback<OfficialFunction>() {
            @Override
            public void onSuccess(OfficialFunction info) {
                if (info != null) {
                    tv_custom_name.setText(info.getBusinessName());
                    tv_content.setText(info.getDescription());
                    tv_device_name.setText(info.getProName());
                    // Status 0 puts the recipe step count into the official_function_step format
                    // string; any other status shows the fixed official_function_introduce text.
                    if (status==0){
                        tv_center_name.setText(String.format(activity.getString(R.string.official_function_step),""+info.getRecipeStepCount()));
                    }else {
                        tv_center_name.setText(activity.getString(R.string.official_function_introduce));
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {

            }
        });
    }
}
