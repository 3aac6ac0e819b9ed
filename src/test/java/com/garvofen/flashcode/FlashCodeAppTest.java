/*
 * Launches the app against the replacement server and reads back both the server's device records
 * and the app's session getters. The second test writes a member row, preferences and location
 * state first, then calls app.onCreate again so the app reloads them as a new process would, and
 * only then launches.
 */
package com.garvofen.flashcode;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.MemberItem;

import org.junit.Test;

import server.FlashCodeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App start: the launcher registers the device, and a stored session goes past the login screen.
 */
public class FlashCodeAppTest extends FlashCodeTestBase {

    @Test
    public void firstStartRegistersTheDeviceAndShowsTheLoginScreen() {
        // launch idles the main looper, so the device registration has already reached the server.
        MainActivity activity = launch();

        ObjectNode device = FlashCodeApi.devices.get(app.getAppId());
        // The id the server gave the device is the one the app kept, and exactly one launch is
        // recorded.
        assertEquals(device.get("iddevice").asText(), app.getIdDevice());
        assertEquals(1, FlashCodeApi.launches.size());
        // No next screen and not finishing: the launcher stays on its login screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storedSessionIsRestoredAndGoesPastTheLoginScreen() {
        String idMember = FlashCodeApi.member("ann@mail.example", "secret1").get("idmember").asText();
        // A server-side session for the member, matching the token stored below.
        FlashCodeApi.tokens.put("token-7", idMember);
        MemberItem member = new MemberItem();
        member.setIdMember(idMember);
        member.setEmail("ann@mail.example");
        member.setAuthenticationToken("token-7");
        // The base class cleared the database singleton, so it is set up here before the member
        // row is written.
        DatabaseManager.init(app);
        DatabaseManager.getInstance().addOrUpdateMember(member);
        // commit writes synchronously, so onCreate below reads these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("APP_ID", "app-7").putString("ID_DEVICE", "41")
                .putString("AUTHENTICATION_TOKEN", "token-7").putLong("LAST_UPDATE", 1500000000000L)
                .putFloat("LOCATION_LATITUDE", 45.75f).putFloat("LOCATION_LONGITUDE", 4.85f)
                .putBoolean("scanTutorialShown", true).commit();
        // Location is granted and GPS is on before onCreate runs.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The next process reads them back.
        app.onCreate();
        assertEquals("app-7", app.getAppId());
        assertEquals("41", app.getIdDevice());
        assertTrue(app.isConnected());
        assertEquals("ann@mail.example", app.getCurrentMember().getEmail());
        assertEquals(1500000000000L, app.getLastUpdate().getTime());
        // 45.75 is exact in a float, so the stored 45.75f comes back as 45.75 within 0.001.
        assertEquals(45.75, app.getCurrentLocation().getLatitude(), 0.001);
        assertTrue(app.isScanTutorialShown());
        MainActivity activity = launch();

        // The device is found under the restored app id, and the restored token and latitude were
        // sent with it.
        ObjectNode device = FlashCodeApi.devices.get("app-7");
        assertEquals(device.get("iddevice").asText(), app.getIdDevice());
        assertEquals("token-7", device.get("authentification_token").asText());
        assertEquals(45.75, device.get("latitude").asDouble(), 0.001);
        // The server's ad settings give an internal ad first.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The next screen is the internal ad, told to open the promotions tab, and the launcher
        // finishes.
        assertEquals(InterneAdActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("tab:promo", next.getStringExtra("current_tab"));
        assertTrue(activity.isFinishing());

        // Signing out ends the session.
        app.resetCurrentUserSession();
        // After the reset the app no longer reports a connected member.
        assertFalse(app.isConnected());
    }
}
