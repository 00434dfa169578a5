/*
 * Carries one note and its author's display data as strings: ids, title, body text (detail,
 * abstracts), several image links, like state and counts, and reply totals. Only replyThreadCount
 * and totalLikes have setters, so only those two can be updated on an existing instance. Every
 * other field stays null unless reflection or deserialization fills it.
 */
package com.cyterio.app.reduceweight.bean;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the serial ID is computed from the class
 * shape; adding or renaming fields makes copies serialized earlier unreadable.
 */
public class NotesDesBean implements Serializable {

    private String id;
    private String userId;
    private String name;
    /**
     * image, imgUrl and imageUrl are three separate fields with separate getters; only the one the
     * source fills holds a value.
     */
    private String image;
    private String imgUrl;
    private String url;
    private String detail;
    private String abstracts;
    private String likeState;
    /**
     * Counts are kept as strings, so callers parse them before any arithmetic; an unset count
     * reads null, not "0".
     */
    private String likesCount;
    private String nickName;
    private String userImageUrl;
    private String imageUrl;
    private String title;
    private String createTime;
    private String replyThreadCount;
    private String totalLikes;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getDetail() {
        return detail;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public String getLikeState() {
        return likeState;
    }

    public String getLikesCount() {
        return likesCount;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserImageUrl() {
        return userImageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getReplyThreadCount() {
        return replyThreadCount;
    }

    public void setReplyThreadCount(String replyThreadCount) {
        this.replyThreadCount = replyThreadCount;
    }

    public String getTotalLikes() {
        return totalLikes;
    }

    public void setTotalLikes(String totalLikes) {
        this.totalLikes = totalLikes;
    }
}
