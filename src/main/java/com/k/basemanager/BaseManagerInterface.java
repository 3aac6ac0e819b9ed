/*
 * Declares the contract of the base manager: callers check or set the geomedia and geodata
 * tracking consents, obtain and request runtime permissions, pass permission results back and
 * start monitoring, with failures reported as messages through the registered listener.
 */
package com.k.basemanager;

import android.app.Activity;

import java.util.List;

public interface BaseManagerInterface {

    /**
     * Told of the reasons monitoring cannot start.
     */
    interface ManagerListener {
        void onError(String message);
    }

    boolean hasTrackingGeomediaEnabled();
    boolean hasTrackingGeodataEnabled();
    /**
     * The deprecated single tracking flag and its setter remain beside the separate geomedia and
     * geodata flags that split tracking into two consents.
     */
    @Deprecated
    boolean hasTrackingEnabled();
    void startMonitoring();
    void setListener(ManagerListener listener);

    String[] getRequiredPermissions(Activity activity);
    String[] getRequiredPermissions(Activity activity, List trackingOptins);
    void askPermissions(Activity activity);
    void askPermissions(Activity activity, List trackingOptins);
    boolean shouldAskTracking();
    boolean shouldAskTrackingPreferences();
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    @Deprecated
    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
    void setTrackingGeomediaEnabled(boolean geomediaEnabled);
    void setTrackingGeodataEnabled(boolean geodataEnabled);
    @Deprecated
    void setTrackingEnabled(boolean enabled);
    void resfreshOptinTrackingDate();
    void setDebug(boolean debug);

}
