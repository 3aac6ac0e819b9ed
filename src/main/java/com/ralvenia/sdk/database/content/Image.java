/*
 * Column-name constants for the image table; BaseColumns adds _ID and _COUNT.
 */
package com.ralvenia.sdk.database.content;

import android.provider.BaseColumns;

public class Image implements BaseColumns {
    public static final String TABLE_NAME = "image";

    public static final String TYPES = "image_type";
    public static final String NET_URL = "net_url";
    public static final String LOCAL_URL = "local_URL";
    public static final String LAST_UPDATE = "last_update";
    /**
     * RECORDED_STATUS holds the column string media, not its own name.
     */
    public static final String RECORDED_STATUS = "media";
}
