/*
 * Bundles an ad-tracking flag, a PrivacyManagerV2 and an optional client ID, stored by the
 * constructor and read back through getters.
 */
package com.k.basemanager.Privacy;

import com.google.common.base.Optional;

public class TrackingParameters {

    /**
     * Fields are public and non-final, so callers may change them after construction, and the
     * getters return the current value.
     */
    public Optional<String> mClientd;
    public PrivacyManagerV2 mPrivacyManager;

    public boolean mAdTrackingEnabled;

    public TrackingParameters(boolean adtrackingEnabled,PrivacyManagerV2 privacyManager,Optional<String> clientd){

        this.mPrivacyManager=privacyManager;
        this.mAdTrackingEnabled=adtrackingEnabled;
        this.mClientd=clientd;
    }






    /**
     *
     * @return {@link #mClientd}
     */
    public Optional<String> getClientID() {
        return mClientd;
    }

    public PrivacyManagerV2 getPrivacyManager() {
        return mPrivacyManager;
    }

    /**
     *
     * @return {@link #mAdTrackingEnabled}
     */
    public boolean hasADTrackingEnable(){
        return mAdTrackingEnabled;
    }
}
