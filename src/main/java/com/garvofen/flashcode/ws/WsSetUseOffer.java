/*
 * Submits a claim to use a deal offer, with an optional receipt file and reimbursement details, to
 * the use-offer web service. setUseOffer needs the app id and deal id, adds the token when
 * present, and posts the one-element JSON array from getDataString as the "data" field. On success
 * it records the deal id in the application's reimbursed-deal collection; a 500 reply is inspected
 * for a validation error naming a deal.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WsSetUseOffer extends MemberWsBase {

    private static final String TAG = WsSetUseOffer.class.getSimpleName();
    private final String key_app_id = "app_id";
    private final String key_id_deal = "iddeal";
    private final String key_id_member = "idmember";
    private final String key_file = "file_tickets";
    private final String key_reimbursement_type = "reimbursement_type";

    private final String key_paypal_account = "paypal_account";

    private final String key_rib_bank = "rib_bank";
    private final String key_rib_branch = "rib_branch";
    private final String key_rib_account = "rib_account";
    private final String key_rib_key = "rib_key";
    private final String key_iban = "iban";
    private final String key_bic = "bic";

    private final String key_status = "status";


    public static final String KO_WRONG_EMAIL = "KO-WRONG-EMAIL";
    public static final String KO_WRONG_PASSWORD = "KO-WRONG-PASSWORD";

    private static WsSetUseOffer instance;
    private FlashCodeApp flashCodeApp = FlashCodeApp.getInstance();

    private WsSetUseOffer() {
    }

    public static WsSetUseOffer getInstance() {
        if (instance == null) {
            instance = new WsSetUseOffer();
        }
        return instance;
    }

    /**
     * Returns without posting when the app id or idDeal is empty. The payment parameters are not
     * checked against reimbursement_type here; whatever is non-empty gets sent.
     */
    public void setUseOffer(String idDeal, String file, String reimbursement_type, String paypal_account,String rib_bank, String rib_branch, String rib_account, String rib_key, String iban, String bic, String status) throws TechnicalException, IOException, WrongEmailException, WrongPasswordException, JSONException, ParseException {
        StringBuilder sb = new StringBuilder(Constants.WebService.DEALS_SET_USE_OFFER);
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (TextUtils.isEmpty(flashCodeApp.getAppId()) || TextUtils.isEmpty(idDeal)) {
            return;
        }

        if (!TextUtils.isEmpty(FlashCodeApp.getInstance().getAuthenticationToken())) {
            formBuilder.add("authentification_token", flashCodeApp.getAuthenticationToken());
        }

        formBuilder.add(key_app_id, flashCodeApp.getAppId());

        formBuilder.add("data", getDataString(idDeal, file, reimbursement_type, paypal_account, rib_bank, rib_branch, rib_account, rib_key, iban, bic, status));

        FormBody formBody = formBuilder.build();
        URL url = new URL(sb.toString());
        WsClientUtils.ResponseObject responseObject = WsClientUtils.getInstance().postToServer(url, formBody);
        Log.d(TAG, "getResponseCode :" + responseObject.getResponseCode());
        Log.d(TAG, "getResponsebody :" + responseObject.getResponseBody());
        switch (responseObject.getResponseCode()) {
            case 200:
                // idDeal must parse as an int here: "12" is stored as key 12 with value 12, while
                // a non-numeric id throws NumberFormatException after the server has already
                // accepted the claim.
                FlashCodeApp.getInstance().getReimbursedIdDeal().put(Integer.parseInt(idDeal), Integer.parseInt(idDeal));
                break;
            case 500:
                // A validation error carries the rejected deal in its nested response
                JSONArray jsonArray = new JSONObject(responseObject.getResponseBody()).getJSONArray("response");
                // Only the first element of the response array is examined. If the body lacks this
                // shape, the JSON parsing itself throws JSONException before any
                // TechnicalException is reached.
                if ("KO-VALIDATION".equals(jsonArray.getJSONObject(0).getString("message"))) {
                    // The rejected deal id, read from the element's nested response object,
                    // becomes the exception's message, so a caller catching JSONException receives
                    // it as a plain string.
                    throw new JSONException(jsonArray.getJSONObject(0).getJSONObject("response").getString(key_id_deal));
                }
                // A 500 whose first message is anything other than KO-VALIDATION falls through to
                // here.
                throw new TechnicalException("Got a non handled response " + responseObject);
            default:
                throw new TechnicalException("Got a non handled response " + responseObject);
        }
    }

    /**
     * Builds one object in which iddeal and the current member's idmember are always present and
     * every other argument only when non-empty. For example, idDeal "7", reimbursement_type
     * "paypal" and a paypal_account, with everything else null, gives an array holding a single
     * object with iddeal, idmember, reimbursement_type and paypal_account.
     */
    public String getDataString(String idDeal, String file, String reimbursement_type, String paypal_account, String rib_bank, String rib_branch, String rib_account, String rib_key, String iban, String bic,String status) throws JSONException{
        JSONArray dataJsonArray = new JSONArray();
        JSONObject dataJsonObject = new JSONObject();
        dataJsonObject.put(key_id_deal, idDeal);
        // Taken from the application's current member on every call rather than passed in as a
        // parameter.
        dataJsonObject.put(key_id_member, flashCodeApp.getCurrentMember().getIdMember());
        if(!TextUtils.isEmpty(file))dataJsonObject.put(key_file, file);
        if(!TextUtils.isEmpty(reimbursement_type))dataJsonObject.put(key_reimbursement_type, reimbursement_type);
        if(!TextUtils.isEmpty(paypal_account))dataJsonObject.put(key_paypal_account, paypal_account);
        if(!TextUtils.isEmpty(rib_bank))dataJsonObject.put(key_rib_bank, rib_bank);
        if(!TextUtils.isEmpty(rib_branch))dataJsonObject.put(key_rib_branch, rib_branch);
        if(!TextUtils.isEmpty(rib_account))dataJsonObject.put(key_rib_account, rib_account);
        if(!TextUtils.isEmpty(rib_key))dataJsonObject.put(key_rib_key, rib_key);
        if(!TextUtils.isEmpty(iban))dataJsonObject.put(key_iban, iban);
        if(!TextUtils.isEmpty(bic))dataJsonObject.put(key_bic, bic);
        if(!TextUtils.isEmpty(status))dataJsonObject.put(key_status, status);
        dataJsonArray.put(dataJsonObject);
        return dataJsonArray.toString();
    }

    @Override
    String getTag() {
        return TAG;
    }
}
