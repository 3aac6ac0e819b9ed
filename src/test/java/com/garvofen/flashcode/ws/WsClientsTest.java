/*
 * Drives each web-service client against the in-process FlashCodeApi server and checks both sides
 * of every exchange: the records the server's static maps now hold, and what the app, its current
 * member and the local database hold after the answer. Every test starts from a device registered
 * in the @Before method, so later calls can be tied to this app id. Member-level steps first
 * register a member, which gives the app its authentication token. Within a test the steps build
 * on one another: the scan sent by WsScansSet is then made a favourite and later deleted.
 */
package com.garvofen.flashcode.ws;

import android.location.Location;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garvofen.flashcode.FlashCodeTestBase;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.CodeItem;
import com.garvofen.flashcode.entity.db.FidelityCardItem;
import com.garvofen.flashcode.entity.ws.CodeWs;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import server.FlashCodeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Every web-service client sends its request to the replacement server and reads its answer (the alerts' through
 * the product sheet, in ProductDetailActivityTest).
 */
public class WsClientsTest extends FlashCodeTestBase {

    @Before
    public void registerDevice() throws Exception {
        // Initialised first because later steps store and read codes, cards and deals through
        // DatabaseManager.
        DatabaseManager.init(app);
        // After this call the server holds a device record under app.getAppId(), which device()
        // reads back.
        WsDeviceRegister.getInstance().registerDevice(null, 0);
    }

    /**
     * The server's record for the app's current id, so it follows the app when generateAppId gives
     * it a new one.
     */
    private ObjectNode device() {
        return FlashCodeApi.devices.get(app.getAppId());
    }

    @Test
    public void deviceLaunchTokensAdsAndSkin() throws Exception {
        // The device id the server created must be the one the app stored, and registration alone
        // has already filled the ad-network and skin parameters.
        assertEquals(device().get("iddevice").asText(), app.getIdDevice());
        assertEquals("Interne", app.getRegieParamWs().getAdv().get(0).getRegie());
        assertTrue(app.hasSkinParam());

        Location location = new Location("gps");
        location.setLatitude(45.75);
        location.setLongitude(4.85);
        // The launch report carries the latitude in the "la" field, so 45.75 comes back as the
        // string "45.75".
        WsLaunch.getInstance().launch(location);
        assertEquals("45.75", FlashCodeApi.launches.get(0).get("la").asText());

        app.setFcmToken("fcm-1");
        // Two different clients update the notification token, and each must overwrite the
        // previous value on the same device record.
        WsUpdateDeviceToken.getInstance().update(0);
        assertEquals("fcm-1", device().get("notification_token").asText());
        app.setFcmToken("fcm-2");
        WsTokenAndroid.getInstance().setToken();
        assertEquals("fcm-2", device().get("notification_token").asText());

        // Clearing both cached parameter sets shows that selectRegie and getSkin fetch them again
        // for a location and store them back on the app.
        app.setRegieParamWs(null);
        app.setSkinParamWs(null);
        assertEquals("Interne", WsSelectionRegie.getInstance().selectRegie(location).getAdv().get(0).getRegie());
        assertNotNull(WsSkin.getInstance().getSkin(location));
        assertTrue(app.hasRegieParam());
        assertTrue(app.hasSkinParam());
    }

    @Test
    public void memberAccount() throws Exception {
        // Registering a member also logs the app in: its stored token maps, on the server, to the
        // new member's id, and the last argument comes back as the partner opt-in.
        WsMemberRegister.getInstance().registerMember("Ann", "Lee", "female", "1990-05-12", "ann@mail.example", "secret1", "no", "yes");
        String token = app.getAuthenticationToken();
        assertEquals(FlashCodeApi.tokens.get(token), app.getCurrentMember().getIdMember());
        assertEquals("yes", app.getCurrentMember().getOptinPartner());

        // Each account change is read back from the app's current member, so the clients must copy
        // the server's answer into it.
        WsChangeEmail.getInstance().changeEmail("ann@home.example", "change");
        assertEquals("ann@home.example", app.getCurrentMember().getEmail());
        WsSetPaymentMethod.getInstance().changePaymentMethod("paypal", null, null, null, null, null, null, "ann@pay.example");
        assertEquals("ann@pay.example", app.getCurrentMember().getPaypalAccount());
        // The password change is checked on the server's member record, which is reused below to
        // compare tokens and passwords.
        WsChangePassword.getInstance().changePassword(token, "secret2");
        ObjectNode member = FlashCodeApi.members.get(app.getCurrentMember().getIdMember());
        assertEquals("secret2", member.get("password").asText());

        // An app id the server does not know: a new one is registered and the login tried again.
        app.generateAppId();
        WsLogin.getInstance().login("ann@home.example", "secret2", 0);
        assertTrue(FlashCodeApi.devices.containsKey(app.getAppId()));
        assertEquals(member.get("authentification_token").asText(), app.getAuthenticationToken());
        // Logging in through WsRegister reaches the same account and leaves the same token on the
        // app.
        WsRegister.getInstance().login("ann@home.example", "secret2");
        assertEquals(member.get("authentification_token").asText(), app.getAuthenticationToken());

        // The reset request answers with text containing OK and leaves a reset token on the
        // server; the only one present is read back to set a new password.
        assertTrue(WsLostPassword.getInstance().lostPassword("ann@home.example", "android").contains("OK"));
        WsLostPassword.getInstance().changePassword(FlashCodeApi.resetTokens.keySet().iterator().next(), "secret3");
        assertEquals("secret3", member.get("password").asText());
    }

    @Test
    public void scansFavouritesAndProducts() throws Exception {
        // The scan is saved locally first, then sent. The first answer carries the product's food
        // flag, its nutrition grade and geographic prices, and the second price entry holds the
        // promotional price.
        CodeItem scanned = DatabaseManager.saveCode(app, "EAN", "3761234567895");
        CodeWs product = WsScansSet.getInstance().set(Arrays.asList(scanned), null).get(0);
        assertTrue(product.isFood());
        assertEquals("d", product.getCodeService().getNutriscore());
        assertEquals("1.79", product.getCodeService().getPrixGeo().get(1).getPromotionPrix());
        // Sending marks the local row synced and copies the server's product title into it.
        CodeItem stored = DatabaseManager.getInstance().getCodeById(scanned.getCodeId());
        assertTrue(stored.isSynced());
        assertEquals("Rondo chocolate biscuits", stored.getTitle());

        // The favourite flag is set on the local item; the client sends it and the server stores
        // it as "yes".
        stored.setIsFavourite(true);
        WsSetFavorite.getInstance().setFavorite(stored);
        assertEquals("yes", FlashCodeApi.scans.get(stored.getIdScan()).get("is_favourite").asText());

        // This scan exists only on the server. It is owned by this app's id and dated after
        // anything local, so WsScans pulls it into the database, and its vCard content lands among
        // the codes of type 8.
        FlashCodeApi.scans.put("80", new ObjectMapper().createObjectNode().put("idscan", "80").put("owner", "app:" + app.getAppId())
                .put("code_content", "BEGIN:VCARD\nFN:Ann Lee\nEND:VCARD").put("type", "contact").put("label", "Ann Lee")
                .put("status", "on").put("update_date", "2030-01-01 00:00:00"));
        WsScans.getInstance().scans();
        assertEquals("BEGIN:VCARD\nFN:Ann Lee\nEND:VCARD", DatabaseManager.getInstance().getCodesByType(8).get(0).getContent());

        // Deleting keeps the server record and switches its status to "off".
        WsScansDelete.getInstance().delete(Arrays.asList(stored), null);
        assertEquals("off", FlashCodeApi.scans.get(stored.getIdScan()).get("status").asText());

        // The resolver sends a new QR scan of plain text, and the server must record its content,
        // format and the type "text".
        WsScansResolver.getInstance().resolve(DatabaseManager.saveCode(app, "QR_CODE", "Hello"), null);
        assertTrue(FlashCodeApi.scans.values().stream().anyMatch(s -> s.get("code_content").asText().equals("Hello")
                && s.get("format").asText().equals("QR_CODE") && s.get("type").asText().equals("text")));
        // No product information is expected back for this barcode.
        assertNull(WsProductInformation.getInstance().getProductInformations("3761234567895", null));
    }

    @Test
    public void loyaltyCardsAndCompanies() throws Exception {
        // Two cards made offline: both are stored, then sent.
        for (String number : new String[]{"4000123", "4000456"}) {
            FidelityCardItem card = new FidelityCardItem();
            card.setCompanyId("1");
            card.setData(number);
            DatabaseManager.getInstance().addFidelityCard(card);
        }
        // Only unsynced cards are sent. Both come back, no duplicate appears locally, none stays
        // unsynced, and the company name for company id 1 is filled in from the server.
        List<FidelityCardItem> sent = WsLoyaltyCardsSet.getInstance().setCards(DatabaseManager.getInstance().getNonSyncedCards());
        assertEquals(2, sent.size());
        assertEquals(2, DatabaseManager.getInstance().getAllFidelityCard().size());
        assertTrue(DatabaseManager.getInstance().getNonSyncedCards().isEmpty());
        assertEquals("Maison Lumière", DatabaseManager.getInstance().getAllFidelityCard().get(0).getCompany());
        assertEquals(2, WsLoyaltyCards.getInstance().loyaltyCards().size());

        // The id the server gave the first sent card; deleting it returns true and sets its server
        // status to "off".
        String id = String.valueOf(sent.get(0).getIdLoyaltyCard());
        assertTrue(WsLoyaltyCardsDelete.getInstance().delete(id));
        assertEquals("off", FlashCodeApi.cards.get(id).get("status").asText());

        // Companies fetched for "fr" are also cached, so the database returns the same three.
        assertEquals(3, WsLoyaltyCardsGetCompany.getInstance().getCompanies(null, "fr").size());
        assertEquals(3, DatabaseManager.getInstance().getAllCompanies("fr").size());
    }

    @Test
    public void dealsReadsRefundsAndStatuses() throws Exception {
        // Offers are fetched for a registered member, here one who declined the partner opt-in.
        WsMemberRegister.getInstance().registerMember("Ann", "Lee", "female", "1990-05-12", "ann@mail.example", "secret1", "no", "no");
        assertEquals(2, WsGetOffers.getInstance().getOffers().size());
        // Valid barcodes are stored comma-separated, and removing the commas keeps the check
        // independent of where they fall.
        assertEquals("3761234567895", DatabaseManager.getInstance().getDealByIdDeal(1).getValidBarecodes().replace(",", ""));
        WsSetReadOffer.getInstance().setReadOffer("1", "full");
        assertEquals("full", FlashCodeApi.dealReads.get(0).get("mode").asText());

        // The first use of offer 1 is accepted and records the deal as reimbursed. The identical
        // request again is refused with a JSONException whose message is "1".
        WsSetUseOffer.getInstance().setUseOffer("1", "cmVjZWlwdA==", "paypal", "ann@pay.example", null, null, null, null, null, null, null);
        assertTrue(app.getReimbursedIdDeal().containsKey(1));
        try {
            WsSetUseOffer.getInstance().setUseOffer("1", "cmVjZWlwdA==", "paypal", "ann@pay.example", null, null, null, null, null, null, null);
            fail();
        } catch (JSONException refused) {
            assertEquals("1", refused.getMessage());
        }
        // The status refresh stores "pending" for deal 1, a status the app does not treat as
        // usable.
        WsGetStatusOffer.getInstance().getStatusOffers();
        assertEquals("pending", DatabaseManager.getInstance().getDealStatusByIdDeal(1));
        assertFalse(app.isDealStatusUsable("pending"));
    }
}
