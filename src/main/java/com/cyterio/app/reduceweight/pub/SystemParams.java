/*
 * Keeps one process-wide wrapper around a SharedPreferences file that stores long values under
 * string keys. init must build it before getInstance is used.
 */
package com.cyterio.app.reduceweight.pub;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in their own SharedPreferences file (the vow countdown of SecondFragment).
 */
public class SystemParams {
    /**
     * Null until init runs; each call to init replaces it with a new wrapper.
     */
    private static SystemParams instance;
    private SharedPreferences sharedata;

    private SystemParams(Context context) {
        // The file is named after this class's full name, so renaming or moving the class opens a
        // different, empty file.
        sharedata = context.getSharedPreferences(SystemParams.class.getName(), Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new SystemParams(context);
    }

    public static SystemParams getInstance() {
        return instance;
    }

    public void setLong(String key, long value) {
        // commit writes synchronously on the calling thread; its success result is dropped.
        sharedata.edit().putLong(key, value).commit();
    }

    public long getLong(String key, long defValue) {
        return sharedata.getLong(key, defValue);
    }
}
