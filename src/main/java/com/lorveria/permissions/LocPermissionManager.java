package com.lorveria.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.lorveria.LorveRia;
import com.lorveria.device.SdkConfigState;
import com.lorveria.helper.LogManager;
import com.lorveria.helper.PermissionHelper;
import com.lorveria.permissions.model.GpsAuthState;
import com.lorveria.permissions.model.SPTGpsAuthServerConfig;

import java.util.Date;

import org.json.JSONObject;

/**
 * Asks for the location permissions. In LocationRequestMode.serverBased the SDK asks by itself once
 * the server's thresholds are met (days and launches since the first launch, or since the last
 * prompt for a retry or for the promotion to "Always"); in onDemand it asks when the app calls
 * startConsentRequest. The history of prompts and the last location status sent to the server are
 * kept in GpsAuthState.
 */
public class LocPermissionManager {

    public interface LocPermissionListener {
        void locPermissionsManagerShallAutoUpdatePermissions();
    }

    public enum LocationStatus {
        notDetermined,
        denied,
        whenInUse,
        always
    }

    private final Context context;
    private final LocPermissionListener listener;
    private final GpsAuthState state;
    private SPTGpsAuthServerConfig serverConfig;
    /**
     * Set while a permission request is shown; cleared when its result comes back.
     */
    private boolean requesting = false;

    public LocPermissionManager(Context context, LocPermissionListener listener) {
        this.context = context;
        this.listener = listener;
        this.serverConfig = SPTGpsAuthServerConfig.load(context);
        GpsAuthState loaded = GpsAuthState.load(context);
        this.state = loaded != null ? loaded : new GpsAuthState();
    }

    /**
     * Counts this launch; the first launch starts the day count.
     */
    public void refreshAuthState() {
        if (state.getTime() == null) {
            state.setTime(new Date().getTime());
        }
        state.incrementLaunchCount();
        state.save(context);
    }

    /**
     * Null until the server answered a device post.
     */
    public SPTGpsAuthServerConfig getServerConfig() {
        return serverConfig;
    }

    /**
     * Reads the GPS authorization keys of the device answer.
     */
    public void applyServerConfig(JSONObject json) {
        SPTGpsAuthServerConfig config = SPTGpsAuthServerConfig.fromJson(json);
        if (config != null) {
            serverConfig = config;
            serverConfig.save(context);
        }
    }

    /**
     * In serverBased mode, asks for the missing permissions when the server's thresholds are met.
     * When nothing is missing but the status changed since it was last sent, the listener is told.
     *
     * @return true when a permission request is shown
     */
    public boolean requestGpsConsent(Activity activity, boolean consentOk) {
        if (SdkConfigState.getLocationRequestMode(context) != LorveRia.LocationRequestMode.serverBased
                || activity == null || serverConfig == null || requesting
                || (!consentOk && !serverConfig.isAskIfNoConsent())) {
            return false;
        }
        String[] missing = missingPermissions();
        if (missing == null) {
            if (hasUnsentPermissionUpdate(context)) {
                listener.locPermissionsManagerShallAutoUpdatePermissions();
            }
            return false;
        }
        boolean promote = LocationPermissionHelper.hasAnyLocationAccess(context);
        int minDays = promote ? serverConfig.getPromoteMinDays() : state.isPromptShown() ? serverConfig.getRetryMinDays() : serverConfig.getAskMinDays();
        int minLaunches = promote ? serverConfig.getPromoteMinLaunches() : state.isPromptShown() ? serverConfig.getRetryMinLaunches() : serverConfig.getAskMinLaunches();
        long days = (new Date().getTime() - state.getTime()) / (24L * 3600 * 1000);
        LogManager.logInternal("LocPermissionManager", "requestGpsConsent days " + days + "/" + minDays + " launches " + state.getLaunchCount() + "/" + minLaunches, LogManager.Level.DEBUG);
        if (days < minDays || state.getLaunchCount() < minLaunches) {
            return false;
        }
        return startRequest(activity, missing);
    }

    /**
     * In onDemand mode, asks at once for the missing permissions.
     *
     * @return true when a permission request is shown
     */
    public boolean startConsentRequest(Activity activity, boolean consentOk) {
        if (activity == null || (!consentOk && serverConfig != null && !serverConfig.isAskIfNoConsent())) {
            return false;
        }
        String[] missing = missingPermissions();
        return missing != null && startRequest(activity, missing);
    }

    /**
     * The permissions to ask for, or null when "Always" is granted. With the ask mode Always both
     * foreground and background access are asked together; otherwise background access is asked
     * once a foreground one is granted.
     */
    private String[] missingPermissions() {
        boolean background = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (!LocationPermissionHelper.hasAnyLocationAccess(context)) {
            if (background && serverConfig != null && serverConfig.getAskMode() == SPTGpsAuthServerConfig.ServerAskType.ServerAskTypeAlways) {
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
            }
            return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        return LocationPermissionHelper.hasAlwaysLocation(context) ? null : new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
    }

    private boolean startRequest(Activity activity, String[] permissions) {
        requesting = true;
        state.setPromptShown(true);
        state.setTime(new Date().getTime());
        state.setLaunchCount(0);
        state.save(context);
        PermissionHelper.requestPermissions(activity, permissions);
        return true;
    }

    /**
     * True when the location status differs from the one last sent to the server.
     */
    public boolean hasUnsentPermissionUpdate(Context context) {
        return state.getStatus() != LocationPermissionHelper.getLocationStatus(context);
    }

    /**
     * Records the location status that the server now knows.
     */
    public void saveLocationStatus() {
        state.setStatus(LocationPermissionHelper.getLocationStatus(context));
        state.save(context);
    }

    /**
     * Called when the result of a permission request comes back.
     */
    public void resetRequestState() {
        requesting = false;
    }
}
