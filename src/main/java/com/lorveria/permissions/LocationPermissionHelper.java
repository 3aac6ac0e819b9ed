package com.lorveria.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.lorveria.helper.PermissionHelper;

/**
 * Location permission checks. "Always" is background access (API 29 and up) on top of a
 * foreground one; below API 29 any foreground access is "Always".
 */
public class LocationPermissionHelper extends PermissionHelper {

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasFineLocation(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean hasCoarseLocation(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static boolean hasAnyLocationAccess(Context context) {
        return hasFineLocation(context) || hasCoarseLocation(context);
    }

    public static boolean hasAlwaysLocation(Context context) {
        return hasAnyLocationAccess(context)
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || isGranted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION));
    }

    public static boolean hasWhenInUseLocation(Context context) {
        return hasAnyLocationAccess(context) && !hasAlwaysLocation(context);
    }

    /**
     * Denied means asked before and not granted.
     */
    public static LocPermissionManager.LocationStatus getLocationStatus(Context context) {
        if (hasAlwaysLocation(context)) {
            return LocPermissionManager.LocationStatus.always;
        }
        if (hasWhenInUseLocation(context)) {
            return LocPermissionManager.LocationStatus.whenInUse;
        }
        return hasStoredFlag(context, Manifest.permission.ACCESS_FINE_LOCATION)
                ? LocPermissionManager.LocationStatus.denied : LocPermissionManager.LocationStatus.notDetermined;
    }
}
