/*
 * Shared constant strings for the app. They cover content-type and share-target codes, the push
 * type, reminder preference keys, cache names and storage folders under external storage. They
 * also hold the addresses of help and policy pages and two broadcast action names. The type codes
 * are strings, and the content codes and the share codes reuse the same values "0" to "3", so each
 * set only has meaning within its own use.
 */
package com.fenlalia.app.utils;

import android.os.Environment;

/**
 * 常量
 */
public class Constants {

    /**
     * The values do not follow declaration order (recipe 0, special topic 1, activity 2, cooking
     * history 4), so compare against the constant, never against a position.
     */
    public static final String TYPE_RECIPE = "0"; //菜谱
    public static final String TYPE_ACTION = "2"; //活动
    public static final String TYPE_SPECIAL_TOPIC = "1"; //专题
    public static final String TYPE_COOKING_HISTORY = "4"; //烹饪记录

    public static final String TYPE_QQ = "0"; //分享到QQ
    public static final String TYPE_WEIBO = "1"; //微博
    public static final String TYPE_WECHAT = "2"; //微信
    public static final String TYPE_XIAOMI = "3"; //米家


    public static final String PUSH_TYPE = "TOKIT";

    public final static String RECIPE_REMIND = "recived_selected_recipe";
    public final static String ACTIVE_REMIND = "recived_activity_remind";
    public final static String COOK_REMIND = "recived_cook_remind";

    public static final String FIND_CACHE_NAME = "find_cache_name"; //发现页缓存的文件名

    public static final String TOKIT_URL = "tokit_uri";
    public static final String TOKIT_URL_TITLE = "tokit_uri_title";

    public static final String CACHE_FILE_NAME = "Tokit-discover";
    public static final String DOWNLOAD = "/Tokit/download";

    public static final String VIDEO_PATH = "/Tokit/video/"; //视频存储文件夹
    /**
     * A fixed file name under the video folder, so each trimmed video overwrites the previous one
     * at this path.
     */
    public static final String VIDEO_NAME = Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.VIDEO_PATH + "trim_video.mp4"; //视频文件地址
    /**
     * Built once, when the class is first initialized, so every use in the same process gets the
     * same time-stamped file name.
     */
    public static final String VIDEO_EDIT = Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.VIDEO_PATH + System.currentTimeMillis() + ".mp4"; //编辑视频文件地址


    public static final String PIC_PATH = "/Tokit/pic"; //图片存储文件夹
    public static final String CLIP_PIC_NAME = "tokit_clip_photo.png"; //剪切图片文件名
    public static final String SHARE_PIC_NAME = "tokit_share.png"; //分享图片文件名
    /**
     * Full folder path, unlike PIC_PATH, which is relative to the external storage root.
     */
    public static final String PIC_PATH_ABSOLUTEFILE = Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.PIC_PATH; //图片存储文件夹全路径

    /**
     * Addresses of the help pages, one per device type, opened as web pages.
     */
    public static final String K_COOK = "https://tips.vendor.example/static/pot4l/cn/index.html"; //使用教程
    public static final String SOVEN = "https://tips.vendor.example/static/oven_small/cn/index.html"; //小烤箱使用教程
    public static final String OVEN = "https://tips.vendor.example/static/oven/cn/index.html"; //烤箱使用教程
    public static final String PRO_IH = "https://tips.vendor.example/static/induction_pro/cn/index.html"; //IH Pro使用教程
    public static final String SK_COOK = "https://tips.vendor.example/static/spot/cn/index.html"; //使用教程

    public static final String ENTRY_IH = "https://tips.vendor.example/static/induction_entry/cn/index.html"; //IH 使用教程

    public static final String EP_COOK = "https://tips.vendor.example/static/pressure/cn/index.html"; //电压力锅使用教程
    public static final String PRODUCT = "https://img.vendor.example/subject/8a73bd2ff304492e981788672adac28f.html"; //产品简介
    public static final String FUNCTION = "https://img.vendor.example/subject/c212748c912145ba99c1ed9f7fb8a5bb.html"; //主要功能
    public static final String COMMON_PROBLEM = "https://img.vendor.example/subject/8f06a230116f4e72a669000476e8bbfe.html"; //常见问题
    public static final String USER_PROTOCOL = "https://img.vendor.example/subject/832bf9c406b1407c9f22f620c64ae5f2.html"; //用户使用协议
    public static final String PRIVACY_POLICY = "https://img.vendor.example/subject/36ebf36adb764307bd20e42cef825040.html"; //隐私保护政策
    public static final String ACTION_NOTIFY = "com.fenlalia.app.notify";
    public static final String UPDATE_STATUS_ACTION = "com.umeng.message.example.action.UPDATE_STATUS";
}
