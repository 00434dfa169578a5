package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;

/**
 * Stand-in for the JPush push SDK (its service can't be reached): no remote push; a local notification is posted as an
 * Android notification at its broadcast time.
 */
public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    /**
     * Nothing is registered here, so no registration id or remote push ever exists; JPush's init
     * starts its service and registers the device.
     */
    public static void init(Context context) {
    }

    public static void addLocalNotification(Context context, final JPushLocalNotification notification) {
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Notification.Builder builder = new Notification.Builder(app).setSmallIcon(app.getApplicationInfo().icon)
                        .setContentTitle(notification.getTitle()).setContentText(notification.getContent()).setAutoCancel(true);
                ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                        .notify((int) notification.getNotificationId(), builder.build());
            }
        }, notification.getBroadcastTime() - System.currentTimeMillis());
    }
}
