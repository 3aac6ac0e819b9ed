package com.k.basemanager.Privacy;

import android.content.SharedPreferences;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.List;

/**
 * Holds no state: every getter reads the preferences passed in, so results reflect the values
 * stored at call time.
 */
public class TCFV1Manager {

    private static final String IAB_CONSENT_STRING = "IABConsent_ConsentString";
    private static final String IAB_PARSED_PURPOSE = "IABConsent_ParsedPurposeConsents";
    private static final String IAB_PARSED_VENDOR = "IABConsent_ParsedVendorConsents";
    private static final String IAB_CMP_PRESENT = "IABConsent_CMPPresent";
    private static final String IAB_GDPR_SUBJECT = "IABConsent_SubjectToGDPR";

    /**
     * The CMP-present and GDPR-subject keys are not listed, so changes to them are not logged as
     * TCF v1 changes.
     */
    public List ToObserve()
    {
        return Arrays.asList (IAB_CONSENT_STRING,IAB_PARSED_PURPOSE,IAB_PARSED_VENDOR);
    }

    /**
     * @param p
     * @return TCFV1 Consent String Optional
     */
    public  Optional getConsentString(final SharedPreferences p) {
        return Optional.fromNullable(p.getString(IAB_CONSENT_STRING, null));
    }

    /**
     * @param p SharedPreference
     * @return GDPR applies Optional
     */
    public Optional getGDPRApplies(final SharedPreferences p) {return Optional.fromNullable(p.getString(IAB_GDPR_SUBJECT, null));}

    /**
     * @param gdpr GDPR applies Optional
     * @return GDPR Applies
     */
    public boolean doesGDPRApplies(final Optional gdpr) {
        // Only the exact string "1" counts. Absent, "0" or any other value gives false.
        if (gdpr.isPresent())
            return ((String) gdpr.get()).equals("1");
        return false ;

    }
    /*
     * Get Parsed Purposes and Vendors from SharedPreferences
     */
    public Optional getParsedPurposes(final SharedPreferences p) {
        return Optional.fromNullable(p.getString(IAB_PARSED_PURPOSE, null));
    }

    /**
     * @param p SharedPreference
     * @return IAB_PARSED_VENDOR
     */
    public Optional getParsedVendors(final SharedPreferences p) {
        return Optional.fromNullable(p.getString(IAB_PARSED_VENDOR, null));
    }

    /**
     * @param p SharedPreference
     *     @return CMP_present
     */
    public boolean hasCMPAvailable(final SharedPreferences p) {
        return p.getBoolean(IAB_CMP_PRESENT, false);
    }


    /** Checks the purpose's bit in the parsed purpose consents.
     * Available purposes :
     *  1 STORAGE_AND_ACCESS (Information storage and access)
     *  2 PERSONALIZATION	(Content personalization)
     *  3 AD_SELECTION	(Ad selection, delivery, reporting)
     *  4 CONTENT_DELIVERY	(Content selection, delivery, reporting)
     *  5 MEASUREMENT (Measurement )
     * @param p parsed purpose consents
     * @param purpose
     * @return true if the consent bit of the purpose is set
     */
    public boolean isPurposeAllowed(final Optional p, final TCFV1.Purpose purpose) {
        if (p.isPresent()) {
            String s = (String) p.get();
            // For "10110", STORAGE_AND_ACCESS (1) reads index 0 and is allowed, while
            // PERSONALIZATION (2) reads '0' and is not.
            if (s.length() >= purpose.getId() && s.charAt(purpose.getId()-1)==49) //ASCII '1'
                return true;
        }
        return false;
    }

    /** Here check if vendor Id is enabled - Kairos is 569
     * @param p parsed vendor consents
     * @param vendor
     * @return true if the consent bit of the vendor is set
     */
    public boolean isVendorAllowed(final Optional p, int vendor) {
        if (p.isPresent()) {
            String s = (String) p.get();
            // Vendor ids index from 1: vendor 569 needs at least 569 characters and reads index
            // 568. A '1' there grants; any other character or a shorter string denies.
            if (s.length() >= vendor && s.charAt(vendor-1)==49) //ASCII '1'
                return true;
        }
        return false;
    }

}
