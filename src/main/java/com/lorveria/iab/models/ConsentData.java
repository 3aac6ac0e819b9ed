/*
 * Holds the decoded fields of a consent string and answers per-id questions against them. Purpose,
 * vendor, legitimate interest and special feature data are kept as strings of '0' and '1'
 * characters, where index id - 1 belongs to id, and every has... query goes through isBitSet.
 * isRestrictedByPublisher combines those lookups with the publisher restriction list to decide
 * whether a purpose is blocked for a vendor. The object is filled through setters and returns the
 * same references it was given.
 */
package com.lorveria.iab.models;

import java.util.ArrayList;
import java.util.Date;

public class ConsentData {

    private String tcString;
    private String consentLanguage;
    private int consentScreen;
    private int vendorListVersion;
    private int cmpId;
    /**
     * Strings of '0'/'1' with one position per 1-based id; null means nothing recorded, and every
     * lookup on it returns false.
     */
    private String purposeConsents;
    private String vendorConsents;
    private String purposeLegitInterests;
    private String vendorLegitInterests;
    private int numVendors;
    /**
     * Kept by reference: setPublisherRestrictions stores the caller's list and
     * getPublisherRestrictions returns that same list, so edits on either side are seen by
     * isRestrictedByPublisher.
     */
    private ArrayList<PublisherRestriction> publisherRestrictions;
    private String allowedPurposes;
    private String publisherCC;
    private String specialFeatures;
    private String vendorRestrictions;
    private boolean serviceSpecific;
    private boolean freshConsent;

    /**
     * Return if the Purpose related to the positive integer ID has been consented by the user
     * @param id the identifier of the purpose
     * @return true if Purpose has been positively consented
     */
    public boolean hasPurposeConsent(int id) {
        return isBitSet(purposeConsents, id);
    }

    /**
     * Return if the Vendor related to the positive integer ID has been consented by the user
     * @param id the identifier of the Vendor
     * @return true if vendor has been positively consented
     */
    public boolean hasVendorConsent(int id) {
        return isBitSet(vendorConsents, id);
    }

    /**
     * Return if the special feature at the given 1-based position is set
     * @param number Position of the bit in the special features string
     * @return true if the bit is set to '1'
     */
    public boolean hasSpecialFeatureOptIn(int number) {
        return isBitSet(specialFeatures, number);
    }

    /**
     * Same 1-based bit lookup as hasPurposeConsent, applied to the purpose legitimate interest
     * string.
     */
    public boolean hasPurposeLegitInterest(int purposeID) {
        return isBitSet(purposeLegitInterests, purposeID);
    }

    public boolean hasVendorLegitInterest(int vendorID) {
        return isBitSet(vendorLegitInterests, vendorID);
    }

    public void clearTcString(String tcString) { }
    public void clearLastUpdated(Date lastUpdated) { }
    public void clearPublisherCountry(String publisherCountry) { }
    public void clearSomeDate(Date someDate) { }
    public void clearFlag(boolean flag) { }
    public void clearStringValue(String value) { }
    public void clearIntValue(int value) { }
    public void clearIntValue2(int value) { }

    public void setCmpId(int cmpId) {
        this.cmpId = cmpId;
    }

    public void setVendorListVersion(int vendorListVersion) {
        this.vendorListVersion = vendorListVersion;
    }

    public String getConsentLanguage() {
        return consentLanguage;
    }

    public void setNumVendors(int numVendors) {
        this.numVendors = numVendors;
    }

    public String getAllowedPurposes() {
        return allowedPurposes;
    }

    public void setAllowedPurposes(String allowedPurposes) {
        this.allowedPurposes = allowedPurposes;
    }

    public void setConsentScreen(int consentScreen) {
        this.consentScreen = consentScreen;
    }

    public String getPublisherCC() {
        return publisherCC;
    }

    public void setTcString(String tcString) {
        this.tcString = tcString;
    }

    public String getPurposeConsents() {
        return purposeConsents;
    }

    public int getConsentScreen() {
        return consentScreen;
    }

    public boolean isFreshConsent() {
        return freshConsent;
    }

    public boolean isServiceSpecific() {
        return serviceSpecific;
    }

    /**
     * Returns true when a matching publisher restriction is not satisfied by the stored consents.
     */
    public boolean isRestrictedByPublisher(int purposeId, int vendorId) {
        // The first restriction whose vendor id matches and whose purpose bits include purposeId
        // decides the answer, and a null list means no restriction. Example: a RequireConsent
        // restriction for vendor 7 with purpose bits "0100" matches purposeId 2. It returns true
        // when purpose consent position 2 is '0'.
        ArrayList<PublisherRestriction> restrictions = publisherRestrictions;
        if (restrictions == null)
            return false;

        for (PublisherRestriction restriction : restrictions) {
            if (restriction.getVendorId() != vendorId || !ConsentData.isBitSet(restriction.getPurposeBits(), purposeId)) continue;

            // A restriction type outside these cases lets the loop go on to the next restriction.
            switch (restriction.getRestrictionType()) {
                case Restriction_NotAllowedByPublisher:
                    return true;
                case Restriction_RequireConsent:
                    return !this.hasPurposeConsent(purposeId);
                // Restricted unless both the purpose bit and the vendor legitimate interest bit
                // are set.
                case Restriction_RequireLegitimateInterest:
                    return !this.hasPurposeLegitInterest(purposeId) || !this.hasVendorLegitInterest(vendorId);
                // An undefined type ends the search with no restriction, even if later entries
                // would match.
                case Restriction_Undefined:
                    return false;
            }
        }
        return false;
    }

    public int getCmpId() {
        return cmpId;
    }

    public String getVendorConsents() {
        return vendorConsents;
    }

    public void setPurposeConsents(String purposeConsents) {
        this.purposeConsents = purposeConsents;
    }

    public String getPurposeLegitInterests() {
        return purposeLegitInterests;
    }

    public void setVendorConsents(String vendorConsents) {
        this.vendorConsents = vendorConsents;
    }

    public void setPurposeLegitInterests(String purposeLegitInterests) {
        this.purposeLegitInterests = purposeLegitInterests;
    }

    public void setVendorLegitInterests(String vendorLegitInterests) {
        this.vendorLegitInterests = vendorLegitInterests;
    }

    public void setConsentLanguage(String consentLanguage) {
        this.consentLanguage = consentLanguage;
    }

    public ArrayList<PublisherRestriction> getPublisherRestrictions() {
        return publisherRestrictions;
    }

    public void setSpecialFeatures(String specialFeatures) {
        this.specialFeatures = specialFeatures;
    }

    public void setPublisherCC(String publisherCC) {
        this.publisherCC = publisherCC;
    }

    public void setVendorRestrictions(String vendorRestrictions) {
        this.vendorRestrictions = vendorRestrictions;
    }

    public String getVendorRestrictions() {
        return vendorRestrictions;
    }

    public void setServiceSpecific(boolean serviceSpecific) {
        this.serviceSpecific = serviceSpecific;
    }

    public String getVendorLegitInterests() {
        return vendorLegitInterests;
    }

    public int getNumVendors() {
        return numVendors;
    }

    public String getTcString() {
        return tcString;
    }

    public String getSpecialFeatures() {
        return specialFeatures;
    }

    public void setPublisherRestrictions(ArrayList<PublisherRestriction> publisherRestrictions) {
        this.publisherRestrictions = publisherRestrictions;
    }

    /**
     * True only for a '1' at index id - 1. With "0110", id 2 reads index 1 and is true, while id 5
     * exceeds length 4 and is false. id must be 1 or more: 0 passes the length test, reaches
     * charAt(-1) and throws.
     */
    static boolean isBitSet(String purposeConsents, int id) {
        if(purposeConsents == null)
            return false;
        return purposeConsents.length() >= id && purposeConsents.charAt(id - 1) == '1';
    }

    public int getVendorListVersion() {
        return vendorListVersion;
    }

    public void setFreshConsent(boolean freshConsent) {
        this.freshConsent = freshConsent;
    }
}
