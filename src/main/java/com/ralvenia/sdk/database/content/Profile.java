/*
 * Column-name constants for the profile table; BaseColumns from android.provider adds the _ID and
 * _COUNT names used alongside them.
 */
package com.ralvenia.sdk.database.content;

import android.provider.BaseColumns;

public class Profile implements BaseColumns {
    public static final String TABLE_NAME = "profile";

    public static final String AGE = "age";
    public static final String GENDER = "gender";
    public static final String ZIP_CODE = "zip_code";
    public static final String DISPLAYED_ONCE = "displayed_once";
    public static final String ACTIVATE = "activate";
}
