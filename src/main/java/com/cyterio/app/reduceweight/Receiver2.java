/*
 * A broadcast receiver whose onReceive ignores every intent, so delivering a broadcast here has no
 * effect.
 */
package com.cyterio.app.reduceweight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver2 extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
