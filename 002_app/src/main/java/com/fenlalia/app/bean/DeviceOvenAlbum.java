/*
 * One day's entry in the oven album list, with its pictures and the count for that day.
 */
package com.fenlalia.app.bean;

import java.util.ArrayList;

/**
 * 烤箱相册列表实体类
 */
public class DeviceOvenAlbum {

    //相册空间使用率，单位%
    public double spaceUsage;
    public String deviceModel;
    public String deviceNo;
    //年份
    public int year;
    //月份
    public int month;
    //日期
    public int day;
    //该日图片数量
    public int countPics;
    public ArrayList<OvenAlbum> ovenAlbumList;

    @Override
    public int hashCode() {
        // The hash is year + month + day. For example, 2020, 5 and 3 give 2028.
        return year + month + day;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DeviceOvenAlbum) {
            // Two entries are equal exactly when those sums match, regardless of device or
            // pictures.
            return hashCode() == obj.hashCode();
        }
        return false;
    }
}
