package com.lorveria.iab;

/**
 * Base of the consent stores.
 */
public class ConsentStorage {

    /**
     * Whether the user is subject to GDPR, stored as the IAB "IABConsent_SubjectToGDPR" value:
     * "1" enabled, "0" disabled, absent unknown.
     */
    public enum SubjectToGdpr {
        CMPGDPRUnknown,
        CMPGDPRDisabled,
        CMPGDPREnabled
    }
}
