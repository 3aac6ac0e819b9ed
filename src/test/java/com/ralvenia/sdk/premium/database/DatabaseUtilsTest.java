/*
 * Exercises the scan history store against a Robolectric SQLite database. The first test covers
 * inserting and re-dating items, filtering by thumb, favourites, the count of items not yet
 * viewed, deletion and the size cap. The second covers the image table that points at saved
 * bitmaps. Each test builds its DatabaseUtils over an SdkDatabaseHandler, and reads cursors from
 * getItemsByThumb without moving them, so they come back already on their first row.
 */
package com.ralvenia.sdk.premium.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.ralvenia.sdk.premium.database.DatabaseUtils.THUMB_HISTORY;
import com.ralvenia.sdk.premium.management.SdkDatabaseHandler;
import com.ralvenia.sdk.utils.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The history as the SDK's data holder opens it: 100 items at most. */
    private final DatabaseUtils history = new DatabaseUtils(new SdkDatabaseHandler(context), 100);

    /**
     * Reads the row count and closes the cursor, so a count takes one call and leaves no cursor
     * open.
     */
    private static int count(Cursor cursor) {
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void historyKeepsUpdatesFavouritesViewedAndAtMostAHundredItems() {
        // The returned row id is checked against -1, the failure value; two different items get
        // different ids.
        long web = history.insertOrUpdateItem("URL", "Example", "01/02/2024", "10:00", "http://example.com", "web", "",
                false);
        long call = history.insertOrUpdateItem("TEL", "Call", "02/02/2024", "11:00", "tel:0611", "call", "", null);
        assertNotEquals(-1, web);
        assertNotEquals(web, call);
        // Scanned again: the same item, dated anew.
        assertEquals(web, history.insertOrUpdateItem("URL", "Example", "03/02/2024", "12:00", "http://example.com",
                "web", "", false));
        Cursor urls = history.getItemsByThumb(DatabaseUtils.THUMB_URL);
        assertEquals(1, urls.getCount());
        // real_date is built from the day/month/year date and the time: "03/02/2024" at "12:00"
        // becomes "2024/02/03, 12:00", the newer scan.
        assertEquals("2024/02/03, 12:00", urls.getString(urls.getColumnIndex("real_date")));
        urls.close();
        assertEquals(2, count(history.getItemsByThumb(THUMB_HISTORY.ALL)));

        assertTrue(history.setItemFavorite(call, true));
        Cursor starred = history.getItemsByThumb(THUMB_HISTORY.STARRED);
        assertEquals("tel:0611", starred.getString(starred.getColumnIndex("selected")));
        starred.close();
        // One of the two items counts as not viewed; marking the web item viewed brings the count
        // to zero, so that one was the web item.
        assertEquals(1, history.getInviewedItemsCount());
        assertTrue(history.setItemUserViewed(web, true));
        assertEquals(0, history.getInviewedItemsCount());

        // deleteItems takes a list of ids and reports success as a boolean.
        assertTrue(history.deleteItems(Collections.singletonList(call)));
        assertEquals(1, count(history.getItemsByThumb(THUMB_HISTORY.ALL)));
        // The 1 item left plus 120 distinct notes offers 121 rows; the store keeps 100.
        for (int i = 0; i < 120; i++) {
            history.insertOrUpdateItem("NOTES", "Note", "04/02/2024", "10:" + i, "note " + i, "text", "", null);
        }
        assertEquals(100, count(history.getItemsByThumb(THUMB_HISTORY.ALL)));
    }

    @Test
    public void anImageIsSavedStoredAndLoadedBack() {
        ImageUtils.IMAGE_RECORDED media = ImageUtils.saveBitmapFromLocal(context,
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), "icon.jpg", "ralvenia");
        // The stored path is relative: under the "ralvenia" folder when the bitmap went to
        // external storage, the bare file name otherwise.
        String path = media == ImageUtils.IMAGE_RECORDED.EXTERNAL ? "ralvenia/icon.jpg" : "icon.jpg";
        ContentValues image = new ContentValues();
        image.put("image_type", "icon");
        image.put("net_url", "http://example.com/icon.jpg");
        image.put("local_URL", path);
        image.put("last_update", "2024-02-01");
        image.put("media", media.value);
        // Stored under the page address; afterwards the history row shows the path in its icon
        // column.
        assertNotEquals(-1, history.insertOrUpdateImage("http://example.com", image));

        assertEquals("2024-02-01", history.lookup_LastUpdateOfStoredImage(context, "net_url", "http://example.com/icon.jpg"));
        // Loading by the relative path decodes the 40 by 30 bitmap again; a width of 40 confirms
        // it.
        assertEquals(40, history.load_StoredImage(context, path).getWidth());
        Cursor item = history.getItemsByThumb(THUMB_HISTORY.ALL);
        assertEquals(path, item.getString(item.getColumnIndex("icon")));
        item.close();
        // Stored again under the same local_URL, the image is updated.
        image.put("last_update", "2024-03-01");
        // The same local_URL updates the existing row, so the lookup by net_url now gives the new
        // date.
        assertNotEquals(-1, history.insertOrUpdateImage("http://example.com", image));
        assertEquals("2024-03-01", history.lookup_LastUpdateOfStoredImage(context, "net_url", "http://example.com/icon.jpg"));
    }
}
