/*
 * Holds the time of the last consent change as a nullable epoch-millisecond value and persists the
 * whole object under the SPTConsentState preference key. load reads that object and, when it is
 * absent, rebuilds one from the older SPT_CONSENT_UPDATE_DATE long key.
 */
package com.lorveria.consents;

import android.content.Context;

import com.lorveria.helper.SharedPrefHelper;

public class ConsentState {

    /**
     * Null means no update has been recorded, which is exactly what hasUpdateDate tests.
     */
    private Long updateDate;

    public ConsentState() {
        updateDate = null;
    }

    public void setUpdateDate(final Long updateDate) {
        this.updateDate = updateDate;
    }

    public Long getUpdateDate() {
        return updateDate;
    }

    public boolean hasUpdateDate() {
        return updateDate != null;
    }

    public void save(final Context context) {

        SharedPrefHelper.storeObject("SPTConsentState", this, context);
    }

    public static ConsentState load(final Context context) {
        ConsentState state = SharedPrefHelper.getObject("SPTConsentState", ConsentState.class, context);
        return fillIfMissing(state, context);
    }

    /**
     * Reads the consent state from the old format.
     *
     * @param state   The state.
     * @param context The context.
     * @return The fixed state.
     */
    private static ConsentState fillIfMissing(ConsentState state, final Context context) {
        // Runs only when nothing was stored under the current key; if the legacy key is also
        // missing, null is returned.
        if(state == null && SharedPrefHelper.hasKey("SPT_CONSENT_UPDATE_DATE", context)) {
            state = new ConsentState();
            state.setUpdateDate(SharedPrefHelper.getLong("SPT_CONSENT_UPDATE_DATE", context));
        }

        return state;
    }
}
