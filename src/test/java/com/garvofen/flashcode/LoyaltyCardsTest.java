/*
 * Drives the loyalty-card screens end to end against the fake server held in FlashCodeApi's static
 * maps and the device database behind DatabaseManager. Cards are seeded either straight into the
 * database through card, or on the server before a login. The tests then open the cards tab of
 * HomeActivity, FidelityCardDetailActivity and CreateFidelityCardActivity, click their views and
 * check both stores. Queued work is flushed with idle after each action, and search also drains
 * every looper because the search filter runs on its own thread. Stopping the server midway covers
 * the offline paths: a deletion made on the device only, and new cards kept unsynced.
 */
package com.garvofen.flashcode;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.FidelityCardItem;
import com.garvofen.flashcode.utils.SystemUtils;
import com.garvofen.flashcode.ws.WsLoyaltyCardsGetCompany;
import com.garvofen.flashcode.ws.WsLoyaltyCardsSet;
import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import server.FlashCodeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The loyalty cards tab: the list, a card's detail, and adding or editing a card.
 */
public class LoyaltyCardsTest extends FlashCodeTestBase {

    /**
     * Builds a card in CODE_128 with status on and adds it to the device database; init runs
     * before getInstance so the database is ready even when no activity has started yet, and
     * company or companyId may be null to make a card with no company.
     */
    private FidelityCardItem card(String company, String companyId, String label, String number) {
        FidelityCardItem card = new FidelityCardItem();
        card.setCompany(company);
        card.setCompanyId(companyId);
        card.setLabel(label);
        card.setData(number);
        card.setFormat("CODE_128");
        card.setStatus("on");
        DatabaseManager.init(app);
        // The same object is returned, so callers can read its codeId afterwards to pass as the
        // fidelityCardId extra.
        DatabaseManager.getInstance().addFidelityCard(card);
        return card;
    }

    /**
     * Takes the screen through setup, which runs create, start and resume, then idles so that
     * posted work has run before the caller reads any view.
     */
    private FidelityCardDetailActivity detail(Intent intent) {
        FidelityCardDetailActivity detail = Robolectric.buildActivity(FidelityCardDetailActivity.class, intent).setup().get();
        idle();
        return detail;
    }

    /**
     * The confirmation has to be the latest dialog shown, since its yes button is found through
     * ShadowDialog; the idle afterwards lets the deletion and the finishing of the screen run.
     */
    private static void deleteAndConfirm(FidelityCardDetailActivity detail) {
        detail.findViewById(R.id.buttonRemoveCard).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        idle();
    }

    /** Runs the search field's filter, which works on its own thread. */
    private static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.editTextSearch)).setText(text);
        // Idling only the main looper would leave the filter thread's queued work undone, so every
        // known looper is drained before the main one takes the results.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        idle();
    }

    @Test
    public void cardsTabListsTheCardsAmongAdsAndOpensOne() throws Exception {
        // Five cards with no company id, so each one is drawn in its own CODE_128 format.
        for (int i = 1; i <= 5; i++) {
            card("Shop " + i, null, "Card " + i, "100" + i);
        }
        // The controller is kept rather than the activity so that the tab can be paused and
        // resumed around the detail screen below.
        ActivityController<HomeActivity> home = home(HomeActivity.FIDELITY_CARD_POSITION);
        RecyclerView list = home.get().findViewById(R.id.recyclerViewFidelity);

        // An ad row before the first and the fifth card.
        assertEquals(7, list.getAdapter().getItemCount());
        // Five cards plus ad rows at positions 0 and 5 give the count of 7, and both ad rows share
        // one view type.
        assertEquals(list.getAdapter().getItemViewType(0), list.getAdapter().getItemViewType(5));
        // Position 1 is the first card, right after the leading ad row.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Shop 1", ((TextView) row.findViewById(R.id.textViewItemTitle)).getText().toString());
        assertEquals("Card 1", ((TextView) row.findViewById(R.id.textViewItemDescription)).getText().toString());
        row.findViewById(R.id.cardViewMain).performClick();
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(FidelityCardDetailActivity.class.getName(), open.getComponent().getClassName());

        // A card never sent is deleted on the device alone; back on the tab it is gone.
        server.stop();
        // Pausing here means the resume below runs after the deletion, and that resume is what
        // makes the list drop the card.
        home.pause();
        FidelityCardDetailActivity detail = detail(open);
        // The title shows the card's company name.
        assertEquals("Shop 1", detail.getTitle().toString());
        // Drawn in the card's own format, since it has no company.
        assertEquals(600, picture(detail.findViewById(R.id.imageViewBarecodePicture)).getWidth());
        // The server is stopped, yet the deletion still succeeds: the screen finishes and the
        // success toast is shown.
        deleteAndConfirm(detail);
        assertTrue(detail.isFinishing());
        assertEquals(detail.getString(R.string.card_remove_success), ShadowToast.getTextOfLatestToast());
        home.resume();
        // Four cards are left plus one ad row before the first, which gives 5; no second ad row
        // appears without a fifth card.
        assertEquals(5, list.getAdapter().getItemCount());
        // The rows are laid out only after idling, so the view holder at position 1 can be read
        // after this.
        idle();
        assertEquals("Shop 2", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textViewItemTitle)).getText().toString());
    }

    @Test
    public void detailShowsTheCardWithItsCompanyBarcodeAndDeletesItOnTheServer() throws Exception {
        // Fetching the French list first stores company 1 on the device before the card refers to
        // it.
        WsLoyaltyCardsGetCompany.getInstance().getCompanies(null, "fr");
        // The card has no company name of its own, only company id 1, so the title and logo below
        // come from that company.
        FidelityCardItem card = card(null, "1", "Family card", "4006381333931");
        // Sending the card gives it a server record, whose id is taken as the first key of the
        // server's cards.
        WsLoyaltyCardsSet.getInstance().setCards(Collections.singletonList(card));
        String idLoyaltyCard = FlashCodeApi.cards.keySet().iterator().next();

        // The controller is kept so that a configuration change can be applied later.
        ActivityController<FidelityCardDetailActivity> controller = Robolectric.buildActivity(FidelityCardDetailActivity.class,
                new Intent(app, FidelityCardDetailActivity.class).putExtra("fidelityCardId", (Integer) card.getCodeId())).setup();
        FidelityCardDetailActivity detail = controller.get();
        idle();

        // The title is company 1's name, not the card's null company.
        assertEquals("Maison Lumière", detail.getTitle().toString());
        assertEquals(64, picture(detail.findViewById(R.id.imageViewCompanyPicture)).getWidth());
        assertEquals("Family card", ((TextView) detail.findViewById(R.id.textViewName)).getText().toString());
        assertEquals("4006381333931", ((TextView) detail.findViewById(R.id.textViewCardNumber)).getText().toString());
        ImageView barcode = detail.findViewById(R.id.imageViewBarecodePicture);
        assertEquals(600, picture(barcode).getWidth());
        // In portrait the barcode is 350 high; the landscape change below doubles it to 700 and
        // hides the company block.
        assertEquals(350, barcode.getLayoutParams().height);
        // Copying the current configuration changes only the orientation.
        Configuration landscape = new Configuration(detail.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        assertEquals(700, barcode.getLayoutParams().height);
        assertEquals(View.GONE, detail.findViewById(R.id.linearLayoutCompany).getVisibility());

        // The edit button opens the creator with the edit-mode flag set.
        detail.findViewById(R.id.buttonEditCard).performClick();
        Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(CreateFidelityCardActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getBooleanExtra("fidelityCardEditMode", false));

        // For a card the server knows, deletion sets its server status to off, while the device
        // copy is removed outright.
        deleteAndConfirm(detail);
        assertEquals("off", FlashCodeApi.cards.get(idLoyaltyCard).get("status").asText());
        assertTrue(DatabaseManager.getInstance().getAllFidelityCard().isEmpty());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void companyCardsSyncedAtLoginShowTheirCompanysBarcodeAndLogo() throws Exception {
        // The server stores a card's owner as "member:" followed by the member's id.
        String owner = "member:" + FlashCodeApi.member("ann@mail.example", "secret1").get("idmember").asText();
        // Two cards made on another device, of a French and a Belgian company, with no format of their own.
        Map<String, BarcodeFormat> formats = Map.of("1", BarcodeFormat.EAN_13, "4", BarcodeFormat.CODE_128);
        // Each server card gets the id "9" plus its company id and the data "400638133393" plus
        // its company id, so company 1's card holds 4006381333931.
        for (String companyId : formats.keySet()) {
            FlashCodeApi.cards.put("9" + companyId, new ObjectMapper().createObjectNode().put("idloyalty_card", "9" + companyId)
                    .put("owner", owner).put("company", "Shop " + companyId).put("label", "Card " + companyId)
                    .put("idcompany", companyId).put("data", "400638133393" + companyId)
                    .put("status", "on").put("update_date", "2024-05-01 10:00:00"));
        }
        // Logging in pulls both cards down into the device database.
        login(launch(), "ann@mail.example", "secret1");

        List<FidelityCardItem> cards = DatabaseManager.getInstance().getAllFidelityCard();
        assertEquals(2, cards.size());
        for (FidelityCardItem card : cards) {
            FidelityCardDetailActivity detail = detail(new Intent(app, FidelityCardDetailActivity.class)
                    .putExtra("fidelityCardId", (Integer) card.getCodeId()));
            // The expected picture is a 600 by 300 bitmap encoded in the format mapped to the
            // card's company, since the cards carry no format.
            assertTrue(picture(detail.findViewById(R.id.imageViewBarecodePicture))
                    .sameAs(SystemUtils.encodeAsBitmap(card.getData(), formats.get(card.getCompanyId()), 600, 300)));
            assertEquals(64, picture(detail.findViewById(R.id.imageViewCompanyPicture)).getWidth());
        }
        // Companies fetched one by one leave their country's list to fetch whole for a new card.
        WsLoyaltyCardsGetCompany.getInstance().getCompanies(null, "fr");
        // 3 is the full French list, not just company 1 fetched for a synced card.
        assertEquals(3, DatabaseManager.getInstance().getAllCompanies("fr").size());
    }

    @Test
    public void newCardTakesCountryCompanyAndNumberAndIsSent() {
        // Opens home on the cards tab; its action-bar button leads to the creator and finishes
        // home.
        HomeActivity home = home(HomeActivity.FIDELITY_CARD_POSITION).get();
        home.getSupportActionBar().getCustomView().findViewById(R.id.relativeLayoutButtonActionBar).performClick();
        Intent create = shadowOf(home).getNextStartedActivity();
        assertTrue(home.isFinishing());
        CreateFidelityCardActivity activity = Robolectric.buildActivity(CreateFidelityCardActivity.class, create).setup().get();
        ListView choice = activity.findViewById(R.id.listViewChoice);
        // Opening the creator logs both a screen event and a label.
        assertTrue(analytics().contains("EventName :[viewScreen_createLoyaltyCard]"));
        assertTrue(analytics().contains("Label:[createLoyaltyCard_screen]"));

        // "Fran" narrows the country list to one entry; choosing it sets the user country to FR
        // and fills the list with that country's 3 companies.
        search(activity, "Fran");
        assertEquals(1, choice.getCount());
        choice.performItemClick(null, 0, 0);
        idle();
        assertEquals("FR", app.getUserCountryCode());
        assertEquals(3, choice.getCount());
        // "bri" then narrows the companies to one, which becomes the chosen company.
        search(activity, "bri");
        assertEquals(1, choice.getCount());
        choice.performItemClick(null, 0, 0);
        assertEquals("Bricolo Plus", ((TextView) activity.findViewById(R.id.textViewCompanyName)).getText().toString());

        EditText number = activity.findViewById(R.id.editTextCardNumber);
        // Saving with no number puts the required error on the number field.
        activity.findViewById(R.id.buttonSaveCard).performClick();
        assertEquals(activity.getString(R.string.error_field_required), number.getError().toString());

        // The scan page in loyalty-card mode gives the number read and its format.
        activity.findViewById(R.id.buttonScanCard).performClick();
        // The scan page is started for a result, so its answer comes back through receiveResult.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FidelityCardScanActivity.class.getName(), scan.getComponent().getClassName());
        // A RESULT_OK answer fills the number field, and its format is kept for the saved card.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("CARD_CODE", "4006381333931").putExtra("FORMAT_CODE", "ean13"));
        assertEquals("4006381333931", number.getText().toString());
        ((EditText) activity.findViewById(R.id.editTextCardLabel)).setText("Workshop");
        // This save sends the card to the server and stores it on the device.
        activity.findViewById(R.id.buttonSaveCard).performClick();
        idle();

        assertEquals("Bricolo Plus", FlashCodeApi.cards.values().iterator().next().get("company").asText());
        assertEquals("4006381333931", FlashCodeApi.cards.values().iterator().next().get("data").asText());
        FidelityCardItem stored = DatabaseManager.getInstance().getAllFidelityCard().get(0);
        assertEquals("Workshop", stored.getLabel());
        assertEquals("ean13", stored.getFormat());
        // The card is marked synced once the server has it.
        assertTrue(stored.isSynced());
        // After saving, the creator returns to home on the cards tab.
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.FIDELITY_CARD_POSITION, back.getIntExtra(HomeActivity.CURRENT_FRAGMENT, -1));
        // The card created is logged with its country, company and company id.
        assertTrue(analytics().contains("EventName :[UA_createLC_create] bundle = Bundle[{LC_idCompany=2, LC_company=Bricolo Plus, LC_country=FR}]"));
        // The label joins the country, the company, the company id and a last part that is null
        // here.
        assertTrue(analytics().contains("Label:[create_FR_Bricolo Plus_2_null]"));

        // Edited, the same card is sent again.
        Intent edit = new Intent(app, CreateFidelityCardActivity.class).putExtra("fidelityCardId", (Integer) stored.getCodeId())
                .putExtra("fidelityCardEditMode", true);
        // In edit mode the creator loads the stored card, so its label is already filled.
        CreateFidelityCardActivity editor = Robolectric.buildActivity(CreateFidelityCardActivity.class, edit).setup().get();
        assertEquals("Workshop", ((EditText) editor.findViewById(R.id.editTextCardLabel)).getText().toString());
        ((EditText) editor.findViewById(R.id.editTextCardLabel)).setText("Garden");
        editor.findViewById(R.id.buttonSaveCard).performClick();
        idle();
        // The server still holds one card, so the edit updated the same record.
        assertEquals(1, FlashCodeApi.cards.size());
        assertEquals("Garden", FlashCodeApi.cards.values().iterator().next().get("label").asText());
        assertEquals("Garden", DatabaseManager.getInstance().getFidelityCardById(stored.getCodeId()).getLabel());

        // Offline, the stored companies of the country are offered and the cards wait, unsynced.
        server.stop();
        // Each new creator picks the first stored company of the country, takes a typed number and
        // saves while the server is down.
        for (String typed : new String[]{"111", "222"}) {
            CreateFidelityCardActivity next = Robolectric.buildActivity(CreateFidelityCardActivity.class).setup().get();
            idle();
            ((ListView) next.findViewById(R.id.listViewChoice)).performItemClick(null, 0, 0);
            ((EditText) next.findViewById(R.id.editTextCardNumber)).setText(typed);
            next.findViewById(R.id.buttonSaveCard).performClick();
            idle();
        }
        // Both offline cards stay unsynced; together with the synced card that makes 3 on the
        // device.
        assertEquals(2, DatabaseManager.getInstance().getNonSyncedCards().size());
        assertEquals(3, DatabaseManager.getInstance().getAllFidelityCard().size());

        // Left without saving: cancelled.
        Robolectric.buildActivity(CreateFidelityCardActivity.class).setup().get().onBackPressed();
        // Leaving the creator with back, before any save, logs a cancel event and label.
        assertTrue(analytics().contains("EventName :[UA_createLC_cancel]"));
        assertTrue(analytics().contains("Label:[cancel]"));
    }
}
