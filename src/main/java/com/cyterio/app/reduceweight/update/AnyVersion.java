/*
 * Checks for a newer app version and offers it to the user. init builds the single instance and
 * reads the installed versionCode, and setURL and setCallback configure it. check hands an
 * HttpRemoteHandler, given the URL, the parser and an inner callback, to a one-thread executor.
 * The inner callback drops any result that is not newer and posts show to the main thread. show
 * either forwards the Version to the stored callback or opens a system-window dialog whose
 * positive button opens version.URL. setURL must run before check, and the Callback style needs
 * setCallback first.
 */
package com.cyterio.app.reduceweight.update;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 版本检查：从URL取得版本数据，版本号高于本应用时按提醒方式通知
 */
public class AnyVersion {
    /**
     * Process-wide instance: null until init runs, and each init call replaces it.
     */
    private static AnyVersion instance;

    private final Application application;
    private final VersionParser parser;
    /**
     * Installed app's code, read once in the constructor; a fetched Version must exceed it to be
     * shown.
     */
    private final int versionCode;
    /**
     * Bound to the main looper, where show builds its UI.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so checks run one after another in call order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Read by check when it builds the handler, so a later setURL affects only later checks.
     */
    private String url;
    private Callback callback;

    private AnyVersion(Application application, VersionParser parser) {
        this.application = application;
        this.parser = parser;
        try {
            // A lookup failure is rethrown unchecked, so init fails instead of leaving the final
            // field unset.
            versionCode = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void init(Application application, VersionParser parser) {
        instance = new AnyVersion(application, parser);
    }

    public static AnyVersion getInstance() {
        return instance;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Requests the URL off the main thread; only a version with a higher code is notified.
     */
    public void check(final NotifyStyle style) {
        RemoteHandler handler = new HttpRemoteHandler();
        handler.setOptions(url, parser, new Callback() {
            @Override
            public void onVersion(final Version version) {
                // Equal codes are not offered. Example: with installed code 1, a fetched code of 1
                // or a null result shows nothing, while code 2 goes on to show.
                if (version == null || version.code <= versionCode) {
                    return;
                }
                // show creates views, so it is posted to the main looper instead of running on the
                // calling thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(style, version);
                    }
                });
            }
        });
        executor.execute(handler);
    }

    private void show(NotifyStyle style, final Version version) {
        switch (style) {
        case Callback:
            // For this style, setCallback must have been called beforehand.
            callback.onVersion(version);
            break;
        case Dialog:
            // Built on the Application context, which is why the window type is set below before
            // show.
            AlertDialog dialog = new AlertDialog.Builder(application)
                    .setTitle(version.name)
                    .setMessage(version.note)
                    .setNegativeButton("以后再说", null)
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // NEW_TASK is required when an activity is started from a non-activity
                            // context such as the Application.
                            application.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(version.URL))
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }
                    })
                    .create();
            // No activity is at hand, so the dialog is a system window.
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
            break;
        }
    }

    /**
     * Plain GET of the URL. Any status other than 200 becomes an IOException; otherwise the body
     * is read as UTF-8 lines.
     */
    private static class HttpRemoteHandler extends RemoteHandler {
        @Override
        public String request(String url) throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder buff = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine strips line ends, so a newline is added back after every line; a
                    // non-empty body always ends with one.
                    buff.append(line).append('\n');
                }
                return buff.toString();
            } finally {
                // Runs on both the success path and the error path, releasing the connection
                // either way.
                conn.disconnect();
            }
        }
    }
}
