/*
 * Holds the location-permission prompt history: a launch count, a timestamp, whether the prompt
 * was shown and the last permission status. It is persisted as one object under the key
 * "SPTGpsAuthState" through SharedPrefHelper. load reads it back and save writes the whole object,
 * so changes made through the setters or incrementLaunchCount last only once save is called.
 */
package com.lorveria.permissions.model;

import android.content.Context;

import com.lorveria.helper.SharedPrefHelper;
import com.lorveria.permissions.LocPermissionManager;

/**
 * Keep an history of prompts and launches.
 */
public class GpsAuthState {

    private int launchCount;
    /**
     * Boxed so it can stay null when no time has been set.
     */
    private Long time;
    private boolean promptShown;
    private LocPermissionManager.LocationStatus status;

    public void setTime(Long time) {
        this.time = time;
    }

    public Long getTime() {
        return time;
    }

    public int getLaunchCount() {
        return launchCount;
    }

    /**
     * Changes only the in-memory count; call save to keep it.
     */
    public void incrementLaunchCount() {
        this.launchCount++;
    }

    public boolean isPromptShown() {
        return promptShown;
    }

    /**
     * Load stored data
     * @param ctx Context
     * @return the state
     */
    public static GpsAuthState load(Context ctx) {
        return SharedPrefHelper.getObject("SPTGpsAuthState", GpsAuthState.class, ctx);
    }

    public void setLaunchCount(int launchCount) {
        this.launchCount = launchCount;
    }

    public void setPromptShown(boolean promptShown) {
        this.promptShown = promptShown;
    }

    public LocPermissionManager.LocationStatus getStatus() {
        return status;
    }

    public void setStatus(LocPermissionManager.LocationStatus status) {
        this.status = status;
    }

    /**
     * Save data
     * @param ctx Context
     */
    public void save(Context ctx) {
        SharedPrefHelper.storeObject("SPTGpsAuthState", this, ctx);
    }
}
