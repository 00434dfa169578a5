/*
 * Works out the seconds left of the countdown from the two stored values and the current clock,
 * and tells whether any time remains.
 */
package com.cyterio.app.reduceweight.pub;

/**
 * The signed-in user's vow countdown: "<id>time_left" holds its length in seconds and
 * "<id>start_time" the time it started, in milliseconds.
 */
public class PubFunction {

    public static long getDate() {
        return System.currentTimeMillis();
    }

    // Seconds left of the vow, never below 0.
    public static long getSeconds() {
        // Appending "" makes the key prefix text, and a null id gives the prefix "null".
        // SystemParams.init must have run first, or getInstance returns null.
        String id = MyApplication.getSHAREDDATA().getUserinfo().getId() + "";
        SystemParams params = SystemParams.getInstance();
        // The length minus the whole seconds elapsed: a length of 600 started 120500 ms ago gives
        // 600 − 120 = 480. Missing keys read 0.
        long left = params.getLong(id + "time_left", 0) - (getDate() - params.getLong(id + "start_time", 0)) / 1000;
        return left > 0 ? left : 0;
    }

    public static boolean isSwearTimeExist() {
        return getSeconds() > 0;
    }
}
