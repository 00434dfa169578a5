package com.marswin89.marsdaemon;

import android.content.Context;

/** Stand-in for the MarsDaemon process keep-alive library: it starts no extra process. */
public class DaemonClient {
    public DaemonClient(DaemonConfigurations configurations) {
    }

    public void onAttachBaseContext(Context base) {
    }
}
