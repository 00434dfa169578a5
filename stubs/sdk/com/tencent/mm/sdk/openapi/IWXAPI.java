package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendAuth;

/** Stand-in for the WeChat open SDK: the app's handle on WeChat (see WXAPIFactory; WeChat is not installed here). */
public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    boolean sendReq(SendAuth.Req req);
}
