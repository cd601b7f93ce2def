package com.fenlalia.app.bean;

/**
 * The card of the function a work was cooked with (recipe-service opus/get/opus/card).
 */
public class OfficialFunction {

    private String businessName;
    private String description;
    private String proName;
    private int recipeStepCount;

    public String getBusinessName() {
        return businessName;
    }

    public String getDescription() {
        return description;
    }

    public String getProName() {
        return proName;
    }

    public int getRecipeStepCount() {
        return recipeStepCount;
    }
}
