package com.fenlalia.app.bean;

import java.util.List;

/**
 * 达人的个人信息
 */

public class KolPersonInfo {
    //背景图
    public String kolBackground;
    //背景色  rgb颜色格式
    public String kolBackgroundColor;
    //头像
    public String userImg;
    //昵称
    public String nickName;
    //个人介绍
    public String introduce;
    //作品集合
    public List<OpusInfo> opusList;
    //用户id
    public int userId;
}
