/*
 * A broadcast receiver with an empty onReceive, so every broadcast reaching it is dropped.
 */
package com.cyterio.app.reduceweight.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
