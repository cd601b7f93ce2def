// Stand-in for the Sina Weibo SDK: the text part of a Weibo share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
    public String title;
}
