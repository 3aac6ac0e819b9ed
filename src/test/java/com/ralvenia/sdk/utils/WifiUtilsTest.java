/*
 * Checks that WifiUtils.connectToWifiSpot, given open, WEP and WPA networks in the shadowed scan
 * results, turns Wi-Fi on and, once scan results are broadcast, leaves one configuration per
 * network with the matching security, with the last one enabled.
 */
package com.ralvenia.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WifiUtilsTest {

    /**
     * Only SSID and capabilities are set, so the capability string is the only security hint each
     * network carries, and it is empty for the open one.
     */
    private static ScanResult network(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        return result;
    }

    @Test
    public void openWepAndWpaSpotsFoundInTheScanResultsAreAddedAndEnabled() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so the assertion after the three calls shows that they turned it on.
        wifi.setWifiEnabled(false);
        shadowOf(wifi).setScanResults(Arrays.asList(network("Open", ""), network("Wep", "[WEP][ESS]"),
                network("Wpa", "[WPA2-PSK-CCMP][ESS]")));

        WifiUtils.connectToWifiSpot(context, "Open", "", null);
        WifiUtils.connectToWifiSpot(context, "Wep", "0123456789", null);
        WifiUtils.connectToWifiSpot(context, "Wpa", "secret", null);
        assertTrue(wifi.isWifiEnabled());
        // Configurations are read only after this broadcast and an idle main looper, so receivers
        // on that looper have handled it first.
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        // The map keys are SSIDs in quotes, as the configurations hold them.
        Map<String, WifiConfiguration> configured = new HashMap<>();
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            configured.put(config.SSID, config);
        }
        assertEquals(3, configured.size());
        assertTrue(configured.get("\"Open\"").allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertEquals("0123456789", configured.get("\"Wep\"").wepKeys[0]);
        // The WPA passphrase is expected quoted, while the WEP key is expected bare.
        assertEquals("\"secret\"", configured.get("\"Wpa\"").preSharedKey);
        // The WPA spot, connected last, must be the network enabled last.
        assertEquals(configured.get("\"Wpa\"").networkId, shadowOf(wifi).getLastEnabledNetwork().first.intValue());
    }
}
