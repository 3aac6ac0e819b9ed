/*
 * Column-name constants for the item table, used as SQL identifiers; BaseColumns adds _ID and
 * _COUNT.
 */
package com.ralvenia.sdk.database.content;

import android.provider.BaseColumns;

public class Item implements BaseColumns {
    public static final String TABLE_NAME = "item";

    @Deprecated
    public static final String REAL_DATE = "real_date";
    public static final String STARRED = "starred";
    public static final String TYPE = "type";
    public static final String BRAND = "brand";
    /**
     * Holds the column string selected; SQL sees only this value, never the constant name.
     */
    public static final String RAW_BARCODE = "selected";
    /**
     * Holds the column string thumb_url.
     */
    public static final String CONTENT_TYPE = "thumb_url";
    public static final String VIEWED = "viewed";
    public static final String USER_EDITED = "user_edited";
    public static final String DATE = "date";
    public static final String HOUR = "hour";
    public static final String ICON = "icon";
    public static final String PRODUCT_TITLE = "product_title";
}
