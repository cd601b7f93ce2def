/*
 * Plain holder for a special topic: its texts, cover, first frame, video URL and target URL, a
 * list of detail items, a list of recipes, and video and player flags.
 */
package com.fenlalia.app.bean;

import java.util.List;

public class SpecialTopicInfo {

    public int id;

    public String title;

    public String coverImg;

    public String content;

    public String firstFrame;

    public String videoUrl;

    public boolean isVideo;

    public String description;

    public List<SpecialTopicDetailInfo> customFieldContentList;

    public String targetUrl;

    public boolean playerState;

    public List<RecipeInfo> recipes;

}
