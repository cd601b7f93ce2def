package com.fenlalia.app.test;

import android.os.Bundle;
import android.view.View;

import com.fenlalia.app.R;
import com.fenlalia.app.base.BaseActivity;
import com.fenlalia.core.iot.method.SKCookerDevice;
import com.fenlalia.core.iot.profile.SKCookProfile;

/**
 * Test screen. Any click, whatever the view, loads a fixed SKCookProfile template, marks it as a
 * recipe with id 1234 and starts it on the "did" device. Success and failure are both ignored.
 */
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
        String data= "02010100000002e100280000000000800101050614000000002091827d7800000091824678200000918246781c1e0091ff7d7820ffff91827d78000500ffff7d78ffffff91827d78000d00ff827d78ff000082827d7800000091827d7800ffff91826678ff0169570163781401127d00780a04029b5a0163781801167d00780a0603005a016e7b1c01147e007a0a06ffff5a016e7b1c001687007d0a062005000000000000000000000000000000ef20";
        SKCookProfile profile = SKCookProfile.fromData(data);

        profile.setRecipeType();
        profile.setId(1234L);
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
