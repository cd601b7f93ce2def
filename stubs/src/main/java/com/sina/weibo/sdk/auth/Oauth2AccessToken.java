// Stand-in for the Sina Weibo SDK: a Weibo access token (none is ever issued here).
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }
}
