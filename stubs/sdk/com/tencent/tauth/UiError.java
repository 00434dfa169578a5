package com.tencent.tauth;

/** Stand-in for the Tencent QQ open SDK: why a QQ call failed. */
public class UiError {
    public String errorDetail;

    public UiError(String errorDetail) {
        this.errorDetail = errorDetail;
    }
}
