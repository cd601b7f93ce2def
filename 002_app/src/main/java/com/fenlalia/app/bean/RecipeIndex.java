/*
 * Gson-mapped holder whose two fields bind to JSON keys with identical names.
 */
package com.fenlalia.app.bean;

import com.google.gson.annotations.SerializedName;

public class RecipeIndex {

    @SerializedName("nonCookSteps")
    public int nonCookSteps;

    @SerializedName("cookerRecipeType")
    public String cookerRecipeType;

}
