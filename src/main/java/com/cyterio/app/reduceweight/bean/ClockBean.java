/*
 * Alarm entry stored through LitePal, since it extends DataSupport: a time string, a note and an
 * on/off flag. The id field has only a getter, so nothing in this class assigns it.
 */
package com.cyterio.app.reduceweight.bean;

import org.litepal.crud.DataSupport;

public class ClockBean extends DataSupport {

    private int id;
    private String time;
    private String beizhu;
    /**
     * A boolean, so an unsaved new entry starts with false; it is read through isIfOpen.
     */
    private boolean ifOpen;

    public int getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBeizhu() {
        return beizhu;
    }

    public void setBeizhu(String beizhu) {
        this.beizhu = beizhu;
    }

    public boolean isIfOpen() {
        return ifOpen;
    }

    public void setIfOpen(boolean ifOpen) {
        this.ifOpen = ifOpen;
    }
}
