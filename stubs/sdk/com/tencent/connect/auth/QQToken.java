package com.tencent.connect.auth;

/** Stand-in for the Tencent QQ open SDK: the signed-in session (access token, expiry, openid). */
public class QQToken {
    private String accessToken;
    private long expiresAt;
    private String openId;

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    /** expiresIn: seconds from now */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }
}
