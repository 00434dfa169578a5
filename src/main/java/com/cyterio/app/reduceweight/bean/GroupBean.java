/*
 * Group record with id, name, detail, image address and the join and total member counts, both as
 * strings. It implements Serializable, which lets PublishNoteActivity receive it through the
 * "bean" Intent extra.
 */
package com.cyterio.app.reduceweight.bean;

import java.io.Serializable;

public class GroupBean implements Serializable {

    private String id;
    private String name;
    private String detail;
    private String imageUrl;
    /**
     * A string, not a number, so comparing it with totalNumber needs parsing.
     */
    private String joinNumber;
    private String totalNumber;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJoinNumber() {
        return joinNumber;
    }

    public String getTotalNumber() {
        return totalNumber;
    }
}
