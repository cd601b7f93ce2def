package com.fenlalia.app.bean;

/**
 * 用户地址信息
 */

public class AddressInfo {
    /**
     * Plain holder; every field except id is text.
     */
    public int id;
    public String recipientsName;//	收件人  string
    public String mobile;        //手机号码 string
    public String sendArea;      //所在区域	 string
    public String detailedAddress;//详细地址	 string
}
