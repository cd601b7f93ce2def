/*
 * Holds, for seven message categories, a pair of strings: a flag (the fields ending in Red) and a
 * matching update time. toString prints all fourteen fields. The pairs are parallel, so adding a
 * category means adding both its flag and its time and extending toString as well.
 */
package com.fenlalia.app.bean;

public class PushNotifyStateInfo {

    /**
     * Every flag starts as "1" when the object is constructed, while every update time starts as
     * null until assigned.
     */
    public String activityRed = "1";
    public String activityUpdateTime;

    public String admireRed = "1";
    public String admireUpdateTime;

    public String commentRed = "1";
    public String commentUpdateTime;

    public String kolRed = "1";
    public String kolUpdateTime;

    public String msgRed = "1";
    public String msgUpdateTime;

    public String photoRed = "1";
    public String photoUpdateTime;

    public String sysMsgRed = "1";
    public String sysMsgUpdateTime;

    @Override
    public String toString() {
        return "PushNotifyStateInfo{" +
                "activityRed='" + activityRed + '\'' +
                ", activityUpdateTime='" + activityUpdateTime + '\'' +
                ", admireRed='" + admireRed + '\'' +
                ", admireUpdateTime='" + admireUpdateTime + '\'' +
                ", commentRed='" + commentRed + '\'' +
                ", commentUpdateTime='" + commentUpdateTime + '\'' +
                ", kolRed='" + kolRed + '\'' +
                ", kolUpdateTime='" + kolUpdateTime + '\'' +
                ", msgRed='" + msgRed + '\'' +
                ", msgUpdateTime='" + msgUpdateTime + '\'' +
                ", photoRed='" + photoRed + '\'' +
                ", photoUpdateTime='" + photoUpdateTime + '\'' +
                ", sysMsgRed='" + sysMsgRed + '\'' +
                ", sysMsgUpdateTime='" + sysMsgUpdateTime + '\'' +
                '}';
    }
}
