/*
 * Turns a raw consent string into a ConsentData through the iabtcf TCString decoder. decode copies
 * the common header and consent fields and adds the v2-only fields (legitimate interests, special
 * features, publisher restrictions) when the string is version 2; it records the version last.
 * toBits converts the library's id sets into '0'/'1' strings, and toRestrictions flattens the
 * restrictions into one entry per vendor. Decode errors are logged and give an empty ConsentData.
 */
package com.lorveria.iab;

import com.iabtcf.decoder.TCString;
import com.iabtcf.utils.IntIterable;
import com.lorveria.helper.LogManager;
import com.lorveria.iab.models.ConsentData;
import com.lorveria.iab.models.PublisherRestriction;

import java.util.ArrayList;

/**
 * Decodes IAB TCF v1 and v2 consent strings into ConsentData. The consent screen field holds the
 * TCF version of the string (1 or 2), which is what the consent checks branch on.
 */
public class ConsentStringDecoder {

    /**
     * Never returns null: an empty or unreadable string gives a ConsentData with nothing consented
     * and version 0.
     */
    public static ConsentData decode(String consentString) {
        ConsentData data = new ConsentData();
        if (consentString == null || consentString.isEmpty()) {
            return data;
        }
        try {
            // Parsing happens before any field is set, and an exception from here or from any
            // getter below discards the partly filled data by returning a fresh ConsentData.
            TCString tcString = TCString.decode(consentString);
            data.setTcString(consentString);
            data.setCmpId(tcString.getCmpId());
            data.setVendorListVersion(tcString.getVendorListVersion());
            data.setConsentLanguage(tcString.getConsentLanguage());
            data.setPurposeConsents(toBits(tcString.getPurposesConsent()));
            data.setVendorConsents(toBits(tcString.getVendorConsent()));
            // Version 1 strings leave the v2 fields at the ConsentData defaults.
            if (tcString.getVersion() == 2) {
                data.setPurposeLegitInterests(toBits(tcString.getPurposesLITransparency()));
                data.setVendorLegitInterests(toBits(tcString.getVendorLegitimateInterest()));
                data.setSpecialFeatures(toBits(tcString.getSpecialFeatureOptIns()));
                data.setPublisherCC(tcString.getPublisherCC());
                data.setServiceSpecific(tcString.isServiceSpecific());
                data.setPublisherRestrictions(toRestrictions(tcString));
            }
            // Set last, so a string that fails to decode keeps version 0.
            data.setConsentScreen(tcString.getVersion());
        } catch (Exception e) {
            LogManager.logInternal("ConsentStringDecoder", "Couldn't decode the consent string: " + e, LogManager.Level.WARNING);
            return new ConsentData();
        }
        return data;
    }

    /**
     * The ids as a string of '0' and '1', id 1 first, as long as the highest id set.
     */
    private static String toBits(IntIterable ids) {
        StringBuilder bits = new StringBuilder();
        // Padding grows the string only up to the current id. Ids {1, 3} first give "1", then
        // "100" with index 2 set, which is "101"; an empty set gives "".
        for (int id : ids) {
            while (bits.length() < id) {
                bits.append('0');
            }
            bits.setCharAt(id - 1, '1');
        }
        return bits.toString();
    }

    private static ArrayList<PublisherRestriction> toRestrictions(TCString tcString) {
        ArrayList<PublisherRestriction> restrictions = new ArrayList<>();
        for (com.iabtcf.v2.PublisherRestriction restriction : tcString.getPublisherRestrictions()) {
            PublisherRestriction.RestrictionType type;
            // Restriction types outside the three known ones map to Restriction_Undefined.
            switch (restriction.getRestrictionType()) {
                case NOT_ALLOWED:
                    type = PublisherRestriction.RestrictionType.Restriction_NotAllowedByPublisher;
                    break;
                case REQUIRE_CONSENT:
                    type = PublisherRestriction.RestrictionType.Restriction_RequireConsent;
                    break;
                case REQUIRE_LEGITIMATE_INTEREST:
                    type = PublisherRestriction.RestrictionType.Restriction_RequireLegitimateInterest;
                    break;
                default:
                    type = PublisherRestriction.RestrictionType.Restriction_Undefined;
                    break;
            }
            StringBuilder purposeBits = new StringBuilder();
            // Purpose p becomes p-1 zeros followed by a single '1', so purpose 3 gives "001".
            for (int i = 1; i < restriction.getPurposeId(); i++) {
                purposeBits.append('0');
            }
            purposeBits.append('1');
            // Each vendor id under the restriction gets its own PublisherRestriction, all sharing
            // the same purpose string and type.
            for (int vendorId : restriction.getVendorIds()) {
                restrictions.add(new PublisherRestriction(vendorId, purposeBits.toString(), type));
            }
        }
        return restrictions;
    }
}
