/*
 * Plain holder of a recipe's id, names, description, cover image, audit state, delFlag and
 * skimCount.
 */
package com.fenlalia.app.bean;

public class RecipeInfo {

    public int id;

    public String name;

    public String proName;

    public String description;

    public String coverImg;

    public int auditState;

    public String delFlag;

    public int skimCount;

}
