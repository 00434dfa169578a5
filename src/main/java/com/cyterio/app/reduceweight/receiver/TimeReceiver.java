/*
 * Shows a short toast whenever this receiver gets a broadcast, then looks for LocationService
 * among the running services by its full class name. It starts the service with an action-tagged
 * intent only when no running service matches.
 */
package com.cyterio.app.reduceweight.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cyterio.app.reduceweight.service.LocationService;

import java.util.List;

/**
 * 
 *定时启动广播接收器
 *
 */
public class TimeReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context,"receiver", Toast.LENGTH_SHORT).show();
		ActivityManager myManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service, so a cap on the list length cannot
		// hide the match.
		List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
		boolean isServiceRuning = false;
		for (int i = 0; i < runningService.size(); i++) {
		    // The name is compared as a fixed string, so moving or renaming LocationService
		    // without changing it means no entry ever matches and a start is requested on every
		    // broadcast.
		    if ("com.cyterio.app.reduceweight.service.LocationService".equals(runningService.get(i).service.getClassName())) {
		        isServiceRuning = true;
		    }
		}
		if (!isServiceRuning) {
			Intent startIntent = new Intent(context,LocationService.class);
			startIntent.setAction("com.xiaoqi.alarmmanagerdemo.MainActivity.START");
			startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(startIntent);
		}
	}
}
