/*
 * Holds one followed user: their id (likesUserId), nickname, avatar address and declaration. Only
 * getters exist.
 */
package com.cyterio.app.reduceweight.bean;

public class GuanzhuBean {

    private String likesUserId;
    private String nickName;
    private String imgUrl;
    private String declaration;

    public String getLikesUserId() {
        return likesUserId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDeclaration() {
        return declaration;
    }
}
