/*
 * Camera live status as parsed by Gson: live and recording flags, HLS and RTMP play URLs,
 * recording duration and a start value. Each SerializedName equals its field name.
 */
package com.fenlalia.app.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 当前相机直播状态信息
 */

public class LivePlayInfo {

    @SerializedName("isLiving")
    public boolean isLiving;
    @SerializedName("isRec")
    public boolean isRec;
    @SerializedName("hlsPlayUrl")
    public String hlsPlayUrl;
    @SerializedName("rtmpPlayUrl")
    public String rtmpPlayUrl;
    @SerializedName("recDuration")
    public int recDuration;
    @SerializedName("startAt")
    public int startAt;


}
