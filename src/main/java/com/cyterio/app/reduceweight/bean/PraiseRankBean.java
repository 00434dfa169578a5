/*
 * Holds one row of a ranking: user identity, an image link, a declaration, and counters such as
 * totalReward and totalWeightLoss, all as read-only strings.
 */
package com.cyterio.app.reduceweight.bean;

public class PraiseRankBean {

    private String id;
    private String userId;
    private String nickName;
    /**
     * nickName and nickname are distinct fields; a source that fills only one leaves the other
     * getter returning null.
     */
    private String nickname;
    private String imageUrl;
    private String declaration;
    private String hungry;
    private String doing;
    /**
     * Totals are strings; compared as text, "9" ranks above "10", so parse them before ordering.
     */
    private String totalReward;
    private String remark1;
    private String totalWeightLoss;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDeclaration() {
        return declaration;
    }

    public String getHungry() {
        return hungry;
    }

    public String getDoing() {
        return doing;
    }

    public String getTotalReward() {
        return totalReward;
    }

    public String getRemark1() {
        return remark1;
    }

    public String getTotalWeightLoss() {
        return totalWeightLoss;
    }
}
