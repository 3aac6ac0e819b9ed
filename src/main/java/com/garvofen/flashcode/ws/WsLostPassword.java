/*
 * Handles two member password calls. lostPassword posts an email and an OS name to the lost
 * password service and returns the raw answer. changePassword posts an authentication token with a
 * new password, then stores account information through the inherited setAccountInformation. Both
 * return early without a request when a required argument is empty. One lazily created instance is
 * shared.
 */
package com.garvofen.flashcode.ws;

import android.text.TextUtils;
import android.util.Log;

import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.exception.WrongEmailException;
import com.garvofen.flashcode.exception.WrongPasswordException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WsLostPassword extends MemberWsBase {
	private static final String TAG = "WsLostPassword";
	private static WsLostPassword instance;

	private final String key_os_name = "os_name";
	private final String key_email = "email";
	private final String key_authentification_token = "authentification_token";
	private final String key_password = "password";

	private FlashCodeApp flashCodeApp;

	private WsLostPassword() {
		flashCodeApp = FlashCodeApp.getInstance();
	}

	public static WsLostPassword getInstance() {

		if (instance == null) {
			instance = new WsLostPassword();
		}
		return instance;
	}

	/**
	 * Returns an empty string before any request when email or os is empty, so a caller can
	 * receive "" as well as a JSON body.
	 */
	public String lostPassword(String email, String os)
			throws TechnicalException, IOException, JSONException {
		WsClientUtils clientutils = null;
		WsClientUtils.ResponseObject response = null;

		StringBuilder b = new StringBuilder(
				Constants.WebService.MEMBER_LOST_PASSWORD);
		FormBody.Builder param = new FormBody.Builder();

		if (TextUtils.isEmpty(email) || TextUtils.isEmpty(os)) {
			return "";
		}

		param.add(key_os_name, os);

		param.add(key_email, email);

		FormBody form = param.build();

		clientutils = WsClientUtils.getInstance();
		URL targetUrl = new URL(b.toString());
		response = clientutils.postToServer(targetUrl, form);

		// The body is parsed before the status is checked, so even a 200 answer must be a JSON
		// object with a "message" key. Otherwise org.json throws JSONException here or in the get
		// call.
		JSONObject jObj = new JSONObject(response.getResponseBody());

		Log.d("okok", "" + jObj.get("message"));

		// A KO-VALIDATION answer is returned to the caller instead of failing
		if (response.getResponseCode() == 200 || "KO-VALIDATION".equals(jObj.get("message").toString())) {
			Log.d("okok", "Je passe ici");
			return response.getResponseBody();
		} else {
			// Reached when the status is not 200 and the message is anything other than
			// KO-VALIDATION; the body is carried in the exception text.
			throw new TechnicalException("Got an error 500 "
					+ response.getResponseBody());
		}
	}

	/**
	 * Returns silently, with no request and no exception, when the token or the new password is
	 * empty. A 200 answer is passed with the new password to setAccountInformation, and every
	 * other status throws TechnicalException.
	 */
	public void changePassword(String authentificationToken,
			String newPassword) throws TechnicalException, IOException,
			WrongEmailException, WrongPasswordException, JSONException, ParseException {
		WsClientUtils clientutils = null;
		WsClientUtils.ResponseObject response = null;

		StringBuilder b = new StringBuilder(
				Constants.WebService.MEMBER_CHANGE_PASSWORD);
		FormBody.Builder param = new FormBody.Builder();

		if (TextUtils.isEmpty(authentificationToken)
				|| TextUtils.isEmpty(newPassword)) {
			return;
		}

		param.add(key_authentification_token, authentificationToken);

		param.add(key_password, newPassword);

		FormBody form = param.build();

		clientutils = WsClientUtils.getInstance();
		URL targetUrl = new URL(b.toString());
		response = clientutils.postToServer(targetUrl, form);
		switch (response.getResponseCode()) {
		case 200:
			setAccountInformation(response.getResponseBody(), newPassword);
			break;
		default:
			throw new TechnicalException("Got an error 500 "
					+ response.getResponseBody());
		}
	}

	@Override
	String getTag() {
		return TAG;
	}

}
