/*
 * Checks MainActivity's e-mail login against the fake FlashCodeApi server. A successful login
 * uploads the scan, card and alert made on the device before it, stores the member's server data
 * through DatabaseManager and moves on to the ad screen. Each bad input, and a stopped server,
 * instead leaves its own error. The activity field holds the screen under test, so that error can
 * read the field errors that login left on it.
 */
package com.garvofen.flashcode;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.AlertItem;
import com.garvofen.flashcode.entity.db.FidelityCardItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.FlashCodeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Login with e-mail and password, and the sync it runs.
 */
public class MainActivityLoginTest extends FlashCodeTestBase {

    private MainActivity activity;

    /**
     * Returns null when the field has no error, so assertNull shows that a field was cleared.
     */
    private String error(int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void loginStoresTheMemberSyncsAndGoesOn() {
        // member creates the server account and returns its record; the owner string follows the
        // server's "member:" plus id form.
        String owner = "member:" + FlashCodeApi.member("bob@mail.example", "secret1").get("idmember").asText();
        // A scan and an accepted deal use already on the server for this member, which the login
        // must bring down.
        FlashCodeApi.scans.put("90", json("idscan", "90").put("owner", owner).put("code_content", "https://shop.example")
                .put("type", "website").put("label", "Shop").put("status", "on").put("update_date", "2024-05-01 10:00:00"));
        FlashCodeApi.dealUses.put("91", json("iddeal_use", "91").put("owner", owner).put("iddeal", 1).put("external_id", 91)
                .put("status", "accepted"));
        // Device data made before login: a text code, a card and a price alert, all with no owner
        // yet.
        DatabaseManager.init(app);
        DatabaseManager.saveCode(app, "QR_CODE", "Call me\nlater");
        FidelityCardItem card = new FidelityCardItem();
        card.setCompany("Maison Lumière");
        card.setData("4000123");
        DatabaseManager.getInstance().addFidelityCard(card);
        AlertItem alert = new AlertItem();
        alert.setCodeContent("3769876543215");
        alert.setPriceAlert(39.99);
        DatabaseManager.getInstance().addAlert(alert);
        activity = launch();

        login(activity, "bob@mail.example", "secret1");

        // Connected means the member is stored and can be found by the app's authentication token.
        assertTrue(app.isConnected());
        assertEquals("bob@mail.example", DatabaseManager.getInstance().getMemberByAuthenticationToken(app.getAuthenticationToken()).getEmail());
        // The scan, card and alert made before are the member's on the server.
        assertTrue(FlashCodeApi.scans.values().stream().anyMatch(s -> s.get("owner").asText().equals(owner)
                && s.get("code_content").asText().equals("Call me\nlater")));
        // After the upload the card belongs to the member on the server.
        assertEquals(owner, FlashCodeApi.cards.values().iterator().next().get("owner").asText());
        assertEquals(39.99, FlashCodeApi.alerts.values().iterator().next().get("price_alert").asDouble(), 0);
        // The server's scans, cards, alerts, offers and statuses are stored, synced.
        assertEquals("Call me\nlater", DatabaseManager.getInstance().getCodesByType(4).get(0).getContent());
        assertEquals("https://shop.example", DatabaseManager.getInstance().getCodesByType(1).get(0).getContent());
        assertTrue(DatabaseManager.getInstance().getNonSyncedCodes().isEmpty());
        assertTrue(DatabaseManager.getInstance().getNonSyncedCards().isEmpty());
        assertEquals(39.99, DatabaseManager.getInstance().getAlertByCodeContent("3769876543215").getPriceAlert(), 0);
        assertEquals(2, DatabaseManager.getInstance().getAllDeals().size());
        assertEquals("accepted", DatabaseManager.getInstance().getDealStatusByIdDeal(1));
        // Once the sync is done, the next screen is the internal ad.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(InterneAdActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void eachLoginFailureGivesItsMessage() {
        // The account exists, so each attempt below fails only through the input it gives.
        FlashCodeApi.member("bob@mail.example", "secret1");
        activity = launch();

        // Empty fields give the required error on both fields.
        login(activity, "", "");
        assertEquals(activity.getString(R.string.error_field_required), error(R.id.editTextLoginEmail));
        assertEquals(activity.getString(R.string.error_field_required), error(R.id.editTextLoginPassword));
        // "bob@mail" is rejected as an invalid e-mail before anything is sent.
        login(activity, "bob@mail", "secret1");
        assertEquals(activity.getString(R.string.error_invalid_email), error(R.id.editTextLoginEmail));
        // An unknown e-mail and a wrong password give different errors, each on its own field.
        login(activity, "eve@mail.example", "secret1");
        assertEquals(activity.getString(R.string.error_incorrect_email), error(R.id.editTextLoginEmail));
        login(activity, "bob@mail.example", "secret2");
        assertEquals(activity.getString(R.string.error_incorrect_password), error(R.id.editTextLoginPassword));
        // The e-mail error from the earlier attempt is cleared when only the password is wrong.
        assertNull(error(R.id.editTextLoginEmail));

        // With the server stopped, the failure is shown in a dialog and no screen is started.
        server.stop();
        login(activity, "bob@mail.example", "secret1");
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.textViewContent);
        assertEquals(activity.getString(R.string.error_server_message), content.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Starts a JSON object with one string field; callers chain further puts onto it.
     */
    private static ObjectNode json(String key, String value) {
        return new com.fasterxml.jackson.databind.ObjectMapper().createObjectNode().put(key, value);
    }
}
