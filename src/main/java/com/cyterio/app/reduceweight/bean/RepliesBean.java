/*
 * Holds one reply as read-only strings: its id, the replying user's id, nickname and image link,
 * createTime and content text.
 */
package com.cyterio.app.reduceweight.bean;

public class RepliesBean {

    private String id;
    private String userId;
    private String nickName;
    private String imgUrl;
    private String createTime;
    private String content;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }
}
