package com.cyterio.app.reduceweight.update;

/**
 * 提醒方式
 */

public enum NotifyStyle {

    /**
     * 广播
     */
    Broadcast,

    /**
     * 对话框
     */
    Dialog,

    /**
     * 自定义（回调）
     */
    Callback
    ;
}
