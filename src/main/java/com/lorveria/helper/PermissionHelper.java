/*
 * Requests Android runtime permissions and reports their state, storing a true flag under each
 * permission's name in SharedPrefHelper's preferences once that permission has been requested.
 * isPermissionRequestDue combines this flag with the rationale state to recognise a permission
 * that was requested before and for which the system would show no rationale. Grant checks go
 * through ContextCompat. Below Android M, isPermissionMissing is always false, so both protected
 * checks return false there.
 */
package com.lorveria.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {
    /**
     * Passed with every request; the activity's permission-result callback receives this value.
     */
    private static final int REQUEST_CODE = 44245;

    /**
     * Each permission is flagged before the request is sent, so the flag means "asked", not
     * "granted". Activity.requestPermissions exists only from API 23.
     */
    public static void requestPermissions(Activity context, String[] permissions) {
        for (String permission : permissions) {
            markPermissionRequested(context, permission);
        }
        context.requestPermissions(permissions, REQUEST_CODE);
    }

    private static boolean isAndroidMOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static boolean isPermissionMissing(Context context, String permission) {
        return isAndroidMOrLater() && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    protected static boolean isPermissionRequestDue(Context context, String permission) {
        // shouldShowRequestPermissionRationale is false both before the first request and after
        // the user chose not to be asked again. The stored flag separates the second case from the
        // first.
        return isPermissionMissing(context, permission) && isRationaleHidden(context, permission) && hasStoredFlag(context, permission);
    }

    protected static boolean isPermanentlyDenied(Context context, String permission) {
        // Returns true whenever the permission is missing and a rationale would be shown. It also
        // returns true for any context that is not an Activity, because isRationaleHidden is false
        // then.
        return isPermissionMissing(context, permission) && !isRationaleHidden(context, permission);
    }

    protected static boolean hasStoredFlag(Context c, String p) {
        return SharedPrefHelper.getBoolean(p, false, c);
    }

    private static boolean isRationaleHidden(Context context, String permission) {
        return context instanceof Activity && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
    }

    /**
     * True only when the manifest declares the permission and it is currently granted. A failed
     * package lookup or an empty declaration list gives false.
     */
    public static boolean hasPermission(Context context, String permission) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        String[] permissions = packageInfo.requestedPermissions;
        if (permissions == null || permissions.length == 0) {
            // No permissions are requested
            return false;
        } else {
            for (String perm : permissions) {
                if (perm.equals(permission) && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Returns null when the package lookup fails or the manifest declares no permissions.
     * Otherwise it returns an array, possibly empty, of the declared permissions that are
     * currently granted.
     */
    public static String[] getGrantedPermissions(Context context) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        String[] permissions = packageInfo.requestedPermissions;
        if (permissions == null || permissions.length == 0) {
            // No permissions are requested
            return null;
        } else {
            List<String> grantedPermissions = new ArrayList<>();
            for (String perm : permissions) {
                if (ContextCompat.checkSelfPermission(context, perm) == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions.add(perm);
                }
            }
            return grantedPermissions.toArray(new String[grantedPermissions.size()]);
        }
    }

    /**
     * Writes true under the bare permission name, so these flags share key space with every other
     * value in the preferences file.
     */
    public static void markPermissionRequested(Context c, String p) {
        SharedPrefHelper.storeBoolean(p, true, c);
    }
}
