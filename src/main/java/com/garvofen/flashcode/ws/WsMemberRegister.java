/*
 * Registers a new member account with one form POST and passes a 200 answer, together with the
 * password, to setAccountInformation from MemberWsBase. Email and password are always sent; names,
 * birth date, gender and opt-in flags go only when non-empty, and the device language always goes
 * as lc2. A 500 answer is checked for the duplicate-email code and becomes
 * EmailAlreadyExistException; any other 500 becomes TechnicalException.
 */
package com.garvofen.flashcode.ws;

import android.text.TextUtils;
import android.util.Log;

import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.entity.db.MemberItem;
import com.garvofen.flashcode.exception.EmailAlreadyExistException;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WsMemberRegister extends MemberWsBase {
    private final static String TAG = "WsMemberRegister";

    private static WsMemberRegister instance;

    private FlashCodeApp flashCodeApp;

    /**
     * The value the server puts at response.email in a 500 body when the address is already
     * registered.
     */
    private final static String KO_EMAIL_EXIST = "KO-EMAIL-EXIST";

    //POST Parameters
    private final String key_appId = "app_id";
    private final String key_email = "email";
    private final String key_lastname = "lastname";
    private final String key_firstname = "firstname";
    private final String key_birthdate = "birthdate";
    private final String key_gender = "gender";
    private final String key_password = "password";
    private final String key_lc2 = "lc2";
    private final String key_optin = "optin";
    private final String key_optin_partner = "optin_partner";

    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE);

    private WsMemberRegister() {
        flashCodeApp = FlashCodeApp.getInstance();
    }

    public static WsMemberRegister getInstance() {
        if (instance == null) {
            instance = new WsMemberRegister();
        }
        return instance;
    }

    /**
     * birthday is forwarded as the caller's string with no parsing or reformatting here, and
     * opt_in and opt_in_partner are likewise passed through as strings.
     */
    public MemberItem registerMember(String firstname, String lastname, String gender, String birthday, String email, String password, String opt_in, String opt_in_partner) throws ParseException, IOException, JSONException, EmailAlreadyExistException, TechnicalException {
        StringBuilder urlBuilder = new StringBuilder(Constants.WebService.MEMBER_REGISTER);

        FormBody.Builder formBody = new FormBody.Builder();

        // If null, do not add to post parameters
        if (!TextUtils.isEmpty(flashCodeApp.getAppId())) {
            formBody.add(key_appId, flashCodeApp.getAppId());
        }
        // Added without an emptiness check, so callers must supply both values.
        formBody.add(key_email, email);
        formBody.add(key_password, password);
        // If null, do not add to post parameters
        if (!TextUtils.isEmpty(lastname)) {
            formBody.add(key_lastname, lastname);
        }
        // If null, do not add to post parameters
        if (!TextUtils.isEmpty(firstname)) {
            formBody.add(key_firstname, firstname);
        }
        if (!TextUtils.isEmpty(birthday)) {
            formBody.add(key_birthdate, birthday);
        }
        if (!TextUtils.isEmpty(gender)) {
            formBody.add(key_gender, gender);
        }
        if (!TextUtils.isEmpty(password)) {
            formBody.add(key_password, password);
        }
        if (!TextUtils.isEmpty(opt_in)) {
            formBody.add(key_optin, opt_in);
        }
        if (!TextUtils.isEmpty(opt_in_partner)) {
            formBody.add(key_optin_partner, opt_in_partner);
        }
        // The language code of the default locale, for example "fr" on a French-language device.
        formBody.add(key_lc2, Locale.getDefault().getLanguage());

        FormBody formBodyBuilt = formBody.build();

        WsClientUtils.ResponseObject response = WsClientUtils.getInstance().postToServer(new URL(urlBuilder.toString()), formBodyBuilt);
        String strRep = response.getResponseBody();
        Log.d(TAG, strRep);

        // Any status other than 200 or 500 leaves the switch without throwing.
        switch (response.getResponseCode()) {
            case 200:
                setAccountInformation(strRep, password);
                break;
            case 500:
                // A 500 body without response.email makes org.json throw JSONException here, which
                // reaches the caller instead of either domain exception.
                String jsonMessage = new JSONObject(strRep).getJSONObject("response").getString("email");
                if (KO_EMAIL_EXIST.equals(jsonMessage)) {
                    throw new EmailAlreadyExistException("The email " + email + " already exists");
                } else {
                    throw new TechnicalException("Got a non handled response " + response);
                }
            default:
                break;
        }

        return null;
    }

    /**
     * Gives MemberWsBase this class's log tag.
     */
    @Override
    String getTag() {
        return TAG;
    }
}
