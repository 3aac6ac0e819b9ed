/*
 * Gives each Robolectric test an app that reports a connected Wi-Fi network, holds the network
 * permissions and has Bluetooth LE, plus a replacement server on port 8642 whose lorveria handle
 * is kept in api. startHost runs before every test. stopHost runs after it, stopping the server
 * and then calling newProcess to clear the static singletons and caches of the SDK and the beacon
 * library, so the next test starts like a fresh process while shared preferences survive.
 * Subclasses start the SDK with start, reach it through manager and preferences, and wait on
 * asynchronous work with await.
 */
package com.lorveria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.k.basemanager.BaseManager;
import com.lorveria.cmp.view.CmpManager2;
import com.lorveria.consents.ConsentsManager;
import com.lorveria.device.SdkConfigState;
import com.lorveria.device.SystemState;
import com.lorveria.locServices.LocationManagerBase;
import com.lorveria.metadata.ConfigManager;
import com.lorveria.relaunch.RelauncherReceiver;
import com.lorveria.trace.TraceManager;
import com.lorveria.visit.VisitManager;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.service.MonitoringStatus;
import org.altbeacon.beacon.service.ScanJobScheduler;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.BindException;
import java.time.Duration;
import java.util.concurrent.Callable;

import server.LorveriaApi;
import server.ReplacementServer;

/**
 * The SDK's host: the app with a connected Wi-Fi network and the network permissions, the
 * replacement server on the port of the server_base_url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LorveriaTestBase {

    protected Application app;
    protected ReplacementServer server;
    protected LorveriaApi api;

    @Before
    public void startHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The port may still be held by another test run on this machine: wait for it
        for (int i = 0; server == null; i++) {
            try {
                server = ReplacementServer.start(8642);
            } catch (BindException e) {
                // Attempts run for i = 0 to 120, with a 500 ms sleep after each failure, so a held
                // port is retried for about a minute before the 121st BindException fails the
                // test.
                if (i == 120) throw e;
                Thread.sleep(500);
            }
        }
        api = server.lorveria;
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // The shadowed ConnectivityManager now returns a connected Wi-Fi network from
        // getActiveNetworkInfo.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After
    public void stopHost() {
        server.stop();
        newProcess();
    }

    /** Drops what a process holds (the SDKs' singletons and caches); what they stored stays. */
    protected static void newProcess() {
        // Each private static field is written through reflection: null for singletons and the
        // config cache, false for the relauncher's disabled flag, and unknown for the two modes.
        ReflectionHelpers.setStaticField(ProximityKitController.class, "proximityManager", null);
        ReflectionHelpers.setStaticField(VisitManager.class, "instance", null);
        ReflectionHelpers.setStaticField(TraceManager.class, "instance", null);
        ReflectionHelpers.setStaticField(LocationManagerBase.class, "instance", null);
        ReflectionHelpers.setStaticField(CmpManager2.class, "instance", null);
        ReflectionHelpers.setStaticField(ConfigManager.class, "configCache", null);
        ReflectionHelpers.setStaticField(SystemState.class, "instance", null);
        ReflectionHelpers.setStaticField(RelauncherReceiver.class, "disabled", false);
        ReflectionHelpers.setStaticField(ConsentsManager.class, "_preInitValue", null);
        ReflectionHelpers.setStaticField(SdkConfigState.class, "cmpMode", LorveRia.CmpMode.unknown);
        SdkConfigState.locationRequestMode = LorveRia.LocationRequestMode.unknown;
        ReflectionHelpers.setStaticField(BaseManager.class, "mInstance", null);
        // The AltBeacon library's singletons are cleared too, so the next simulated process does
        // not reuse this one's beacon manager, monitoring status or scan scheduler.
        ReflectionHelpers.setStaticField(BeaconManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(MonitoringStatus.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ScanJobScheduler.class, "sInstance", null);
    }

    /** Starts the SDK as the app's HomeActivity does, from an activity. */
    protected Activity start(LorveRia.LocationRequestMode locationMode, LorveRia.CmpMode cmpMode, LorveRia.CMPEventsHandler handler) {
        // setup() takes the activity through create, start and resume, so init receives a resumed
        // activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LorveRia.init(activity, locationMode, cmpMode, handler);
        return activity;
    }

    protected ProximityManager manager() {
        return ProximityKitController.getProximityManager(app);
    }

    /** The preferences where the SDK keeps what outlives a process. */
    protected SharedPreferences preferences() {
        // Mode 0 is Context.MODE_PRIVATE; newProcess leaves this file alone, so what is stored
        // here carries across a simulated restart.
        return app.getSharedPreferences("LorveRiaPreferences", 0);
    }

    /** Runs the main looper (its clock going on) until the condition holds. */
    protected static void await(Callable<Boolean> condition) throws Exception {
        // At most 300 rounds of 100 ms of looper time, 30 seconds of simulated clock; the 10 ms
        // real sleep gives other threads time between rounds.
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // The condition is called once more here, so it must be harmless to repeat; one still
        // false after all rounds fails the test.
        assertTrue(condition.call());
    }
}
