/*
 * Carries a user's profile as strings: mobile, sex, age, height, weight, group, location,
 * nickname, declaration and a chat token. Most fields can be set for editing. id, imageUrl,
 * createTime, days and userName have only getters, so they keep whatever value they were filled
 * with.
 */
package com.cyterio.app.reduceweight.bean;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so changing the field list makes copies
 * serialized earlier unreadable.
 */
public class UserInfoBean implements Serializable {

    private String id;
    private String mobile;
    private String sex;
    /**
     * age, height and weight are strings; callers parse them, and an unset value reads null rather
     * than 0.
     */
    private String age;
    private String height;
    private String weight;
    private String remark2;
    private String groupId;
    private String local;
    private String nickName;
    private String declaration;
    private String imageUrl;
    private String createTime;
    /**
     * isDelete is a string, not a boolean, so checks must compare its text.
     */
    private String isDelete;
    private String days;
    /**
     * chatToken is settable, so a newly issued token can replace the held one in place.
     */
    private String chatToken;
    private String userName;

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getRemark2() {
        return remark2;
    }

    public void setRemark2(String remark2) {
        this.remark2 = remark2;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getLocal() {
        return local;
    }

    public void setLocal(String local) {
        this.local = local;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDeclaration() {
        return declaration;
    }

    public void setDeclaration(String declaration) {
        this.declaration = declaration;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(String isDelete) {
        this.isDelete = isDelete;
    }

    public String getDays() {
        return days;
    }

    public String getChatToken() {
        return chatToken;
    }

    public void setChatToken(String chatToken) {
        this.chatToken = chatToken;
    }

    public String getUserName() {
        return userName;
    }
}
