/*
 * Exercises the consent flow under Robolectric: starting the SDK in a CMP mode opens a consent web
 * page, and each test drives that page through its JavaScript bridge, then checks what is stored,
 * what the fake server received and which handler callbacks fired. The handler writes every
 * callback into events as a short label, so a test can compare their exact order. choose does the
 * page work: it waits for the started activity, builds it, calls the bridge method by reflection
 * with arguments from api.choice, then runs the main looper. newProcess between two starts lets
 * one test follow the behaviour across app launches.
 */
package com.lorveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.lorveria.cmp.model.SPTCmpServerConfig;
import com.lorveria.cmp.view.CmpWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CmpTest extends LorveriaTestBase {

    /**
     * Callback labels in arrival order; JUnit builds a new test instance for each test, so every
     * test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    private final LorveRia.CMPEventsHandler handler = new LorveRia.CMPEventsHandler() {
        @Override public void onCMPDisplay() { events.add("display"); }
        @Override public void onCMPSettingsClose() { events.add("settingsClose"); }
        @Override public void onCMPSettingsDisplay() { events.add("settingsDisplay"); }
        // The consent flag is part of the label, so "completion true" and "completion false" can
        // be told apart in the expected lists.
        @Override public void onCMPCompletion(boolean didGetConsent, Error error) { events.add("completion " + didGetConsent); }
        @Override public void onCMPConsentsChanged() { events.add("changed"); }
    };

    /** Opens the consent page the SDK started from the activity and makes the choice (onAccept, onRefuse, onSave). */
    private String[] choose(Activity activity, String choice, String bridgeMethod) throws Exception {
        // The SDK starts the page asynchronously, so this polls until an intent is queued;
        // getNextStartedActivity then consumes it, so a later call in the same test sees the next
        // page.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        CmpWebViewActivity page = Robolectric.buildActivity(CmpWebViewActivity.class, intent).setup().get();
        WebView webView = page.findViewById(R.id.cmp_webview);
        // Checks that the loaded HTML calls this bridge method, so the test only makes a choice
        // the page itself offers.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("mobileInterface." + bridgeMethod));
        Object bridge = shadowOf(webView).getJavascriptInterface("mobileInterface");
        // The bridge method is looked up by name with three String parameters; setAccessible lets
        // the reflective call go through even when the bridge class is not public.
        Method method = bridge.getClass().getMethod(bridgeMethod, String.class, String.class, String.class);
        method.setAccessible(true);
        // The arguments are returned to the caller because element 1 is later compared with the
        // posted and stored IAB consent string.
        String[] arguments = api.choice(choice);
        method.invoke(bridge, (Object[]) arguments);
        // Runs whatever the bridge call posted to the main thread before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return arguments;
    }

    /**
     * Moves the paused main looper's clock forward and runs every task that falls due in that
     * span; used to pass the debounce and to give a page the chance to open.
     */
    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void consentPageAtLaunchStoresAndPostsTheChoiceAndShowsAgainOnlyForANewPage() throws Exception {
        api.config.put("GET_DEVICE_REQUEST_TIME_INTERVAL", 0);
        Activity activity = start(LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.atLaunch, handler);
        assertTrue(LorveRia.isSubjectToGDPR(app));

        String[] accepted = choose(activity, "accept", "onAccept");
        await(() -> api.consents.size() == 1);
        Map<String, Object> posted = api.consents.get(0);
        assertEquals("privacy-1", posted.get("pageId"));
        assertEquals("accept", posted.get("finalAction"));
        assertEquals(accepted[1], posted.get("iabConsentString"));
        assertEquals(accepted[1], LorveRia.getIABConsentString(app));
        assertTrue(LorveRia.isConsentGivenForCustomPurpose(app, "SPTConsent_GeoMedia"));
        assertTrue(LorveRia.isConsentGivenForCustomVendor(app, "SPTConsent_Vendor_435"));
        assertTrue(LorveRia.isConsentGivenForIABStack(app, 2));
        assertTrue(LorveRia.getGeoMediaConsent(app));
        // Shows the order at launch: the page is displayed, completion reports consent, then the
        // change is announced.
        assertEquals(List.of("display", "completion true", "changed"), events);

        // A new page, but asked again only after 30 days or 100 launches
        api.consentPageId = "privacy-2";
        api.minDays = 30;
        api.minLaunches = 100;
        newProcess();
        Activity next = start(LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.atLaunch, handler);
        // The second request proves the SDK fetched the new page; idle(1) then gives it time to
        // open one, and the null check shows that the 30-day / 100-launch thresholds held it back.
        await(() -> api.consentPageRequests.size() == 2);
        idle(1);
        assertNull(shadowOf(next).getNextStartedActivity());

        // With both thresholds at zero, the third launch must show privacy-2 at once.
        api.minDays = 0;
        api.minLaunches = 0;
        newProcess();
        Activity third = start(LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.atLaunch, handler);
        choose(third, "refuse", "onRefuse");
        await(() -> api.consents.size() == 2);
        assertEquals("privacy-2", api.consents.get(1).get("pageId"));
        assertFalse(LorveRia.getGeoMediaConsent(app));
    }

    @Test
    public void settingsPostTheLastChoiceWithoutPageId() throws Exception {
        Activity activity = start(LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.onDemand, handler);
        // In onDemand mode nothing opens at launch; the test waits for the server config so that
        // the null check below comes after the point where a page could have opened.
        await(() -> SPTCmpServerConfig.retrieved(app) != null);
        idle(1);
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(LorveRia.openCMPSettings(activity));
        choose(activity, "refuse", "onRefuse");
        assertTrue(LorveRia.openCMPSettings(activity));
        String[] saved = choose(activity, "save", "onSave");
        // Six seconds passes the 5 s debounce, so the pending post is sent; the second idle(6)
        // gives any later send time to happen, so the count of 1 below means it did not.
        idle(6);
        await(() -> api.consents.size() == 1);
        idle(6);
        // Both choices within the 5 s debounce: only the last one is sent
        assertEquals(1, api.consents.size());
        assertFalse(api.consents.get(0).containsKey("pageId"));
        assertEquals("save", api.consents.get(0).get("finalAction"));
        assertEquals(saved[1], api.consents.get(0).get("iabConsentString"));
        assertTrue(LorveRia.getGeoDataConsent(app));
        assertFalse(LorveRia.getGeoMediaConsent(app));
        // In onDemand mode the display at launch is refused
        assertEquals(List.of("completion false", "settingsDisplay", "settingsClose", "changed", "settingsDisplay", "settingsClose", "changed"), events);
    }

    @Test
    public void earlierConsentsAreMigratedIntoTheConsentList() throws Exception {
        // A plain activity is built here because initWithMigration, not the start helper, is the
        // entry point under test.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LorveRia.initWithMigration(activity, LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.onDemand, null,
                new JSONObject().put("SPTConsent_Vendor_435", true), new JSONObject().put("SPTConsent_GeoData", true));
        await(() -> LorveRia.isConsentGivenForCustomPurpose(app, "SPTConsent_GeoData"));
        assertTrue(LorveRia.isConsentGivenForCustomVendor(app, "SPTConsent_Vendor_435"));
        // The migrated purpose reaches the server inside the consentList of the first consent-page
        // request.
        assertTrue(api.consentPageRequests.get(0).get("consentList").toString().contains("SPTConsent_GeoData"));
    }
}
