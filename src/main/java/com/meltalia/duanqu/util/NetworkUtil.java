/*
 * Answers connectivity and location-provider questions from system services. Every check returns
 * false when the system service or the active network is missing, so callers need no null checks
 * of their own. The three network checks share getActiveNetwork, and the two provider checks share
 * isProviderEnabled.
 */
package com.meltalia.duanqu.util;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network and location provider state.
 */
public final class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that is known but still connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True on a mobile connection whose access point is a WAP gateway (its name holds "wap").
     */
    public static boolean isWap(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Unlike the Wi-Fi check, this does not ask whether the mobile network is connected. A
        // mobile network that reports no extra info counts as not WAP.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE && info.getExtraInfo() != null
                && info.getExtraInfo().toLowerCase().contains("wap");
    }

    public static boolean isGpsEnabled(Context context) {
        return isProviderEnabled(context, LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkEnabled(Context context) {
        return isProviderEnabled(context, LocationManager.NETWORK_PROVIDER);
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo itself returns null when no network is active, so each caller
        // checks for null.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    private static boolean isProviderEnabled(Context context, String provider) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service reads as a disabled provider.
        return manager != null && manager.isProviderEnabled(provider);
    }
}
