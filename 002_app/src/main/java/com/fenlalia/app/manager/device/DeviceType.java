package com.fenlalia.app.manager.device;

/**
 * A device model to register with MIoT, and the asset holding its model description.
 */
public class DeviceType {

    private final String model;
    private final String modelUrl;

    private DeviceType(String model, String modelUrl) {
        this.model = model;
        this.modelUrl = modelUrl;
    }

    public static DeviceType createMiotModel(String model, String modelUrl) {
        return new DeviceType(model, modelUrl);
    }

    public String getModel() {
        return model;
    }

    public String getModelUrl() {
        return modelUrl;
    }
}
