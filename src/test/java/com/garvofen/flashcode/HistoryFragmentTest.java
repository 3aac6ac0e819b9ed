/*
 * Scans three QR codes and one EAN through ProductDetailFoodActivityTest.scan, opens the history
 * tab of the home screen, and checks each category row's count and the list a row opens.
 */
package com.garvofen.flashcode;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The history tab: the categories with their counts.
 */
public class HistoryFragmentTest extends FlashCodeTestBase {

    @Test
    public void historyTabCountsTheCodesOfEachCategoryAndOpensOne() throws Exception {
        // One link and two plain texts; the two texts make the Texts row count (2).
        for (String code : new String[]{"https://shop.example", "Call me\nlater", "Back at six"}) {
            ProductDetailFoodActivityTest.scan(app, "QR_CODE", code);
        }
        ProductDetailFoodActivityTest.scan(app, "EAN", "3761234567895");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();

        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        // Idling lets the tab lay out its rows before they are looked up by position.
        idle();
        RecyclerView categories = home.findViewById(R.id.recyclerViewHistory);
        // Nine category rows are shown.
        assertEquals(9, categories.getAdapter().getItemCount());
        View texts = categories.getLayoutManager().findViewByPosition(4);
        assertEquals("Texts", ((TextView) texts.findViewById(R.id.textViewItemTitle)).getText().toString());
        assertEquals("(2)", ((TextView) texts.findViewById(R.id.textViewItemCount)).getText().toString());
        // The first row counts one code.
        assertEquals("(1)", ((TextView) categories.getLayoutManager().findViewByPosition(0).findViewById(R.id.textViewItemCount)).getText().toString());

        texts.performClick();
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(HistoryItemsActivity.class.getName(), list.getComponent().getClassName());
        // The codeType extra equals the tapped row's position, 4 for Texts.
        assertEquals(4, list.getIntExtra("codeType", -1));
    }
}
