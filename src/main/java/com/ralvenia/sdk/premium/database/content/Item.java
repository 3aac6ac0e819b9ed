/*
 * Holds the item table's name and its column names as string constants for building queries;
 * BaseColumns adds the _ID and _COUNT column names.
 */
package com.ralvenia.sdk.premium.database.content;

import android.provider.BaseColumns;

public class Item implements BaseColumns {

	public static final String TABLE_NAME = "item";

	public static final String TYPE = "type";
	public static final String HOUR = "hour";

	/**
	 * Kept so existing references still compile, but any use of this column name is flagged as
	 * deprecated.
	 */
	@Deprecated
	public static final String REAL_DATE = "real_date";
	public static final String BRAND = "brand";

	public static final String DATE = "date";
	public static final String STARRED = "starred";
	public static final String VIEWED = "viewed";
	public static final String USER_EDITED = "user_edited";
	public static final String ICON = "icon";

	public static final String CONTENT_TYPE = "thumb_url";

	public static final String RAW_BARCODE = "selected";
	public static final String PRODUCT_TITLE = "product_title";

}
