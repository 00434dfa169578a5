/*
 * Shows a one-button result dialog and short toasts. The last dialog is kept in a static field so
 * dismissDialog can close it later.
 */
package com.cyterio.app.reduceweight.pub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.cyterio.app.reduceweight.R;

/**
 * Messages of the QQ sign-in.
 */
public class Util {
    /**
     * Only the last dialog is held. A second showResultDialog drops the reference to the first,
     * which dismissDialog then cannot close, and the held dialog keeps its context alive until it
     * is dismissed.
     */
    private static Dialog dialog;

    public static void showResultDialog(Context context, String msg, String title) {
        // Must run on the UI thread with an Activity context, since the dialog needs a window.
        dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(R.string.ok, null).create();
        dialog.show();
    }

    public static void toastMessage(final Activity activity, final String message) {
        // Posts to the UI thread, so callers may be on any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was already closed, so a repeated call does nothing.
        dialog = null;
    }
}
