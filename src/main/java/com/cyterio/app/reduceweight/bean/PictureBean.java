/*
 * Holds an image id (imgPid) and its createTime string, read-only.
 */
package com.cyterio.app.reduceweight.bean;

public class PictureBean {

    private String imgPid;
    private String createTime;

    public String getImgPid() {
        return imgPid;
    }

    public String getCreateTime() {
        return createTime;
    }
}
