/*
 * Holds a version code, its description text and a link, all read-only strings.
 */
package com.cyterio.app.reduceweight.bean;

public class VersionInfoBean {

    private String versionCode;
    private String content;
    private String url;

    public String getVersionCode() {
        return versionCode;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
