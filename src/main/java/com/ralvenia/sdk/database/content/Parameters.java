/*
 * Column-name constants for the parameters table, with BaseColumns adding _ID and _COUNT; the
 * whole class is marked deprecated, so each constant here carries that deprecation to its users.
 */
package com.ralvenia.sdk.database.content;

import android.provider.BaseColumns;

@Deprecated
public class Parameters implements BaseColumns {
    public static final String TABLE_NAME = "parameters";

    public static final String FIRST_LAUNCH = "firstlaunch";
    /**
     * UUID is only a column-name string, unrelated to java.util.UUID.
     */
    public static final String UUID = "uuid";
    public static final String DONT_ASK_NAG = "dont_ask_nag";
    public static final String NB_LAUNCH = "nb_launch";
    public static final String WEB_CONFIRMATION = "web_confirmation";
    public static final String VCARD_CONFIRMATION = "vcard_confirmation";
    public static final String GEOLOCALISATION = "geolocalisation";
    public static final String VIBRATION = "vibration";
    public static final String SOUND = "sound";
    public static final String CURRENCY = "currency";
}
