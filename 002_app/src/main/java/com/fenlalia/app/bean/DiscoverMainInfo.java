/*
 * Discover page data: its list entries and the server's last refresh time as a string.
 */
package com.fenlalia.app.bean;

import java.util.List;

public class DiscoverMainInfo {
    //发现页列表项
    public List<DiscoverInfo> homePageList;
    //最近一次刷新时间 服务器格式的字符串
    public String lastUpdateTime;
}
