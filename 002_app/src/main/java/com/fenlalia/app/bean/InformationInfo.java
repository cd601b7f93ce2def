package com.fenlalia.app.bean;

/**
 * 消息中心的实体类
 */

public class InformationInfo {
    //活动消息(客户发布的)
    public String activityMsg;
    //优选消息(官方发布的)
    public String choiceMsg;
    //烤制完成消息
    public String cookFinishMsg;
    //该条目的主键id
    public int id;
    //用户id
    public int userId;
}
