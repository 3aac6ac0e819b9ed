/*
 * Reports an app launch to the server. It sends the launch time, the device position when known,
 * whether Bluetooth is on, and the platform fields added by WsClientUtils.addPlatformData. Nothing
 * is read from the answer; only the status code decides success. One lazily created instance holds
 * the FlashCodeApp reference, and the class does not extend MemberWsBase.
 */
package com.garvofen.flashcode.ws;

import android.bluetooth.BluetoothAdapter;
import android.location.Location;
import android.util.Log;

import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.StringUtils;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.URL;

import okhttp3.FormBody;

import org.json.JSONException;

public class WsLaunch {
	private static final String TAG = "WsLaunch";
	private static WsLaunch instance;

	private static final String BT_ACTIVE = "1";
	private static final String BT_UNACTIVE = "0";

	private final String key_dateLaunch = "dateLaunch";
	private final String key_la = "la";
	private final String key_lo = "lo";
	private final String key_btEnable = "BTenable";

	public static final String OK = "OK";
	public static final String ERROR = "KO";

	private FlashCodeApp flashCodeApp;

	private WsLaunch() {
		flashCodeApp = FlashCodeApp.getInstance();
	}

	public static WsLaunch getInstance() {

		if (instance == null) {
			instance = new WsLaunch();
		}
		return instance;
	}

	/**
	 * Latitude and longitude are sent only together, and only when a location is given; a null
	 * location sends neither. The method returns normally only on status 200; 500 and every other
	 * code throw TechnicalException with the response text.
	 */
	public void launch(Location currentLocation) throws TechnicalException,
			IOException, JSONException {
		WsClientUtils clientutils = null;
		WsClientUtils.ResponseObject response = null;
		StringBuilder b = new StringBuilder(Constants.WebService.LAUNCH);
		FormBody.Builder param = new FormBody.Builder();
		// The launch time comes from FlashCodeApp and is formatted with
		// StringUtils.dbDateTimeFormat, the same format the loyalty card call uses for its date.
		param.add(key_dateLaunch, StringUtils.dbDateTimeFormat.format(flashCodeApp.getLaunchingTime()));

		if (currentLocation != null) {
			param.add(key_la, String.valueOf(currentLocation.getLatitude()));
			param.add(key_lo, String.valueOf(currentLocation.getLongitude()));
		}

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// A device with no Bluetooth adapter reports "0", the same as a device with Bluetooth
		// switched off.
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			param.add(key_btEnable, BT_ACTIVE);
		} else {
			param.add(key_btEnable, BT_UNACTIVE);
		}

		// Platform fields are added after the local ones, and the builder returned by
		// addPlatformData is the one that gets built.
		param = WsClientUtils.addPlatformData(param, flashCodeApp);

		FormBody form = param.build();

		clientutils = WsClientUtils.getInstance();
		URL targetUrl = new URL(b.toString());
		response = clientutils.postToServer(targetUrl, form);

		Log.d(TAG, "getResponseCode :" + response.getResponseCode());
		Log.d(TAG, "getResponsebody :" + response.getResponseBody());

		switch (response.getResponseCode()) {
		case 200:
			break;
		case 500:

			throw new TechnicalException("Got a non handled response "
					+ response);

		default:
			throw new TechnicalException("Got a non handled response "
					+ response);
		}
	}
}
