/*
 * Lists the account's remote devices and routes each one to a plugin test page chosen by its
 * model. The list button calls getDevices, whose result is pushed into Adapter on the UI thread.
 * Tapping a row calls openDevice, which dispatches on the model string to PluginNavigation. The
 * radio group writes AppConfig.ENV_TYPE before it opens LoginActivity. A separate button requests
 * uninstall of every plugin RePlugin reports.
 */
package com.fenlalia.app.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.qihoo360.replugin.RePlugin;
import com.qihoo360.replugin.model.PluginInfo;
import com.fenlalia.app.PluginNavigation;
import com.fenlalia.app.R;
import com.fenlalia.app.manager.CiotManager;
import com.fenlalia.app.ui.login.LoginActivity;
import com.fenlalia.core.Constants;
import com.fenlalia.core.base.BaseAdapter;
import com.fenlalia.core.base.BaseViewHolder;
import com.fenlalia.core.config.AppConfig;
import com.fenlalia.core.iot.device.CDevice;

import java.util.List;

public class TokitAppTestActivity extends Activity implements View.OnClickListener {
    private Adapter adapter;
    private RecyclerView data_view;
    private RadioGroup rd_group;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tokit_app_test);
        adapter = new Adapter();
        data_view = findViewById(R.id.data_view);
        data_view.setLayoutManager(new LinearLayoutManager(this));
        data_view.setAdapter(adapter);
        adapter.setItemClickListener(new BaseAdapter.onClickListener<CDevice>() {
            @Override
            public void onClick(View view, CDevice item) {
                openDevice(item) ;
            }
        });
        rd_group = findViewById(R.id.rd_group);
        rd_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known buttons change ENV_TYPE, to 1 or 2. Any other id leaves it
                // unchanged but still opens the login screen.
                switch (checkedId){
                    case R.id.rb_pre:
                        AppConfig.ENV_TYPE = 1 ;
                        break;
                    case R.id.rb_test:
                        AppConfig.ENV_TYPE = 2 ;
                        break;
                }
                startLogin();
            }
        });
    }
    private void startLogin(){
        Intent intent = new Intent() ;
        intent.setClass(this, LoginActivity.class) ;
        startActivity(intent);
    }
    private void openDevice(CDevice device ){
        Intent intent = new Intent() ;
        intent.putExtra("did", device.getDid()) ;
        intent.putExtra("model" ,device.getModel()) ;
        // Several literal model strings share a branch with a Constants value. A model that
        // matches no case does nothing.
        switch (device.getModel()){
            case "chunmi.oven.tk32pr":
            case Constants.OVEN_MODEL: {
                // Both the model and the did are passed, so the plugin test screen can address
                // this specific device.
                PluginNavigation.opOvenProCookerTest(this ,device.getModel(), device.getDid());
                break ;
            }
            case "chunmi.cooker.tk20l01":
            case "chunmi.cooker.eh1":
            case Constants.S_K_MODEL: {
                PluginNavigation.opSKCookerTest(this ,device.getModel(), device.getDid());
                break ;
            }
            case "chunmi.cooker.tk4001":
            case Constants.K_MODEL: {
                PluginNavigation.opKCookerTest(this ,device.getModel(), device.getDid());
                break ;
            }
            case "chunmi.ihcooker.tkv1":
            case "chunmi.ihcooker.tkpro1":
            case Constants.ENTRY_IH_MODEL:
            case Constants.PRO_IH_MODEL: {
                PluginNavigation.opIHCookTest(this ,device.getModel(), device.getDid());
                break ;
            }
        }
    }
    private void getDevices(){
        // On failure the current list is left unchanged.
        CiotManager.getInstance().getWanDevices(new CiotManager.DeviceHandler() {
            @Override
            public void onSucceed(final List<CDevice> list) {
                // The callback thread is not relied on; setNewData runs on the UI thread because
                // it updates the RecyclerView.
                TokitAppTestActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setNewData(list);
                    }
                });
            }
            @Override
            public void onFailed(int code, String msg) {

            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_list:
                getDevices();
                break;
            case R.id.btn_del_plugin: {
                // Walks the current plugin list and requests uninstall of each entry by its name.
                List<PluginInfo> pluginInfos = RePlugin.getPluginInfoList();
                for (PluginInfo info : pluginInfos) {
                    RePlugin.uninstall(info.getName());
                }
                break;
            }
        }
    }

    /**
     * Binds each CDevice to one row, showing its name and did on two lines. The rows come from
     * setNewData in getDevices.
     */
    class Adapter extends BaseAdapter<CDevice> {

        @Override
        public BaseViewHolder onCreateView(ViewGroup parent, int viewType) {
            return BaseViewHolder.create(parent, R.layout.recycle_item_device);
        }

        @Override
        public void onBindView(BaseViewHolder holder, int position) {
            CDevice device = this.getData().get(position);
            holder.setText(R.id.tv_name, device.getName() + "\n" + device.getDid());
        }
    }
}
