/*
 * Checks the SDK's consent getters and setters: a manual consent set before init is kept and then
 * applied, and the IAB queries read TCF strings that a CMP would have written to the default
 * shared preferences. storeAsCmp writes one such key, so each query sees the value a test just
 * stored. The strings are built with the IAB TCF encoder library, so each assertion can be traced
 * back to a purpose, vendor, legitimate interest or special feature added in the builder.
 */
package com.lorveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.iabtcf.encoder.PublisherRestrictionEntry;
import com.iabtcf.encoder.TCStringEncoder;
import com.iabtcf.v2.RestrictionType;

import org.junit.Test;

public class ConsentsTest extends LorveriaTestBase {

    private void storeAsCmp(String key, String consentString) {
        // commit writes synchronously, so the query on the next line already reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, consentString).commit();
    }

    @Test
    public void manualConsentsAreKeptBeforeInitAndAppliedAfter() throws Exception {
        // Before init the setter reports false, yet the value is kept: the await after start shows
        // it applied.
        assertFalse(LorveRia.setGeoDataConsent(app, true));
        start(LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.notCmp, null);
        await(() -> LorveRia.getGeoDataConsent(app));

        assertTrue(LorveRia.setGeoMediaConsent(app, true));
        assertTrue(LorveRia.getGeoMediaConsent(app));
        // The current post count is taken so that the wait below only accepts a post made after
        // this change.
        int posts = api.devicePosts.size();
        assertTrue(LorveRia.setSinglespotConsent(app, true));
        // The change is sent with its date
        await(() -> api.devicePosts.size() > posts && api.devicePosts.get(api.devicePosts.size() - 1).containsKey("sptConsentUpdateDate"));
    }

    @Test
    public void iabQueriesReadTheStoredTcfConsentStrings() {
        // Purposes 1 and 3 have consent, purpose 2 only legitimate interest; vendor 435 has
        // consent, vendor 12 only legitimate interest; special feature 1 is opted in.
        String tcString = TCStringEncoder.newBuilder().version(2).cmpId(10).consentLanguage("EN").vendorListVersion(48)
                .addPurposesConsent(1).addPurposesConsent(3).addPurposesLITransparency(2).addSpecialFeatureOptIns(1)
                .addVendorConsent(435).addVendorLegitimateInterest(12).encode();
        storeAsCmp("IABTCF_TCString", tcString);
        assertEquals(tcString, LorveRia.getIABConsentString(app));
        // One character per purpose starting at purpose 1: 1 consented, 2 not (legitimate interest
        // only), 3 consented, giving "101".
        assertEquals("101", LorveRia.getIABParsedPurposeConsents(app));
        assertTrue(LorveRia.isConsentGivenForIABPurpose(app, 3));
        assertFalse(LorveRia.isConsentGivenForIABPurpose(app, 2));
        assertTrue(LorveRia.isConsentGivenForIABVendor(app, 435));
        assertFalse(LorveRia.isConsentGivenForIABVendor(app, 12));
        assertTrue(LorveRia.isLegitimateInterestGivenForIABPurpose(app, 2));
        assertFalse(LorveRia.isLegitimateInterestGivenForIABPurpose(app, 1));
        assertTrue(LorveRia.isLegitimateInterestGivenForIABVendor(app, 12));
        assertTrue(LorveRia.isIABSpecialFeatureOptedIn(app, 1));
        assertFalse(LorveRia.isIABSpecialFeatureOptedIn(app, 2));
        // The SDK's vendor (435) with purpose 1: its own consent; purpose 3 with special feature 1: geo media
        assertTrue(LorveRia.getSinglespotConsent(app));
        assertTrue(LorveRia.getGeoMediaConsent(app));
        // The SDK was never started in this test, and reading a stored string alone leaves this
        // flag false.
        assertFalse(LorveRia.isSubjectToGDPR(app));

        // The publisher forbids purpose 3 to the SDK's vendor
        storeAsCmp("IABTCF_TCString", TCStringEncoder.newBuilder(TCStringEncoder.newBuilder().version(2).consentLanguage("EN")
                .addPurposesConsent(1).addPurposesConsent(3).addSpecialFeatureOptIns(1).addVendorConsent(435))
                .addPublisherRestrictionEntry(PublisherRestrictionEntry.newBuilder().purposeId(3)
                        .restrictionType(RestrictionType.NOT_ALLOWED).addVendor(435).build()).encode());
        // The NOT_ALLOWED restriction on purpose 3 for vendor 435 overrides the consent given to
        // purpose 3, so geo media turns false.
        assertFalse(LorveRia.getGeoMediaConsent(app));

        // A TCF v1 string, then one that does not decode
        storeAsCmp("IABTCF_TCString", "");
        storeAsCmp("IABConsent_ConsentString", TCStringEncoder.newBuilder().version(1).consentLanguage("FR")
                .addPurposesConsent(2).addVendorConsent(435).encode());
        // With the v2 key emptied, these answers come from the v1 key.
        assertTrue(LorveRia.isConsentGivenForIABPurpose(app, 2));
        assertTrue(LorveRia.isConsentGivenForIABVendor(app, 435));
        // The v1 string carries no special features, so feature 1 reads as not opted in.
        assertFalse(LorveRia.isIABSpecialFeatureOptedIn(app, 1));
        storeAsCmp("IABConsent_ConsentString", "not a consent string!");
        // An undecodable string gives false and an empty parsed list rather than an exception.
        assertFalse(LorveRia.isConsentGivenForIABVendor(app, 435));
        assertEquals("", LorveRia.getIABParsedVendorConsents(app));
    }
}
