/*
 * Holds one encouragement post: its id, the poster's id, nickname and avatar address, the title,
 * and the like data. Only likesCount and likeState have setters, so just those two can change
 * after the bean is built.
 */
package com.cyterio.app.reduceweight.bean;

public class EncouragewordsBean {

    private String id;
    private String userId;
    private String nickName;
    private String imgUrl;
    private String title;
    /**
     * Kept as a string, so any arithmetic on the count needs parsing first, and the setter stores
     * whatever text it is given.
     */
    private String likesCount;
    private String likeState;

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

    public String getTitle() {
        return title;
    }

    public String getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(String likesCount) {
        this.likesCount = likesCount;
    }

    public String getLikeState() {
        return likeState;
    }

    public void setLikeState(String likeState) {
        this.likeState = likeState;
    }
}
