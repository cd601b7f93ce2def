/*
 * Holds a province, city and district selection, each as an id paired with its name.
 */
package com.fenlalia.app.bean;

/**
 * 地址列表信息实体类
 */

public class AddressListInfo {
    public int provinceId;
    public int cityId;
    public int districtId;
    public String provinceName;
    public String cityName;
    public String districtName;
}
