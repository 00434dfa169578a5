package io.rong.imlib.model;

import android.net.Uri;

/** Stand-in for the RongCloud IMLib chat SDK: a chat user's id, display name and portrait, as the app hands it to the chat. */
public class UserInfo {
    private String userId;
    private String name;

    /**
     * portraitUri is dropped, and this class has no getPortraitUri, unlike RongIM's UserInfo.
     */
    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }
}
