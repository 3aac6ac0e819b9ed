/*
 * Process-wide singleton that opens the consent web page activity and passes the user's choice
 * back. show stores the settings mode, settings data, server config and events handler on the
 * instance and then starts CmpWebViewActivity. The package-private getters expose the stored
 * values inside the view package. handleAction clears the displayed flag and, on the main thread,
 * passes any non-cancel button event to the callback given to setCallback.
 */
package com.lorveria.cmp.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lorveria.LorveRia;
import com.lorveria.cmp.model.SPTCmpServerConfig;
import com.lorveria.helper.LogManager;

public class CmpManager2 {
    public interface CmpActionCallback {
        /**
         * action is the event type's string form, and settingsModeEnabled is the mode from the
         * latest show call.
         */
        void onAction(String acceptedActions,String deniedActions, String customVendorsConsentsJson, String action,boolean settingsModeEnabled);
    }
    private String settingsData;

    private boolean settingsMode;
    private LorveRia.CMPEventsHandler eventsHandler;
    private CmpActionCallback callback;
    private SPTCmpServerConfig serverConfig;
    private boolean displayed = false;

    private CmpManager2() {
        //prevent form the reflection api.
        if (instance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class");
        }
    }
    /**
     * volatile lets the unsynchronized first null check see a fully built instance; the second
     * check inside the lock stops two threads that both saw null from each creating one.
     */
    private static volatile CmpManager2 instance = null;
    public static CmpManager2 getInstance() {
        if (instance == null) { //if there is no instance available... create new one
            synchronized (CmpManager2.class) {
                if (instance == null) {
                    instance = new CmpManager2();
                }
            }
        }

        return instance;
    }

    /* package */ String getSettingsData() {
        return settingsData;
    }

    /* package */ boolean isSettingsMode() {
        return settingsMode;
    }

    /* package */ SPTCmpServerConfig getServerConfig() {
        return serverConfig;
    }

    public void show(Context context, boolean settingsMode, String settingsData,  SPTCmpServerConfig serverConfig, LorveRia.CMPEventsHandler eventsHandler) {
        this.eventsHandler = eventsHandler;
        // These are stored before the launch because the Intent carries no extras, so a later show
        // call overwrites them.
        this.settingsData = settingsData;
        this.serverConfig = serverConfig;
        this.settingsMode = settingsMode;
        launchActivity(context);
    }

    /* package */ LorveRia.CMPEventsHandler getEventsHandler() {
        return eventsHandler;
    }

    public void setCallback(CmpActionCallback callback) {
        this.callback = callback;
    }

    private void launchActivity(Context context) {
        Intent myIntent = new Intent(context, CmpWebViewActivity.class);
        // No FLAG_ACTIVITY_NEW_TASK is added, so the context passed in is expected to be an
        // Activity.
        context.startActivity(myIntent);
    }

    public boolean isDisplayed() {
        return displayed;
    }

    /* package */void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }


    /* package */void handleAction(Activity activity, final CmpWebViewActivity.ButtonEventType eventType, final String acceptedActionsJson, final String deniedActionsJson, final String customVendorConsentsJson) {
        // Cleared on the calling thread before the post, so isDisplayed returns false even before
        // the callback runs.
        setDisplayed(false);
        Handler mainThread = new Handler(activity.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                LogManager.logInternal("CmpWebPageCallback", "handleCmpAction eventType : " + eventType.stringRepresentation(), LogManager.Level.DEBUG);
                if (eventType == CmpWebViewActivity.ButtonEventType.cancel) {
                    LogManager.logInternal("CmpViewModel", "handleCmpAction did choose cancel",LogManager.Level.DEBUG);
                } else {
                    // settingsMode is read when the runnable runs, not when handleAction is
                    // called; setCallback must be called before any non-cancel event arrives.
                    callback.onAction(acceptedActionsJson,deniedActionsJson,customVendorConsentsJson,eventType.stringRepresentation(),settingsMode);
                }
            }
        });


    }

}
