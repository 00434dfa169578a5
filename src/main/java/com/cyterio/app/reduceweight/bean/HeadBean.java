/*
 * Entry record in which every field has a getter and setter. name, abstracts, detail, image, url
 * and userId use the same names as the parameters the publish screens post. image and imgUrl are
 * separate fields, each with its own accessors.
 */
package com.cyterio.app.reduceweight.bean;

public class HeadBean {

    private String image;
    private String imgUrl;
    private String detail;
    private String abstracts;
    private String name;
    private String userId;
    private String url;
    private String type;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getAbstracts() {
        return abstracts;
    }

    public void setAbstracts(String abstracts) {
        this.abstracts = abstracts;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
