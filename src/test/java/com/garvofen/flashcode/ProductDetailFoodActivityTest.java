/*
 * Tests ProductDetailFoodActivity, built from an intent made by scanned, a helper that
 * ProductDetailActivityTest also uses. scan and scanned follow the scan page's steps: the code is
 * saved with DatabaseManager and resolved with WsScansSet at the app's current location, and the
 * resolved CodeWs chooses the food or the general sheet. Each test sets the location state with
 * locationOn and the app's current location. That state decides whether nearby prices or the
 * activate-location block is shown.
 */
package com.garvofen.flashcode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.CodeItem;
import com.garvofen.flashcode.entity.ws.CodeWs;
import com.garvofen.flashcode.ws.WsScansSet;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The food product sheet, opened with the product the scan page hands on.
 */
public class ProductDetailFoodActivityTest extends FlashCodeTestBase {

    /** What the scan page does with decoded text: saves it and resolves it on the server. */
    static CodeWs scan(FlashCodeApp app, String format, String content) throws Exception {
        // The database is initialised here so the helper also works when called from other test
        // classes.
        DatabaseManager.init(app);
        CodeItem item = DatabaseManager.saveCode(app, format, content);
        // A single saved item is sent for resolving, so the first result is that item's product.
        return WsScansSet.getInstance().set(List.of(item), app.getCurrentLocation()).get(0);
    }

    /** The sheet the scan page opens for a barcode. */
    static Intent scanned(FlashCodeApp app, String code) throws Exception {
        CodeWs product = scan(app, "EAN", code);
        // isFood picks the target class, so callers get the same intent the scan page would start.
        return new Intent(app, product.isFood() ? ProductDetailFoodActivity.class : ProductDetailActivity.class)
                .putExtra("product", product);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void locationOn(boolean permission) {
        // The GPS provider is always switched on. The fine-location permission is granted only on
        // request, so a test can have the provider on while the permission is missing.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        if (permission) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    @Test
    public void sheetShowsTabsAveragePriceNutrientsAndNearbyPrices() throws Exception {
        locationOn(true);
        Location here = new Location("gps");
        here.setLatitude(45.76);
        here.setLongitude(4.84);
        // The current location is set before the sheet is built, so nearby prices come with
        // distances from this point; the second shop then shows as 4.1 km away.
        app.setCurrentLocation(here);
        ProductDetailFoodActivity activity = Robolectric.buildActivity(ProductDetailFoodActivity.class, scanned(app, "3761234567895")).setup().get();
        View sheet = activity.getWindow().getDecorView();

        assertEquals("Rondo chocolate biscuits", text(sheet, R.id.textViewProductTitle));
        assertEquals("2.15€", text(sheet, R.id.textViewPrice));
        assertEquals("32 g", text(sheet, R.id.textViewSugarValue));
        assertEquals("high", text(sheet, R.id.textViewSugarInfo));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.imageViewNutriscore).getVisibility());
        assertEquals("E322 - Lecithins \nE500 - Sodium carbonates \n", text(sheet, R.id.textViewAdditive));

        // Nearby prices, with the distance from here.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.linearLayoutPriceList).getVisibility());
        ListView prices = activity.findViewById(R.id.listViewPrices);
        // There are two price rows. Row 1 is built directly through the adapter's getView, so the
        // check doesn't depend on the ListView having laid out its children.
        assertEquals(2, prices.getAdapter().getCount());
        View shop = prices.getAdapter().getView(1, null, prices);
        assertEquals("Hyper Centre", text(shop, R.id.textViewName));
        assertEquals("2.25€", text(shop, R.id.textViewPrice));
        assertEquals("1.79€", text(shop, R.id.textViewPromoPrice));
        // Only the end of the distance text is checked. The full text is the failure message, so a
        // mismatch shows what was displayed.
        assertTrue(text(shop, R.id.textViewDistance), text(shop, R.id.textViewDistance).endsWith(" 4.1 km"));

        // The quality tab, then back to the comparator.
        activity.findViewById(R.id.linearLayoutTabQuality).performClick();
        // Advancing the main looper by one second lets the tab switch's posted work run before
        // visibilities are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.linearLayoutNutriData).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.linearLayoutPriceData).getVisibility());
        activity.findViewById(R.id.linearLayoutTabComparator).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.linearLayoutPriceData).getVisibility());

        // The info pages.
        activity.findViewById(R.id.linearLayoutOpenFood).performClick();
        // Each info link starts a page whose WebView loads a URL from resources; building the page
        // from the started intent checks the target and the URL together.
        Intent openFood = shadowOf(activity).getNextStartedActivity();
        android.webkit.WebView page = Robolectric.buildActivity(OpenfoodUrlActivity.class, openFood).setup().get().findViewById(R.id.webView);
        assertEquals(activity.getString(R.string.openfood_url), shadowOf(page).getLastLoadedUrl());
        activity.findViewById(R.id.linearLayoutFurtherNutriscoreData).performClick();
        Intent nutriScore = shadowOf(activity).getNextStartedActivity();
        page = Robolectric.buildActivity(NutriScoreUrlActivity.class, nutriScore).setup().get().findViewById(R.id.webView);
        assertEquals(activity.getString(R.string.nutriscore_url), shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void activateLocationAsksThePermissionThenReloads() throws Exception {
        // With the provider on but no permission, the sheet shows the no-location block in place
        // of nearby prices.
        locationOn(false);
        ProductDetailFoodActivity activity = Robolectric.buildActivity(ProductDetailFoodActivity.class, scanned(app, "3761234567895")).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutAroundNoLocation).getVisibility());

        activity.findViewById(R.id.relativeLayoutActivateLocation).performClick();
        // Tapping activate asks for fine location. The intent started with that request is read
        // and dropped, so the next read returns the reload intent.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity).getNextStartedActivity();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is delivered by hand. After idle() the sheet restarts itself with from_history
        // set and finishes.
        activity.onRequestPermissionsResult(99, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        Intent reloaded = shadowOf(activity).getNextStartedActivity();
        assertTrue(activity.isFinishing());
        assertTrue(reloaded.getBooleanExtra("from_history", false));
        ProductDetailFoodActivity next = Robolectric.buildActivity(ProductDetailFoodActivity.class, reloaded).setup().get();
        // The reloaded sheet now holds the permission, so it shows the nearby price list.
        assertEquals(View.VISIBLE, next.findViewById(R.id.linearLayoutPriceList).getVisibility());

        // With the device's location off, the settings are asked for (Play services' dialog, absent
        // from this host); its OK reloads the page.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        next.findViewById(R.id.relativeLayoutActivateLocation).performClick();
        // With the provider off, the tap asks for the location settings. A RESULT_OK for
        // REQUEST_CHECK_SETTINGS is then delivered directly, and the sheet restarts itself and
        // finishes.
        next.onActivityResult(ProductDetailFoodActivity.REQUEST_CHECK_SETTINGS, Activity.RESULT_OK, null);
        idle();
        assertEquals(ProductDetailFoodActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertTrue(next.isFinishing());
    }
}
