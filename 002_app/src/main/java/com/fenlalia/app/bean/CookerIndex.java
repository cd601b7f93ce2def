/*
 * Holds the cooker home page data: banners, official functions, custom functions, rices and an
 * oven cover image. Each getter returns the stored reference as it is, and each setter stores the
 * given reference without copying it. A caller that changes a returned list therefore changes this
 * object's list. Every field stays null until it is set.
 */
package com.fenlalia.app.bean;

import java.util.List;

public class CookerIndex {

    private List<Banner> banners;

    private List<DeviceFunction> officialFunctions;

    private List<CustomFunction> customFunctionList;

    private List<Rice> rices;

    private String ovenCoverImg;

    public List<Banner> getBanners() {
        return banners;
    }

    public void setBanners(List<Banner> banners) {
        this.banners = banners;
    }

    public List<DeviceFunction> getOfficialFunctions() {
        return officialFunctions;
    }

    public void setOfficialFunctions(List<DeviceFunction> officialFunctions) {
        this.officialFunctions = officialFunctions;
    }

    public List<CustomFunction> getCustomFunctionList() {
        return customFunctionList;
    }

    public void setCustomFunctionList(List<CustomFunction> customFunctionList) {
        this.customFunctionList = customFunctionList;
    }

    public List<Rice> getRices() {
        return rices;
    }

    public void setRices(List<Rice> rices) {
        this.rices = rices;
    }

    public String getOvenCoverImg() {
        return ovenCoverImg;
    }

    public void setOvenCoverImg(String ovenCoverImg) {
        this.ovenCoverImg = ovenCoverImg;
    }
}
