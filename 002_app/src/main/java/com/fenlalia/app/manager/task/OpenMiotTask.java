/*
 * Sets up and opens the Miot SDK. The constructor runs on the calling thread: it initializes the
 * manager with the application context, sets the app ID, the app key and Wi-Fi-only discovery, and
 * builds a DeviceType for each model string in six Constants arrays. doInBackground then registers
 * each model and opens the manager. onPostExecute turns LAN control off when open returns 0.
 * Because the models are added before open is called, the constructor must finish before execute
 * runs.
 */
package com.fenlalia.app.manager.task;

import android.content.Context;
import android.os.AsyncTask;

import com.miot.api.MiotManager;
import com.miot.common.config.AppConfiguration;
import com.miot.common.device.DiscoveryType;
import com.miot.common.exception.MiotException;
import com.miot.common.model.DeviceModel;
import com.miot.common.model.DeviceModelException;
import com.miot.common.model.DeviceModelFactory;
import com.fenlalia.app.manager.device.DeviceType;
import com.fenlalia.app.utils.LogUtil;
import com.fenlalia.core.Constants;
import com.fenlalia.core.config.SdkConfig;

import java.util.ArrayList;
import java.util.List;

public class OpenMiotTask extends AsyncTask<Object, Integer, Integer> {

    private final List<DeviceType> deviceTypes;
    private Context mContext;

    public OpenMiotTask(Context context) {
        mContext = context;
        LogUtil.d("miot.OpenMiotTask");
        // The application context is used here, so the SDK does not hold on to an Activity.
        MiotManager.getInstance().initialize(context.getApplicationContext());
        final AppConfiguration appConfig = new AppConfiguration();
        appConfig.setAppId(SdkConfig.getXmAppId());
        appConfig.setAppKey(SdkConfig.getXmAppKey());
        List<DiscoveryType> discoveryTypes = new ArrayList<>();
        discoveryTypes.add(DiscoveryType.MIOT_WIFI);
        // Only MIOT_WIFI discovery is configured.
        appConfig.setDiscoveryTypes(discoveryTypes);
        MiotManager.getInstance().setAppConfig(appConfig);
        deviceTypes = new ArrayList<>();
        for (String s : Constants.IH_MODELS) {
            // Every model from every group uses the same device_info.xml description.
            deviceTypes.add(DeviceType.createMiotModel(s, "device_info.xml"));
        }
        for (String s : Constants.K_MODELS) {
            deviceTypes.add(DeviceType.createMiotModel(s, "device_info.xml"));
        }
        for (String s : Constants.S_K_MODELS) {
            deviceTypes.add(DeviceType.createMiotModel(s, "device_info.xml"));
        }
        for (String s : Constants.EP_MODELS) {
            deviceTypes.add(DeviceType.createMiotModel(s, "device_info.xml"));
        }
        for (String s : Constants.OVEN_MODELS) {
            deviceTypes.add(DeviceType.createMiotModel(s, "device_info.xml"));
        }
        for (String s : Constants.S_OVEN_MODELS) {
            deviceTypes.add(DeviceType.createMiotModel(s, "device_info.xml"));
        }
    }

    @Override
    protected Integer doInBackground(Object[] objects) {

        for (DeviceType deviceType : deviceTypes) {
            try {
                DeviceModel deviceModel = DeviceModelFactory.createDeviceModel(mContext, deviceType.getModel(), deviceType.getModelUrl());
                MiotManager.getInstance().addModel(deviceModel);
            } catch (DeviceModelException e) {
                e.printStackTrace();
            }
        }
        // open runs only after all models are added, and its return code is passed to
        // onPostExecute.
        return MiotManager.getInstance().open();
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The context is released once the work is done, so the finished task no longer refers to
        // it.
        mContext = null;
        if (result != null) {
            try {
                // Only a result of 0 disables LAN control; any other value leaves it as it was.
                if (result == 0) {
                    MiotManager.getDeviceManipulator().enableLanCtrl(false);
                }
            } catch (MiotException e) {
                e.printStackTrace();
            }
        }
    }
}
