/*
 * One step of a custom function: a duration paired with a defined value.
 */
package com.fenlalia.app.bean;

/**
 * 自定义功能参数步骤
 */
public class CustomFunctionStep {

    public int duration;
    public int definedValue;
}
