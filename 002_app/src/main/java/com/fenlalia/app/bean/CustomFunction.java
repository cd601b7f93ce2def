package com.fenlalia.app.bean;

import java.util.List;

/**
 * A cooking function the user made (product-service customer/function list and detail).
 */
public class CustomFunction {

    private long id;
    private String name;
    /**
     * The function kind; for the induction hob "0" is a fire-level program and anything else a
     * temperature program. It is also the suffix of the plug-in action that opens the function.
     */
    private String type;
    private String proGroupName;
    /**
     * The steps, in order.
     */
    private List<CustomFunctionStep> customFunctionInfos;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getProGroupName() {
        return proGroupName;
    }

    public List<CustomFunctionStep> getCustomFunctionInfos() {
        return customFunctionInfos;
    }
}
