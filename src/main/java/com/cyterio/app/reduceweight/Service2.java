/*
 * Android service that does no work and accepts no binding, since onBind always returns null.
 */
package com.cyterio.app.reduceweight;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The daemon's second service (process 2); it only keeps its process alive.
 */
public class Service2 extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
