/*
 * Describes a province by name and code together with its list of cities, all settable.
 */
package com.cyterio.app.reduceweight.bean;

import java.util.List;

public class ProvinceBean {

    private String name;
    private String code;
    /**
     * parentId can be set, but it has no getter here, so this class never reads it back.
     */
    private String parentId;
    /**
     * Null until set; getCitylist returns this same list object, so changing that list changes the
     * bean.
     */
    private List<CityBean> citylist;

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

    public List<CityBean> getCitylist() {
        return citylist;
    }

    public void setCitylist(List<CityBean> citylist) {
        this.citylist = citylist;
    }
}
