/*
 * Holds a chat member's id, nickname and image address. Only getters exist, so nothing in this
 * class sets the fields.
 */
package com.cyterio.app.reduceweight.bean;

public class ChatMemberBean {

    private String id;
    private String nickName;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
