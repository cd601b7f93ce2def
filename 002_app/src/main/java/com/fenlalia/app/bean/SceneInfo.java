/*
 * Plain holder of a scene's two ids, cover image and title.
 */
package com.fenlalia.app.bean;

public class SceneInfo {

    public int sceneId;

    public int id;

    public String sceneCoverImg;

    public String sceneTitle;

}
