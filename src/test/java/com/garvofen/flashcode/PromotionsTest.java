/*
 * Exercises the promotions flow across HomeActivity, PromotionDetailActivity and
 * DealRefundActivity. The test moves from screen to screen by reading the next started intent and
 * building the target activity from it. Deals, deal uses and deal reads live in FlashCodeApi.
 * WsGetOffers and WsSetPaymentMethod are called directly to put the app in a given state, such as
 * offers reloaded or a PayPal account saved. Sign-in and payment state decide which dialog the
 * refund button shows, so the order of signIn and changePaymentMethod within a test matters.
 * Receipt images are generated with ImageIO so the test can check the size that gets sent.
 */
package com.garvofen.flashcode;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.DealItem;
import com.garvofen.flashcode.utils.StringUtils;
import com.garvofen.flashcode.ws.WsGetOffers;
import com.garvofen.flashcode.ws.WsSetPaymentMethod;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import server.FlashCodeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The promotions tab: the deals, a deal's detail with its share, product check and refund ways,
 * and the refund request.
 */
public class PromotionsTest extends FlashCodeTestBase {

    /** The row of the promotions tab with this title, tapped: the detail screen it opens. */
    private PromotionDetailActivity openDeal(String title) {
        // Home opens on the promotions tab, and every visible row whose title matches is clicked.
        // The detail is built from the intent that click started, and idle() lets its loading,
        // including the deal read, finish before it is returned.
        HomeActivity home = home(HomeActivity.PROMOTION_POSITION).get();
        RecyclerView list = home.findViewById(R.id.recyclerViewPromotion);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.textViewItemTitle)).getText().toString().equals(title)) {
                list.getChildAt(i).performClick();
            }
        }
        PromotionDetailActivity detail = Robolectric.buildActivity(PromotionDetailActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        return detail;
    }

    @Test
    public void promotionsTabListsTheDealsWithTheirStatusAndClearsTheBadge() {
        // Stores an accepted use of deal 1 owned by this app, so that deal's row shows its status
        // instead of an amount.
        FlashCodeApi.dealUses.put("9", new ObjectMapper().createObjectNode().put("iddeal_use", 9).put("iddeal", 1)
                .put("external_id", 9).put("status", "accepted").put("owner", "app:" + app.getAppId()));
        signIn("ann@mail.example");
        HomeActivity home = home(HomeActivity.SCAN_POSITION).get();
        AHBottomNavigation navigation = home.findViewById(R.id.bottom_navigation);
        TextView badge = navigation.getViewAtPosition(HomeActivity.PROMOTION_POSITION).findViewById(R.id.bottom_navigation_notification);
        // Before the tab is opened, the badge shows the 2 deals waiting to be notified.
        assertEquals("2", badge.getText().toString());

        // Switching to the tab resets the app's count to zero and blanks the badge.
        navigation.setCurrentItem(HomeActivity.PROMOTION_POSITION);
        idle();
        assertEquals(0, app.getNumberOfDealToNotify());
        assertEquals("", badge.getText().toString());
        RecyclerView list = home.findViewById(R.id.recyclerViewPromotion);
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 1 holds the used deal with its status text. Position 0, the open deal, shows
        // its amount as "5.00".
        View used = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("€1.50 back on Rondo biscuits", ((TextView) used.findViewById(R.id.textViewItemTitle)).getText().toString());
        assertEquals(app.getString(R.string.deal_status_accepted), ((TextView) used.findViewById(R.id.textViewItemDiscount)).getText().toString());
        View open = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("5.00", ((TextView) open.findViewById(R.id.textViewItemDiscount)).getText().toString());

        used.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(PromotionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row click passes the DealItem and its use status as extras.
        assertEquals(1, ((DealItem) detail.getSerializableExtra(PromotionDetailActivity.PROMOTION)).getIdDeal());
        assertEquals("accepted", detail.getStringExtra(PromotionDetailActivity.PROMOTION_STATUS));
    }

    @Test
    public void dealDetailShowsTheDealSharesItChecksAProductAndLeadsToTheRefund() throws Exception {
        // Clears url_picture on the deal at index 1 of FlashCodeApi.deals. getOffers then reloads
        // the deals so the app sees the change; that deal is later shared as text.
        FlashCodeApi.deals.get(1).put("url_picture", "");
        WsGetOffers.getInstance().getOffers();
        PromotionDetailActivity detail = openDeal("€1.50 back on Rondo biscuits");

        assertEquals("€1.50 back on Rondo biscuits", detail.getTitle().toString());
        assertEquals("Buy the product, scan its barcode and send your receipt.",
                ((TextView) detail.findViewById(R.id.textViewOfferShortDescription)).getText().toString());
        // The deadline is the server's date string re-formatted for display, preceded by one
        // space.
        assertEquals(" " + StringUtils.displayDateFormat.format(StringUtils.dbDateTimeFormat.parse("2099-12-31 23:59:59")),
                ((TextView) detail.findViewById(R.id.textViewItemValidityDeadline)).getText().toString());
        assertEquals(64, picture(detail.findViewById(R.id.imageViewDealPicture)).getWidth());
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webViewDescription)).getLastLoadDataWithBaseURL().data
                .contains("refunded by PayPal or bank transfer"));
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webViewCgv)).getLastLoadData().data
                .contains("One refund per household."));
        // Opening the detail records a single read of deal 1 in "full" mode.
        assertEquals("1", FlashCodeApi.dealReads.get(0).get("iddeal").asText());
        assertEquals("full", FlashCodeApi.dealReads.get(0).get("mode").asText());

        // Shared with its picture, through the file provider; a deal with no picture as text.
        detail.findViewById(R.id.buttonShare).performClick();
        // Sharing goes through a chooser whose EXTRA_INTENT holds the send intent, with the
        // picture attached as a file-provider URI.
        Intent share = nextStarted(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.garvofen.flashcode.fileprovider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        PromotionDetailActivity noPicture = openDeal("€5 back on Lumo headphones");
        // The deal without a picture is shared as plain text that starts with its title.
        noPicture.findViewById(R.id.buttonShare).performClick();
        share = shadowOf(noPicture).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("€5 back on Lumo headphones"));

        // A product is checked against the deal's codes; a valid one opens the refund.
        View ask = detail.findViewById(R.id.buttonAskReimbursment);
        // The check opens the scanner for a result. The scanner is built and torn down, and scan
        // results are then delivered by hand.
        detail.findViewById(R.id.buttonCheckDeal).performClick();
        Intent scan = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(ScannerCheckDealActivity.class.getName(), scan.getComponent().getClassName());
        Robolectric.buildActivity(ScannerCheckDealActivity.class, scan).setup().pause().stop().destroy();
        // The headphones code is not among the deal's codes, so the test expects the invalid toast
        // and the refund button stays disabled; the biscuits code then enables it.
        shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "3769876543215"));
        assertEquals("Article invalide", ShadowToast.getTextOfLatestToast());
        assertFalse(ask.isEnabled());
        shadowOf(detail).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "3761234567895"));
        assertEquals("Article valide", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isEnabled());

        // Without an account: the login screen; without bank details: the settings; else the refund.
        ask.performClick();
        assertEquals(detail.getString(R.string.confirm_deal_create_account), dialogText(R.id.textViewContent));
        ShadowDialog.getLatestDialog().findViewById(R.id.relativeLayoutButtonOk).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        signIn("ann@mail.example");
        ask.performClick();
        // Signed in but with no payout method, its OK opens Home on the settings tab with the deal
        // attached.
        assertEquals(detail.getString(R.string.confirm_deal_bank_info), dialogText(R.id.textViewContent));
        ShadowDialog.getLatestDialog().findViewById(R.id.relativeLayoutButtonOk).performClick();
        Intent settings = shadowOf(detail).getNextStartedActivity();
        assertEquals(HomeActivity.SETTINGS_POSITION, settings.getIntExtra(HomeActivity.CURRENT_FRAGMENT, -1));
        assertEquals(1, ((DealItem) settings.getSerializableExtra(PromotionDetailActivity.PROMOTION)).getIdDeal());
        WsSetPaymentMethod.getInstance().changePaymentMethod("paypal", null, null, null, null, null, null, "ann@pay.example");
        // Once a PayPal account is saved, the refund button asks for confirmation, and yes opens
        // DealRefundActivity.
        ask.performClick();
        assertEquals(detail.getString(R.string.confirm_deal_reimburse_content), dialogText(R.id.textViewContent));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonYes).performClick();
        assertEquals(DealRefundActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Encodes a blank RGB image of the given size in the given format, so tests control the size
     * the app receives.
     */
    private static byte[] image(int width, int height, String format) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), format, bytes);
        return bytes.toByteArray();
    }

    @Test
    public void refundSendsTheReceiptWithThePayoutThenShowsThePromotions() throws Exception {
        signIn("ann@mail.example");
        WsSetPaymentMethod.getInstance().changePaymentMethod("paypal", null, null, null, null, null, null, "ann@pay.example");
        DealItem deal = DatabaseManager.getInstance().getDealByIdDeal(1);
        DealRefundActivity refund = Robolectric.buildActivity(DealRefundActivity.class,
                new Intent(app, DealRefundActivity.class).putExtra("promotion", deal).putExtra("promotionIdDeal", (Integer) 1)).setup().get();
        RadioButton paypal = refund.findViewById(R.id.radiobuttonPaypal);
        // With only PayPal saved, PayPal is enabled, RIB is disabled and BIC/IBAN is hidden. Send
        // stays off until a receipt picture is added.
        assertTrue(paypal.isEnabled());
        assertFalse(refund.findViewById(R.id.radiobuttonRib).isEnabled());
        assertEquals(View.GONE, refund.findViewById(R.id.radiobuttonBicIban).getVisibility());
        View send = refund.findViewById(R.id.buttonSend);
        paypal.performClick();
        assertFalse(send.isEnabled());

        // A picture from the gallery, removed, then one from the camera.
        refund.findViewById(R.id.relativeLayoutPicture1).performClick();
        Intent chooser = shadowOf(refund).getNextStartedActivityForResult().intent;
        // The chooser's first initial intent is the camera, writing to a provider URI; a gallery
        // pick comes back as a data URI instead.
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("com.garvofen.flashcode.provider", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        Uri gallery = Uri.parse("content://media/external/images/media/7");
        // Registering the stream lets the content resolver read the gallery URI as a 300x200 PNG.
        shadowOf(refund.getContentResolver()).registerInputStream(gallery, new ByteArrayInputStream(image(300, 200, "png")));
        shadowOf(refund).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(gallery));
        assertTrue(refund.findViewById(R.id.imageView1).isShown());
        assertTrue(send.isEnabled());
        // Deleting the picture brings back the empty slot and disables Send again.
        refund.findViewById(R.id.imageViewDelete1).performClick();
        assertTrue(refund.findViewById(R.id.relativeLayoutPicture1).isShown());
        assertFalse(send.isEnabled());
        refund.findViewById(R.id.relativeLayoutPicture1).performClick();
        chooser = shadowOf(refund).getNextStartedActivityForResult().intent;
        // The camera result carries no data, so the app reads the file at mCurrentPhotoPath; the
        // test writes a 2000x3000 JPEG there before returning the result.
        Files.write(new File(refund.mCurrentPhotoPath).toPath(), image(2000, 3000, "jpg"));
        shadowOf(refund).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(send.isEnabled());

        send.performClick();
        idle();
        // The one deal use sent carries the PayPal payout and the receipt as Base64. The 2000x3000
        // picture arrives as 1000x1500, half of each side.
        ObjectNode use = FlashCodeApi.dealUses.values().iterator().next();
        assertEquals("paypal", use.get("reimbursement_type").asText());
        assertEquals("ann@pay.example", use.get("paypal_account").asText());
        BufferedImage receipt = ImageIO.read(new ByteArrayInputStream(Base64.decode(use.get("file_tickets").asText(), Base64.DEFAULT)));
        assertEquals(1000, receipt.getWidth());
        assertEquals(1500, receipt.getHeight());
        assertEquals(refund.getString(R.string.promotion_refund_success), ShadowToast.getTextOfLatestToast());
        // After the success toast, Home opens on the promotions tab.
        assertEquals(HomeActivity.PROMOTION_POSITION, shadowOf(refund).getNextStartedActivity().getIntExtra(HomeActivity.CURRENT_FRAGMENT, -1));
    }
}
