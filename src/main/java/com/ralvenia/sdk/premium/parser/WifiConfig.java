/*
 * Builds Android WifiConfiguration objects for joining a scanned access point, choosing open, WEP
 * or WPA/WPA2 settings from the scan result's capabilities string. getWifiConfiguration picks one
 * of the three protected builders, and updateWifiConfiguration rewrites the key of an existing
 * configuration. Both rely on isHexWepKey to decide whether a WEP key is stored as raw hex or as
 * quoted text. SSIDs, passphrases and text WEP keys are wrapped in double quotes, which Android
 * reads as literal text rather than hex.
 */
package com.ralvenia.sdk.premium.parser;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

public class WifiConfig {
	
	protected static WifiConfiguration getWifiConfigurationOpen(String SSID) {
		WifiConfiguration result = new WifiConfiguration();
		
		// Quoting makes the platform read the SSID as text, so Cafe is stored as "Cafe" with the
		// quote characters included.
		result.SSID = "\"" + SSID + "\"";
	
		//	open
		result.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		//	protocol: RSN/WPA2
		result.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		//	protocol: WPA
		result.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		//	auth algorithms: none
		result.allowedAuthAlgorithms.clear();
		//	pair-wise cipher CCMP
		result.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		//	pair-wise cipher TKIP
		result.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		//	group cipher WEP40
		result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		//	group cipher WEP104
		result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		//	group cipher TKIP
		result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		//	group cipher CCMP
		result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		
		return result;
	}
	
	protected static WifiConfiguration getWifiConfigurationWpa_Wpa2(String SSID, String password) {
		WifiConfiguration result = new WifiConfiguration();

		result.SSID = "\"" + SSID + "\"";

		//	protocol: RSN/WPA2
		result.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		//	protocol: WPA
		result.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		//	key management: WPA_PSK
		result.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		//	pair-wise cipher CCMP
		result.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		//	pair-wise cipher TKIP
		result.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		//	group cipher WEP40
		result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		//	group cipher WEP104
		result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		//	group cipher TKIP
		result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		//	group cipher CCMP
		result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		//	password
		result.preSharedKey = "\"".concat(password).concat("\"");

		return result;
	}
	
	protected static WifiConfiguration getWifiConfigurationWep(String SSID, String password) {
		WifiConfiguration result = new WifiConfiguration();
		
		result.SSID = "\"" + SSID + "\"";

		//	key management: NONE
		result.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		//	protocol: RSN/WPA2
		result.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		//	protocol: WPA
		result.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		//	auth algorithm: OPEN
		result.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		//	auth algorithm: SHARED
		result.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
		//	pair-wise cipher CCMP
		result.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		//	pair-wise cipher TKIP
		result.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		//	group cipher WEP40
		result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
		//	group cipher WEP104
		result.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		//	WEP key at index 0
		if (isHexWepKey(password)) {
			// A key that passes the hex check goes in unquoted so the platform reads it as hex
			// bytes, for example the 10-digit key 0123456789.
			result.wepKeys[0] = password;
		} else {
			// Any other key is quoted and treated as an ASCII key, so abcde becomes "abcde".
			result.wepKeys[0] = "\"".concat(password).concat("\"");
		}
		// Transmits with slot 0, the only slot filled above.
		result.wepTxKeyIndex = 0;

		return result;
	}
	
	public static WifiConfiguration getWifiConfiguration(ScanResult scanResult, String password) {
		WifiConfiguration result = null;
		
		// A null capabilities string is treated as an open network, and the password is ignored.
		if (scanResult.capabilities == null) {
			result = getWifiConfigurationOpen(scanResult.SSID);
		} else {
			// String.concat throws on null, so a null password is turned into an empty string
			// before the WEP or WPA builders quote it.
			if (password == null) { password = ""; }
			
			// The match ignores case, and WEP is tested before WPA, so a string naming both gets
			// WEP settings, while "[WPA2-PSK-CCMP][ESS]" gets WPA.
			if (scanResult.capabilities.toUpperCase().contains("WEP")) {
				result = getWifiConfigurationWep(scanResult.SSID, password);
			} else {
				if (scanResult.capabilities.toUpperCase().contains("WPA")) {
					result = getWifiConfigurationWpa_Wpa2(scanResult.SSID, password);
				} else {
					// Non-empty capabilities naming neither WEP nor WPA, such as "[ESS]", leave
					// the result null, so callers must handle null.
					if (scanResult.capabilities.equals("")) {
						result = getWifiConfigurationOpen(scanResult.SSID);
					}
				}
			}
		}
		
		return result;
	}

	public static void updateWifiConfiguration(WifiConfiguration wifiConfiguration, String password) {
		// A null or empty password leaves the configuration unchanged.
		if (password != null && password.length() != 0) {
			// A non-null preSharedKey is taken to mean a WPA network; any other configuration is
			// treated as WEP and gets key slot 0.
			if (wifiConfiguration.preSharedKey != null) {
				wifiConfiguration.preSharedKey = "\"".concat(password).concat("\"");
			} else {
				if (isHexWepKey(password)) {
					wifiConfiguration.wepKeys[0] = password;
				} else {
					wifiConfiguration.wepKeys[0] = "\"".concat(password).concat("\"");
				}
				wifiConfiguration.wepTxKeyIndex = 0;
			}
		}
	}

	private static boolean isHexWepKey(String wepKey) {
		if(wepKey == null)
			return false;

		final int len = wepKey.length();

		// WEP-40, WEP-104, and some vendors using 256-bit WEP (WEP-232?)
		if (len != 10 && len != 26 && len != 58) {
			return false;
		}

		// Every character must be a hex digit in either case, so 012345678F passes and 012345678g
		// fails.
		for (int i = 0; i < len; ++i) {
			char c = wepKey.charAt(i);
			if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f')
					|| (c >= 'A' && c <= 'F')) {
				continue;
			}

			return false;
		}

		return true;
	}
}
