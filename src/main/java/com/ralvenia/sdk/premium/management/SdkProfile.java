/*
 * Holds the user's profile (activation flag, zip code, gender, year of birth and a shown-once
 * flag) in key/value storage. Most properties go through the typed helpers inherited from
 * SdkMemoryAbstract. Gender is instead read and written directly in the default SharedPreferences
 * of the application context, and mapped to and from the Gender enum by its string value.
 */
package com.ralvenia.sdk.premium.management;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SdkProfile extends SdkMemoryAbstract {

    public final static String ACTIVATE = "profile_activate";
    public final static String ZIP_CODE = "profile_zip_code";
    public final static String GENDER = "profile_gender";
    public final static String AGE = "profile_age";
    public final static String DISPLAYED_ONCE = "profile_displayed_once";//Field used to know if the profile has been displayed once
    protected final static String INITIALIZED = "profile_initialized";

    /**
     * Each constant carries the string stored for it; Unknown is also what readGender returns for
     * a missing or unmatched value.
     */
    public enum Gender {
        Male("male"),
        Female("female"),
        Unknown("");

        public String value;

        private Gender(String val) {
            value = val;
        }
    }

    public SdkProfile(Context context) {
        super(context);
    }

    /**
     * Ignores its key argument and always reads GENDER. A stored male or female, in any letter
     * case, maps to that constant; anything else, including a missing entry, yields Unknown.
     */
    public Gender readGender(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String value = prefs.getString(GENDER, Gender.Unknown.value);
        if (value.equalsIgnoreCase(Gender.Male.value)) {
            return Gender.Male;
        } else if (value.equalsIgnoreCase(Gender.Female.value)) {
            return Gender.Female;
        } else {
            return Gender.Unknown;
        }
    }

    /**
     * commit() writes synchronously on the calling thread, so the new value is in place when this
     * returns.
     */
    public void writeGender(Gender value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor edit = prefs.edit();

        edit.putString(GENDER, value.value);

        edit.commit();
    }

    @Override
    public String getInitializedString() {
        return SdkProfile.INITIALIZED;
    }

    public boolean isDisplayedOnce() {
        return readBoolean(DISPLAYED_ONCE);
    }
    public void setDisplayedOnce(boolean displayed) {
        writeBoolean(DISPLAYED_ONCE, displayed);
    }

    public boolean isActivated() {
        return readBoolean(ACTIVATE);
    }
    public void setActivated(boolean activated) {
        writeBoolean(ACTIVATE, activated);
    }

    /**
     * The year of birth is kept under the AGE key.
     */
    public int getYearOfBirth() { return readInt(AGE); }
    public void setYearOfBirth(int yearOfBirth) { writeInt(AGE, yearOfBirth); }

    /**
     * GENDER is passed here, but readGender reads that key whatever it receives.
     */
    public Gender getGender() { return readGender(GENDER); }
    public void setGender(Gender gender) { writeGender(gender); }

    public String getZipcode() { return readString(ZIP_CODE); }
    public void setZipcode(String zipcode) { writeString(ZIP_CODE, zipcode); }
}
