/*
 * Signs a member in with email and password, adding the app id when one is known. On success, the
 * answer body and the password go to the inherited setAccountInformation. Answers with status 500
 * carry a "message" field that is mapped to specific exceptions. An unknown app id triggers one
 * device registration and a single retry. One lazily created instance is shared.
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

public class WsLogin extends MemberWsBase {
	private static final String TAG = "WsLogin";
	private static WsLogin instance;
	private final String key_email = "email";
	private final String key_password = "password";
	private final String key_app_id = "app_id";

	public static final String KO_WRONG_EMAIL = "KO-WRONG-EMAIL";
	public static final String KO_WRONG_PASSWORD = "KO-WRONG-PASSWORD";
	public static final String OK = "OK";

	public static final String ERROR = "KO";


	private FlashCodeApp flashCodeApp;


	private WsLogin() {
		flashCodeApp = FlashCodeApp.getInstance();
	}

	public static WsLogin getInstance() {

		if (instance == null) {
			instance = new WsLogin();
		}
		return instance;
	}

	/**
	 * numTry limits the app id recovery: only a call with numTry 0 may re-register and recurse,
	 * and the recursive call passes 1. For example, if the first call gets KO-APPID, it registers
	 * and calls login with 1; if that call also gets KO-APPID, it falls through to the last branch
	 * and throws TechnicalException.
	 */
	public void login(String email, String password, int numTry) throws TechnicalException,
			IOException, WrongEmailException, WrongPasswordException,
			JSONException, ParseException {

		WsClientUtils clientutils = null;
		WsClientUtils.ResponseObject response = null;

		StringBuilder b = new StringBuilder(Constants.WebService.MEMBER_LOGIN);

		FormBody.Builder param = new FormBody.Builder();
		param.add(key_email, email);
		param.add(key_password, password);
		if (!TextUtils.isEmpty(flashCodeApp.getAppId())) {
			param.add(key_app_id, flashCodeApp.getAppId());
		}

		FormBody form = param.build();

		clientutils = WsClientUtils.getInstance();
		URL targetUrl = new URL(b.toString());
		response = clientutils.postToServer(targetUrl, form);

		Log.d(TAG, "getResponseCode :" + response.getResponseCode());
		Log.d(TAG, "getResponsebody :" + response.getResponseBody());
		switch (response.getResponseCode()) {
		case 200:
			setAccountInformation(response.getResponseBody(), password);
			break;
		case 500:
			// A 500 body must be a JSON object with a "message" string. Otherwise the constructor
			// or getString throws JSONException instead of one of the typed exceptions.
			JSONObject jObj = new JSONObject(response.getResponseBody());
			String mess = jObj.getString("message");
			if (KO_WRONG_EMAIL.equals(mess)) {
				throw new WrongEmailException("The email " + email
						+ " is invalid");
			} else if (KO_WRONG_PASSWORD.equals(mess)) {
				throw new WrongPasswordException("The password for " + email
						+ " is invalid");
			} else if (TextUtils.equals(mess, "KO-APPID") && numTry == 0) {
				// Unknown app id: register a new one and retry once
				FlashCodeApp.getInstance().generateAppId();
				WsDeviceRegister.getInstance().registerDevice(FlashCodeApp.getInstance().getCurrentLocation(), 0);
				// The retry's outcome becomes this call's outcome: its exceptions propagate, and
				// on success the break below simply ends this frame.
				login(email, password, numTry + 1);
			}  else {
				throw new TechnicalException("Got an error 500 "
						+ response.getResponseBody());
			}

			break;

		default:
			// Any status other than 200 and 500 throws, including other success codes.
			throw new TechnicalException("Got a non handled response "
					+ response);
		}
	}

	@Override
	String getTag() {
		return TAG;
	}

}
