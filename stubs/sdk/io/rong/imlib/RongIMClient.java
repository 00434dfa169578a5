package io.rong.imlib;

import io.rong.notification.PushNotificationMessage;

/** Stand-in for the RongCloud IMLib chat SDK: only the callback types the app implements (see io.rong.imkit.RongIM). */
public class RongIMClient {
    /** Only logged by the app; nothing here fails with one. */
    public enum ErrorCode {
    }

    public interface ConnectCallback {
        void onTokenIncorrect();

        void onSuccess(String userId);

        void onError(ErrorCode errorCode);
    }

    public interface OnReceivePushMessageListener {
        boolean onReceivePushMessage(PushNotificationMessage message);
    }
}
