/*
 * Reaches the home screen the ways a user does, through the launcher without an account, the
 * server's internal ad or the scan tutorial, and checks which page and title show. Helpers share
 * the main looper: open idles it, select advances its clock by 100 ms, and await runs it until a
 * condition holds or fails. The update test swaps the Play Store factory for a shadow returning
 * Play Core's fake, and the ad test sets the server's ad settings, both before the home screen
 * opens.
 */
package com.garvofen.flashcode;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.batch.android.Batch;
import com.batch.android.BatchMessage;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.FidelityCardItem;
import com.garvofen.flashcode.utils.Constants;
import com.google.android.gms.ads.AdView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.lorveria.cmp.view.CmpWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import server.FlashCodeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen the launcher leads to: its tabs and tutorial, the permissions, consent
 * page, in-app message and update it asks for at start, and its ads.
 */
public class HomeActivityTest extends FlashCodeTestBase {

    /** The Play Store's update service, as Play Core's own test double answers for it. */
    @Implements(AppUpdateManagerFactory.class)
    public static class PlayStore {
        /**
         * Set by the test before the home screen opens; only tests naming this shadow in their
         * Config use it.
         */
        static FakeAppUpdateManager manager;

        @Implementation
        public static AppUpdateManager create(Context context) {
            // Every update check the activity makes goes to the fake, which the test then steps
            // through.
            return manager;
        }
    }

    /** Without an account, through the server's internal ad (which names the promotions tab), to the home screen. */
    private HomeActivity fromLauncher() {
        // Clicking the ad image starts the home screen on the tab the ad names.
        InterneAdActivity ad = Robolectric.buildActivity(InterneAdActivity.class, withoutAccount()).setup().get();
        ad.findViewById(R.id.imageViewInternalAd).performClick();
        return open(shadowOf(ad).getNextStartedActivity());
    }

    /** Without an account to the scan tab. */
    private Intent toScanTab() {
        return toScanTab(withoutAccount());
    }

    /** From the login screen's next screen to the scan tab: past the server's ad (closed, if it has one) and the scan tutorial. */
    private static Intent toScanTab(Intent next) {
        // The login screen's next screen is the internal ad only when the server has one; its
        // close button leads on.
        if (next.getComponent().getClassName().equals(InterneAdActivity.class.getName())) {
            InterneAdActivity ad = Robolectric.buildActivity(InterneAdActivity.class, next).setup().get();
            ad.findViewById(R.id.buttonCloseAd).performClick();
            next = shadowOf(ad).getNextStartedActivity();
        }
        TutoScanActivity tutorial = Robolectric.buildActivity(TutoScanActivity.class, next).setup().get();
        // The tutorial's button starts the home screen on the scan tab.
        tutorial.findViewById(R.id.buttonTutoScan).performClick();
        return shadowOf(tutorial).getNextStartedActivity();
    }

    private static HomeActivity open(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        idle();
        return home;
    }

    private static int page(HomeActivity home) {
        return ((ViewPager) home.findViewById(R.id.view_pager)).getCurrentItem();
    }

    private static AHBottomNavigation bar(HomeActivity home) {
        return home.findViewById(R.id.bottom_navigation);
    }

    private static void select(HomeActivity home, int tab) {
        bar(home).setCurrentItem(tab);
        // Advancing the clock 100 ms also runs the page change's delayed work, which a plain idle
        // would leave queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String title(HomeActivity home) {
        // The title lives in the action bar's custom view, not in the bar's own title.
        return ((TextView) home.getSupportActionBar().getCustomView().findViewById(R.id.textViewTitleActionbar)).getText().toString();
    }

    /** Runs the main looper, its clock going on, until the condition holds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 300 rounds of 100 ms looper time and 50 ms real sleep, so about 15 s of real
        // waiting; unlike the base class's wait, the last line fails the test if the condition
        // never held.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /** The user answers the system's permission dialog, which gives the answer back to the activity. */
    private void answer(Activity activity, Intent request, boolean grant) {
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every asked permission gets the same answer.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting in the shadow too makes later permission checks agree with the answer.
            shadowOf(app).grantPermissions(names);
        }
        // The result goes back with the extras the platform's permission dialog uses, under
        // RESULT_OK whatever the answer.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    @Test
    public void tabsShowThePageTheAdTheDeepLinkOrTheBarAsksFor() {
        // In the bar's order, items 0 to 4.
        String[] titles = {"Loyalty cards", "Promotions", "Scan", "History", "Settings"};
        HomeActivity home = fromLauncher();
        // The internal ad named the promotions tab, so home opens there.
        assertEquals(HomeActivity.PROMOTION_POSITION, page(home));
        assertEquals("Promotions", title(home));
        // Each tab shown is logged to Firebase and Google Analytics.
        assertTrue(analytics().contains("EventName :[viewScreen_promotions]"));
        assertTrue(analytics().contains("Label:[promotions_screen]"));
        for (int tab = 0; tab < titles.length; tab++) {
            assertEquals(titles[tab], bar(home).getItem(tab).getTitle(home));
        }

        select(home, HomeActivity.HISTORY_POSITION);
        assertEquals(HomeActivity.HISTORY_POSITION, page(home));
        assertEquals("History", title(home));
        select(home, HomeActivity.SCAN_POSITION);
        assertEquals(HomeActivity.SCAN_POSITION, page(home));
        // The scan page hides the action bar.
        assertFalse(home.getSupportActionBar().isShowing());
        assertTrue(analytics().contains("EventName :[viewScreen_scan]"));
        assertTrue(analytics().contains("Label:[Launch_scan]"));
        // With the server's internal ad, the promotions tab comes without an interstitial.
        select(home, HomeActivity.PROMOTION_POSITION);
        assertEquals(HomeActivity.PROMOTION_POSITION, page(home));
        assertTrue(home.getSupportActionBar().isShowing());
        // No promotions interstitial was shown, since the server's ad is internal.
        assertFalse(app.getPromoInterShown());

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("flashcode://home?redirect=tab:settings"));
        // The manifest sends the link to the home screen; setClass makes the intent explicit so
        // Robolectric can build the activity, keeping the data whose redirect names the settings
        // tab.
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        HomeActivity linked = open(link.setClass(app, HomeActivity.class));
        assertEquals(HomeActivity.SETTINGS_POSITION, page(linked));
        assertEquals("Settings", title(linked));
    }

    @Test
    public void thePromotionsTutorialShowsOnce() {
        HomeActivity home = open(toScanTab());

        // The overlay shows on the loyalty cards tab, hiding the action bar, until tapped.
        View overlay = home.findViewById(R.id.imageViewTutoPromo);
        select(home, HomeActivity.FIDELITY_CARD_POSITION);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertFalse(home.getSupportActionBar().isShowing());
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("Loyalty cards", title(home));
        // Tapping it records that the tutorial was shown.
        assertTrue(app.isPromoTutorialShown());

        select(home, HomeActivity.PROMOTION_POSITION);
        select(home, HomeActivity.FIDELITY_CARD_POSITION);
        // Once recorded, coming back to the tab leaves the overlay hidden.
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void atStartTheConsentPageShowsAndEachPermissionAnswerGoesToTheLocationSdk() throws Exception {
        // The scan tab is reached while tasks still run inline, so the launcher flow finishes
        // before any work goes to other threads.
        Intent scanTab = toScanTab();
        // Online from here, background tasks running on their own threads as on a device: the location SDK waits for some.
        online();
        HomeActivity home = open(scanTab);

        // The camera is asked for first, and the SDK's consent page opens.
        Intent request = shadowOf(home).getNextStartedActivity();
        // Only the camera is in the first request.
        assertEquals("[" + Manifest.permission.CAMERA + "]", Arrays.toString(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        // The consent page is not started at once, so it is waited for.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(CmpWebViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        answer(home, request, true);

        // Then the location, after its explanation.
        MaterialDialog explanation = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The location request is read only after this explanation's positive button is pressed.
        assertEquals(app.getString(R.string.geoloc_background_permission), explanation.getContentView().getText().toString());
        explanation.getActionButton(DialogAction.POSITIVE).performClick();
        request = shadowOf(home).getNextStartedActivity();
        // Two location permissions are asked together.
        assertEquals(2, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES).length);
        answer(home, request, true);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("PERMISSION_ASKED", false));
        // The location SDK posts to its server from its own threads, so the test waits until some
        // device post says location is authorised.
        await(() -> server.lorveria.devicePosts.stream().anyMatch(post -> Boolean.TRUE.equals(post.get("locationAuthorized"))));
    }

    @Test
    @Config(shadows = PlayStore.class)
    public void aMessageThatCameShowsAndAnUpdateIsDownloadedThenInstalledFromTheSnackbar() {
        // An update with available version code 2 is on offer.
        PlayStore.manager = new FakeAppUpdateManager(app);
        PlayStore.manager.setUpdateAvailable(2);
        // The message arrives before the home screen opens, so it shows at start.
        Batch.Messaging.receive(new BatchMessage("Spring deals", "Two new offers wait in Promotions."));
        HomeActivity home = fromLauncher();

        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Spring deals", shadowOf(message).getTitle().toString());
        assertEquals("Two new offers wait in Promotions.", shadowOf(message).getMessage().toString());

        // The update check at start asks the user to confirm.
        assertTrue(PlayStore.manager.isConfirmationDialogVisible());
        // The test then acts as the user and the Play Store: accept, download start, download end.
        PlayStore.manager.userAcceptsUpdate();
        PlayStore.manager.downloadStarts();
        PlayStore.manager.downloadCompletes();
        idle();
        View snackbar = home.findViewById(com.google.android.material.R.id.snackbar_text);
        // With the download done, a snackbar offers the install.
        assertEquals(app.getString(R.string.in_app_update_message), ((TextView) snackbar).getText().toString());
        home.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        // Its action starts the install.
        assertTrue(PlayStore.manager.isInstallSplashScreenVisible());
    }

    @Test
    public void adsShowInTheHistoryAndCardListAndAnInterstitialBeforePromotionsWhenTheServerPicksAdMob() {
        // One ad entry whose regie is adMobs replaces the internal ad in the server's answer.
        FlashCodeApi.regie.putArray("adv").addObject().put("regie", "adMobs");
        // Marked shown so the tutorial overlay does not cover the cards tab.
        app.setPromoTutorialShown(true);
        HomeActivity home = open(toScanTab());
        // By the time home is open, the promotions interstitial flag is already set.
        assertTrue(app.getSharedPreferences("userData", 0).getBoolean(Constants.SHARED_PREFERENCES_PROMO_INTERSTITIAL, false));
        FidelityCardItem card = new FidelityCardItem();
        card.setCompany("Maison Lumière");
        card.setData("4000123");
        card.setStatus("on");
        // One stored card so the card list has rows; the ad row sits at adapter position 0.
        DatabaseManager.getInstance().addFidelityCard(card);

        select(home, HomeActivity.HISTORY_POSITION);
        // The history tab holds a banner AdView in its container.
        assertTrue(((RelativeLayout) home.findViewById(R.id.adViewContainer)).getChildAt(0) instanceof AdView);
        select(home, HomeActivity.FIDELITY_CARD_POSITION);
        RecyclerView cards = home.findViewById(R.id.recyclerViewFidelity);
        ViewGroup adRow = cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.adContainer);
        assertTrue(adRow.getChildAt(0) instanceof AdView);

        select(home, HomeActivity.PROMOTION_POSITION);
        assertEquals(HomeActivity.PROMOTION_POSITION, page(home));
        // Moving to promotions shows the interstitial and the app keeps its ad object.
        assertTrue(app.getPromoInterShown());
        assertTrue(app.getPublisherInterstitialAdHome() != null);
    }
}
