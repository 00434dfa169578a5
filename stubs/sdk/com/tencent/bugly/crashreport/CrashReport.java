package com.tencent.bugly.crashreport;

import android.content.Context;

/** Stand-in for the Bugly crash-report SDK: reports go only to its maker's server, which can't be reached, so it does nothing. */
public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
