/*
 * Joins a Wi-Fi network by SSID asynchronously: connectToWifiSpot enables Wi-Fi, starts one scan
 * and registers a receiver for scan-result broadcasts. The receiver counts broadcasts in default
 * SharedPreferences under "scan_trials", reports each scanned network to the optional callback,
 * and on the first SSID match saves and enables a configuration through addNewAccessPoint before
 * unregistering. Past the trial limit it notifies the callback and unregisters. The counter is
 * cleared at the start, on success and on giving up.
 */
package com.ralvenia.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.ralvenia.sdk.premium.parser.WifiConfig;

import java.util.List;

public class WifiUtils {
	/**
	 * Simple callback used by the connectToWifiSpot method
	 */
	public static interface WifiCallback{
		public void onStartScanning();
		public void onSucessScanning();
		public void onFailedScanning();
		/**
		 * @param an android ScanResult present in the android network list
		 * Useful to retrieve information of a given network
		 */
		public void onNetWorkDetected(ScanResult network);
		/**
		 * Called when the number of scans exceeds getNumberOfTrials
		 */
		public void onNumberOfTrialsExceed();
		/**
		 * @return The number of scans to wait before bailing out
		 */
		public int getNumberOfTrials();
	}
	
	public static int DEFAULT_TRIALS = 3;
	
	/*
	 *  Connect to an open or secured spot. An optional callback can be added for UI stuff.
	 */
	public static void connectToWifiSpot(Context context,String SSID,String encryption,final WifiCallback callback){
		
		final int numberMaxOfTrials;
		final WifiManager wifiManager = (WifiManager) context.getSystemService(
		Context.WIFI_SERVICE);
		// The counter lives in preferences so the anonymous receiver can read and update it across
		// broadcasts; removing it first discards any count left by an earlier call.
		final SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
		final SharedPreferences.Editor editor = shared.edit();	
		editor.remove("scan_trials");
		editor.commit();
		if(wifiManager == null){
			if(callback != null)
				callback.onFailedScanning();
			return;
		}
			
		if(!wifiManager.isWifiEnabled())
			wifiManager.setWifiEnabled(true);
		wifiManager.startScan();
		if(callback != null)
			callback.onStartScanning();
		// Defaults to 3; a null callback makes the call throw, which is caught and keeps the
		// default.
		int m_numberofTrial = 3;
		try{
			m_numberofTrial = callback.getNumberOfTrials();
		}
		catch(Throwable t){
		
		}
		
		numberMaxOfTrials = m_numberofTrial;
		IntentFilter i = new IntentFilter();
		i.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		context.registerReceiver(new BroadcastReceiver() {
			
				@Override
				public void onReceive(Context ctx, Intent intent) {
					int trials = shared.getInt("scan_trials", 0);
					// The limit trips only once the stored count passes it: with 3 trials, four
					// broadcasts are examined and the fifth gives up.
					if((trials > numberMaxOfTrials)){
						if(callback != null)
							callback.onNumberOfTrialsExceed();
						editor.remove("scan_trials");
						editor.commit();
						ctx.unregisterReceiver(this);
						return;
					}
					trials++;
					editor.putInt("scan_trials", trials);
					editor.commit();
					List<ScanResult> networks = wifiManager.getScanResults();
					for(ScanResult network:networks){
						if(callback != null)
							callback.onNetWorkDetected(network);
						// Every network up to and including the match reaches onNetWorkDetected;
						// scan results hold the SSID without quotes, so it compares with the raw
						// argument.
						if(network.SSID.equals(SSID)){
							if(callback != null)
								callback.onSucessScanning();
							editor.remove("scan_trials");
							editor.commit();
							addNewAccessPoint(wifiManager,network,encryption);
							try{
								ctx.unregisterReceiver(this);
							}
							catch(Throwable t){
							
							}
							break;
						}
					} 
				}
		}, i);
	}
	private static boolean addNewAccessPoint(WifiManager wifiManager,ScanResult result,String psk){
		int netId;
		for(WifiConfiguration config:wifiManager.getConfiguredNetworks()){
			// Saved configurations store the SSID in double quotes, so the scanned name is wrapped
			// before comparing; a match is updated in place instead of being added again.
			if(config.SSID.equals("\""+result.SSID+"\"")){
				WifiConfig.updateWifiConfiguration(config, psk);
				netId = wifiManager.updateNetwork(config);
				// enableNetwork with true also disables the other networks; true is returned only
				// when the update, the enable and the save all succeed.
				boolean ok = netId != -1 && wifiManager.enableNetwork(netId, true);
				boolean changeHappen = wifiManager.saveConfiguration();

				if(ok && changeHappen)
					return true;
				else
					return false;
			}
		}
		// No saved entry matched, so a new configuration is built from the scan result and the
		// given key, and the same enable-and-save rule decides the result.
		netId = wifiManager.addNetwork(WifiConfig.getWifiConfiguration(result,psk));
		boolean ok = wifiManager.enableNetwork(netId, true);
		boolean changeHappen = wifiManager.saveConfiguration();

		if(ok && changeHappen)
		{
			return true;
		}
		else
			return false;
	}
}
