/*
 * Holds one team member's entry as settable strings: id, username, image link and reward.
 */
package com.cyterio.app.reduceweight.bean;

public class TeamActBean {

    private String id;
    private String username;
    private String imgurl;
    /**
     * reward is text, so callers parse it for arithmetic; unset, it reads null.
     */
    private String reward;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getReward() {
        return reward;
    }

    public void setReward(String reward) {
        this.reward = reward;
    }
}
