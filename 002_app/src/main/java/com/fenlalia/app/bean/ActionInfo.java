/*
 * Holds one activity as received: its id, texts, cover, start and end times, its custom content
 * blocks and the works listed under it.
 */
package com.fenlalia.app.bean;

import java.util.List;

/**
 * 活动实体类
 */

public class ActionInfo {
    //活动id
    public int id;
    //活动标题
    public String name;
    public String description;
    //封面图【大图】
    public String coverImg;
    public String startTime;
    public String endTime;
    public List<ActionDetailInfo> activityCustomContent;
    //活动下的作品
    public List<OpusInfo> opusList;
}
