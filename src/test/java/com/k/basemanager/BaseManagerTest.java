/*
 * Runs the beacon and analytics SDK under Robolectric against a local ReplacementServer. It checks
 * start-up validation, event posting and retries, SDK parameter storage, consent handling and
 * beacon region events. Each test starts the SDK through KAnalyticsTag.getInstance, then drives it
 * by committing consent preferences, building activities and running AltBeacon's scan job by hand.
 * It waits with await, which idles the main looper until a condition holds. State is shared
 * through singletons and the "k_sp" preferences: setUp seeds the debouncer delay there, and
 * tearDown clears the instances so the next test builds new ones.
 */
package com.k.basemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.garvofen.flashcode.R;
import com.google.common.base.Optional;
import com.google.common.eventbus.Subscribe;
import com.k.analyticstag.KAnalyticsTag;
import com.k.basemanager.Analytics.KEvent;
import com.k.basemanager.EventBus.NetworkEvent;
import com.k.basemanager.OkHttp.Client.AnalyticsHTTPClient;
import com.k.basemanager.Privacy.TrackingParameters;
import com.k.basemanager.SdkParameter.SdkParametersManager;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.altbeacon.beacon.service.ScanJob;
import org.altbeacon.beacon.service.ScanJobScheduler;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.ReplacementServer;

/** com.k's jobs under Robolectric, against the replacement server on the port of server_base_url. */
@RunWith(RobolectricTestRunner.class)
public class BaseManagerTest {
    private Application app;
    /**
     * Stopped and started again on the same port inside a test to take the network away and bring
     * it back.
     */
    private ReplacementServer server;
    /**
     * Default preferences, where the consent keys are written.
     */
    private SharedPreferences consents;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ReplacementServer.start(8642);
        consents = PreferenceManager.getDefaultSharedPreferences(app);
        // Gives the beacon scan a location permission, BLE support and a switched-on adapter.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // As if fetched earlier: events go out 0.3 s after the last one
        app.getSharedPreferences("k_sp", 0).edit().putLong("com_k_sdk_parameters_debouncer_delay", 300).commit();
    }

    @After
    public void tearDown() {
        server.stop();
        // The SDK and AltBeacon keep one instance a process
        BaseManager.mInstance = null;
        ReflectionHelpers.setStaticField(BeaconManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(MonitoringStatus.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ScanJobScheduler.class, "sInstance", null);
    }

    private KAnalyticsTag start() {
        // Uses the secret and token from resources, the pair whose signed requests the server
        // accepts.
        return KAnalyticsTag.getInstance(app, app.getString(R.string.k_app_secret), app.getString(R.string.k_app_token), null);
    }

    /**
     * Polls up to 100 times, running pending main-looper tasks and sleeping 100 ms each round, so
     * a condition gets about ten seconds. The final call asserts, so a timeout fails the test.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    /** The first event received with that label. */
    private Map<String, Object> event(String label) {
        for (Map<String, Object> event : server.k.events) {
            if (label.equals(event.get("el"))) return event;
        }
        return null;
    }

    /**
     * Every caller commits a geodata consent first; without one, startMonitoring creates no beacon
     * manager.
     */
    private BaseManager startMonitoring() throws Exception {
        BaseManager tag = start();
        tag.startMonitoring();
        awaitMonitoring(tag, true);
        return tag;
    }

    /**
     * Monitoring counts as on once the beacon manager exists, a job is scheduled, and as many
     * regions are monitored and ranged as are configured. It counts as off once no region is
     * monitored.
     */
    private void awaitMonitoring(BaseManager tag, boolean on) throws Exception {
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        int regions = tag.config.getRegions().size();
        await(() -> on ? tag.mBeaconManager != null && !jobs.getAllPendingJobs().isEmpty()
                && tag.mBeaconManager.getMonitoredRegions().size() == regions && tag.mBeaconManager.getRangedRegions().size() == regions
                : tag.mBeaconManager.getMonitoredRegions().isEmpty());
    }

    /** Runs AltBeacon's scan job; it sees one iBeacon (major 7, minor 42) of that UUID if given, then ends its cycle. */
    private void scan(long uuidHigh, long uuidLow) throws Exception {
        ScanJob job = Robolectric.setupService(ScanJob.class);
        // The scan job runs under the id of the first job that AltBeacon scheduled.
        int jobId = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getId();
        // Only the job id in these parameters matters to the scan job.
        job.onStartJob(new JobParameters(null, "", jobId, null, null, null, 0, false, false, false, null, null, null));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The advertisement can be delivered only after the job has registered a scan callback.
        await(() -> !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        if (uuidHigh != 0) {
            // 30 bytes in all: a fixed 9-byte header, the 16-byte UUID as two longs, major and
            // minor as shorts, then one more signed byte.
            byte[] advertisement = new byte[30];
            ByteBuffer.wrap(advertisement).put(new byte[]{2, 1, 6, 0x1a, (byte) 0xff, 0x4c, 0, 2, 0x15})
                    .putLong(uuidHigh).putLong(uuidLow).putShort((short) 7).putShort((short) 42).put((byte) -59);
            // The result is handed to every registered callback with signal -60 and the current
            // time.
            ScanResult result = new ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                    ScanRecord.parseFromBytes(advertisement), -60, System.nanoTime());
            for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        // Twenty simulated seconds of looper time, with short real sleeps, let the scan cycle end
        // and its region results be handled.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
    }

    @Test
    public void startsWithSecretAndTokenAndRefusesSecretOfWrongLength() throws Exception {
        // A secret one character short of 32 is refused before any instance is kept.
        assertThrows(IllegalArgumentException.class, () -> KAnalyticsTag.getInstance(app,
                "0123456789abcdef0123456789abcde", app.getString(R.string.k_app_token), null));
        assertNull(BaseManager.mInstance);

        BaseManager tag = start();
        assertEquals(app.getString(R.string.k_app_token), tag.config.getAppToken());
        // The server took the SDK's signed request: the SDK holds the token and secret it checks
        await(() -> server.k.parameterRequests.get() == 1);
    }

    @Test
    public void openAppIsPostedWithItsFields() throws Exception {
        // Geodata consent and a recent passive fix give the SDK a location to attach to the event.
        consents.edit().putBoolean("SPTConsent_GeoData", true).commit();
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(57.64911);
        here.setLongitude(10.40744);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        startMonitoring();

        // Starting an activity leads to the open_app event being posted.
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> event("open_app") != null);
        Map<String, Object> event = event("open_app");
        assertEquals("app_event", event.get("ec"));
        assertEquals("u4pruydqqv", event.get("lid"));
        assertEquals("flashcode-beacons", event.get("at"));
        assertEquals("FlashCode", event.get("an"));
        assertEquals("00000000-0000-0000-0000-000000000000", event.get("cid"));
        assertEquals(true, event.get("geodata_consent"));
    }

    @Test
    public void failedPostReportsItsStatusCodeAndKeepsItsEvents() throws Exception {
        consents.edit().putBoolean("SPTConsent_GeoData", true).commit();
        BaseManager tag = startMonitoring();
        // Same app token but a different secret: the server answers 401, passed back through
        // whichever listener method is called.
        Config otherSecret = new Config(app, "k", tag.config.getAppToken(), "ffffffffffffffffffffffffffffffff");
        assertEquals(401, post(tag, otherSecret));

        // No answer (0): the SDK waits for the network, then sends what it kept
        List<String> network = new CopyOnWriteArrayList<>();
        // A subscriber on the SDK's event bus records the network state changes it announces.
        tag.mEventBus.register(new Object() {
            @Subscribe
            public void on(NetworkEvent event) {
                network.add(event.getEventData());
            }
        });
        // With the server stopped, the next open_app cannot be posted, so the SDK reports
        // network_down and keeps exactly one event.
        server.stop();
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> network.contains("network_down"));
        assertEquals(1, tag.mAnalyticsManager.getEventSetLength());
        // Once the server is back on the same port, the kept event arrives after the next activity
        // starts, and the stored set empties.
        server = ReplacementServer.start(8642);
        Robolectric.buildActivity(Activity.class).setup();
        await(() -> event("open_app") != null && tag.mAnalyticsManager.getEventSetLength() == 0);
    }

    /**
     * Posts one open_app event with the given configuration and returns the status code the
     * listener reports, waiting at most ten seconds. onError reads the code from the error map's
     * status_code entry.
     */
    private int post(BaseManager tag, Config config) throws Exception {
        BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
        KEvent event = new KEvent(config, new TrackingParameters(false, tag.mPrivacyManager, Optional.of("cid")),
                "app_event", Optional.of("open_app"), Optional.absent(), Optional.absent(), Optional.absent());
        new AnalyticsHTTPClient(tag.mLogger, config).postAnalytics(Set.of(event), new AnalyticsHTTPClient.AnalyticsHttpClientListener() {
            @Override
            public void onError(Map error) {
                codes.add((Integer) error.get("status_code"));
            }

            @Override
            public void onResponse(Integer statusCode) {
                codes.add(statusCode);
            }
        });
        return codes.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void sdkParametersAreFetchedStoredAndReadByConfigOncePerInterval() throws Exception {
        // The server is set to serve two parameters: a long, and a region list encoded as a string
        // dictionary.
        server.k.parameter("debouncer_delay", "long", "1234");
        server.k.parameter("regions", "string_dictionary", "[{\"uuid\":\"cb77a7ef-e3f6-4375-baed-a107205dae7f\"}]");
        start();
        // The parameters are stored in k_sp, so waiting for the regions key means the fetch has
        // been saved.
        await(() -> app.getSharedPreferences("k_sp", 0).contains("com_k_sdk_parameters_regions"));

        // A new Config reads the values that were stored from the fetch.
        Config config = new Config(app, "k", "token", "secret");
        assertEquals(1234, config.getDebouncerDelay());
        assertEquals(Set.of("cb77a7ef-e3f6-4375-baed-a107205dae7f"), config.getRegions());
        // Values the test did not set on the server: ranging on and a retry backoff of 1.3.
        assertTrue(config.getStartRanging());
        assertEquals(1.3f, config.getRetryBackoff(), 0);
        // Within the update interval the next start fetches nothing
        assertFalse(SdkParametersManager.shouldUpdate(app));
    }

    @Test
    public void consentStartsAndStopsMonitoringAndEvents() throws Exception {
        // Without any consent, startMonitoring creates no beacon manager.
        BaseManager tag = start();
        tag.startMonitoring();
        assertNull(tag.mBeaconManager);

        // The SDK's own geodata switch turns monitoring on and then off.
        tag.setTrackingGeodataEnabled(true);
        awaitMonitoring(tag, true);
        tag.setTrackingGeodataEnabled(false);
        awaitMonitoring(tag, false);
        // 569 characters, of which only the last is '1'.
        String vendors = "0".repeat(568) + "1";
        // Three other ways to grant consent: a boolean key, or vendor and purpose strings under
        // either of two key pairs. Each grant is written and monitoring must start; removing its
        // first key must then stop it again.
        String[][] grants = {
                {"SPTConsent_GeoMedia", "true"},
                {"IABConsent_ParsedVendorConsents", vendors, "IABConsent_ParsedPurposeConsents", "1"},
                {"IABTCF_VendorConsents", vendors, "IABTCF_PurposeConsents", "1"}};
        for (String[] grant : grants) {
            SharedPreferences.Editor editor = consents.edit();
            for (int i = 0; i < grant.length; i += 2) {
                // Only the value "true" is stored as a boolean; the rest are stored as strings.
                if (grant[i + 1].equals("true")) editor.putBoolean(grant[i], true); else editor.putString(grant[i], grant[i + 1]);
            }
            editor.commit();
            awaitMonitoring(tag, true);
            consents.edit().remove(grant[0]).commit();
            awaitMonitoring(tag, false);
        }
        // With no consent left, a new event is not kept for sending.
        Robolectric.buildActivity(Activity.class).setup();
        tag.mAnalyticsManager.sendAnalyticsEvent("app_event", "open_app", null, null);
        assertEquals(0, tag.mAnalyticsManager.getEventSetLength());
    }

    @Test
    public void beaconSeenInMonitoredRegionGivesItsEvents() throws Exception {
        // A 4 s debounce gathers the region and beacon events into one post, which the batch count
        // checks.
        app.getSharedPreferences("k_sp", 0).edit().putLong("com_k_sdk_parameters_debouncer_delay", 4000).commit();
        // Consent is given here under the SDK's own preference key.
        consents.edit().putBoolean("com_k_allowGeoDataTracking", true).commit();
        BaseManager tag = startMonitoring();
        // The monitored regions must match the configured regions, in the same order.
        assertEquals(tag.config.parseRegions(), new ArrayList<>(tag.mBeaconManager.getMonitoredRegions()));

        // The advertised UUID is the dashed one expected below, seen with major 7 and minor 42.
        scan(0xe6b7716edf7a4e61L, 0x94696b1a1f9a11feL);
        await(() -> event("enter_region") != null && event("found_beacon") != null);
        assertEquals(1, server.k.batches.get());
        assertEquals("k.region.2", event("enter_region").get("ev"));
        assertEquals(Map.of("uuid", "e6b7716e-df7a-4e61-9469-6b1a1f9a11fe", "major", "7", "minor", "42"),
                event("found_beacon").get("beacon"));

        // A scan that sees no beacon ends the presence and produces exit_region.
        scan(0, 0);
        await(() -> event("exit_region") != null);
    }
}
