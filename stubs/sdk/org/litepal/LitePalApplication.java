package org.litepal;

import android.content.Context;

/** Stand-in for the LitePal ORM's start-up (not served by a registry): keeps the context that org.litepal.crud.DataSupport opens its database with. */
public class LitePalApplication {
    private static Context context;

    public static void initialize(Context context) {
        LitePalApplication.context = context;
    }

    public static Context getContext() {
        return context;
    }
}
