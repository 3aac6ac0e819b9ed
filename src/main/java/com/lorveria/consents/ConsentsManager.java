/*
 * Tracks consent for the SDK by decoding the stored consent string on each query and mirroring
 * derived flags into ConsentStorage2. The constructor snapshots four flags, registers a preference
 * listener and loads or creates the persisted ConsentState. After that, each change to the default
 * preferences is routed through ConsentPreferences.dispatchConsentChange to the publisher
 * listener. Its callbacks recompute a flag, compare it with the snapshot and, only when they
 * differ, update storage or notify the ConsentChangeListener. Consent values set before
 * construction wait in a static PreInitConsentValue until applyPreInitConsent copies them into
 * storage.
 */
package com.lorveria.consents;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorveria.device.SdkConfigState;
import com.lorveria.helper.LogManager;
import com.lorveria.iab.ConsentPreferences;
import com.lorveria.iab.ConsentStorage2;
import com.lorveria.iab.ConsentStringDecoder;
import com.lorveria.iab.ConsentStringReader;
import com.lorveria.iab.models.ConsentData;
import com.lorveria.metadata.ConfigManager;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/** This class manage consents */
public class ConsentsManager {

    /**
     * Kept in a field so the registered listener stays reachable, since SharedPreferences holds
     * its listeners weakly and an unreferenced instance could be collected and stop receiving
     * changes.
     */
    private PreferenceChangeListener preferenceListener = new PreferenceChangeListener();

    public ConsentPreferences.ConsentActionListener publisherListener;
    private Context context;

    private ConsentChangeListener changeListener;

    private ConsentStorage2 storage;

    /**
     * These cached results are what the publisher callbacks compare against, so preference writes
     * that leave a result unchanged cause no notification and no storage write.
     */
    private boolean purposeOneAllowed;
    private boolean purposeOneGranted;
    private boolean purposeNineAllowed;
    private boolean geoDataAllowed;
    private ConsentState consentState;

    /**
     * Static so values can be queued through getPreInitValue before any manager exists;
     * applyPreInitConsent clears it.
     */
    private static PreInitConsentValue _preInitValue;

    public ConsentsManager(final Context context, final ConsentStorage2 storage, final ConsentChangeListener changeListener) {
        this.context = context;
        this.storage = storage;
        this.changeListener = changeListener;
        this.publisherListener = createPublisherListener();
        // The snapshots are taken before the listener is registered, so the first callback
        // compares against the state at construction time.
        this.purposeOneAllowed = readPurposeOneAllowed(context);
        this.purposeOneGranted = hasTcfV2Consent(context);
        this.purposeNineAllowed = hasCmpConsent(context);
        this.geoDataAllowed = storage.isGeoDataCollectAllowed(context);
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(preferenceListener);
        // Null only when neither the current object nor the legacy update-date key is stored; an
        // empty state with no update date is then saved so later loads find it.
        this.consentState = ConsentState.load(context);
        if(this.consentState == null) {
            this.consentState = new ConsentState();
            this.consentState.save(context);
        }
        // Writes the current vendor-435 consent bit into storage so storage matches the string at
        // start-up.
        pushConsentToStorage();
    }

    private ConsentPreferences.ConsentActionListener createPublisherListener() {
        return new ConsentPreferences.ConsentActionListener() {
            @Override
            public void onSptConsentChanged(final Context context) {
                changeListener.executeWhenPreferenceHasChanged();
            }

            @Override
            public void onPurposeConsentsChanged(final Context context) {
                // The fresh value is compared with the cache, and the listener is notified before
                // the cache is updated; an unchanged value leaves both untouched.
                final boolean purposeOneAllowed = readPurposeOneAllowed(ConsentsManager.this.context);
                if (purposeOneAllowed != ConsentsManager.this.purposeOneAllowed) {
                    changeListener.executeWhenPreferenceHasChanged();
                    ConsentsManager.this.purposeOneAllowed = purposeOneAllowed;
                }
            }

            @Override
            public void onSpecialFeatureChanged(final Context context, final boolean newValue) {
                final boolean geoDataStored = storage.isGeoMediaConsentGranted(ConsentsManager.this.context);
                // Both the stored string's special feature 1 and the stored geo-media grant must
                // be true. For example, with the feature opted in but geo-media not granted the
                // result is false, which notifies only if the cache held true.
                final boolean purposeOneGranted = isPurposeOneGranted(context) && geoDataStored;
                if (purposeOneGranted != ConsentsManager.this.purposeOneGranted) {
                    changeListener.executeWhenPreferenceHasChanged();
                    ConsentsManager.this.purposeOneGranted = purposeOneGranted;
                }
            }

            @Override
            public void onParsedVendorConsentsChanged(final Context context) {
                // Unlike the other callbacks, this one writes the new value into storage and does
                // not notify the change listener.
                final boolean purposeOneAllowed = readPurposeOneAllowed(context);

                if (purposeOneAllowed != ConsentsManager.this.purposeOneAllowed) {
                    storage.setSinglespotConsent(purposeOneAllowed, context);
                    ConsentsManager.this.purposeOneAllowed = purposeOneAllowed;
                }
            }

            @Override
            public void onGeoDataModeChanged(final Context context, final boolean isGeoDataRequested) {
                // For example, special feature 1 opted in and geo data requested gives true; if
                // the cache held false, storage is set to true, the listener runs and the cache
                // becomes true.
                final boolean allowedForGeolocation = isPurposeOneGranted(context) && isGeoDataRequested;
                if (allowedForGeolocation != ConsentsManager.this.geoDataAllowed) {
                    storage.setGeoDataCollectAllowed(allowedForGeolocation, context);
                    changeListener.executeWhenPreferenceHasChanged();
                    ConsentsManager.this.geoDataAllowed = allowedForGeolocation;
                }
            }

            @Override
            public void onGeoMediaKeyChanged(final Context context) {
                final boolean isGeoMediaRequested = storage.isGeoMediaConsentGranted(ConsentsManager.this.context);
                final boolean allowedForMediation = isPurposeOneGranted(context) && isGeoMediaRequested;
                // Compared against the purposeNineAllowed cache, the same field the constructor
                // filled from hasCmpConsent.
                if (allowedForMediation != ConsentsManager.this.purposeNineAllowed) {
                    changeListener.executeWhenPreferenceHasChanged();
                    ConsentsManager.this.purposeNineAllowed = allowedForMediation;
                }
            }
        };
    }

    /**
     * Requires vendor consent bit 435, and when the decoded string reports screen value 2, purpose
     * consent 1 as well. For example, vendor bit set, screen 2 and purpose 1 missing gives false,
     * while any other screen value with the vendor bit set gives true.
     */
    public static boolean readPurposeOneAllowed(final Context context) {
        final ConsentData data = ConsentStringDecoder.decode(new ConsentStringReader().getConsentString(context));
        final boolean isSptAllowed = isSptVendorAllowed(context);

        if (data.getConsentScreen() == 2) {
            final boolean hasLegitimateInterest = data.hasPurposeConsent(1);
            return isSptAllowed && hasLegitimateInterest;
        }
        return isSptAllowed;
    }

    /**
     * Reads special feature opt-in 1 from the consent string obtained through the given context.
     */
    private boolean isPurposeOneGranted(final Context context) {
        return isSpecialFeatureAllowed(1, new ConsentStringReader().getConsentString(context));
    }

    /**
     * Decodes the string and returns its vendor legitimate-interest flag for the given id.
     */
    public static boolean isPurposeConsented(final int purposeId, final String consentString) {
        final ConsentData consentData = ConsentStringDecoder.decode(consentString);
        return consentData.hasVendorLegitInterest(purposeId);
    }

    /**
     * Delegates to isVendorConsented, so this tests the vendor consent bit for id 435.
     */
    private static boolean isSptVendorAllowed(final Context context) {
        return isVendorConsented(435, new ConsentStringReader().getConsentString(context));
    }

    public boolean isConsentVendorAndPurposeOk(final Context context) {
        // A true DATA_TESTING config flag bypasses every consent check.
        if (ConfigManager.getBooleanParam("DATA_TESTING")) {
            LogManager.logInternal("ConsentManager", "isConsentVendorAndPurposeOk : SPT_CONFIG_DATA_TESTING", LogManager.Level.DEBUG);
            return true;
        }

        // Both checks run, each decoding the stored string again, and the result is true only when
        // some consent exists and the vendor check passes.
        final boolean isConsentOk = hasAnyConsent(context);
        final boolean isSptVendorAllowed = readPurposeOneAllowed(context);

        return isConsentOk && isSptVendorAllowed;
    }

    /**
     * Stores the vendor-435 consent bit as the singlespot consent, overwriting whatever
     * setSinglespotConsent stored earlier and leaving the update date untouched.
     */
    public void pushConsentToStorage() {
        storage.setSinglespotConsent(isSptVendorAllowed(context), context);
    }

    /**
     * Decodes the string and tests vendor consent for the given id.
     */
    public static boolean isVendorConsented(final int purposeId, final String consentString) {
        final ConsentData consentData = ConsentStringDecoder.decode(consentString);
        return consentData.hasVendorConsent(purposeId);
    }

    public ConsentState getConsentState() {
        return consentState;
    }

    /**
     * Only replaces the in-memory state; nothing is persisted until a later save.
     */
    public void setConsentState(ConsentState consentState) {
        this.consentState = consentState;
    }

    /**
     * Forgets when consent was last given, so the CMP asks again.
     */
    public void clearConsents() {
        consentState = new ConsentState();
        consentState.save(context);
    }

    /**
     * For screen value 2, bit 1 must be set and at least one of purposes 3, 4 or 7 must be
     * consented with isRestrictedByPublisher false for id 435. Any other screen value falls back
     * to the legacy reader.
     */
    public static boolean hasTcfV2Consent(final Context context) {
        final ConsentData consentData = ConsentStringDecoder.decode(new ConsentStringReader().getConsentString(context));
        if (consentData.getConsentScreen() == 2) {
            final boolean hasTcf2Consent =
                    consentData.hasSpecialFeatureOptIn(1)
                            && ((consentData.hasPurposeConsent(3) && !consentData.isRestrictedByPublisher(3, 435))
                            || (consentData.hasPurposeConsent(4) && !consentData.isRestrictedByPublisher(4, 435))
                            || (consentData.hasPurposeConsent(7) && !consentData.isRestrictedByPublisher(7, 435)));
            return hasTcf2Consent;
        } else {
            final ConsentStringReader reader = new ConsentStringReader();
            return reader.hasLegacyConsent(context);
        }
    }

    public static boolean isSpecialFeatureAllowed(final int featureId, final String consentString) {
        return ConsentStringDecoder.decode(consentString).hasSpecialFeatureOptIn(featureId);
    }

    public void setConsentString(final String tcfString, Context context) {
        // Null or empty strings are ignored so a blank value never overwrites the stored string;
        // otherwise the vendor bit is pushed again after storing.
        if (tcfString != null && !tcfString.isEmpty()) {
            storage.setConsentString(tcfString, context);
            pushConsentToStorage();
        }
    }

    public static boolean hasCmpConsent(final Context context) {
        final ConsentStringReader consentStringReader = new ConsentStringReader();
        final ConsentData consentData = ConsentStringDecoder.decode(consentStringReader.getConsentString(context));
        // Requires both screen value 2 and the reader's TCF v2 switch, and failing either falls
        // back to the legacy CMP check. For example, screen 2 with special feature 1, purpose 9
        // consented and purpose 9 not restricted for 435 gives true.
        if (consentData.getConsentScreen() == 2 && consentStringReader.isTcfV2Enabled(context)) {
            return consentData.hasSpecialFeatureOptIn(1)
                    && (consentData.hasPurposeConsent(9) && !consentData.isRestrictedByPublisher(9, 435));
        } else {
            return consentStringReader.hasLegacyCmpConsent(context);
        }
    }

    public static PreInitConsentValue getPreInitValue() {
        // Lazily creates the single static holder, so values set through it before construction
        // are kept until applyPreInitConsent.
        if (_preInitValue == null) _preInitValue = new PreInitConsentValue();
        return _preInitValue;
    }

    public void loadConsentFromJson(final JSONObject consentSdkInit) {
        // Starts from an empty object, so a missing or unreadable consent section simply skips
        // every key below.
        JSONObject consent = new JSONObject();
        if (consentSdkInit.length() > 0 && consentSdkInit.has("consent")) {
            try {
                consent = consentSdkInit.getJSONObject("consent");
            } catch (final JSONException e) {
                e.printStackTrace();
            }
        }

        String geoDataContext = null;
        String geoMediaContext = null;
        Boolean iabGeoDataAllowed = null;
        // The three reads share one try, so a JSONException on an earlier key leaves the later
        // values null and unapplied.
        try {
            if (consent.has("SPTConsent_GeoData_Key")) {
                geoDataContext = consent.getString("SPTConsent_GeoData_Key");
            }
            if (consent.has("SPTConsent_GeoMedia_Key")) {
                geoMediaContext = consent.getString("SPTConsent_GeoMedia_Key");
            }
            if (consent.has("SPTConsent_IAB_GeoData")) {
                iabGeoDataAllowed = consent.getBoolean("SPTConsent_IAB_GeoData");
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
        if (geoDataContext != null) {
            // The grant is read before the key is replaced and, if it was granted, set to true
            // again afterwards, so an existing grant carries over to the new key.
            final boolean isSinglespotGranted = storage.isGeoDataConsentGranted(context);
            storage.setGeoDataConsentKey(geoDataContext, context);
            if (isSinglespotGranted) storage.setGeoDataConsent(true, context);
        }
        if (geoMediaContext != null) {
            final boolean isSinglespotGranted = storage.isGeoMediaConsentGranted(context);
            storage.setGeoMediaConsentKey(geoMediaContext, context);
            if (isSinglespotGranted) storage.setGeoMediaConsent(true, context);
        }

        // Null means the key was absent, which leaves the stored IAB geo-data value unchanged.
        if (iabGeoDataAllowed != null) {
            storage.setIabGeoDataConsent(iabGeoDataAllowed, context);
        }
    }

    /**
     * Decodes the string and returns its purpose legitimate-interest flag for the given id.
     */
    public static boolean isPurposeAllowed(final int purposeId, final String consentString) {
        return ConsentStringDecoder.decode(consentString).hasPurposeLegitInterest(purposeId);
    }

    public ConsentStorage2 getStorage() {
        return storage;
    }

    public void applyPreInitConsent() {
        // Either nothing was queued or the queue was already applied.
        if (_preInitValue == null) return;

        // Each value is applied only when it was set and the SDK is not acting as CMP; otherwise
        // it is only logged.
        if (_preInitValue.singleSpot != PreInitConsentValue.Value.Unknown) {
            if (!SdkConfigState.isCmpActive(context))
                setSinglespotConsent(_preInitValue.singleSpot == PreInitConsentValue.Value.Yes);
            else
                Log.d("LorveRia",
                        " - setSinglespotConsent can only be called if LorveRia is not used as CMP");
        }

        if (_preInitValue.geoData != PreInitConsentValue.Value.Unknown) {
            if (!SdkConfigState.isCmpActive(context))
                storage.setGeoDataConsent(_preInitValue.geoData == PreInitConsentValue.Value.Yes, context);
            else
                Log.d("LorveRia",
                        " - setGeoDataConsent can only be called if LorveRia is not used as CMP");
        }

        if (_preInitValue.geoMedia != PreInitConsentValue.Value.Unknown) {
            if (!SdkConfigState.isCmpActive(context))
                storage.setGeoMediaConsent(_preInitValue.geoMedia == PreInitConsentValue.Value.Yes, context);
            else
                Log.d("LorveRia",
                        " - setGeoMediaConsent can only be called if LorveRia is not used as CMP");
        }
        // Cleared unconditionally, so values skipped because the CMP was active are dropped rather
        // than retried.
        _preInitValue = null;
    }

    /**
     * Decodes the string and returns its purpose consent flag for the given id.
     */
    public static boolean isVendorAllowed(final int vendorId, final String consentString) {
        return ConsentStringDecoder.decode(consentString).hasPurposeConsent(vendorId);
    }

    public boolean hasAnyConsent(final Context context) {
        // Short-circuits, so hasTcfV2Consent is evaluated only when hasCmpConsent is false.
        return hasCmpConsent(context) || hasTcfV2Consent(context);
    }

    public void setSinglespotConsent(final boolean isAllowed) {
        if (context == null) {
            // consentsManager was not initialized completely
            return;
        }

        // Storage and the update date change only on an actual change. For example, stored false
        // and isAllowed true writes true and stamps the current epoch milliseconds, while a repeat
        // call with true does nothing.
        if (storage.getSinglespotConsent(context) != isAllowed) {
            LogManager.logInternal("ConsentManager", "CmpManager setSinglespotConsent", LogManager.Level.DEBUG);
            storage.setSinglespotConsent(isAllowed, context);
            consentState.setUpdateDate(new Date().getTime());
            consentState.save(context);
        }
    }

    private class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(final SharedPreferences preferences, final String key) {
            LogManager.logInternal("PREF LISTENER", "in class key : " + key, LogManager.Level.DEBUG);
            // Every changed key on the default preferences is handed, together with
            // publisherListener, to ConsentPreferences for dispatch.
            ConsentPreferences.dispatchConsentChange(context, key, publisherListener);
        }
    }

    public interface ConsentChangeListener {

        void executeWhenPreferenceHasChanged();
    }

    /**
     * Tri-state holder for consents set before initialization; Unknown means not set, and
     * applyPreInitConsent skips it.
     */
    public static class PreInitConsentValue {
        public enum Value {
            Unknown,
            No,
            Yes
        }

        Value singleSpot;
        Value geoData;
        Value geoMedia;

        public PreInitConsentValue() {
            geoMedia = Value.Unknown;
            geoData = Value.Unknown;
            singleSpot = Value.Unknown;
        }

        public void setGeoData(boolean geoData) {
            this.geoData = geoData ? Value.Yes : Value.No;
        }

        public void setGeoMedia(boolean geoMedia) {
            this.geoMedia = geoMedia ? Value.Yes : Value.No;
        }

        public void setSinglespot(boolean singleSpot) {
            this.singleSpot = singleSpot ? Value.Yes : Value.No;
        }
    }
}
