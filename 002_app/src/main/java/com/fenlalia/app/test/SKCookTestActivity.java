/*
 * Any click routed to onClick builds a recipe-type profile from the SKCookProfile defaults, gives
 * it id 1234, and sends it as a start command to the device in the "did" extra.
 */
package com.fenlalia.app.test;

import android.os.Bundle;
import android.view.View;

import com.fenlalia.app.R;
import com.fenlalia.app.base.BaseActivity;
import com.fenlalia.core.iot.method.SKCookerDevice;
import com.fenlalia.core.iot.profile.SKCookProfile;

public class SKCookTestActivity extends BaseActivity implements View.OnClickListener {
    private String did;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState) ;
        setContentView(R.layout.activity_skcook_test);
        did = getIntent().getStringExtra("did");
    }
    @Override
    public void onClick(View v) {
        SKCookProfile profile = SKCookProfile.fromData(SKCookProfile.DEF_DATA);

        profile.setRecipeType();
        profile.setId(1234L);
        // The reply is ignored in both callbacks, so nothing on screen shows success or failure.
        SKCookerDevice.setStart(did, "名称", profile.toHexData(), new SKCookerDevice.CommonHandler<String>() {
            @Override
            public void onSucceed(String result) {

            }

            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }
}
