/*
 * Plain holder of a video's path, duration and title.
 */
package com.fenlalia.app.bean;

public class VideoDetailInfo {

    public String path;

    public long duration;

    public String title;

}
