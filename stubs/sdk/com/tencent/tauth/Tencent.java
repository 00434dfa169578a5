package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ open SDK (QQ sign-in can't be had here). There is no QQ account on this machine unless a test
 * sets one with setAccount: then login answers that account's openid with a fresh access token; without one it answers
 * onError (QQ not installed).
 */
public class Tencent {
    private static JSONObject account;
    private final QQToken token = new QQToken();

    /** Signs the QQ account with this openid, nickname and avatar url into this machine; a null openid signs it out. */
    public static void setAccount(String openId, String nickname, String figureUrl) {
        if (openId == null) {
            account = null;
            return;
        }
        try {
            account = new JSONObject().put("openid", openId).put("nickname", nickname).put("figureurl_qq_2", figureUrl);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The account set by setAccount, or null. */
    public static JSONObject getAccount() {
        return account;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        // Without an account this answers onError at once; the QQ SDK falls back to a web sign-in
        // page when QQ is not installed.
        if (account == null) {
            listener.onError(new UiError("no QQ account on this device"));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("openid", account.getString("openid"))
                    .put("access_token", UUID.randomUUID().toString()).put("expires_in", "7776000"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }

    /** login answers at once and starts no QQ screen, so no result ever waits here. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
