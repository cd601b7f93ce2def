package com.fenlalia.app.bean;

/**
 * The signed-in user, as user-service returns it (login, info, register, bind, profile update).
 * It is also handed to the plug-in as JSON, so the field names are the JSON keys.
 */
public class UserInfo {

    private int id;
    /**
     * The session token; every later request carries it.
     */
    private String token;
    private String nickName;
    private String iconUrl;
    /**
     * "0" or "1", parsed as a number by the profile screen.
     */
    private String sex;
    private String mobile;

    /**
     * Linked accounts: the third-party id (empty when not linked) and its nickname.
     */
    private String qq;
    private String qqNickName;
    private String wechat;
    private String wechatNickName;
    private String weibo;
    private String weiboNickName;
    private String xiaomiun;
    private String xiaomiunNickName;

    /**
     * The Xiaomi (MIoT) session of a user linked to a Xiaomi account; accessToken is empty
     * otherwise.
     */
    public String accessToken;
    public Long expiresIn;
    public String macKey;
    public String macAlgorithm;
    public String xiaomiId;

    /**
     * Push tag names of the reminders the user has switched on; empty when off.
     */
    public String cookRemind;
    public String activityRemind;
    public String selectedRecipe;

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getNickName() {
        return nickName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSex() {
        return sex;
    }

    public String getMobile() {
        return mobile;
    }

    public String getQq() {
        return qq;
    }

    public String getQqNickName() {
        return qqNickName;
    }

    public String getWechat() {
        return wechat;
    }

    public String getWechatNickName() {
        return wechatNickName;
    }

    public String getWeibo() {
        return weibo;
    }

    public String getWeiboNickName() {
        return weiboNickName;
    }

    public String getXiaomiun() {
        return xiaomiun;
    }

    public String getXiaomiunNickName() {
        return xiaomiunNickName;
    }
}
