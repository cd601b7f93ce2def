/*
 * Groups three lists of related results: devices, special topics and scenes.
 */
package com.fenlalia.app.bean;

import java.util.List;

public class SearchMoreInfo {

    public List<DeviceInfo> exploreMoreProduct;

    public List<SpecialTopicInfo> exploreMoreSpecialTopic;

    public List<SceneInfo> exploreMoreScene;

}
