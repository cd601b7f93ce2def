/*
 * Plain data for one custom content block of an activity, where type selects text, image or title.
 */
package com.fenlalia.app.bean;

/**
 * 活动自定义组件项
 */

public class ActionDetailInfo {
    //0：文字数据  1：图片数据  2：标题
    public String type;
    public String content;
    public int id;
    public String imgWidth;
    public String imgHeight;
}
