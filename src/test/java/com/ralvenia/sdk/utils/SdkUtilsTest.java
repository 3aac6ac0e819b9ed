/*
 * Checks SdkUtils helpers under Robolectric: request hashing, the country code taken from the
 * shadowed telephony service with a locale fallback, barcode type names, viewfinder geometry, and
 * the decode areas computed once the camera singleton is prepared.
 */
package com.ralvenia.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.telephony.TelephonyManager;

import com.ralvenia.sdk.Codes;
import com.ralvenia.sdk.camera.CameraManager;
import com.ralvenia.sdk.decoder.SecurityDecoder;
import com.ralvenia.sdk.decoder.Tag.BarcodeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void hashAndCountryCode() {
        // The expected value is a fixed hex digest of "abc", so any change to the hash or to its
        // hex output fails here.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", SdkUtils.hashRequest("abc"));

        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With a ready SIM on a GSM phone, the network country "FR" must come back lowercased as
        // "fr".
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(telephony).setNetworkCountryIso("FR");
        assertEquals("fr", SdkUtils.getCountryCode(context));
        // Without a SIM and with no recent location, the device's locale tells.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(Locale.getDefault().getCountry().toLowerCase(), SdkUtils.getCountryCode(context));
        // Each barcode type's name reads back as that type.
        for (BarcodeType type : BarcodeType.values()) {
            assertEquals(type, SdkUtils.getBarcodeTypeFromString(SdkUtils.getBarcodeTypeString(type)));
        }
    }

    @Test
    public void decodeAreasAndViewfinder() {
        // Both cases expect a 360 by 240 box centred in the frame: (800-360)/2 = 220 and
        // (480-240)/2 = 120 for 800x480, and (480-360)/2 = 60 and (500-240)/2 = 130 for 480x500.
        assertEquals(new Rect(220, 120, 580, 360), SdkUtils.getViewFinder(800, 480));
        assertEquals(new Rect(60, 130, 420, 370), SdkUtils.getViewFinder(480, 500));

        // The camera singleton is prepared first with a 320x240 surface, and the areas are then
        // checked against that frame.
        CameraManager.Instance().prepareCamera(context, Codes.surface(320, 240), new SecurityDecoder());
        Rect[] areas = SdkUtils.getAreas(context, true, 3);
        // The viewfinder lies in the preview frame, inside the enlarged decode area.
        assertTrue(new Rect(0, 0, 320, 240).contains(areas[0]));
        assertTrue(areas[0].contains(areas[1]));
        // Strictly wider, so an area equal to the viewfinder fails.
        assertTrue(areas[0].width() > areas[1].width());
    }
}
