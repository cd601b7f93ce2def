/*
 * Plain data for one banner: picture, title, type, linked business id and target URL.
 */
package com.fenlalia.app.bean;

public class Banner {

    public String picUrl;
    public String title;
    public Long type;
    public Long businessId;
    public String targetUrl;
    public String proGroupType;
}
