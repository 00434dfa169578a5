/*
 * One user's food entry: id, nickname and avatar address, followed by breakfast, lunch, dinner and
 * snacks as plain strings. Only getters exist, so the values are never changed here.
 */
package com.cyterio.app.reduceweight.bean;

public class EatBookInfo {

    private String id;
    private String nickName;
    private String imageUrl;
    private String breakfast;
    private String lunch;
    private String dinner;
    private String snacks;

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getBreakfast() {
        return breakfast;
    }

    public String getLunch() {
        return lunch;
    }

    public String getDinner() {
        return dinner;
    }

    public String getSnacks() {
        return snacks;
    }
}
