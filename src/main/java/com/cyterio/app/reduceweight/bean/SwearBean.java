/*
 * Holds one option for a picker: two drawable resource ids, a description and a selected flag, all
 * settable.
 */
package com.cyterio.app.reduceweight.bean;

public class SwearBean {

    /**
     * Resource ids are 0 until set; the class never picks between drawableId and
     * drawableId_selected by the flag, which is left to the caller.
     */
    private int drawableId;
    private int drawableId_selected;
    private String des;
    private boolean selected;

    public int getDrawableId() {
        return drawableId;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public int getDrawableId_selected() {
        return drawableId_selected;
    }

    public void setDrawableId_selected(int drawableId_selected) {
        this.drawableId_selected = drawableId_selected;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
