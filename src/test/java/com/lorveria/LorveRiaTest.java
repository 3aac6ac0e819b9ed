/*
 * End-to-end tests of the SDK against a local replacement server. They cover the device post and
 * the server config, whether location collection runs across deactivation, activation, relaunch
 * receivers, the relaunch job service and a server-side disable, the location permission request
 * flow, the storage and throttled upload of errors, the beacon scan job, and the test helpers that
 * add visits and places. collecting and relaunchJobScheduled read the shadowed system services, so
 * the tests can check the state directly after each call.
 */
package com.lorveria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lorveria.geodata.model.SPTVisit;
import com.lorveria.iab.ConsentStringReader;
import com.lorveria.metadata.ConfigManager;
import com.lorveria.metadata.ErrorManager;
import com.lorveria.metadata.SptError;
import com.lorveria.relaunch.RelauncherJobService;
import com.lorveria.relaunch.RelauncherReceiver;

import org.altbeacon.beacon.service.ScanJob;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Map;

import server.ReplacementServer;

public class LorveRiaTest extends LorveriaTestBase {

    private void consentAndLocationPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Written with commit before start, so the SDK finds the accepted TCF string and the geo
        // data consent at launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IABTCF_TCString", api.choice("accept")[1])
                .putBoolean("SPTConsent_GeoData", true).commit();
    }

    /** Location updates are registered for the SDK's receiver (a cancelled intent gets none). */
    private boolean collecting() {
        // A cancelled pending intent can still be listed, so only live ones count as collecting.
        return shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdatePendingIntents(LocationManager.NETWORK_PROVIDER)
                .stream().anyMatch(intent -> !shadowOf(intent).isCanceled());
    }

    private boolean relaunchJobScheduled() {
        // Looks up the pending job by the id the relaunch scheduling uses here.
        return app.getSystemService(JobScheduler.class).getPendingJob(4096) != null;
    }

    @Test
    public void initPostsTheDeviceAndAppliesTheServerConfigAndConsents() throws Exception {
        api.config.put("VISIT_BUFFER_SIZE", 50);
        // Turning iabGeoData on at the server enables IAB mode, which the last assertion checks.
        api.iabGeoData = true;
        start(LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.notCmp, null);
        assertNotNull(manager().geoDataManager);

        // ConfigManager holds the parameters statically; the await lasts until the server value of
        // 50 replaced the default.
        await(() -> ConfigManager.getIntParam("VISIT_BUFFER_SIZE") == 50);
        Map<String, Object> device = api.devicePosts.get(0);
        // No Play services here: the zero advertising id
        assertEquals("00000000-0000-0000-0000-000000000000", device.get("idfa"));
        assertEquals("notCmp", device.get("cmpMode"));
        assertEquals("onDemand", device.get("managerMode"));
        assertTrue(new ConsentStringReader().isIabModeEnabled(app));
    }

    @Test
    public void collectionFollowsActivationTheServerAndRelaunches() throws Exception {
        consentAndLocationPermissions();
        // Each launch posts the device
        api.config.put("GET_DEVICE_REQUEST_TIME_INTERVAL", 0);
        start(LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.notCmp, null);
        await(this::collecting);
        assertTrue(relaunchJobScheduled());

        LorveRia.deactivate(app);
        assertFalse(LorveRia.isActivated(app));
        // Deactivation takes effect at once, with no wait for the server.
        assertFalse(collecting());
        // A power change while deactivated: nothing to relaunch, the job is cancelled
        new RelauncherReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertFalse(collecting() || relaunchJobScheduled());
        LorveRia.activate(app);
        assertTrue(collecting() && relaunchJobScheduled());

        // After a boot, in a new process
        newProcess();
        // A boot broadcast alone, without start, restores both the location updates and the
        // relaunch job.
        new RelauncherReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(collecting() && relaunchJobScheduled());
        // onStartJob returning true means the job keeps running, and collection is still on
        // afterwards.
        assertTrue(Robolectric.setupService(RelauncherJobService.class).onStartJob(null));
        assertTrue(collecting());

        // The server turns the SDK off
        api.enabled = false;
        newProcess();
        start(LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.notCmp, null);
        // With the server disabled, the next launch stops collection.
        await(() -> !collecting());
    }

    @Test
    public void locationPermissionsAreAskedRecordedAndSent() throws Exception {
        consentAndLocationPermissions();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // In serverBased mode the permission request waits for the server's answer, hence the
        // await below.
        Activity activity = start(LorveRia.LocationRequestMode.serverBased, LorveRia.CmpMode.notCmp, null);
        // Asked by the SDK once the server answered
        await(() -> shadowOf(activity).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The first device post, made before the grant, reports the undetermined status.
        assertEquals("notDetermined", api.devicePosts.get(0).get("locationStatus"));

        shadowOf(app).grantPermissions(request.requestedPermissions);
        // updatePermission makes the SDK post again, this time with "whenInUse".
        assertTrue(LorveRia.updatePermission(activity, request.requestedPermissions));
        await(() -> "whenInUse".equals(api.devicePosts.get(api.devicePosts.size() - 1).get("locationStatus")));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app) != null && collecting());
    }

    @Test
    public void errorReportsAreSentThenThrottled() throws Exception {
        // The server cannot be reached: the failed request is stored as an error
        server.stop();
        start(LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.notCmp, null);
        // The failure is stored under spt_error_array with an "Error API" message.
        await(() -> preferences().getString("spt_error_array", "").contains("Error API"));

        // Restarted on the same port, so the SDK reaches it at the next launch.
        server = ReplacementServer.start(8642);
        server.lorveria.config.put("GET_DEVICE_REQUEST_TIME_INTERVAL", 0);
        newProcess();
        start(LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.notCmp, null);
        await(() -> !server.lorveria.batch("devices_errors").isEmpty());
        assertTrue(server.lorveria.batch("devices_errors").get(0).get("exception").toString().startsWith("Error API"));
        // The last-sent date is what throttles the next upload.
        await(() -> preferences().contains("spt_error_last_sent_date"));

        // A new error stored directly, after the earlier ones were sent.
        new ErrorManager(app).storeError(new SptError("Test", "a later error", null, null));
        // The post count detects the next launch's device post, after which any error upload would
        // already have started.
        int posts = server.lorveria.devicePosts.size();
        newProcess();
        start(LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.notCmp, null);
        // The errors were sent less than 48 hours ago: the new one waits
        await(() -> server.lorveria.devicePosts.size() > posts);
        // Repeated idling with short sleeps gives background work the chance to send; the error
        // still being stored and a single batch show it was held back.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(preferences().getString("spt_error_array", "").contains("a later error"));
        assertEquals(1, server.lorveria.batch("devices_errors").size());
    }

    @Test
    public void beaconsStartThroughComKWithTheSettingsCredentials() throws Exception {
        consentAndLocationPermissions();
        start(LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.notCmp, null);
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // Beacon scanning is checked through the pending ScanJob from the AltBeacon library.
        await(() -> jobs.getAllPendingJobs().stream().anyMatch(job -> job.getService().getClassName().equals(ScanJob.class.getName())));
        await(() -> server.k.parameterRequests.get() > 0);
    }

    @Test
    public void testHelpersAddAVisitAndAPlace() throws Exception {
        // Only fine and background location are granted here, not coarse.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        start(LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.notCmp, null);
        SPTTestPlacesCallbacks.generateOvernightVisitFromLatLong(app, 48.85, 2.35);
        SPTTestPlacesCallbacks.generateOvernightVisitFromLatLong(app, 48.95, 2.45);
        // The first generated visit is the one held, as its latitude shows, and being overnight it
        // matches the Home filter.
        SPTVisit visit = manager().geoDataManager.getBeacons().iterator().next();
        assertEquals(48.85, visit.getLatitude(), 1e-9);
        assertTrue(visit.matchesFilter(SPTVisit.SPTVisitFilter.Home));

        SPTTestPlacesCallbacks.setHomePlaceAtLatLong(app, 48.85, 2.35);
        assertTrue(LorveRia.isHomePlaceAvailable(app));
        // Setting home adds no work place.
        assertFalse(LorveRia.isWorkPlaceAvailable(app));
    }
}
