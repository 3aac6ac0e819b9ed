/*
 * Tests ProductDetailActivity in its two roles. Given a raw code, format and type, it looks the
 * code up and then hands the product to a fresh sheet, forwards food to the food sheet, or reports
 * an unknown code and opens Home. Given a ready product, it shows the sheet and manages a price
 * alert. Product data comes from FlashCodeApi.products, which a test may edit before the lookup.
 * Alerts are checked in FlashCodeApi.alerts, the local DatabaseManager and WsAlerts together.
 * Ready products come from ProductDetailFoodActivityTest.scanned, which saves and resolves a code
 * the way the scan page does.
 */
package com.garvofen.flashcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.AlertItem;
import com.garvofen.flashcode.entity.ws.CodeWs;
import com.garvofen.flashcode.ws.WsAlerts;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.FlashCodeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The product sheet, opened with what the scan page hands on, and its price alert.
 */
public class ProductDetailActivityTest extends FlashCodeTestBase {

    /**
     * Barcode of the headphones entry in FlashCodeApi.products, the non-food product most tests
     * here use.
     */
    private static final String HEADPHONES = "3769876543215";

    /**
     * Reads the text of the TextView with this id as a String, so assertEquals can compare it to a
     * literal.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent off the activity and returns the class it targets.
     */
    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void codeIsLookedUpThenTheSheetShowsProductPricesAndNutrition() throws Exception {
        // The headphones also come with nutrition data here, to see each section filled.
        ObjectNode service = FlashCodeApi.products.get(HEADPHONES).with("code_service");
        // Copies the biscuits' nutrition fields into the headphones' code_service. retain keeps
        // only the listed fields of the deep copy, so the headphones keep their own title,
        // description and offers.
        service.setAll(FlashCodeApi.products.get("3761234567895").with("code_service").deepCopy().retain(
                "ingredients", "trace", "allergens", "energy", "fiber", "sugars", "sugars_info", "nb_additifs", "additifs", "nutriscore"));
        // Prices the first offer at zero, so the lowest price shown has to skip it.
        service.with("off0").put("price", "0");
        List<Runnable> lookups = new ArrayList<>();
        // The AsyncTask executor now only queues tasks into lookups, so the lookup stays pending
        // and the progress state can be checked before it runs.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        Intent scan = new Intent(app, ProductDetailActivity.class).putExtra("code", HEADPHONES)
                .putExtra("format", "EAN_13").putExtra("type", "product");
        ProductDetailActivity lookup = Robolectric.buildActivity(ProductDetailActivity.class, scan).setup().get();

        // It waits for the lookup, with its progress shown.
        assertFalse(lookup.isFinishing());
        assertEquals(View.VISIBLE, lookup.findViewById(R.id.relativeLayoutProgress).getVisibility());
        // Runs the single queued lookup; idle() then delivers its result, and the activity starts
        // the sheet and finishes.
        lookups.remove(0).run();
        idle();
        assertTrue(lookup.isFinishing());
        Intent sheet = shadowOf(lookup).getNextStartedActivity();

        ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, sheet).setup().get();
        assertEquals("Lumo wireless headphones", text(activity, R.id.textViewProductTitle));
        assertEquals("Bluetooth over-ear headphones, 30 h battery", text(activity, R.id.textViewDescription));
        // The lowest price over the offers priced above zero; every offer has its row.
        assertEquals("52.0 €", text(activity, R.id.textViewPrice));
        ViewGroup offers = activity.findViewById(R.id.price_items_list);
        // There are three rows even though one offer is priced at zero, so a zero price hides the
        // offer only from the lowest-price figure.
        assertEquals(3, offers.getChildCount());
        assertEquals("Electro Store", ((TextView) offers.getChildAt(1).findViewById(R.id.textViewSellerName)).getText().toString());
        // Tapping an offer row opens that seller's link.
        offers.getChildAt(1).performClick();
        assertEquals("https://shop1.example/lumo", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("Nuts", text(activity, R.id.textViewTrace));
        assertEquals("Gluten, milk", text(activity, R.id.textViewAllergeneValue));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayoutGoodNutriData).getVisibility());
        assertEquals("high", text(activity, R.id.textViewSugarInfo));
        // Each additive is written as "code - name " followed by a newline, so two additives
        // produce exactly this string.
        assertEquals("E322 - Lecithins \nE500 - Sodium carbonates \n", text(activity, R.id.textViewAdditive));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewNutriscore).getVisibility());
        assertNotNull(picture(activity.findViewById(R.id.imageViewProductPicture)));

        // Up goes to Home.
        activity.onSupportNavigateUp();
        assertEquals(HomeActivity.class.getName(), started(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void foodGoesToTheFoodSheetAndFromTheHistoryBackGoesBack() throws Exception {
        Intent food = ProductDetailFoodActivityTest.scanned(app, "3761234567895");
        // scanned resolves the biscuits as food, and setClass sends them to ProductDetailActivity
        // anyway. That activity must forward the same product to ProductDetailFoodActivity and
        // finish.
        ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, food.setClass(app, ProductDetailActivity.class)).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductDetailFoodActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3761234567895", ((CodeWs) next.getSerializableExtra("product")).getContent());
        assertTrue(activity.isFinishing());

        Intent fromHistory = ProductDetailFoodActivityTest.scanned(app, HEADPHONES).putExtra("from_history", true);
        activity = Robolectric.buildActivity(ProductDetailActivity.class, fromHistory).setup().get();
        // With from_history set, back starts nothing and only finishes the sheet.
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownCodeIsReportedThenHomeOpens() {
        // This code is absent from FlashCodeApi.products. After idle() the lookup shows the
        // unknown-product dialog, starts Home and finishes.
        Intent scan = new Intent(app, ProductDetailActivity.class).putExtra("code", "3760000000000")
                .putExtra("format", "EAN_13").putExtra("type", "product");
        ProductDetailActivity lookup = Robolectric.buildActivity(ProductDetailActivity.class, scan).setup().get();
        idle();

        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.textViewContent);
        assertEquals(lookup.getString(R.string.unknown_product), message.getText().toString());
        assertEquals(HomeActivity.class.getName(), started(lookup));
        assertTrue(lookup.isFinishing());
    }

    @Test
    public void priceAlertIsAddedThenRemovedHereAndOnTheServer() throws Exception {
        ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class,
                ProductDetailFoodActivityTest.scanned(app, HEADPHONES)).setup().get();
        EditText price = activity.findViewById(R.id.editTextPriceAlert);
        price.setText("45.5");
        activity.findViewById(R.id.buttonAddAlert).performClick();
        // idle() lets the add request complete before the toast, the server and the local stores
        // are checked.
        idle();

        assertEquals(activity.getString(R.string.price_alert_add_success), ShadowToast.getTextOfLatestToast());
        // The one alert the server received must carry the typed price. Its iddevice_alert must
        // match the row saved locally, and WsAlerts must hold exactly one alert.
        ObjectNode sent = FlashCodeApi.alerts.values().iterator().next();
        assertEquals(45.5, sent.get("price_alert").asDouble(), 0);
        AlertItem stored = DatabaseManager.getInstance().getAlertByCodeContent(HEADPHONES);
        assertEquals(sent.get("iddevice_alert").asText(), stored.getIdDeviceAlert());
        assertEquals(1, WsAlerts.getInstance().getAlerts().size());
        assertEquals("45.5", price.getText().toString());
        // The sheet opened again offers to update it.
        ProductDetailActivity again = Robolectric.buildActivity(ProductDetailActivity.class,
                ProductDetailFoodActivityTest.scanned(app, HEADPHONES)).setup().get();
        // A sheet opened again for the same code reads the stored alert, so its button says update
        // and its field shows the saved price.
        assertEquals(activity.getString(R.string.price_button_update), text(again, R.id.buttonAddAlert));
        assertEquals("45.5", text(again, R.id.editTextPriceAlert));

        // Removed right after, once confirmed.
        activity.findViewById(R.id.buttonRemoveAlert).performClick();
        // The remove button only asks for confirmation; nothing is sent until buttonYes is tapped.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.confirm_alert_delete_content), ((TextView) confirm.findViewById(R.id.textViewContent)).getText().toString());
        confirm.findViewById(R.id.buttonYes).performClick();
        idle();
        assertEquals(activity.getString(R.string.price_alert_remove_success), ShadowToast.getTextOfLatestToast());
        // sent is the very node the server stored, so its status turning "off" shows the removal
        // reached that alert rather than a new record.
        assertEquals("off", sent.get("status").asText());
        assertNull(DatabaseManager.getInstance().getAlertByCodeContent(HEADPHONES));
        // With the local alert gone, the remove button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.buttonRemoveAlert).getVisibility());
    }

    @Test
    public void emptyOrInvalidPriceGivesItsMessage() throws Exception {
        ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class,
                ProductDetailFoodActivityTest.scanned(app, HEADPHONES)).setup().get();
        EditText price = activity.findViewById(R.id.editTextPriceAlert);

        // An empty field is stopped before any request, with the required-field error set on the
        // EditText itself.
        activity.findViewById(R.id.buttonAddAlert).performClick();
        assertEquals(activity.getString(R.string.error_field_required), price.getError().toString());

        // "." passes the empty check but is not a price, so the add fails with the error toast and
        // no alert reaches the server.
        price.setText(".");
        activity.findViewById(R.id.buttonAddAlert).performClick();
        idle();
        assertEquals(activity.getString(R.string.price_alert_add_error), ShadowToast.getTextOfLatestToast());
        assertTrue(FlashCodeApi.alerts.isEmpty());
    }
}
