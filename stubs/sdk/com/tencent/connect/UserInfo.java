package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/** Stand-in for the Tencent QQ open SDK: the signed-in QQ user's profile, answered from the account a test set (Tencent.setAccount). */
public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        // Answers at once with the set account, or with null, on the caller's thread; the QQ SDK
        // fetches the profile from its server and answers later.
        listener.onComplete(Tencent.getAccount());
    }
}
