package com.k.basemanager.Utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.k.basemanager.Config;

/**
 * Keeps the Wi-Fi state of the config up to date on each connectivity change.
 */
public class WiFiStateChecker extends BroadcastReceiver {
	private Config mConfig;

	public WiFiStateChecker(Config config) {
		mConfig = config;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		mConfig.setWifiState(Utils.getWifiStatus(context));
	}
}
