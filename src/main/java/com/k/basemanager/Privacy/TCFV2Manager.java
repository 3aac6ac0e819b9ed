package com.k.basemanager.Privacy;

import android.content.SharedPreferences;

import com.google.common.base.Optional;

import java.util.Arrays;
import java.util.List;

/**
 * This class holds no state. Every method reads directly from the SharedPreferences passed in, so
 * each call sees the current stored value.
 */
public class TCFV2Manager {


    /**
     * This key is read with getInt, so it must be stored as an int.
     */
    private static final  String  IABTCF_GDPR_APPLIES = "IABTCF_gdprApplies";

    /**
     * These key names are read verbatim from the given SharedPreferences. Renaming one makes its
     * getter return absent or the default.
     */
    private static final String IABTCF_TCSTRING = "IABTCF_TCString";
    private static final String IABTCF_NON_STANDARD_STACK = "IABTCF_UseNonStandardStacks";
    private static final String IABTCF_PURPOSE_ONE = "IABTCF_PurposeOneTreatment";
    private static final String IABTCF_PUB_CC = "IABTCF_PublisherCC";
    private static final String IABTCF_POLICY_VERSION = "IABTCF_PolicyVersion";
    private static final String IABTCF_CMP_VERSION = "IABTCF_CmpSdkVersion";

    private static final String IABTCF_VENDOR_CONSENTS = "IABTCF_VendorConsents";

    private static final String IABTCF_CMP_ID = "IABTCF_CmpSdkID";

    private static final String IABTCF_VENDOR_LEG_INT = "IABTCF_VendorLegitimateInterests";
    private static final String IABTCF_PURPOSE_CONSENTS = "IABTCF_PurposeConsents";
    private static final String IABTCF_PUBLISHER_CUSTOM_PURPOSE_CONSENTS = "IABTCF_PublisherCustomPurposesConsents";
    private static final String IABTCF_PURPOSE_LEG_INT = "IABTCF_PurposeLegitimateInterests";
    private static final String IABTCF_PUBLISHER_CUSTOM_PURPOSE_LEG_INT = "IABTCF_PublisherCustomPurposesLegitimateInterests";
    private static final String IABTCF_PUBLISHER_CONSENT = "IABTCF_PublisherConsent";
    private static final String IABTCF_PUBLISHER_LEG_INT = "IABTCF_PublisherLegitimateInterests";
    private static final String IABTCF_PUB_RESTRICTIONS = "IABTCF_PublisherRestrictions";
    private static final String IABTCF_SPECIAL_FEATURES = "IABTCF_SpecialFeaturesOptIns";


    /**
     * Retrieve the "IABTCF_gdprApplies" value in your sharedPreferences.
     * Indicates whether the CMP has determined that the GDPR applies in a given context.
     * @param sharedPreferences The shared preferences use to store de data.
     * @return Can be 0 (gdprApplies false) or 1 (gdprApplies true), 1 if absent.
     */
    public int getTCFGDPRApplies(SharedPreferences sharedPreferences) {
        // A missing key defaults to 1, so an app with no stored CMP data is treated as if GDPR
        // applies. The key must be stored as an int: getInt throws ClassCastException if it was
        // stored under another type.
        return sharedPreferences.getInt(IABTCF_GDPR_APPLIES, 1);
    }

    /**
     * Returns whether the given IABTCF_gdprApplies value is present and set to "1"
     * @param gdprApplies Optional value of IABTCF_gdprApplies
     * @return true, IABTCF_gdprApplies key exist and set value to true , else false
     */

    public boolean doesTCFGDPRApplies(Optional<String> gdprApplies){
       // Only the exact string "1" counts as applying. An absent value, "0", " 1" or any other
       // text gives false.
       if (gdprApplies.isPresent()){
           return  "1".equals(gdprApplies.get());
       }

        return  false;
    }


    /**
     * Retrieve the "IABTCF_TCString" value in your sharedPreferences.
     * The consent string is a Base64 encoded string that contains structured data forming a singular representation.
     * @param sharedPreferences The shared preferences use to store de data.
     * @return Optional of TCF String present in SharedPreferences
     */
    public Optional<String> getTCFString(SharedPreferences sharedPreferences) {
        // The null default becomes Optional.absent(), so callers test isPresent() rather than
        // comparing with null or an empty string. An empty stored string still comes back as
        // present.
        return Optional.fromNullable(sharedPreferences.getString(IABTCF_TCSTRING, null));
    }

    /**
     * Retrieve the "IABTCF_UseNonStandardStacks" value in your sharedPreferences..
     * @param sharedPreferences The shared preferences use to store de data.
     * @return 1 if publisher is using Stacks not published and defined by the IAB  or 0 - Publisher is not using their own Stacks.
     */
    public int getTCFNonStandardStacks(SharedPreferences sharedPreferences) {
        // A missing key defaults to 0, which means no non-standard stacks. The value must have
        // been stored with putInt, or getInt throws.
        return sharedPreferences.getInt(IABTCF_NON_STANDARD_STACK, 0);
    }

    /**
     * Retrieve the "IABTCF_PurposeOneTreatment" value in your sharedPreferences..
     * @param sharedPreferences The shared preferences use to store de data.
     * @return 1 if Purpose One treatment is applicable to the publisher and has been invoked or 0 - No part of the TCF Policy is being invoked
     */
    public int getTCFPurposeOne(SharedPreferences sharedPreferences) {
        // A missing key defaults to 0, which means Purpose One treatment is not invoked.
        return sharedPreferences.getInt(IABTCF_PURPOSE_ONE, 0);
    }

    /**
     * Retrieve the "IABTCF_PublisherCC" value in your sharedPreferences..
     * This value is equivalent to the publisherCountryCode field of the publisher restrictions section (core consent string).
     * @param sharedPreferences The shared preferences use to store de data.
     * @return Optional of Country code of String present in SharedPreferences
     */
    public Optional<String> getTCFPublisherCountryCode(SharedPreferences sharedPreferences) {
        return Optional.fromNullable(sharedPreferences.getString(IABTCF_PUB_CC, null));
    }

    /**
     *  Retrieve the "IABTCF_PolicyVersion" value in your sharedPreferences..
     * @param sharedPreferences The shared preferences use to store de data.
     * @return The policy version stored in SharedPreferences, or 0 if absent
     */
    public int getTCFPolicyVersion(SharedPreferences sharedPreferences) {
        // A missing key defaults to 0. A stored value is returned unchecked.
        return sharedPreferences.getInt(IABTCF_POLICY_VERSION, 0);
    }

    /**
     * Retrieve the "IABTCF_CmpSdkVersion" value in your sharedPreferences..
     * Returns the version number of the CMP SDK.
     * @param sharedPreferences The shared preferences use to store the data.
     * @return Version Cmp present in Sharedpreferences
     */
    public int getCMPVersion(SharedPreferences sharedPreferences) {
        // A missing key defaults to 0, so 0 cannot be told apart from an unset version.
        return sharedPreferences.getInt(IABTCF_CMP_VERSION, 0);
    }

    /**
     * Retrieve the "IABTCF_VendorConsents" value in your sharedPreferences..
     * The CMP is expected to signal whether or not a given Global Vendor List ID has consent by setting each ID in the list as an integer.
     * The bit corresponding to a specific vendor ID is set to 1 if the vendor has consent.
     * @param sharedPreferences The shared preferences use to store de data.
     * @return Optional of TCF String present in Sharedpreferences
     */
    public Optional<String> getTCFVendorConsents(SharedPreferences sharedPreferences) {
        return Optional.fromNullable(sharedPreferences.getString(IABTCF_VENDOR_CONSENTS, null));
    }

    /**
     * Retrieve the "IABTCF_CmpSdkID" value in your sharedPreferences..
     * The CMP is expected to populate this with its own unique CMP ID to indicate which CMP was invoked by the user to set consent.
     * @param sharedPreferences The shared preferences use to store the data.
     * @return Id Cmp present in Sharedpreferences
     */
    public int getCMPId(SharedPreferences sharedPreferences) {
        // A missing key defaults to 0, so an absent CMP id reads the same as id 0.
        return sharedPreferences.getInt(IABTCF_CMP_ID, 0);
    }

    /**
     * Retrieve the "IABTCF_VendorLegitimateInterests" value in your sharedPreferences..
     * The CMP is expected to signal whether or not a given Global Vendor List Id has a legitimate interest for processing data by setting each Id in the list as an integer.
     * The index corresponding to a specific vendor Id is set to 1 if the vendor has a legitimate interest.
     * @param sharedPreferences The shared preferences use to store de data.
     * @return Optional of TCF String present in Sharedpreferences
     */
    public Optional<String> getTCFVendorLegitimateInterests(SharedPreferences sharedPreferences) {
        return Optional.fromNullable(sharedPreferences.getString(IABTCF_VENDOR_LEG_INT, null));
    }

    /**
     * Retrieve the "IABTCF_PurposeConsents" value in your sharedPreferences..
     * The CMP is expected to signal whether or not a given Global Purpose has consent by setting each ID in the list as an integer.
     * The bit corresponding to a specific purpose ID is set to 1 if the consumer has consented to that purpose.
     * @param sharedPreferences The shared preferences use to store de data.
     * @return Optional of TCF String present in Sharedpreferences
     */
    public Optional<String> getTCFPurposeConsents(SharedPreferences sharedPreferences) {
        return Optional.fromNullable(sharedPreferences.getString(IABTCF_PURPOSE_CONSENTS, null));
    }

    /**
     * Retrieve the "IABTCF_PurposeLegitimateInterests" value in your sharedPreferences..
     * The CMP is expected to signal whether or not a given Global Purpose has a legitimate interest for processing data by setting each Id in the list as an integer.
     * The index corresponding to a specific purpose ID is set to 1 if there is a legitimate interest.
     * @param sharedPreferences The shared preferences use to store de data.
     * @return Optional of TCF String present in Sharedpreferences
     */
    public Optional<String> getTCFPurposeLegitimateInterests(SharedPreferences sharedPreferences) {
        return Optional.fromNullable(sharedPreferences.getString(IABTCF_PURPOSE_LEG_INT, null));
    }

    /**
     * (Optional) Retrieve the "IABTCF_PublisherCustomPurposesConsents" value in your sharedPreferences..
     * The CMP is expected to signal whether or not a given Custom Purpose has consent by setting each Id in the list as an integer.
     * The index corresponding to a specific Custom Purpose Id is set to 1 if the consumer has consented to it.
     * @param sharedPreferences The shared preferences use to store de data.
     * @param purpose The Purpose requested.
     * @return Optional of 'TCF String' present in Sharedpreferences
     */
    public Optional<String> getTCFPublisherCustomPurposeConsents(SharedPreferences sharedPreferences, TCFV2.Purpose purpose) {
        return Optional.fromNullable(sharedPreferences.getString(IABTCF_PUBLISHER_CUSTOM_PURPOSE_CONSENTS, null));
    }

    /**
     * (Optional) Retrieve the "IABTCF_PublisherCustomPurposesLegitimateInterests" value in your sharedPreferences..
     * The CMP is expected to signal whether or not a given Global Custom Purpose has a legitimate interest for processing data by setting each Id in the list as an integer.
     * The index corresponding to a specific Custom Purpose ID is set to 1 if there is a legitimate interest.
     * @param sharedPreferences The shared preferences use to store de data.
     * @param purpose The Purpose requested.
     * @return Optional of 'TCF String' present in Sharedpreferences
     */
    public Optional<String> getTCFPublisherCustomPurposeLegitimateInterests(SharedPreferences sharedPreferences, TCFV2.Purpose purpose) {
        return Optional.fromNullable(sharedPreferences.getString(IABTCF_PUBLISHER_CUSTOM_PURPOSE_LEG_INT, null));
    }

    /**
     * Retrieve the "IABTCF_PublisherConsent" value in your sharedPreferences..
     * The CMP is expected to signal whether or not a given Global Purpose has consent by setting each ID in the list as an integer.
     * The bit corresponding to a specific purpose ID is set to 1 if the consumer has consented to that purpose.
     * @param sharedPreferences The shared preferences use to store de data.
     * @param purpose The Purpose requested.
     * @return Optional of TCF String present in Sharedpreferences
     */
    public Optional<String> getTCFPublisherConsent(SharedPreferences sharedPreferences, TCFV2.Purpose purpose) {
        return Optional.fromNullable(sharedPreferences.getString(IABTCF_PUBLISHER_CONSENT, null));
    }

    /**
     * (Optional) Retrieve the "IABTCF_PublisherLegitimateInterests" value in your sharedPreferences..
     * The CMP is expected to signal whether or not a given Global Purpose has a legitimate interest for processing data by setting each Id in the list as an integer.
     * The index corresponding to a specific purpose ID is set to 1 if there is a legitimate interest.
     * @param sharedPreferences The shared preferences use to store de data.
     * @param purpose The Purpose requested.
     * @return Optional of TCF String present in Sharedpreferences
     */
    public Optional<String> getTCFPublisherLegitimateInterests(SharedPreferences sharedPreferences, TCFV2.Purpose purpose) {
        return Optional.fromNullable(sharedPreferences.getString(IABTCF_PUBLISHER_LEG_INT, null));
    }


    /**
     * Retrieve the "IABTCF_PublisherRestrictions" value for the given Purpose in your sharedPreferences..
     * The Publisher Restrictions are expected to signal whether or not a given Global Purpose is restricted for use for a given Vendor Id.
     * @param sharedPreferences The shared preferences use to store de data.
     * @param purpose The Purpose requested.
     * @return Optional of TCF String present in Sharedpreferences
     */
    public Optional<String> getTCFPublisherRestrictions(SharedPreferences sharedPreferences, TCFV2.Purpose purpose) {
        // The purpose id is appended to the key, giving one entry per purpose. For example,
        // purpose 3 reads "IABTCF_PublisherRestrictions3", and UNDEFINED reads
        // "IABTCF_PublisherRestrictions-1".
        return Optional.fromNullable(sharedPreferences.getString(IABTCF_PUB_RESTRICTIONS + String.valueOf(purpose.getId()), null));
    }

    /**
     * Retrieve the "IABTCF_SpecialFeaturesOptIns" value in your sharedPreferences..
     * The CMP is expected to signal whether or not a given Special Feature has been opted into by the user by setting each ID in the list as an integer.
     * The bit corresponding to a specific Special Feature ID is set to 1 if the user has opted in for that Special Feature.
     * @param sharedPreferences The shared preferences use to store de data.
     * @return Optional of TCF String present in Sharedpreferences
     */
    public Optional<String> getTCFSpecialFeaturesOptins(SharedPreferences sharedPreferences) {
        return Optional.fromNullable(sharedPreferences.getString(IABTCF_SPECIAL_FEATURES, null));
    }

    /**
     * Convenience method used to verify if a Purpose is allowed in the TCF String.
     * @param tcfString The tcf string to be used for verification.
     * @param purpose   The Purpose requested.
     * @return True or false, according to the Purpose in the TCF String.
     */
    public boolean isTCFPurposeAllowed(Optional<String> tcfString, TCFV2.Purpose purpose) {
        if (tcfString.isPresent()) {
            String tf = tcfString.get();
            // The consent value is read as one character per ID, and only a literal '1' counts.
            // For example, with "0110", purpose 2 reads index 1 and gives true. Purpose 5 fails
            // the length check because 4 < 5. UNDEFINED (-1) fails the id >= 1 check before
            // charAt, so it cannot throw. An empty or absent value always gives false.
            if (purpose.getId() >= 1 && tf.length() >= purpose.getId() && tf.charAt(purpose.getId() - 1) == '1') {
                return true;
            }
        }
        return false;
    }


    /**
     * Convenience method used to verify if a Special Feature is allowed in the TCF String.
     * @param tcfString The tcf string to be used for verification.
     * @param feature   The SpecialFeature requested.
     * @return True - if the Special Feature is taken into account in the TCF String, false if it's not.
     */
    public boolean isTCFSpecialFeatureAllowed(Optional<String> tcfString, TCFV2.SpecialFeature feature) {
        if (tcfString.isPresent()) {
            String tf = tcfString.get();
            // Positions follow SpecialFeature ids. For example, with "01", PRECISE_GEOLOCATION
            // (index 0) gives false and DEVICE_ACTIVE_FINGERPRINTING (index 1) gives true.
            // UNDEFINED is rejected before charAt.
            if (feature.getId() >= 1 && tf.length() >= feature.getId() && tf.charAt(feature.getId() - 1) == '1') {
                return true;
            }
        }
        return false;
    }

    /**
     * Convenience method used to verify if a vendor is allowed in the TCF String.
     * @param tcfString The tcf string to be used for verification.
     * @param vendorId  The vendor id requested.
     * @return True - if the vendor id is taken into account in the TCF String, false if it's not.
     */
    public boolean isTCFVendorAllowed(Optional<String> tcfString, int vendorId) {
        if (tcfString.isPresent()) {
            String tf = tcfString.get();
            // The same one-character-per-ID rule applies to vendors. For example, vendorId 3 with
            // "101" reads index 2 and returns true. A vendorId of 0 or less, or one beyond the
            // string length, returns false without indexing.
            if (vendorId >= 1 && tf.length() >= vendorId && tf.charAt(vendorId - 1) == '1') {
                return true;
            }
        }
        return false;
    }


    public List ToObserve(){
        // Arrays.asList returns a fixed-size list, so add or remove on it throws
        // UnsupportedOperationException. Only these four key names are listed. Any other IABTCF
        // key is not included.
        return Arrays.asList(
                IABTCF_TCSTRING,
                IABTCF_VENDOR_CONSENTS,
                IABTCF_PURPOSE_CONSENTS,
                IABTCF_SPECIAL_FEATURES);
    }


}
