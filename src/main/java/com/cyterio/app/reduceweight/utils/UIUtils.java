/*
 * Gives the screen width in pixels from the application context's display metrics.
 */
package com.cyterio.app.reduceweight.utils;

import com.cyterio.app.reduceweight.pub.MyApplication;

public class UIUtils {

    public static int getScreenWidth() {
        return MyApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}
