package com.fenlalia.app.bean;

/**
 * One entry of a device's function menu (product-service device/query).
 */
public class FunctionItem {
    public long id;
    public String functionName;
    public String icon;
    public String type;
}
