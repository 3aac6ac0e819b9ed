/*
 * Stores app-wide settings (sound, vibration, history auto-update, location, currency, a generated
 * UUID, a launch counter and three don't-ask flags) through the typed read/write helpers inherited
 * from SdkMemoryAbstract, each under one of the key constants. Values arrive either from a
 * caller-supplied map in initialize(Map) or from the fixed defaults in initializeDefautParameters.
 * Both paths end with the inherited no-argument initialize(), unless the caller defers it.
 * getInitializedString supplies this class's own INITIALIZED key name, which differs from the one
 * SdkProfile returns.
 */
package com.ralvenia.sdk.premium.management;

import android.content.Context;

import java.util.Map;

public class SdkParameters extends SdkMemoryAbstract {

    /**
     * Key names under which each setting is stored; the parameters_ prefix keeps them distinct
     * from the profile_ keys used by SdkProfile.
     */
    public final static String HISTORY_AUTO_UPDATE = "parameters_history_autoupdate";
    public final static String SOUND = "parameters_sound";
    public final static String VIBRATION = "parameters_vibration";
    public final static String GEOLOCALISATION = "parameters_geolocalisation";
    public final static String FIRST_LAUNCH = "parameters_firstlaunch";
    public final static String CURRENCY = "parameters_currency";
    public final static String WEB_CONFIRMATION = "parameters_web_confirmation";
    public final static String VCARD_CONFIRMATION = "parameters_vcard_confirmation";
    public final static String UUID = "parameters_uuid";
    public final static String NB_LAUNCH = "parameters_nb_launch";
    public final static String DONT_ASK_PROFILE_NAG = "parameters_dont_ask_profile_nag";
    public final static String DONT_ASK_IMAGE_IMPORT_NAG = "parameters_dont_ask_image_import_nag";
    public final static String DONT_ASK_RATE_NAG = "parameters_dont_ask_rate_nag";
    protected final static String INITIALIZED = "parameters_initialized";

    public SdkParameters(Context context) {
        super(context);
    }

    /**
     * Writes every map entry as given through the generic write, so keys need not be among the
     * constants here. Only after all entries are written does it run the inherited initialize();
     * an empty map just triggers initialize().
     */
    public void initialize(Map<String, ?> dictionnary) {

        for (String key : dictionnary.keySet()) {
            write(key, dictionnary.get(key));
        }

        initialize();
    }

    /**
     * Resets every setting to its default. Passing writeAfter as true skips the trailing
     * initialize(), so the caller can adjust values first and run it later.
     */
    public void initializeDefautParameters(boolean writeAfter) {

        setHistoryAutoupdate(false);
        setSound(true);
        setVibrate(true);
        setGeolocalisation(false);
        setFirstLaunch(true);
        setCurrency("");
        // A fresh random lower-case UUID is generated on every call, so rerunning the defaults
        // replaces any identifier stored before.
        setUUID(java.util.UUID.randomUUID().toString().toLowerCase());
        setWebAccessConfirmation(true);
        setVCardAccessConfirmation(true);
        setDontAskProfileNag(false);
        setDontAskImageImportingNag(false);
        setDontAskRateNag(false);
        setNumberOfLaunches(0);

        if (!writeAfter) {
            initialize();
        }
    }

    /**
     * Supplies the base class with the key name specific to this store.
     */
    @Override
    public String getInitializedString() {
        return SdkParameters.INITIALIZED;
    }


    public boolean isHistoryAutoupdateOn() { return readBoolean(HISTORY_AUTO_UPDATE); }
    public boolean isSoundOn() { return readBoolean(SOUND); }
    public boolean isVibrateOn() { return readBoolean(VIBRATION); }
    public boolean isGeolocalisationOn() { return readBoolean(GEOLOCALISATION); }
    public boolean isFirstLaunch() { return readBoolean(FIRST_LAUNCH); }
    public boolean isVCardAccessConfirmationOn() { return readBoolean(VCARD_CONFIRMATION); }
    public boolean isWebAccessConfirmationOn() { return readBoolean(WEB_CONFIRMATION); }
    public String getCurrency() { return readString(CURRENCY); }
    public String getUUID() { return readString(UUID); }

    public int getNumberOfLaunches() { return readInt(NB_LAUNCH); }

    public boolean getDontAskProfileNag() { return readBoolean(DONT_ASK_PROFILE_NAG); }
    public boolean getDontAskImageImportingNag() { return readBoolean(DONT_ASK_IMAGE_IMPORT_NAG); }
    public boolean getDontAskRateNag() { return readBoolean(DONT_ASK_RATE_NAG); }

    /**
     * Each setter hands its argument straight to the inherited typed write under its key constant,
     * mirroring the getter that reads the same key.
     */
    public void setHistoryAutoupdate(boolean connected) { writeBoolean(HISTORY_AUTO_UPDATE, connected); }
    public void setSound(boolean connected) { writeBoolean(SOUND, connected); }
    public void setVibrate(boolean connected) { writeBoolean(VIBRATION, connected); }
    public void setGeolocalisation(boolean connected) { writeBoolean(GEOLOCALISATION, connected); }
    public void setFirstLaunch(boolean connected) { writeBoolean(FIRST_LAUNCH, connected); }
    public void setVCardAccessConfirmation(boolean connected) { writeBoolean(VCARD_CONFIRMATION, connected); }
    public void setWebAccessConfirmation(boolean connected) { writeBoolean(WEB_CONFIRMATION, connected); }
    public void setCurrency(String currency) { writeString(CURRENCY, currency); }
    public void setUUID(String uuid) { writeString(UUID, uuid); }

    public void setNumberOfLaunches(int nb) { writeInt(NB_LAUNCH, nb); }

    public void setDontAskProfileNag(boolean val) { writeBoolean(DONT_ASK_PROFILE_NAG, val); }
    public void setDontAskImageImportingNag(boolean val) { writeBoolean(DONT_ASK_IMAGE_IMPORT_NAG, val); }
    public void setDontAskRateNag(boolean val) { writeBoolean(DONT_ASK_RATE_NAG, val); }
}
