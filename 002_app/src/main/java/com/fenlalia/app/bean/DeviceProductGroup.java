/*
 * Product group data. The fields are package-private, so only code in this package can read them.
 */
package com.fenlalia.app.bean;

public class DeviceProductGroup {

    String proGroupType;
    String proGroupName;

    String icon;

}
