package com.k.analyticstag;

import android.app.Activity;

import com.k.basemanager.BaseManagerInterface;
import com.k.basemanager.BaseManagerInterface.ManagerListener;

import java.util.List;

/**
 * Restates the base manager's methods so that this type lists the full public API.
 */
public interface KAnalyticsTagInterface extends BaseManagerInterface {
    @Override
    void askPermissions(Activity activity);

    @Override
    void askPermissions(Activity activity, List permissions);

    @Override
    String[] getRequiredPermissions(Activity activity);

    @Override
    String[] getRequiredPermissions(Activity activity, List permissions);

    /**
     * Deprecated. The geodata and geomedia methods below cover tracking separately.
     */
    @Override
    @Deprecated
    boolean hasTrackingEnabled();

    @Override
    boolean hasTrackingGeodataEnabled();

    @Override
    boolean hasTrackingGeomediaEnabled();

    /**
     * Deprecated singular name. Call onRequestPermissionsResult below, the plural form, instead.
     */
    @Override
    @Deprecated
    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);

    @Override
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    @Override
    void resfreshOptinTrackingDate();

    @Override
    void setDebug(boolean debug);

    @Override
    void setListener(ManagerListener listener);

    @Override
    @Deprecated
    void setTrackingEnabled(boolean enabled);

    @Override
    void setTrackingGeodataEnabled(boolean enabled);

    @Override
    void setTrackingGeomediaEnabled(boolean enabled);

    @Override
    boolean shouldAskTracking();

    @Override
    boolean shouldAskTrackingPreferences();

    @Override
    void startMonitoring();
}
