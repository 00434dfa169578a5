/*
 * Holds a city's name, code and parent id together with its list of DistrictBean entries. parentId
 * can be set but has no getter here, and the district list is held by reference, not copied.
 */
package com.cyterio.app.reduceweight.bean;

import java.util.List;

public class CityBean {

    private String name;
    private String code;
    private String parentId;
    /**
     * Null until setDistrictlist is called; callers must check for that before iterating.
     */
    private List<DistrictBean> districtlist;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public List<DistrictBean> getDistrictlist() {
        return districtlist;
    }

    public void setDistrictlist(List<DistrictBean> districtlist) {
        this.districtlist = districtlist;
    }
}
