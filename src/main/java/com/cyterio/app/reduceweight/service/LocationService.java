/*
 * Registers for the system's once-a-minute time tick while the service exists and passes the
 * current minute and hour, as unpadded strings, to ClockUtils.setClock. The receiver is live only
 * from onCreate to onDestroy.
 */
package com.cyterio.app.reduceweight.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.cyterio.app.reduceweight.utils.ClockUtils;

import java.util.Calendar;

/**
 * Runs in the background and, at every minute, posts the alarm clocks set for it.
 */
public class LocationService extends Service {

    /**
     * One instance serves both registration and unregistration, so the same object must be passed
     * to each.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Calendar now = Calendar.getInstance();
            int hour = now.get(Calendar.HOUR_OF_DAY);
            // The clocks' hours run 1 to 24, so midnight is 24.
            ClockUtils.setClock(String.valueOf(now.get(Calendar.MINUTE)), String.valueOf(hour == 0 ? 24 : hour));
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The time tick reaches only receivers registered in code, so ticks arrive only while this
        // service exists.
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(timeTickReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service can only be started, not bound.
        return null;
    }
}
