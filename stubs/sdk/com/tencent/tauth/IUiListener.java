package com.tencent.tauth;

/** Stand-in for the Tencent QQ open SDK: the answer to a QQ sign-in or user-info call (see Tencent). */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
