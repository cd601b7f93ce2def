// Stand-in for the Tencent QQ SDK: the token of a QQ session (never valid here).
package com.tencent.connect.auth;

public class QQToken {
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
