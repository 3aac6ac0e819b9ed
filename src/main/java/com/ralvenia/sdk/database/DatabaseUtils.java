/*
 * Wraps a DatabaseHandler with helpers that read and write three tables: item rows describing
 * scans, history rows that point at items through item_id, and image rows keyed by local_URL. New
 * items go through an insertOrUpdateItem overload, which first looks for an existing row and
 * updates a few columns if one is found, or else inserts the item plus a matching history row and
 * calls cleanLimit to keep history near limitOfRecords. Deletions go through deleteItems, which
 * removes item and history rows together so the two tables stay paired. Flag columns such as
 * starred, user_edited and viewed hold the text "true" or "false", and most query helpers return
 * an open cursor moved to its first row that the caller must close.
 */
package com.ralvenia.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.ralvenia.sdk.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DatabaseUtils {

	/**
	 * Cap on history rows; cleanLimit compares the history count against it before each new
	 * history row is added.
	 */
	private int limitOfRecords = DEFAULT_LIMIT_RECORDS;
	public static final int DEFAULT_LIMIT_RECORDS = 500;

	public static final String THUMB_STARRED = "STARRED";
	public static final String THUMB_VCARD = "VCARD";
	public static final String THUMB_VCARD_INDI = "VCARD-INDI";
	public static final String THUMB_URL = "URL";
	public static final String THUMB_URL_INDI = "URL-INDI";
	public static final String THUMB_WIFI = "WIFI";
	public static final String THUMB_NOTES = "NOTES";
	public static final String THUMB_SMS = "SMS";
	public static final String THUMB_1D = "1D";
	public static final String THUMB_TEL = "TEL";

	/**
	 * The empty thumb means "no thumb filter" in getItemsByThumb and getItemsOrderedByViewedType.
	 */
	public static final String THUMB_ALL = "";

	private DatabaseHandler mDatabase;

	/**
	 * Only the first vararg is read, and only a positive value replaces the default, so 0 or -5
	 * keeps 500; a null first element throws NullPointerException when it is unboxed.
	 */
	public DatabaseUtils(DatabaseHandler handler, Integer... limitOfRecords) {
		this.mDatabase = handler;
		if (limitOfRecords.length > 0 && limitOfRecords[0] > 0) {
			this.limitOfRecords = limitOfRecords[0];
		}
	}

	/**
	 * Doubles single quotes so the value can be placed inside an SQL string literal.
	 */
	private static String escapeQuotes(String value) {
		// The pattern is a plain quote, so O'Brien becomes O''Brien; a null value stays null.
		return value == null ? null : value.replaceAll("'", "''");
	}

	/**
	 * Returns true if targetTable exist into database.
	 * 
	 * @param targetTable
	 * @return
	 */

	public static boolean isTableExists(SQLiteDatabase db, String targetTable) {
		try {
			// sqlite_master lists every schema object, and no type filter is applied, so an index
			// or view with the target name also counts as a match.
			Cursor cursor = db.rawQuery("SELECT name FROM "
					+ "sqlite_master WHERE name='" + escapeQuotes(targetTable) + "';", null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.close();
					return true;
				}
			}
			cursor.close();
		} catch (SQLiteException ex) {
		}
		return false;
	}

	/**
	 * return true if item was deleted.
	 * 
	 * @param thumb
	 * @return
	 */
	public boolean deleteAllItemsByThumb(String thumb) {

		// Collects the ids of every item with this thumb_url, then hands them to deleteItems so
		// that their history rows go too.
		List<Long> idsList = new ArrayList<Long>();

		String query = SQLiteQueryBuilder.buildQueryString(false, "item",
				null, "thumb_url = '"+escapeQuotes(thumb)+"'", null, null,
				"date DESC, hour DESC", null);
		Cursor cursor = mDatabase.rawQuery(query, null);
		if (cursor != null) {
			// The count check keeps the do-while from reading row 0 of an empty cursor; with no
			// rows the list stays empty and deleteItems returns false.
			if (cursor.getCount() != 0) {
				int index = cursor.getColumnIndex("_id");
				cursor.moveToFirst();
				do {
					String tempId = cursor.getString(index);
					idsList.add(Long.valueOf(tempId));
				} while (cursor.moveToNext());
			}
			cursor.close();
			return deleteItems(idsList);
		}
		return false;
	}

	//newProductTitle and newImageUri can be null, in order to avoid the modification of the column
	public boolean updateItemDescriptionAndThumb(String scanned_value, String newProductTitle, String newImageUri) {

		String whereClause="";

		// Only rows the user has not edited are eligible, so a title set through
		// setItemDescription with userEdited true is never overwritten here.
		whereClause = "selected = '"+escapeQuotes(scanned_value)+"' AND user_edited = 'false'";

		String query = SQLiteQueryBuilder.buildQueryString(false, "item",
				null, whereClause, null, null, null, null);

		Cursor cursor = mDatabase.rawQuery(query, null);

		if (cursor != null  && cursor.getCount()>0) {
			ContentValues values=new ContentValues();
			// Only the first matching row is updated, even when several items share the scanned
			// value.
			cursor.moveToFirst();
			String id = cursor.getString(cursor.getColumnIndex("_id"));



			// A non-null title is written even if it is empty, whereas an empty image uri is
			// skipped like a null one.
			if(newProductTitle!=null){
				values.put("product_title", String.valueOf(newProductTitle));
			}

			if (newImageUri!= null && newImageUri.length()!=0) {
				values.put("thumb_url", String.valueOf(newImageUri));
			}

			int items_updated = mDatabase.update("item",
					values,"_id = " + id, null);

			// Success means exactly one row changed; any other count falls through to the close
			// and false below.
			if(1 == items_updated) {
				cursor.close();
				return true;
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return false;
	}

	/**
	 * return true if item was deleted.
	 * 
	 * @return
	 */
	public boolean deleteFavoriteItems() {

		List<Long> idsList = new ArrayList<Long>();

		// Selects rows where starred holds the text 'true', which is how setItemFavorite stores
		// it.
		String query = SQLiteQueryBuilder.buildQueryString(false, "item",
				null, "starred = '"+String.valueOf(true)+"'", null, null,
				"date DESC, hour DESC", null);
		Cursor cursor = mDatabase.rawQuery(query, null);
		if (cursor != null) {
			if (cursor.getCount() != 0) {
				int index = cursor.getColumnIndex("_id");
				cursor.moveToFirst();
				do {
					String tempId = cursor.getString(index);
					idsList.add(Long.valueOf(tempId));
				} while (cursor.moveToNext());
			}
			cursor.close();
			return deleteItems(idsList);
		}
		return false;
	}

	public Cursor getItemsForHistoryUpdate(){

		String whereClause="";
		String OR = "OR ";
		// Picks items not edited by the user whose thumb is VCARD-INDI, 1D or URL-INDI; the caller
		// owns and must close the cursor.
		whereClause += "(thumb_url = '"+THUMB_VCARD_INDI+"' "
				+ OR + "thumb_url"
				+ " = '" + THUMB_1D + "' "+OR +"thumb_url"
				+ " = '"+THUMB_URL_INDI+"') AND user_edited = '"+String.valueOf(false)+"'";

		String query = SQLiteQueryBuilder.buildQueryString(false, "item",
				null, whereClause, null, null, null, null);
		Cursor cursor = mDatabase.rawQuery(query, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public Cursor getItemsForHistoryUpdate(String exceptList){
		// Each ';'-separated part is used as a prefix. An empty exceptList still yields one empty
		// part, giving selected like '%', which matches every non-null selected.
		String[] exceptArray = exceptList.split(";");

		String whereClause = "";
		String orClause = "";
		String OR = "OR ";
		for (String value : exceptArray) {
			// Each part adds a LIKE alternative inside the parentheses, so the user_edited test
			// still applies to it. For "a;b" the clause is (thumb_url = 'VCARD-INDI' OR selected
			// like 'a%' OR selected like 'b%' OR thumb_url = '1D' OR thumb_url = 'URL-INDI') AND
			// user_edited = 'false'. A % or _ inside a part acts as a LIKE wildcard.
			orClause = orClause + "OR selected like '"
					+ escapeQuotes(value) + "%' ";
		}

		whereClause += "(thumb_url = '"+THUMB_VCARD_INDI+"' "+orClause
				+ OR + "thumb_url"
				+ " = '" + THUMB_1D + "' "+OR +"thumb_url"
				+ " = '"+THUMB_URL_INDI+"') AND user_edited = '"+String.valueOf(false)+"'";

		String query = SQLiteQueryBuilder.buildQueryString(false, "item",
				null, whereClause, null, null, null, null);
		Cursor cursor = mDatabase.rawQuery(query, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public String getItemDescription(long id) {
		// Returns the empty string when no item has this id, and null when the row exists but
		// product_title is NULL.
		String retDescription = "";
		String query = SQLiteQueryBuilder.buildQueryString(false,
				"item", null,
				"_id=" + String.valueOf(id), null, null, null,
				null);

		Cursor cursor = mDatabase.rawQuery(query, null);

		if (cursor != null && cursor.getCount() != 0) {
			cursor.moveToFirst();
			String description = cursor.getString(cursor.getColumnIndex("product_title"));
			retDescription = description;
		}
		if (cursor != null) {
			cursor.close();
		}
		return retDescription;
	}

	/**
	 * Trims history so that one more insert leaves at most limitOfRecords rows; callers run it
	 * just before inserting a history row.
	 */
	private void cleanLimit() {
		String query = SQLiteQueryBuilder.buildQueryString(true,
				"history", null, null, null, null, null, null);

		Cursor cursor = mDatabase.rawQuery(query, null);
		if (cursor != null) {
			List<Long> idsList = new ArrayList<Long>();
			int count = cursor.getCount();
			// With limit 500 and 500 history rows, lastIndex is 0 and the loop removes one row, so
			// the following insert brings the count back to 500. With 499 rows, lastIndex is -1
			// and nothing is removed. There is no ORDER BY, so the rows removed are simply the
			// first ones the query returns.
			int lastIndex = count - limitOfRecords;
			for (int i = 0; i <= lastIndex; i++) {
				if (cursor.moveToPosition(i)) {
					idsList.add(Long.valueOf(Long.valueOf(cursor.getString(cursor
							.getColumnIndex("item_id")))));
				}
			}
			if (idsList.size() > 0) {
				// deleteItems removes both the item rows and their history rows for these item
				// ids.
				deleteItems(idsList);
			}
			cursor.close();
		}
	}

	public long insertOrUpdateItem(String imageName, String title,
			String dateParameter, String hourParameter, String scanValue,
			String barcodeFormat, String iconUri, Boolean viewed) {
		ContentValues values = new ContentValues(); 
		// values first serves as the lookup key (selected = scanValue) and is then reused as the
		// row to write, so selected is always part of the insert or update.
		values.put("selected", scanValue);
		List<Long> rowIds = getRowIdInTable("item",
				"_id", values,
				"date DESC, hour DESC");

		// getRowIdInTable returns the ids newest first, or the single entry -1 when no item has
		// this scan value.
		if (-1 == rowIds.get(0)) {

			values.put("thumb_url", imageName.toString());
			values.put("product_title", title);
			values.put("date", dateParameter);
			// dateParameter must have at least three '/'-separated parts, which are reversed into
			// real_date, so "a/b/c" becomes "c/b/a"; with fewer parts this throws
			// ArrayIndexOutOfBoundsException.
			String[] splittedDate = dateParameter.split("/");
			String realDate = splittedDate[2] + "/" + splittedDate[1] + "/"
					+ splittedDate[0];
			values.put("hour", hourParameter);
			values.put("real_date", realDate
					+ ", " + hourParameter);
			values.put("starred", String.valueOf(false));
			values.put("type", barcodeFormat);
			values.put("user_edited", String.valueOf(false));
			values.put("icon", iconUri);
			// When viewed is null the column is left out of the insert.
			if(viewed!=null){
				values.put("viewed", String.valueOf(viewed));
			}

			// Replaces the -1 placeholder with the new id, or with -1 again if the insert failed.
			rowIds.set(0, mDatabase.insert("item", values)); 

			if (-1 != rowIds.get(0)) {
				// cleanLimit runs after the item insert but before the history insert, so it
				// counts only the existing history rows.
				cleanLimit();
				ContentValues secondValues = new ContentValues(); 
				secondValues.put("item_id", rowIds.get(0));
				mDatabase.insert("history", secondValues);
			}
		}else if (rowIds.size() == 1) {
			// Only the date fields (plus the unchanged selected) are rewritten, so the title,
			// thumb and flags of the existing item are kept.
			values.put("date", dateParameter);
			values.put("hour", hourParameter);
			String[] splittedDate = dateParameter.split("/");
			String realDate = splittedDate[2] + "/" + splittedDate[1] + "/"
					+ splittedDate[0];
			values.put("real_date", realDate+", "+hourParameter);
						
			mDatabase.update("item",
					values,"_id = " + rowIds.get(0), null);
		}
		return rowIds.get(0);
	}

	public long insertOrUpdateImage(String scannedValue,ContentValues values) {
		// Insert the new row, returning the primary key value of the new row
		// in database.

		ContentValues keyValues = new ContentValues();
		// Existing images are looked up by local_URL alone.
		keyValues.put("local_URL", values.getAsString("local_URL"));
		List<Long> rowIds = getRowIdInTable("image",
				"_id", keyValues,null);
		if (-1 == rowIds.get(0)) {
			long newImageRowId = mDatabase.insert("image", values);
			if (-1L != newImageRowId) {
				ContentValues linkedValues = new ContentValues();
				// After a new image row is stored, the item whose selected equals scannedValue
				// gets its icon set to the image path. Because only "icon" is in the update list,
				// nothing else changes; if no such item exists, the overload inserts a new item
				// holding just icon, plus a history row.
				linkedValues.put("icon", values.getAsString("local_URL"));
				List<String> updateItems = new ArrayList<String>();
				updateItems.add("icon");
				insertOrUpdateItem("selected", scannedValue,linkedValues,updateItems);
				// The image row id is returned whatever the item update returned.
				return newImageRowId;
			}
		}else if (rowIds.size() == 1) {
			int image_updated = mDatabase.update("image",
					values,"local_URL = '"+escapeQuotes(values.getAsString("local_URL"))+"'", null);
			if(1 == image_updated) {
				return rowIds.get(0);
			}
		}
		return -1;
	}

	/**
	 * Insert or update a item in database.
	 * 
	 * @param column
	 * @param parametersValues
	 * @param insertValues
	 * @param updateItems
	 *            columns copied from insertValues when the item already exists
	 * @return
	 */
	public long insertOrUpdateItem(String column,
			String parametersValues, ContentValues insertValues,List<String> updateItems) {

		// The lookup joins history with item, so an item with no history row is treated as missing
		// and a new item is inserted.
		long rowId = getRowIdInItemTable(column,parametersValues);

		if (-1 != rowId) {
			ContentValues values = new ContentValues(); 
			// Only columns that are both named in updateItems and present in insertValues are
			// copied.
			for(String value : updateItems) {
				if (insertValues.containsKey(value)) {
					values.put(value, insertValues.getAsString(value));
				}
			}
			// If no listed column is present, nothing is written and -1 is returned even though
			// the row exists.
			if (values.size() > 0) {
				int items_updated = mDatabase.update("item",
						values,"_id = " + rowId, null);

				if (1 == items_updated) {
					return rowId;
				}
			}
		} else {
			// Trims history before the insert so that the new history row keeps the count within
			// limitOfRecords.
			cleanLimit();
			rowId = mDatabase.insert("item", insertValues);
			if (-1 != rowId) {
				ContentValues historyValues = new ContentValues(); 
				historyValues.put("item_id", rowId);
				mDatabase.insert("history", historyValues);
				return rowId;
			}
		}
		return -1;
	}

	/**
	 * Insert or update a item in database.
	 * 
	 * @param column
	 * @param parametersValues
	 * @param insertValues
	 * @return
	 */
	public long insertOrUpdateItem(String column,
			String parametersValues, ContentValues insertValues) {

		// By default only hour and date are refreshed on an existing item; real_date is not part
		// of this list.
		List<String> updateItems = new ArrayList<String>();
		updateItems.add("hour");
		updateItems.add("date");

		return 	insertOrUpdateItem(column,parametersValues,insertValues,updateItems);
	}



	public boolean setItemDescription(long id, String title, boolean userEdited) {
		// -1 is the "not found" id returned by the lookup helpers, so it is rejected without
		// touching the database.
		if(-1!=id){
			ContentValues values=new ContentValues();
			values.put("product_title", title);
			// Passing false leaves user_edited as it was rather than resetting it.
			if(userEdited){
				values.put("user_edited", String.valueOf(true));
			}
			int items_updated = mDatabase.update("item",
					values,"_id = " + id, null);

			if(1 == items_updated ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Items will be returned order by date.
	 * 
	 * @return
	 */
	public Cursor getItemsByThumb(String thumbUrl) {
		String whereClause = null;
		String having = null;
		String orderBy = "date DESC, hour DESC";

		// A null thumbUrl throws NullPointerException here. THUMB_ALL applies no filter,
		// THUMB_STARRED filters on the starred flag, and any other value is compared with
		// thumb_url.
		if (thumbUrl.equals(THUMB_ALL)) {
			//all items
		}
		else if (thumbUrl.equals(THUMB_STARRED)) {
			whereClause = "starred = '"+String.valueOf(true)+"'";
		} else {
			whereClause = "thumb_url = '" + escapeQuotes(thumbUrl) + "'";
		}

		String query = SQLiteQueryBuilder.buildQueryString(false, "item",null,
				whereClause, null, null, orderBy,having);
		Cursor cursor = mDatabase.rawQuery(query, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor; 
	}

	public Cursor getItemsByThumb(THUMB_HISTORY thumb) {
		String query = "";
		// The enum overload takes the same three paths as the String overload; the thumb_url value
		// comes from the constant's value field.
		if (thumb.compareTo(THUMB_HISTORY.ALL) == 0) {
			query = SQLiteQueryBuilder.buildQueryString(false,
					"item", null, null, null, null, "date DESC, hour DESC",
					null);
		} else if (thumb.compareTo(THUMB_HISTORY.STARRED) == 0) {
			query = SQLiteQueryBuilder.buildQueryString(false,
					"item", null, "starred = '"
							+ String.valueOf(true) + "'", null, null, "date DESC, hour DESC",
					null);
		} else {
			query = SQLiteQueryBuilder.buildQueryString(false,
					"item", null,
					"thumb_url = '" + thumb.value + "'", null, null,
					"date DESC, hour DESC", null);
		}

		Cursor cursor = mDatabase.rawQuery(query, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Items will be returned ordered by viewed and date.
	 * 
	 * @return
	 */
	public Cursor getItemsOrderedByViewedType(String thumbUrl) {
		String query = "";
		if (thumbUrl.equals(THUMB_ALL)) {
			// The key viewed='true' is 0 for a row with 'false' and NULL for a row with no value,
			// and SQLite sorts NULL first in ASC, so unviewed rows come before viewed ones. Inside
			// each group, rows are ordered newest date and hour first.
			query = SQLiteQueryBuilder.buildQueryString(true,
					"item", null, null, null, null, "viewed='true' ASC "+"," +
							"date DESC, hour DESC",
					null);
		} else if (thumbUrl.equals(THUMB_STARRED)) {
			query = SQLiteQueryBuilder.buildQueryString(false,
					"item", null, "starred = '"
							+ String.valueOf(true) + "'", null, null, "viewed='true' ASC "+"," +
							"date DESC, hour DESC,"+
							"viewed='true'",
					null);
		} else {
			query = SQLiteQueryBuilder.buildQueryString(false,
					"item", null,
					"thumb_url = '" + escapeQuotes(thumbUrl) + "'", null, null, "viewed='true' ASC "+"," +
							"date DESC, hour DESC,"+
							"viewed='true'", null);
		}

		Cursor cursor = mDatabase.rawQuery(query, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}
	
	public String lookup_LastUpdateOfStoredImage(Context context,
			String columnName, String imageValue) {
	
		// columnName goes into the SQL as a bare identifier, and only imageValue is quoted and
		// escaped. Returns last_update of the first match, or null when there is none.
		String query = SQLiteQueryBuilder.buildQueryString(false,
				"image", null, columnName + " = '"+escapeQuotes(imageValue)+"'", null, null,
				null, null);

		Cursor cursor = mDatabase.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			String lastUpdate = cursor.getString(cursor
					.getColumnIndex("last_update"));

			cursor.close();
			return lastUpdate;
		}
		cursor.close();
		return null;
	}
	
	public Bitmap load_StoredImage(Context context,String imageValue) {
		
		String imageQuery = SQLiteQueryBuilder.buildQueryString(false,
				"image", null,
				"local_URL = '"+escapeQuotes(imageValue)+"'", null, null,
				null, null);

		Cursor cursor = mDatabase.rawQuery(imageQuery, null);

		// local_URL holds a relative path; the media column picks the base directory, either
		// external storage when it equals the EXTERNAL marker or the app's files directory for any
		// other value.
		if (cursor.moveToFirst()) {
			String uri = cursor.getString(cursor
					.getColumnIndex("local_URL"));
			String media = cursor.getString(cursor
					.getColumnIndex("media"));
			
			if(media.equals(ImageUtils.IMAGE_RECORDED.EXTERNAL.value)){
				cursor.close();
				// RGB_565 decodes to 16 bits per pixel with no alpha channel.
				return ImageUtils.loadBitmapFromLocalStream(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),uri)),
						context, -1, Bitmap.Config.RGB_565);
			}
			cursor.close();
			return ImageUtils.loadBitmapFromLocalStream(Uri.fromFile(new File(context.getFilesDir(),uri)),
					context, -1, Bitmap.Config.RGB_565);
		}else{
			cursor.close();
			return null;
		}
	}
	
	public Cursor getImagesList(){
		String query = SQLiteQueryBuilder.buildQueryString(false,
				"image", null, null, null, null,
				null, null);
		// Unlike the other query helpers, this cursor is not moved to its first row; the caller
		// positions and closes it.
		return mDatabase.rawQuery(query, null);
	}

	public boolean setItemFavorite(long id,boolean starred){
		if(-1!=id){
			ContentValues values = new ContentValues(); 
			values.put("starred",  String.valueOf(starred));
			int items_updated = mDatabase.update("item",
					values,"_id = " + id, null);

			// true only when exactly one item row changed.
			if(1 == items_updated ) {
				return true;
			}
		}
		return false;
	}

	public boolean setItemUserEdited(long id,boolean userEdited){
		if(-1!=id){
			ContentValues values = new ContentValues(); 
			values.put("user_edited",  String.valueOf(userEdited));
			int items_updated = mDatabase.update("item",
					values,"_id = " + id, null);

			// true only when exactly one item row changed.
			if(1 == items_updated) {
				return true;
			}
		}
		return false;
	}
	
	public boolean setItemUserViewed(long id,boolean viewed){
		if(-1!=id){
			ContentValues values = new ContentValues(); 
			values.put("viewed",  String.valueOf(viewed));
			int items_updated = mDatabase.update("item",
					values,"_id = " + id, null);

			// true only when exactly one item row changed.
			if(1 == items_updated) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Set viewed value of each item scanned to received boolean.
	 * @return number of items modified.
	 */
	public int setItemUserViewed(String scanValue,boolean viewed){
		int itemsModified = 0;
		ContentValues values = new ContentValues();
		values.put("selected", scanValue);
		// With no match rowIds is [-1], and setItemUserViewed(-1, ...) returns false, so the
		// result is 0.
		List<Long> rowIds = getRowIdInTable("item",
				"_id", values,
				"date DESC, hour DESC");
		
		// Counts only the updates that succeeded.
		for (Long id : rowIds){
			if (setItemUserViewed(id.longValue(),viewed)) {
				itemsModified++;
			}
		}
		return itemsModified;
	}
	
	/**
	 * Get count of items with viewed = false or viewed is null.
	 * @return number of unviewed items.
	 */
	public int getInviewedItemsCount(){
		int itemsModified = 0;
		
		String query = SQLiteQueryBuilder.buildQueryString(false,
				"item", null,"viewed = 'null' OR viewed = 'false'", null, null,
				null, null);
		Cursor cursor = mDatabase.rawQuery(query, null);
		if(null!=cursor){
			itemsModified = cursor.getCount();
			cursor.close();
		}
		return itemsModified;
	}
	
	/**
	 * Delete all items in the database.
	 */
	public void deleteAllItems() {
		// Clears history before item, so no history row is left pointing at a deleted item.
		mDatabase.deleteAll("history");
		mDatabase.deleteAll("item");
	}

	/**
	 * Return true if an item on history was deleted.
	 * 
	 * @param rowsToDelete
	 * @return
	 */
	public boolean deleteItems(List<Long> rowsToDelete) {
		String whereClauseItems = null;
		String whereClauseHistory = null;
		
		// Builds two parallel OR chains and skips -1 entries, so the [-1] sentinel from the
		// lookups is harmless. For [3, -1, 7] the clauses are "_id = 3 OR _id = 7" and "item_id =
		// 3 OR item_id = 7".
		for (Long rowId : rowsToDelete) {
			long id = rowId;
			if(-1!=id){
				if (null == whereClauseItems) {
					whereClauseItems = String.format("%s = %s","_id", String.valueOf(id));
					whereClauseHistory = String.format("%s = %s","item_id", String.valueOf(id));
				} else {
					whereClauseItems += " OR "+String.format("%s = %s","_id", String.valueOf(id));
					whereClauseHistory += " OR "+String.format("%s = %s","item_id", String.valueOf(id));
				}
			}
		}
		if (null != whereClauseItems) {
			int deleted_items = mDatabase.delete("item",
					whereClauseItems, null);
			int deleted_histories = mDatabase.delete("history",
					whereClauseHistory, null);
			// true if any row was removed from either table.
			if (0 != (deleted_items+deleted_histories) ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns a list of rowIds of items equal to parameters. Returns -1 in the
	 * first element if there is no such item.
	 * 
	 * @param table
	 * @param column
	 * @param values
	 * @param orderSentence passed to the query, if needed.
	 * @return
	 */
	public List<Long> getRowIdInTable(String table, String column,
			ContentValues values, String orderSentence) {
		// The keys of values become equality tests joined with AND, with the values bound as ?
		// arguments rather than pasted into the SQL.
		Set<String> keys=new HashSet<String>();
		for (Map.Entry<String,Object> el : values.valueSet())
                  {
                    keys.add(el.getKey());
                  }
		String selection = "";
		List<String> selectionArgs = new ArrayList<String>();
		for(String key : keys){
			key = key.replaceAll("'", "''");
			// Each value is cast to String, so the callers put only strings into values.
			String value = (String) values.get(key);
			
			if (selection.length() > 0) {
				selection += " AND ";
			}
			// For the single key selected this builds "selected = ?" with the scan value as the
			// only argument.
			selection += key+" = ?";
			selectionArgs.add(value);
		}
               String query=SQLiteQueryBuilder.buildQueryString(false,
                                table, null, selection, null, null, orderSentence,
                                null);
		Cursor cursor = mDatabase.rawQuery(query,
				selectionArgs.toArray(new String[selectionArgs.size()]));
		List<Long> rowIds = new ArrayList<Long>();
		if (null != cursor) {
			cursor.moveToFirst();
			int items = cursor.getCount();
			for (int i = 0; i < items; i++) {
				rowIds.add(cursor.getLong(cursor.getColumnIndex(column)));
				cursor.moveToNext();
			}
			cursor.close();
		}
		// An empty result is reported as the single entry -1, so callers can always read element
		// 0.
		if(rowIds.size()<=0){
			rowIds.add(Long.valueOf("-1"));
		}
		return rowIds;
	}
	
	/**
	 * Returns rowId of item equal to parameter. Return -1 if there is no such
	 * item on history.
	 * 
	 * @param column
	 * @param selectedValue
	 * @return
	 * @deprecated
	 */
	@Deprecated
	public long getRowIdInItemTable(String column, String selectedValue) {
		String escapedValue = selectedValue.replaceAll("'", "''");
		// The join keeps only items that have a history row; column goes into the SQL as a bare
		// identifier and only the value is escaped.
		String selection = "item_id = item._id AND " + column + " = " + "'" + escapedValue + "'";
		// Selecting item.* makes _id and column refer to the item table's columns.
		Cursor cursor = mDatabase.rawQuery(SQLiteQueryBuilder.buildQueryString(
				false, "history,item", new String[] {"item.*"},
				selection, null, null, "date DESC, hour DESC",
				null), null);

		long rowId = -1;
		if (null != cursor) {
			// Rows arrive newest first, and the loop stops at the first one whose column equals
			// selectedValue exactly.
			cursor.moveToFirst();
			int items = cursor.getCount();
			for (int i = 0; i < items; i++) {
				String description = cursor.getString(cursor
						.getColumnIndex(column));
				if (description.equals(selectedValue)) {
					rowId = cursor.getInt(cursor
							.getColumnIndex("_id"));
					break;
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		return rowId;
	}
	
	/**
	 * Returns rowId of item equal to parameter. Return -1 if there is no such
	 * item on image database.
	 * 
	 * @param localURLValue
	 * @return
	 * @deprecated
	 */
	@Deprecated
	public long getRowIdInImageTable(String localURLValue) {
		
		String escapedValue = localURLValue.replaceAll("'", "''");
		
		// Matches images whose local_URL equals the value and items whose icon equals the same
		// value, pairing each image with the items that use it.
		String selection = "icon" + " = " + "'" + escapedValue + "'" +" AND "+
				"image.local_URL" +" ='"+escapedValue+"'";
		Cursor cursor = mDatabase.rawQuery(SQLiteQueryBuilder.buildQueryString(
				false, "item,image", null,
				selection, null, null, null, null), null);

		if (null != cursor) {
			cursor.moveToFirst();
			int items = cursor.getCount();
			for (int i = 0; i < items; i++) {
				String description = cursor.getString(cursor
						.getColumnIndex("local_URL"));
				// Returns the _id of the first joined row whose local_URL equals the argument
				// exactly; the cursor is closed before the early return.
				if (description.equals(localURLValue)) {
					long rowId = cursor.getInt(cursor
							.getColumnIndex("_id"));
					cursor.close();
					return rowId;
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		return -1;
	}

	/**
	 * Returns rowId of item equal to parameter. Return -1 if there is no such
	 * item on history.
	 * 
	 * @param scannedValue
	 * @return
	 * @deprecated
	 */
	@Deprecated
	public long getRowIdInItemTable(String scannedValue) {
		// Same history-joined lookup as the two-argument overload, fixed to the selected column.
		Cursor cursor = mDatabase.rawQuery(SQLiteQueryBuilder.buildQueryString(
				false, "history,item", null,
				"item_id = item._id AND "
						+ "item.selected ='"+scannedValue.replaceAll("'", "''")+"'", null, null, "date DESC, hour DESC",
				null), null);
		long rowId = -1;
		if (null != cursor) {
			cursor.moveToFirst();
			int items = cursor.getCount();
			for (int i = 0; i < items; i++) {
				String description = cursor.getString(cursor
						.getColumnIndex("selected"));
				// Newest rows come first, so the first exact match is the most recent item with
				// this scanned value.
				if (description.equals(scannedValue)) {
					rowId = cursor.getInt(cursor
							.getColumnIndex("_id"));
					break;
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		return rowId;
	}

	/**
	 * Each constant's value is the text stored in thumb_url and matches the THUMB_ string
	 * constants above; PHONE maps to "TEL" and _1D to "1D".
	 */
	public enum THUMB_HISTORY {
		ALL(""), URL("URL"), URL_INDI("URL-INDI"), VCARD("VCARD"), VCARD_INDI(
				"VCARD-INDI"), _1D("1D"), SMS("SMS"), NOTES("NOTES"), PHONE(
				"TEL"), STARRED("STARRED"), WIFI("WIFI");

		public String value;

		private THUMB_HISTORY(String value) {
			this.value = value;
		}
	}
}
