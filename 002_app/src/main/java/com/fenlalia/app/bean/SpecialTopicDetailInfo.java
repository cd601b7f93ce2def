/*
 * One content item of a special topic, with its type, content, image width and height as strings,
 * and a sequence number.
 */
package com.fenlalia.app.bean;

public class SpecialTopicDetailInfo {

    public int id;

    public String type;

    public int specialTopicId;

    public String content;

    public String imgWidth;

    public String imgHeight;

    public int sequence;

}
