package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/** Stand-in for the Tencent QQ open SDK: the signed-in QQ user's profile, answered from the account a test set (Tencent.setAccount). */
public class UserInfo {
    private QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        JSONObject account = Tencent.getAccount();
        if (!token.isSessionValid() || account == null || !token.getOpenId().equals(account.optString("openid"))) {
            listener.onError(new UiError(100030, "not signed in", "no QQ session for this account"));
            return;
        }
        listener.onComplete(account);
    }
}
