package com.meltalia.duanqu.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Timing marks for server calls: a start mark and an end mark with the same name log the time
 * between them.
 */
public final class DebugLog {

    /** Turns on the timing of the side content request in SoapClient. */
    public static boolean wifiLogEnabled = false;

    private static final Map<String, Long> startTimes = new HashMap<String, Long>();

    public static void logMethodTime(String name, boolean start) {
        synchronized (startTimes) {
            if (start) {
                startTimes.put(name, System.currentTimeMillis());
            } else {
                Long begin = startTimes.remove(name);
                if (begin != null) {
                    Log.d("DebugLog", name + ": " + (System.currentTimeMillis() - begin) + " ms");
                }
            }
        }
    }
}
