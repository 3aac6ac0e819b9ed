/*
 * Runs a subclass of AbstractLocationService under Robolectric, with simulated provider state,
 * process importance and network fixes. Locator asks for an update every second and a stop after
 * five seconds, and it records the accuracy of each fix the base class hands on. The tests check
 * that a worse fix is dropped and that destroying the service removes its listeners. They also
 * check that a service in a background app stops itself, and that GPS is requested when GPS is on
 * and the network provider is off.
 */
package com.ralvenia.sdk.premium.geoloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    public static class Locator extends AbstractLocationService {
        final List<Float> accuracies = new ArrayList<>();

        @Override
        protected int getFrequency_UpdateLocation() {
            // Milliseconds; fix idles one second, the same span, after each simulated location.
            return 1000;
        }

        @Override
        protected int getTime_StopService() {
            // Five seconds; the background check idles for six, past this delay.
            return 5000;
        }

        @Override
        protected void locationUpdated(Location location) {
            // Receives only the fixes the base class passes on.
            accuracies.add(location.getAccuracy());
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

    /**
     * Reports one running process for this package with the given importance; this is the only
     * thing that differs between the first and last service in the first test.
     */
    private void appIs(int importance) {
        RunningAppProcessInfo process = new RunningAppProcessInfo(context.getPackageName(), 1, new String[0]);
        process.importance = importance;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /**
     * A network fix with the given accuracy in metres, where smaller is better, followed by one
     * second of main-looper time.
     */
    private void fix(float accuracy) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setAccuracy(accuracy);
        shadowOf(locationManager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theBetterFixesAreDeliveredAndTheServiceStopsInTheBackground() {
        appIs(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ServiceController<Locator> controller = Robolectric.buildService(Locator.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        fix(20);
        fix(500);
        fix(10);
        // 500 is worse than the 20 already held and is dropped; 10 is better and is delivered.
        assertEquals("[20.0, 10.0]", controller.get().accuracies.toString());

        // Once destroyed, nothing asks for locations any more.
        controller.destroy();
        // Three seconds lets any work still posted after destroy run before the listener check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(locationManager).getRequestLocationUpdateListeners().isEmpty());

        appIs(RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        Locator locator = Robolectric.buildService(Locator.class).create().get();
        // Six seconds runs past the five-second stop delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(shadowOf(locator).isStoppedBySelf());
    }

    @Test(timeout = 60000)
    public void theGpsIsAskedForWhileItIsOnEvenWithoutTheNetwork() {
        appIs(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Robolectric.buildService(Locator.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Exactly one GPS request after one second: the network provider being off does not hold
        // GPS back.
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }
}
