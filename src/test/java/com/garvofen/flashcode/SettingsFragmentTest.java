/*
 * Exercises the settings tab under Robolectric, checking each change both on screen and where it
 * lands: the local config store, the scanner SDK's parameters, the fake server's device and member
 * records, or the activity it starts. The field home holds the activity under test. The helpers
 * type and error read and write its views, and started consumes the next started activity so each
 * check sees only the launch the last click caused. Each test builds its own home screen: without
 * an account, with the consent page, opened for a promotion's refund, and for sign out.
 */
package com.garvofen.flashcode;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.DealItem;
import com.garvofen.flashcode.utils.RalveniaConfigs;
import com.lorveria.ProximityKitController;
import com.lorveria.cmp.view.CmpWebViewActivity;
import com.ralvenia.sdk.premium.management.SdkParameters;
import com.ralvenia.sdk.premium.management.CustomSdkDataHolder;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import server.FlashCodeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings tab: switches and currency, links, the account with its e-mail and payout
 * details, sign in and sign out.
 */
public class SettingsFragmentTest extends FlashCodeTestBase {

    /**
     * Each test sets this before using the helpers below.
     */
    private HomeActivity home;

    /**
     * Sets the text directly, with no key events, before the matching validate control is clicked.
     */
    private void type(int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    private String error(int id) {
        CharSequence error = ((EditText) home.findViewById(id)).getError();
        // Null means the field shows no error, which the RIB branch check relies on.
        return error == null ? null : error.toString();
    }

    private String started() {
        // Consumes the started intent, so two calls read two different launches.
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void switchesAndCurrencyAreStoredAndReachTheScannerAndLinksOpenTheirPages() throws Exception {
        app.setFcmToken("push-1");
        launch();
        home = home(HomeActivity.SETTINGS_POSITION).get();
        // Drops launches from start-up, so started() below sees only those caused by clicks.
        shadowOf(home).clearNextStartedActivities();
        RalveniaConfigs configs = new RalveniaConfigs(app);

        // One click turns each of the four switches from on to off. Each must reach the stored
        // config as 0, and the first three must also reach the scanner's parameters.
        home.findViewById(R.id.switchCompatSound).performClick();
        home.findViewById(R.id.switchCompatVibrate).performClick();
        home.findViewById(R.id.switchCompatLocation).performClick();
        home.findViewById(R.id.switchCompatShare).performClick();
        SdkParameters scanner = CustomSdkDataHolder.Instance().getParameters();
        assertEquals(0, (int) configs.getIntConfig("sound"));
        assertFalse(scanner.isSoundOn());
        assertEquals(0, (int) configs.getIntConfig("vibration"));
        assertFalse(scanner.isVibrateOn());
        assertEquals(0, (int) configs.getIntConfig("gps"));
        assertFalse(scanner.isGeolocalisationOn());
        assertEquals(0, (int) configs.getIntConfig("share"));
        // The notification switch reaches the fake server instead of the local config: off, then
        // on again, sends disable and then enable for this app id.
        home.findViewById(R.id.switchCompatNotification).performClick();
        assertEquals("disable", FlashCodeApi.devices.get(app.getAppId()).get("state_notification").asText());
        home.findViewById(R.id.switchCompatNotification).performClick();
        assertEquals("enable", FlashCodeApi.devices.get(app.getAppId()).get("state_notification").asText());

        ((Spinner) home.findViewById(R.id.appCompatSpinnerCurrency)).setSelection(2);
        idle();
        // Index 2 of the currency list is stored under its display name.
        assertEquals("Pound sterling (£)", configs.getStringConfig("currency"));
        // Shown again, the tab keeps it.
        AHBottomNavigation bar = home.findViewById(R.id.bottom_navigation);
        bar.setCurrentItem(HomeActivity.HISTORY_POSITION);
        // Leaving the tab and returning must leave the stored currency unchanged.
        bar.setCurrentItem(HomeActivity.SETTINGS_POSITION);
        idle();
        assertEquals("Pound sterling (£)", configs.getStringConfig("currency"));

        home.findViewById(R.id.relativeLayoutCGU).performClick();
        assertEquals(CGUActivity.class.getName(), started());
        home.findViewById(R.id.relativeLayoutPrivacyPolicy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), started());
        home.findViewById(R.id.relativeLayoutContact).performClick();
        // The contact link starts an intent that wraps the mail intent under EXTRA_INTENT, so the
        // address is read from the inner one.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Without an account, the bank details are hidden and the button signs in.
        assertEquals(View.GONE, home.findViewById(R.id.relativeLayoutBankInfo).getVisibility());
        home.findViewById(R.id.buttonSignin).performClick();
        // Without an account, the button leads to the sign-in screen and finishes the home screen.
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(home.isFinishing());
    }

    @Test
    public void privacyConsentPageOpensFromSettings() throws Exception {
        // The consent SDK goes online once it sees the network and its install-time grants, and
        // reads the advertising id off the main thread.
        online();
        // The SDK as a new process holds it: started by this test's home screen.
        ReflectionHelpers.setStaticField(ProximityKitController.class, "proximityManager", null);
        home = home(HomeActivity.SETTINGS_POSITION).get();
        shadowOf(home).clearNextStartedActivities();

        // The page shown at launch first, then the one asked for from the settings.
        assertEquals(CmpWebViewActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.relativeLayoutPrivacyCMP).performClick();
        // A second consent page, this time opened from the settings.
        Intent settings = nextStarted(home);
        assertEquals(CmpWebViewActivity.class.getName(), settings.getComponent().getClassName());
        // Opened as settings, the page may be left without a choice.
        CmpWebViewActivity page = Robolectric.buildActivity(CmpWebViewActivity.class, settings).setup().get();
        // Opened from the settings, back with no choice made still finishes the page.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void accountChangesTheEmailAndPayoutDetailsThenGoesBackToTheRefund() {
        signIn("ann@mail.example");
        // The deal with id 1 is read from the local database and passed whole. In the intent
        // below, the cast makes Java pick putExtra(String, Serializable), so the id is stored as a
        // boxed Integer.
        DealItem deal = DatabaseManager.getInstance().getDealByIdDeal(1);
        // Opened as a promotion's refund asks for bank details.
        Intent intent = new Intent(app, HomeActivity.class).putExtra(HomeActivity.CURRENT_FRAGMENT, HomeActivity.SETTINGS_POSITION)
                .putExtra("promotion", deal).putExtra("promotionIdDeal", (Integer) 1);
        home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        assertEquals("Ann Lee", ((TextView) home.findViewById(R.id.textViewAccountName)).getText().toString());
        // Opened for a refund, the tab shows the bank section already expanded.
        assertTrue(((ExpandableLayout) home.findViewById(R.id.expandableLayoutBankInfo)).isExpanded());

        home.findViewById(R.id.imageViewEditEmail).performClick();
        type(R.id.editTextEmail, "ann@mail");
        home.findViewById(R.id.imageViewValidateEmail).performClick();
        // A refused address sets the field's error; the valid one below is sent to the fake server
        // and then shown.
        assertEquals(app.getString(R.string.error_invalid_email), error(R.id.editTextEmail));
        type(R.id.editTextEmail, "ann@new.example");
        home.findViewById(R.id.imageViewValidateEmail).performClick();
        idle();
        assertEquals("ann@new.example", FlashCodeApi.members.values().iterator().next().get("email").asText());
        assertEquals("ann@new.example", ((TextView) home.findViewById(R.id.textViewEmail)).getText().toString());

        home.findViewById(R.id.imageViewEditPaypal).performClick();
        type(R.id.editTextPaypalValue, "ann");
        home.findViewById(R.id.buttonValidatePaypal).performClick();
        // A bare name is refused as a PayPal value.
        assertEquals(app.getString(R.string.error_invalid_paypal), error(R.id.editTextPaypalValue));
        home.findViewById(R.id.imageViewEditBicIban).performClick();
        type(R.id.editTextBicValue, "agrifrpp");
        type(R.id.editTextIbanValue, "FR76 1234");
        home.findViewById(R.id.buttonValidateBicIban).performClick();
        // One validate click reports the BIC and IBAN errors separately.
        assertEquals(app.getString(R.string.error_invalid_bic), error(R.id.editTextBicValue));
        assertEquals(app.getString(R.string.error_invalid_iban), error(R.id.editTextIbanValue));
        home.findViewById(R.id.imageViewEditRib).performClick();
        type(R.id.editTextRibBankValue, "3000");
        type(R.id.editTextRibBranchValue, "00001");
        type(R.id.editTextRibAccountValue, "1234567890");
        type(R.id.editTextRibKeyValue, "123");
        home.findViewById(R.id.imageViewValidateRib).performClick();
        // One click checks each RIB field on its own: bank with 4 digits and account with 10 are
        // refused, the 5-digit branch passes, and the 3-digit key is refused.
        assertEquals(app.getString(R.string.error_invalid_rib_bank), error(R.id.editTextRibBankValue));
        assertNull(error(R.id.editTextRibBranchValue));
        assertEquals(app.getString(R.string.error_invalid_rib_account), error(R.id.editTextRibAccountValue));
        assertEquals(app.getString(R.string.error_invalid_rib_key), error(R.id.editTextRibKeyValue));

        // Valid, the RIB is sent and the refund that asked for it opens.
        type(R.id.editTextRibBankValue, "30004");
        type(R.id.editTextRibAccountValue, "12345678901");
        type(R.id.editTextRibKeyValue, "12");
        // With bank 5, branch 5, account 11 and key 2 characters, no field is refused, and the RIB
        // is sent.
        home.findViewById(R.id.imageViewValidateRib).performClick();
        idle();
        assertEquals("12345678901", FlashCodeApi.members.values().iterator().next().get("rib_account").asText());
        Intent refund = shadowOf(home).getNextStartedActivity();
        // The refund screen opens for the same deal, and the home screen finishes.
        assertEquals(DealRefundActivity.class.getName(), refund.getComponent().getClassName());
        assertEquals(1, ((DealItem) refund.getSerializableExtra("promotion")).getIdDeal());
        assertTrue(home.isFinishing());
    }

    @Test
    public void signOutEndsTheSessionCleansTheDataAndRegistersTheDeviceAgain() {
        signIn("ann@mail.example");
        // Kept to show below that signing out issues a new app id.
        String appId = app.getAppId();
        home = home(HomeActivity.SETTINGS_POSITION).get();
        TextView button = home.findViewById(R.id.buttonSignin);
        // Signed in, the same button offers sign out.
        assertEquals(app.getString(R.string.action_sign_out_short), button.getText().toString());

        button.performClick();
        idle();
        assertFalse(app.isConnected());
        assertNull(app.getCurrentMember());
        assertNull(app.getAuthenticationToken());
        // Sign out clears the app's session state and deletes the locally stored deals.
        assertTrue(DatabaseManager.getInstance().getAllDeals().isEmpty());
        assertFalse(appId.equals(app.getAppId()));
        // The device is registered again under the new app id, with the app's device id.
        assertEquals(app.getIdDevice(), FlashCodeApi.devices.get(app.getAppId()).get("iddevice").asText());
        assertEquals(MainActivity.class.getName(), started());
        assertTrue(home.isFinishing());
    }
}
