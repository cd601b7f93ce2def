// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.api;

import android.content.Context;

import com.miot.common.config.AppConfiguration;
import com.miot.common.model.DeviceModel;
import com.miot.common.model.DeviceModelException;
import com.miot.common.people.People;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point of the SDK. The managers exist once initialize() has run; they all talk to one
 * process-wide simulated cloud holding one device of each supported model.
 */
public class MiotManager {
    private static final MiotManager INSTANCE = new MiotManager();

    private Context context;
    private AppConfiguration appConfig;
    private final List<DeviceModel> models = new ArrayList<>();
    private volatile PeopleManager peopleManager;
    private volatile DeviceManager deviceManager;
    private volatile DeviceManipulator deviceManipulator;
    private volatile DeviceConnector deviceConnector;

    private MiotManager() {
    }

    public static MiotManager getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize(Context context) {
        this.context = context;
        if (peopleManager == null) {
            peopleManager = new PeopleManager();
            deviceManager = new DeviceManager();
            deviceManipulator = new DeviceManipulator();
            deviceConnector = new DeviceConnector();
        }
    }

    public synchronized void setAppConfig(AppConfiguration appConfig) {
        // The stub only stores this and never reads an app id or key from it, while the SDK needs
        // them to reach the cloud.
        this.appConfig = appConfig;
    }

    public synchronized void addModel(DeviceModel model) throws DeviceModelException {
        if (model == null) {
            throw new DeviceModelException("model is null");
        }
        models.add(model);
    }

    /** Returns 0 (success). */
    public int open() {
        // Always 0 here, and nothing is bound or connected; the SDK's open starts its connection
        // to the MIoT service.
        return 0;
    }

    public static PeopleManager getPeopleManager() {
        return INSTANCE.peopleManager;
    }

    public static People getPeople() {
        return SimCloud.get().getPeople();
    }

    public static DeviceManager getDeviceManager() {
        return INSTANCE.deviceManager;
    }

    public static DeviceManipulator getDeviceManipulator() {
        return INSTANCE.deviceManipulator;
    }

    public static DeviceConnector getDeviceConnector() {
        return INSTANCE.deviceConnector;
    }
}
