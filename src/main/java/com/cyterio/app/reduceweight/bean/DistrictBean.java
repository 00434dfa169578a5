/*
 * Holds a district's name, code and parent id. Only setters exist, so nothing in this class reads
 * the values back.
 */
package com.cyterio.app.reduceweight.bean;

public class DistrictBean {

    private String name;
    private String code;
    private String parentId;

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
