package com.lorveria.network;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lorveria.helper.LogManager;
import com.lorveria.helper.PermissionHelper;

/**
 * Helper class to check if the application has access to the internet.
 */
class ConnectivityChecker {

    /**
     * Returns general network connection status information about networks or null if the
     * application doesn't have ACCESS_NETWORK_STATE
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        NetworkInfo networkInfo = null;
        // Without ACCESS_NETWORK_STATE no lookup is tried and null is returned, which isConnected
        // treats as offline.
        if (PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
        }
        LogManager.logInternal("Connectivity", "NetworkInfo : " + ((networkInfo != null) ? networkInfo : "No networkInfo"), LogManager.Level.VERBOSE);
        return networkInfo;
    }

    /**
     * Return true if the application has access to the internet.
     * Note: this method requires the application to have the ACCESS_NETWORK_STATE permission to work,
     * otherwise it will always return false.
     */
    static boolean isConnected(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Requires an active network that is connected and of a usable type; a null at any step
        // yields false.
        return (networkInfo != null && networkInfo.isConnected() && isUsableNetwork(networkInfo.getType(), networkInfo.getSubtype()));
    }

    /**
     * Is this network type usable to send requests?
     */
    private static boolean isUsableNetwork(final int type, final int subtype) {
        // Wi-Fi is always usable. Mobile is usable only for the subtypes listed as true, and every
        // other connection type counts as unusable.
        if (type == ConnectivityManager.TYPE_WIFI) {
            return true;
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            switch (subtype) {
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_LTE:
                    return true;
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_GSM:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                // Any subtype not listed above, including newer ones, is treated as unusable.
                default:
                    return false;
            }
        } else {
            return false;
        }
    }
}
