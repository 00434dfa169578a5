/*
 * Subclasses supply the configurations, and they may add their own early work in
 * attachBaseContextByDaemon, which runs after the client has started.
 */
package com.cyterio.app.reduceweight.pub;

import android.app.Application;
import android.content.Context;

import com.marswin89.marsdaemon.DaemonClient;
import com.marswin89.marsdaemon.DaemonConfigurations;

/**
 * Hands the daemon configurations to the daemon client while the base context is attached.
 */
public abstract class DaemonApplication extends Application {

    /**
     * Final so subclasses cannot skip the daemon step; their own work goes in
     * attachBaseContextByDaemon.
     */
    @Override
    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before the Application's onCreate, so getDaemonConfigurations must not rely on
        // anything set up there.
        new DaemonClient(getDaemonConfigurations()).onAttachBaseContext(base);
        attachBaseContextByDaemon(base);
    }

    protected abstract DaemonConfigurations getDaemonConfigurations();

    public void attachBaseContextByDaemon(Context base) {
    }
}
