package com.ralvenia.sdk.premium.database;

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

/**
 * This Class contains several functions to communicate with the database. 
 *
 */
public class DatabaseUtils {

	// is mandatory to use getItemsByThumb(THUMB_HISTORY type) instead.
	
	public static final String THUMB_1D = "1D";
	public static final String THUMB_NOTES = "NOTES";
	public static final String THUMB_TEL = "TEL";
	public static final String THUMB_SMS = "SMS";
	public static final String THUMB_URL = "URL";
	public static final String THUMB_URL_INDI = "URL-INDI";
	public static final String THUMB_VCARD = "VCARD";
	public static final String THUMB_VCARD_INDI = "VCARD-INDI";
	public static final String THUMB_WIFI = "WIFI";
	public static final String THUMB_STARRED = "STARRED";
	public static final String THUMB_ALL="";
	
	public final static int DEFAULT_LIMIT_RECORDS = 500;
	
	private DatabaseHandler mDatabase;
	private int limitOfRecords = DEFAULT_LIMIT_RECORDS;
	
	/**
	 * 
	 * @param databaseAdapter
	 * @param limitOfRecords is mandatory to be the first argument of the variable args, otherwise it will be skipped.
	 */
	public DatabaseUtils(DatabaseHandler databaseAdapter, Integer...limitOfRecords){
		this.mDatabase = databaseAdapter;
		// Only the first vararg counts, and only when it is above zero; otherwise the limit stays
		// at 500. A null first element fails on unboxing.
		if((limitOfRecords.length > 0) && (limitOfRecords[0] > 0)){
			this.limitOfRecords = limitOfRecords[0];
		}
	}
	
	/**
	 * Each value mirrors a THUMB_* string stored in thumb_url; PHONE maps to "TEL" and ALL to the
	 * empty string.
	 */
	public enum THUMB_HISTORY{
		ALL(""),
		URL("URL"),
		URL_INDI("URL-INDI"),
		VCARD("VCARD"),
		VCARD_INDI("VCARD-INDI"),
		_1D("1D"),
		SMS("SMS"),
		NOTES("NOTES"),
		PHONE("TEL"),
		STARRED("STARRED"),
		WIFI("WIFI");
		
		public String value;
		private THUMB_HISTORY(String value) {
			this.value = value;
		};
	}
	
	public static boolean isTableExists(SQLiteDatabase mdb, String tableName) {
		 Cursor cursor = null;
		 try {
			 cursor =
			 mdb.rawQuery("SELECT name FROM sqlite_master WHERE name=?;", new String[]{tableName});
			 if(cursor!=null) {
			 	if(cursor.getCount()>0) {
			 		cursor.close();
			 		return true;
			 	}
			}
		 	cursor.close();
		 } 
		 	catch (SQLiteException e) {
		 		return false;
         }
		 	return false;
	}


	public boolean deleteAllItemsByThumb(String thumb_url){
		long returnValue = -1;
		
		String sqlString = SQLiteQueryBuilder.buildQueryString(false, 
				"item", 
				null, 
				"thumb_url = ?" , 
				null, 
				null, 
				"date DESC, hour DESC", 
				null);
		
		Cursor result = this.mDatabase.rawQuery(sqlString, new String[]{thumb_url});
		
		List<Long> rowIds = new ArrayList<Long>();
		
		// A null cursor yields false. When no rows match, deleteItems gets an empty list, which
		// also returns false.
		if (result != null) {
			if(result.getCount() != 0) {
				int idPos = result.getColumnIndex("_id");
				result.moveToFirst();
				do {
					rowIds.add(Long.valueOf(result.getString(idPos)));
				} while (result.moveToNext());
			}
			
			result.close();
			returnValue = deleteItems(rowIds)==true? 1 : -1;
		}
		
		return (-1!=returnValue);
	}
	
	public boolean updateItemDescriptionAndThumb(String selected, String description,String thumbUrl){
		boolean returnValue = false;
		
		/* Query used to retrieve the item with the given selected value that the user has not edited */
		String sqlString = SQLiteQueryBuilder.buildQueryString(false, 
				"item", 
				null, 
				"selected = ? AND user_edited = 'false'" , 
				null, 
				null, 
				null, 
				null);
		
		
		Cursor queryCursor = this.mDatabase.rawQuery(sqlString, new String[]{selected});
		
		// Only the first matching row is updated, and only rows whose user_edited is 'false' are
		// considered.
		if (queryCursor!= null && queryCursor.getCount() > 0) {
			ContentValues updateValues = new ContentValues();
			
			queryCursor.moveToFirst();
			int idPos = queryCursor.getColumnIndex("_id");
			String _id = queryCursor.getString(idPos);
			
			// A null description keeps the old title, and a null or empty thumbUrl keeps the old
			// thumb.
			if(description != null){
				updateValues.put("product_title", String.valueOf(description));
			}
			
			if(thumbUrl != null && thumbUrl.length() != 0){
				updateValues.put("thumb_url", String.valueOf(thumbUrl));
			}
			
			int rows = this.mDatabase.update(
					"item", 
					updateValues, 
						"_id" + 
						" = " + 
						_id, 
						null);
			
			if(1==rows){
				returnValue=true;
				queryCursor.close();
			}	
		}
		
		if( queryCursor != null ){
			queryCursor.close();
		}
		
		return returnValue;
	}
	
	public boolean deleteFavoriteItems() {
		long returnValue = -1;
		String sqlString = SQLiteQueryBuilder.buildQueryString(false, 
				"item", 
				null, 
				"starred = 'true'" , 
				null, 
				null, 
				"date DESC, hour DESC", 
				null);
		Cursor result = this.mDatabase.rawQuery(sqlString, null);
		List<Long> rowIds = new ArrayList<Long>();
		
		if (result != null) {
			if(result.getCount() != 0) {
				int idPos = result.getColumnIndex("_id");
				result.moveToFirst();
				do {
					rowIds.add(Long.valueOf(result.getString(idPos)));
				} while (result.moveToNext());
			}
			
			result.close();
			returnValue = deleteItems(rowIds)==true? 1 : -1;
		}
		
		return (-1!=returnValue);
	}
	
	/* 
	 * Method to get the rows that have the new description regex pattern available
	 * */
	public Cursor getItemsForHistoryUpdate() {

		String sqlString = SQLiteQueryBuilder.buildQueryString(false, 
				"item", 
				null, 
				"(thumb_url = '" + THUMB_VCARD_INDI + "' OR " +
						 	"thumb_url = '" + THUMB_1D + "' OR " +
						 	"thumb_url = '" + THUMB_URL_INDI + "') AND " +
						    "user_edited = 'false'" , 
				null, 
				null, 
				null, 
				null);
		Cursor result = this.mDatabase.rawQuery(sqlString, null);
		
		if (result != null) {
    		// The cursor is returned positioned on its first row and left open for the caller to
    		// close.
    		result.moveToFirst();
    	}
		
		return result;
	}
	
	/* 
	 * Method to get the rows that have the new description regex pattern available
	 * */
	public Cursor getItemsForHistoryUpdate(String types){
		String vcardLike = "";
		String queryVcard ="";
		// Each ";"-separated entry becomes a prefix match on selected. For example, "a;b" adds two
		// "OR selected like ?" terms bound to "a%" and "b%", so the placeholder count always
		// equals likeArgs.length. An empty string still yields one entry, bound to "%", which
		// matches every non-null selected.
		String[] typeString = types.split(";");
		String[] likeArgs = new String[typeString.length];
			for(int i = 0; i < typeString.length; i++){
				vcardLike += "OR selected like ? ";
				likeArgs[i] = typeString[i] + "%";
			}
			queryVcard = "thumb_url = '" + THUMB_VCARD_INDI + "' "+vcardLike;
			
			
		String sqlString = SQLiteQueryBuilder.buildQueryString(false, 
				"item", 
				null, 
				"(" + queryVcard + "OR " +
						 	"thumb_url = '" + THUMB_1D + "' OR " +
						 	"thumb_url = '" + THUMB_URL_INDI + "') AND " +
						    "user_edited = 'false'" , 
				null, 
				null, 
				null, 
				null);
		Cursor result = this.mDatabase.rawQuery(sqlString, likeArgs);
		
		if (result != null) {
    		result.moveToFirst();
    	}
		
		return result;
	}
	
	/*
	 * Method to get Item description on row_id
	 * 
	 * @param row_id, int contains the row if of the registr
	 * */
	public String getItemDescription(long row_id) {
		// Returns "" when no row has this id.
		String description = "";
		
		
		String sqlString = SQLiteQueryBuilder.buildQueryString(false, 
				"item", 
				null, 
				"_id=" + String.valueOf(row_id) , 
				null, 
				null, 
				null, 
				null);
		Cursor result = this.mDatabase.rawQuery(sqlString, null);
		
		if (result != null && result.getCount() != 0) {
    		result.moveToFirst();
    		int descripPos = result.getColumnIndex("product_title");
    		description = result.getString(descripPos);
    	}
		
		if( result != null ){
			result.close();
		}
		
		return description;
	}
	
	/** Cleans the history, keeping at most the latest limitOfRecords - 1 elements
	 */

	private void cleanLimit() {
		// Selects all the elements of the History table
		
		String query = SQLiteQueryBuilder.buildQueryString(true, "history", null, null, null, null,null, null);
		Cursor result = this.mDatabase.rawQuery(query, null);
		
		if(result != null){
			// Selects the oldest elements that exceed the limit, in order to delete them
			List<Long> eliminateRows = new ArrayList<Long>();
			// Deletes the first count - limit + 1 rows, leaving one slot for the row about to be
			// added. For example, with limit 500 and 503 history rows, positions 0 to 3 go and 499
			// remain. With no ORDER BY, positions follow the order SQLite returns, and the first
			// ones are taken as the oldest.
			for(int i = 0; i < (result.getCount() - limitOfRecords) + 1; i++){
				if(result.moveToPosition(i)){
					eliminateRows.add(Long.valueOf(Long.valueOf(result.getString(result.getColumnIndex("item_id")))));
				}
			}
			// Deletes the elements
			if(eliminateRows.size()>0){
				this.deleteItems(eliminateRows);
			}
			result.close();
		}
	}
	


	/**
	 * Insert or update a new item closing a previous item
	 * 
	 * @param thumb_url
	 * @param productTitle
	 * @param date
	 * @param hour
	 * @param selected
	 * @param itemType
	 * @param icon
	 * @param viewed
	 * @return the row_id of the inserted item
	 */
	public long insertOrUpdateItem(String thumb_url, String productTitle, String date, 
			String hour, String selected, String itemType, String icon, Boolean viewed){
		
		ContentValues values = new ContentValues();
		values.put("selected", selected);
		
		List<Long> rowId = getRowIdInTable("item", "_id", values,  "date DESC, hour DESC");
		// getRowIdInTable answers [-1] when no row matches.
		if (-1 == rowId.get(0)) {
			rowId.clear();
		}
		
		if (rowId.size() <= 0) {
			values.put("thumb_url", thumb_url.toString());
			values.put("product_title", productTitle);
			values.put("date", date);
			// Calculate real_date
			String[] dateFields = date.split("/");
			String real_date = dateFields[2]+"/"+dateFields[1]+"/"+dateFields[0];
			values.put("hour", hour);
			values.put("real_date", real_date + ", " + hour);
			values.put("starred", "false");
			values.put("type", itemType);
			values.put("user_edited", "false");
			values.put("icon", icon);
			
			if(viewed!=null)
				values.put("viewed", String.valueOf(viewed));
			
			rowId.add(this.mDatabase.insert("item", values));
			
			if(-1 != rowId.get(0)){
				// Clean the limited amound of elements of the list				
				this.cleanLimit();
				// Adds the detail of the recognition
				ContentValues valuesHistory = new ContentValues();
				valuesHistory.put("item_id", (Long) rowId.get(0));
				this.mDatabase.insert("history", valuesHistory);
			}
		} else if(rowId.size() == 1) {
			values.put("date", date);
			values.put("hour", hour);
			// Same reversal as on insert: "d/m/y" becomes "y/m/d, hour".
			String[] dateFields = date.split("/");
			String real_date = dateFields[2]+"/"+dateFields[1]+"/"+dateFields[0];
			values.put("real_date", real_date + ", " + hour);
			this.mDatabase.update("item", values, "_id = " + rowId.get(0), null);
		}
		
		return rowId.get(0).longValue();
	}
	
	/**
	 * Inserts or updates a new image. 
	 * 
	 * @param selected
	 * @param values
	 * @return the row_id in the table. Returns -1 if the image couldn't be inserted
	 */
	public long insertOrUpdateImage(String selected, ContentValues values) {
		// An existing image is found when its local_URL matches.
		ContentValues keyValues = new ContentValues();
		keyValues.put("local_URL", values.getAsString("local_URL"));
		List<Long> rowId = getRowIdInTable("image", "_id", keyValues,  null);
		
		//When the image has not been already stored
		if (-1 == rowId.get(0)) {
			long image_id = this.mDatabase.insert("image", values);
			
			if(-1 != image_id){	
				ContentValues valuesItem = new ContentValues();
				valuesItem.put("icon", values.getAsString("local_URL"));
				List<String> keysItem = new ArrayList<String>();
				keysItem.add("icon");
				// Points the icon of the item whose selected equals the given value to this
				// image's local_URL. If no such item is found, a new item holding only icon is
				// inserted.
				this.insertOrUpdateItem("selected", selected, valuesItem, keysItem);
				return image_id;
			}
			
		} else if(rowId.size() == 1) {
			// Matched by local_URL; the stored id is returned only when exactly one row changed,
			// otherwise -1.
			int row_updated = this.mDatabase.update("image",
									values, 
									"local_URL = ?", 
									new String[]{values.getAsString("local_URL")});
			if(1==row_updated)
				return rowId.get(0).longValue();
		}
		return -1;
	}

	/**
	 * Inserts or updates the Item table
	 * 
	 * @param where
	 * @param what
	 * @param values
	 * @param keys
	 * @return row id of the Item inserted
	 */
	public long insertOrUpdateItem(String where, String what, ContentValues values, List<String> keys){

		// Checks if the item is in the table
		long row_id = getRowIdInItemTable(where,what);
		
		// -1 means no row had the where column equal to what. where is placed into the SQL text as
		// a column name, as is.
		if(-1==row_id){
			// Trimming happens before the insert, so the history count excludes the new row.
			cleanLimit();
			row_id = this.mDatabase.insert("item", values);
			
			if(-1 != row_id){
				ContentValues histValues = new ContentValues();
				histValues.put("item_id", Long.valueOf(row_id));
				this.mDatabase.insert("history", histValues);
			}
			return row_id;			
		}else{ 			
			ContentValues updateValues = new ContentValues();
			
			// Fill updateValues with the keys contained on the keys list and the related value
			for(String key: keys){
				if(values.containsKey(key))
					updateValues.put(key, values.getAsString(key));
			}
			
			if (updateValues.size() > 0){	
				int row_updated = this.mDatabase.update("item", updateValues, "_id = " + row_id, null);
				if(1==row_updated)
					return row_id;
			}
		}
		return -1;
	}
	
	//simple update version
	public long insertOrUpdateItem(String where, String what, ContentValues values){
		// Refreshes only hour and date of an existing row; the other columns in values apply only
		// when a new row is inserted.
		ArrayList<String> keys=new ArrayList<String>();
		keys.add("hour");
		keys.add("date");		
		return insertOrUpdateItem(where, what, values,keys);	
	}
	
	/**
	 * Sets the description of an item
	 * 
	 * @param row_id
	 * @param description
	 * @param isUserEdited
	 * @return true if the item was updated, false otherwise.
	 */
	public boolean setItemDescription(long  row_id, String description, boolean isUserEdited){
		if(-1!=row_id){
			ContentValues values = new ContentValues();
			values.put("product_title", description);
			
			if(isUserEdited){
				values.put("user_edited", String.valueOf(true));
			}
			
			int nUpdated = this.mDatabase.update("item", values, "_id = " + row_id, null);
			
			return (nUpdated==1)? true:false;
		}
		return false;
		
	}
	
	/** 
	 * Query items acording the type
	 * 
	 * @param type @see THUMB_*
	 * @return Cursor
	 */
	public Cursor getItemsByThumb(String type){
		Cursor result = null;
		String query;
		String[] args = null;
		
		// The empty string (ALL) returns every item, and STARRED filters on the starred flag
		// rather than thumb_url. Any other text is matched against thumb_url, and a null type
		// throws.
		if (type.equals(THUMB_HISTORY.ALL.value)) {
			query = SQLiteQueryBuilder.buildQueryString(false, "item", null, null, null, null,
					"date DESC, hour DESC", null);
		} else if (type.equals(THUMB_HISTORY.STARRED.value)) {
			query = SQLiteQueryBuilder.buildQueryString(false, "item", null, "starred = 'true'", null,
					null, "date DESC, hour DESC", null);
		} else {
			query = SQLiteQueryBuilder.buildQueryString(false, "item", null, "thumb_url = ?", null, null,
					"date DESC, hour DESC", null);
			args = new String[]{type};
		}
		
		result = this.mDatabase.rawQuery(query, args);
		
		if (result != null) {
    		result.moveToFirst();
    	}
		
		return result;
	}
	
	public Cursor getItemsByThumb(THUMB_HISTORY type){
		Cursor result = null;
		String query;
		
		if( type.compareTo(THUMB_HISTORY.ALL) == 0){
			query = SQLiteQueryBuilder.buildQueryString(false, "item", null, null, null, null,
					"date DESC, hour DESC", null);
		}else if(type.compareTo(THUMB_HISTORY.STARRED) == 0){
			query = SQLiteQueryBuilder.buildQueryString(false, "item", null, "starred = 'true'", null, null,
					"date DESC, hour DESC", null);
		}else{
			query = SQLiteQueryBuilder.buildQueryString(false, "item", null, 
					"thumb_url = '"+type.value+"'", null, null,
					"date DESC, hour DESC", null);	
		}
		
		result = this.mDatabase.rawQuery(query, null);
		if(result != null){
			result.moveToFirst();
		}
		
		return result;
	}
	/** 
	 * Query items acording the viewed and types
	 * 
	 * @param type @see THUMB_*
	 * @return Cursor
	 */
	public Cursor getItemsOrderedByViewedType(String type){
		Cursor result = null;
		String query;
		String[] args = null;
		
		if (type.equals(THUMB_ALL)) {
			
			// orders the rows so that the not viewed ones come first
			query = SQLiteQueryBuilder.buildQueryString(true, "item", null, null, null, null,
					"viewed='true' ASC"+" ,date DESC, hour DESC", null);
		} else if (type.equals(THUMB_STARRED)) {
			query = SQLiteQueryBuilder.buildQueryString(false, "item", null, "starred = 'true'", null,
					null, "viewed='true' ASC"+" ,date DESC, hour DESC,"+"viewed='true'", null);
		} else {
			query = SQLiteQueryBuilder.buildQueryString(false, "item", null, "thumb_url = ?", null, null,
					"viewed='true' ASC"+" ,date DESC, hour DESC,"+"viewed='true'", null);
			args = new String[]{type};
		}
		
		
		
		result = this.mDatabase.rawQuery(query, args);
		if(result != null){
			result.moveToFirst();
		}
		
		return result;
	}
	
	/**
	 * Query a stored image last update
	 * 
	 * @param ctx is the context.
	 * @param column
	 * @param value
	 * @return lastUpdate image
	 */
	public String lookup_LastUpdateOfStoredImage(Context ctx, String column, String value) {
		
		// column is placed into the SQL text as is; the method returns null when no image row
		// matches.
		String query = SQLiteQueryBuilder.buildQueryString(false, "image", null, column + " = ?", null, null,
				null, null);
	
		Cursor result = this.mDatabase.rawQuery(query, new String[]{value});
		
		if (result.moveToFirst()) {
			String last_update = result.getString(result.getColumnIndex("last_update"));
			result.close();
			return last_update;
		} else {
			result.close();
			return null;
		}
	}
	
	/**
	 * Query a stored image
	 * 
	 * @param ctx is the context.
	 * @param local_URL is the relative url to the Local folder of our storage.
	 * @return Bitmap image
	 */
	public Bitmap load_StoredImage(Context ctx, String local_URL) {
		
		String query = SQLiteQueryBuilder.buildQueryString(false, "image", null, "local_URL = ?", null, null,
				null, null);
	
		Cursor result = this.mDatabase.rawQuery(query, new String[]{local_URL});
		
		if (result.moveToFirst()) {
			String path = result.getString(result.getColumnIndex("local_URL"));
			String recording = result.getString(result.getColumnIndex("media"));
			// The media column decides the root: EXTERNAL resolves path under external storage,
			// and anything else resolves it under the app's files directory.
			if(recording.equals(ImageUtils.IMAGE_RECORDED.EXTERNAL.value)){
				//External of local storage
				File file = new File(Environment.getExternalStorageDirectory(),path);
				Uri image_uri = Uri.fromFile(file);
				result.close();
				return ImageUtils.loadBitmapFromLocalStream(image_uri, ctx, -1, Bitmap.Config.RGB_565);
			}else{
				//Internal storage of the app
				File file = new File(ctx.getFilesDir(),path);
				Uri image_uri = Uri.fromFile(file);
				result.close();
				return ImageUtils.loadBitmapFromLocalStream(image_uri, ctx, -1, Bitmap.Config.RGB_565);
			}
		} else {
			result.close();
			return null;
		}
	}
	
	/**
	 * Get all images
	 * 
	 * @return Cursor with the images
	 */
	public Cursor getImagesList() {
		
		String query = SQLiteQueryBuilder.buildQueryString(false, "image", null, null, null, null,
				null, null);
		
		return this.mDatabase.rawQuery(query, null);
	}
	
	/**
	 * Sets an item as favorite or not.
	 * 
	 * @param row_id
	 * @param isFavorite
	 * @return true if the item was updated, false otherwise.
	 */
	public boolean setItemFavorite(long row_id, boolean isFavorite){
		if(-1!=row_id){
			ContentValues values = new ContentValues();
			// Flags are stored as the text "true" or "false", which the queries in this class
			// compare against. True is returned only when exactly one row changed.
			values.put("starred", String.valueOf(isFavorite));
			int nUpdated = this.mDatabase.update("item", values, "_id = " + row_id, null);
			return (nUpdated==1)? true:false;
		}
		return false;
	}
	
	/**
	 * Sets an item as edited by the user or not.
	 * 
	 * @param row_id
	 * @param isUserEdited
	 * @return true if the item was updated, false otherwise.
	 */
	public boolean setItemUserEdited(long row_id, boolean isUserEdited){
		if(-1!=row_id){
			ContentValues values = new ContentValues();
			values.put("user_edited", String.valueOf(isUserEdited));
			int nUpdated = this.mDatabase.update("item", values, "_id = " + row_id, null);
			return (nUpdated==1)? true:false;
		}
		return false;
	}
	
	/**
	 * Puts a item in viewed or outviewed
	 * 
	 * @param row_id
	 * @param IsViewed
	 * @return true if the item was updated, false otherwise.
	 */
	public boolean setItemUserViewed(long row_id, boolean IsViewed){
	
		if(-1!=row_id){
			ContentValues values = new ContentValues();
			values.put("viewed", String.valueOf(IsViewed));
			int nUpdated = this.mDatabase.update("item", values, "_id = " + row_id, null);
			
			return (nUpdated==1)? true:false;
		}
		return false;
	}
	
	/**
	 * Puts a item in viewed of outviewed by the SELECTED tag
	 * 
	 * @param tag
	 * @param IsViewed
	 * @return number of sets
	 */
	public int setItemUserViewed(String tag, boolean IsViewed){
		int nsets=0;
		ContentValues values = new ContentValues();
		values.put("selected", tag);
		List<Long> itemstoset = getRowIdInTable("item", "_id", values,  "date DESC, hour DESC");
		
		// Counts only the updates that succeeded.
		for (Long item_id : itemstoset){
			if (setItemUserViewed(item_id, IsViewed)) nsets++;
		}
			
		return nsets;	
	}
	
	/**
	 * Inviewed count return the number of selected=null Viewed=null or false
	 * the viwed=null is added to compensate for data deleted from item when needed
	 * @return int lenght
	 */
	public int getInviewedItemsCount(){
		int count = 0;
	
	 	// 'null' here is the text null, not SQL NULL, so rows whose viewed column is NULL are not
	 	// counted.
	 	String query = SQLiteQueryBuilder.buildQueryString(false, "item", 
					null, "viewed = 'null' OR viewed = 'false'", null, null,
					null, null);
	 	 
	 	Cursor c = this.mDatabase.rawQuery(query, null);
	 	
	 	if(c!=null){
	 		count = (int)c.getCount();
	 		c.close();
	 	}
	 	
	 	
	 	return count;
	}
	
	/**
	 * Delete all registers from Item table
	 * 
	 */
	public void deleteAllItems() {
		// Both tables are emptied; history rows refer to items through item_id.
		this.mDatabase.deleteAll("history");
		this.mDatabase.deleteAll("item");
	}
	
	/**
	 * Delete registers from Item table
	 * 
	 */
	public boolean deleteItems(List<Long> rowId) {
		String where = null;
		String whereImage = null;
		
		// Ids of -1 are skipped. For example, [3, -1, 7] gives "_id = 3 OR _id = 7" for item and
		// "item_id = 3 OR item_id = 7" for history.
		for(Long id : rowId){
			long rowid = id.longValue();
			if (-1 != rowid) {
				String idString = String.valueOf(rowid);
	
				if (where == null) {
					where = String.format("%s = %s", "_id", idString);
					whereImage = String.format("%s = %s", "item_id", idString);
				} else {
					where += " OR " + String.format("%s = %s", "_id", idString);
					whereImage +=  " OR " + String.format("%s = %s", "item_id", idString);
				}
			}
		}
		
		long count = 0;
		
		if (where != null) {
			count = this.mDatabase.delete("item", where, null);
			count += this.mDatabase.delete("history", whereImage, null);
		}
		
		// True when at least one row went from either table. An empty list, or one holding only
		// -1, returns false without touching the database.
		return !(0==count);
	}
	
	

	//USED FOR IMAGE TABLE
	/**@Deprecated: using as key local_url the check of existance it is not needed
	 * Returns the id in the table that the image has
	 * 
	 * @param local_URL is the local url contained in the row
	 * @return _id field
	 */
	@Deprecated
	public long getRowIdInImageTable(String local_URL)
	{
		long id = -1;
		// Single quotes are doubled so the value can sit inside a SQL string literal.
		String escapedLocalUrl = local_URL.replaceAll("'", "''");
		
		/* Query used to retrieve the item and image that share the local url */
		String sqlString = SQLiteQueryBuilder.buildQueryString(false, 
				"item,image", 
				null, 
				"icon = '" + escapedLocalUrl + "'" + " AND image."+
				"local_URL ='" + escapedLocalUrl +"'", 
				null, 
				null, 
				null, 
				null);
		
		Cursor result = this.mDatabase.rawQuery(sqlString, null);
		
		if( result != null ){
			result.moveToFirst();
			
			int nRow = result.getCount();
			String localUrlAux;
			int idRow;
			
			for(int i = 0; i < nRow; i++){
				localUrlAux = result.getString(result.getColumnIndex("local_URL"));
				if(localUrlAux.equals(local_URL)){
					idRow = result.getInt(result.getColumnIndex("_id"));
					id = idRow;
					break;
				}
				result.moveToNext();
			}
			result.close();
		}
		
		return id;
	}
	
	/**
	 * Returns the ids in the table of the rows matching the values
	 * 
	 * @param values is the row that is going to check
	 * @param table the table that is going to be checked.
	 * @return _id field
	 */
	public List<Long> getRowIdInTable(String table, String column_id, ContentValues values,  String order)
	{
		List<Long> id =  new ArrayList<Long>();
		
		String where="";
		List<String> whereArgs = new ArrayList<String>();
		Set<String> fields = new HashSet<String>();
		
		// Take every key value of the ContentValues 
		for (Map.Entry<String, Object> s : values.valueSet())
		{
		    fields.add(s.getKey());
		}
		// Create the where column
		for(String field : fields){
			
			// Values are passed to SQLite as bound arguments
			if(where.length() > 0){
				where += " AND ";
			}
			where += field + " = ?";
			// Every value in the ContentValues must be a String, or this cast fails. Each argument
			// is added in the same pass as its "?", so the terms stay lined up with their
			// arguments whatever order the HashSet gives.
			whereArgs.add((String)values.get(field));
		}
		
		// Create the query
		String sqlString = SQLiteQueryBuilder.buildQueryString(false, 
				table, 
				null, 
				where, 
				null, 
				null,
				order, 
				null);
		
		Cursor result = mDatabase.rawQuery(sqlString, whereArgs.toArray(new String[whereArgs.size()]));
		
		if( result != null ){
			result.moveToFirst();
			
			int nRow = result.getCount();
			long robotIdAux;

			for(int i = 0; i < nRow; i++){
				robotIdAux = result.getLong(result.getColumnIndex(column_id));
				id.add(Long.valueOf(robotIdAux));
			    result.moveToNext();
			}
			
			result.close();
		}
		
		// When nothing matches, the list holds a single -1 rather than being empty, so callers
		// always get at least one element.
		if(id.size()<=0)
			id.add(Long.valueOf("-1"));
		
		return id;
	}

	@Deprecated
	public long getRowIdInItemTable(String where, String what)
	{
		long id = -1;
		
		String escapedWhat = what.replaceAll("'", "''");
		
		// The first row whose where column equals what, in date DESC, hour DESC order, gives the
		// id; -1 if none is found.
		String sqlString = SQLiteQueryBuilder.buildQueryString(false, 
				"history,item", 
				null, 
				where  + " = " + "'" + escapedWhat + "'", 
				null, 
				null,
				"date DESC, hour DESC", 
				null);
		
		Cursor result = this.mDatabase.rawQuery(sqlString, null);
		
		if( result != null ){
			result.moveToFirst();
			
			int nRow = result.getCount();
			String whatAux;
			int idRow;
			
			for(int i = 0; i < nRow; i++){
				whatAux = result.getString(result.getColumnIndex(where));
				
				if(whatAux.equals(what)){
					idRow = result.getInt(result.getColumnIndex("_id"));
					id = idRow;
					break;
				}
				
				result.moveToNext();
			}
			
			result.close();
		}
		
		return id;
	}
	
	/**
	 * Returns the id in the table that the selected item has
	 * 
	 * @param selected is the selected contained in the row
	 * @return _id field
	 */
	@Deprecated
	public long getRowIdInItemTable(String selected)
	{
		long id = -1;
		
		String sqlString = SQLiteQueryBuilder.buildQueryString(false, 
				"history,item", 
				null, 
				"item_id = item._id" + " AND item."+
				"selected ='" + selected.replaceAll("'", "''") +"'", 
				null, 
				null,
				"date DESC, hour DESC", 
				null);
		
		Cursor result = this.mDatabase.rawQuery(sqlString, null);
		
		if( result != null ){
			result.moveToFirst();
			
			int nRow = result.getCount();
			String selectedAux;
			int idRow;
			
			for(int i = 0; i < nRow; i++){
				selectedAux = result.getString(result.getColumnIndex("selected"));
				if(selectedAux.equals(selected)){
					idRow = result.getInt(result.getColumnIndex("_id"));
					id = idRow;
					break;
				}
				result.moveToNext();
			}
			result.close();
		}
		
		return id;
	}
}// END CLASS DatabaseUtils
