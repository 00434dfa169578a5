package io.rong.imkit.model;

/** Stand-in for the RongCloud IMKit chat SDK: a member's nickname within a group, as the app hands it to the chat. */
public class GroupUserInfo {
    private String nickname;

    /**
     * groupId and userId are dropped, and this class has no getters for them, unlike RongIM's
     * GroupUserInfo.
     */
    public GroupUserInfo(String groupId, String userId, String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }
}
