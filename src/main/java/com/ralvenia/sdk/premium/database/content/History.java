/*
 * Names the history table and its item_id column; BaseColumns adds _ID and _COUNT.
 */
package com.ralvenia.sdk.premium.database.content;

import android.provider.BaseColumns;

public class History implements BaseColumns {

	public static final String TABLE_NAME = "history";
	public static final String ITEM_ID = "item_id";

}
