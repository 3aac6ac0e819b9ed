/*
 * Opens the list of one history category by its codeType and works on its rows, each found by the
 * text it shows. Codes are made with ProductDetailFoodActivityTest.scan, and each change is then
 * checked both in the local database and in the replacement server's scans.
 */
package com.garvofen.flashcode;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.CodeItem;
import com.garvofen.flashcode.entity.ws.CodeWs;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.FlashCodeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list of one history category, opened from the history tab.
 */
public class HistoryItemsActivityTest extends FlashCodeTestBase {

    /**
     * codeType numbers match the history tab's row positions, as HistoryFragmentTest shows for 4,
     * Texts.
     */
    private HistoryItemsActivity open(int codeType) {
        Intent intent = new Intent(app, HistoryItemsActivity.class).putExtra("codeType", codeType);
        HistoryItemsActivity activity = Robolectric.buildActivity(HistoryItemsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The row showing this text. */
    private static View row(HistoryItemsActivity activity, String content) {
        ListView list = activity.findViewById(R.id.history_items_list);
        // Only rows currently laid out are children of the list, so a row off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.content)).getText().toString().equals(content)) {
                return list.getChildAt(i);
            }
        }
        // Failing here makes every lookup an assertion in itself.
        throw new AssertionError("no row " + content);
    }

    @Test
    public void starEditDeleteAndTapAText() throws Exception {
        CodeWs later = ProductDetailFoodActivityTest.scan(app, "QR_CODE", "Call me\nlater");
        CodeWs six = ProductDetailFoodActivityTest.scan(app, "QR_CODE", "Back at six");
        HistoryItemsActivity activity = open(4);
        ListView list = activity.findViewById(R.id.history_items_list);
        // The two texts scanned above fill category 4.
        assertEquals(2, list.getChildCount());

        // Starring marks the code favourite in the local database and sends "yes" to the server.
        row(activity, "Call me\nlater").findViewById(R.id.starImg).performClick();
        idle();
        assertTrue(DatabaseManager.getInstance().getCodeById(later.getCodeId()).isFavourite());
        assertEquals("yes", FlashCodeApi.scans.get(later.getIdScan()).get("is_favourite").asText());

        // Edit, tick, delete: stored as deleted, sent, and the list shows what is left.
        shadowOf(activity).clickMenuItem(R.id.action_edit);
        idle();
        View tick = row(activity, "Back at six").findViewById(R.id.isToDelete);
        // In edit mode the tick's container is shown.
        assertEquals(View.VISIBLE, ((View) tick.getParent()).getVisibility());
        tick.performClick();
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        // The list is scrolled as the deletion ends, before the next frame.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // A press at y 10 then a move to y 90, 50 ms later, drags the list by 80 pixels.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 90, 0));
        idle();
        CodeItem deleted = DatabaseManager.getInstance().getCodeById(six.getCodeId());
        // Deletion keeps the code with status "off" both locally and on the server; only the shown
        // list loses the row.
        assertEquals("off", deleted.getStatus());
        assertEquals("off", FlashCodeApi.scans.get(six.getIdScan()).get("status").asText());
        assertEquals(1, list.getChildCount());

        // A tap opens the text again, line break and all.
        row(activity, "Call me\nlater").findViewById(R.id.linearLayoutTitle).performClick();
        idle();
        Intent text = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextDetailActivity.class.getName(), text.getComponent().getClassName());
        // The extra carries the text with its line break kept.
        assertEquals("Call me\nlater", text.getStringExtra("text"));
    }

    @Test
    public void rowsKeepTheirContentThroughASyncAndReopenTheirResult() throws Exception {
        // A contact card, a calendar event, a product barcode and a link, each landing in its own
        // category.
        ProductDetailFoodActivityTest.scan(app, "QR_CODE", "BEGIN:VCARD\nVERSION:3.0\nN:Martin;Anne\nFN:Anne Martin\nTEL:0102030405\nEND:VCARD");
        ProductDetailFoodActivityTest.scan(app, "QR_CODE", "BEGIN:VEVENT\nSUMMARY:Team lunch\nDTSTART:20250601T120000Z\nEND:VEVENT");
        ProductDetailFoodActivityTest.scan(app, "EAN", "3769876543215");
        ProductDetailFoodActivityTest.scan(app, "QR_CODE", "https://shop.example/lumo");

        // A contact and an event are read from their stored lines.
        row(open(8), "Anne Martin");
        row(open(7), "Team lunch");

        HistoryItemsActivity products = open(0);
        // The arrow of a product row opens its product sheet, marked as coming from history.
        row(products, "Lumo wireless headphones").findViewById(R.id.linearLayoutArrow).performClick();
        idle();
        Intent sheet = shadowOf(products).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), sheet.getComponent().getClassName());
        assertTrue(sheet.getBooleanExtra("from_history", false));

        HistoryItemsActivity links = open(1);
        // Tapping a link's date area opens the link itself in a view intent.
        row(links, "https://shop.example/lumo").findViewById(R.id.linearLayoutDate).performClick();
        idle();
        Intent browser = shadowOf(links).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/lumo", browser.getDataString());
    }
}
