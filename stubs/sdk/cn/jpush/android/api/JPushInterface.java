package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.data.JPushLocalNotification;

/**
 * Stand-in for the JPush push SDK (its service can't be reached): no remote push; a local notification is posted as an
 * Android notification at its broadcast time.
 */
public class JPushInterface {
    private static final String CHANNEL_ID = "jpush_local";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void addLocalNotification(Context context, final JPushLocalNotification notification) {
        final Context app = context.getApplicationContext();
        Runnable post = new Runnable() {
            @Override
            public void run() {
                NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification.Builder builder;
                if (Build.VERSION.SDK_INT >= 26) {
                    manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                            app.getApplicationInfo().loadLabel(app.getPackageManager()), NotificationManager.IMPORTANCE_DEFAULT));
                    builder = new Notification.Builder(app, CHANNEL_ID);
                } else {
                    builder = new Notification.Builder(app);
                }
                builder.setSmallIcon(app.getApplicationInfo().icon)
                        .setContentTitle(notification.getTitle())
                        .setContentText(notification.getContent())
                        .setAutoCancel(true);
                manager.notify((int) notification.getNotificationId(), builder.build());
            }
        };
        long delay = notification.getBroadcastTime() - System.currentTimeMillis();
        if (delay > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(post, delay);
        } else {
            post.run();
        }
    }
}
