package com.marswin89.marsdaemon;

import android.content.Context;

/**
 * Stand-in for the MarsDaemon process keep-alive library: the two processes to keep alive and a listener. No extra process
 * is started here (see DaemonClient), so nothing reads them.
 */
public class DaemonConfigurations {
    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration daemonAssistantConfig,
            DaemonListener listener) {
    }

    public static class DaemonConfiguration {
        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
        }
    }

    public interface DaemonListener {
        void onPersistentStart(Context context);

        void onDaemonAssistantStart(Context context);

        void onWatchDaemonDaed();
    }
}
