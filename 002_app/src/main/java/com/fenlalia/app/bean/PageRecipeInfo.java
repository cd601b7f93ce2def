/*
 * Plain holder of a recipe's id, name, cover image, video URL and video flag, with a toString that
 * prints all five fields.
 */
package com.fenlalia.app.bean;

public class PageRecipeInfo {

    public int id;

    public String name;

    public String coverImg;

    public String videoUrl;

    public boolean isVideo;

    @Override
    public String toString() {
        return "PageRecipeInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", coverImg='" + coverImg + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", isVideo=" + isVideo +
                '}';
    }
}
