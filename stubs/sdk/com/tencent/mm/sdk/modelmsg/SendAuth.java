package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat open SDK: a WeChat sign-in request. */
public class SendAuth {
    public static class Req {
        public String scope;
        public String state;
    }
}
