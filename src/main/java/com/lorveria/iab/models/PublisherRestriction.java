package com.lorveria.iab.models;

/**
 * A publisher restriction of a TCF v2 consent string, for one vendor: the restricted purposes as a
 * string of '0' and '1' (purpose 1 first) and the restriction type.
 */
public class PublisherRestriction {

    public enum RestrictionType {
        Restriction_NotAllowedByPublisher,
        Restriction_RequireConsent,
        Restriction_RequireLegitimateInterest,
        Restriction_Undefined
    }

    private final int vendorId;
    private final String purposeBits;
    private final RestrictionType restrictionType;

    public PublisherRestriction(int vendorId, String purposeBits, RestrictionType restrictionType) {
        this.vendorId = vendorId;
        this.purposeBits = purposeBits;
        this.restrictionType = restrictionType;
    }

    public int getVendorId() {
        return vendorId;
    }

    public String getPurposeBits() {
        return purposeBits;
    }

    public RestrictionType getRestrictionType() {
        return restrictionType;
    }
}
