/*
 * A hot search word entry: its id, text and creation time.
 */
package com.fenlalia.app.bean;

/**
 * 社区模块热搜词条实体类
 */

public class HotWordsInfo {
    public int id;
    public String name;
    public String createTime;
}
