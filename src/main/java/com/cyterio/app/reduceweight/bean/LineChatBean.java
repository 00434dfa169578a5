/*
 * Holds one weight entry: an int weight (0 until filled), a remark1 string and a createTime
 * string, with getters only.
 */
package com.cyterio.app.reduceweight.bean;

public class LineChatBean {

    private int weight;
    private String remark1;
    private String createTime;

    public int getWeight() {
        return weight;
    }

    public String getRemark1() {
        return remark1;
    }

    public String getCreateTime() {
        return createTime;
    }
}
