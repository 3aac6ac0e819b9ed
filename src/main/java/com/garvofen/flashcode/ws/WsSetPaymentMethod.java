/*
 * Sends the member's chosen reimbursement method to the payment-method web service and, on
 * success, hands the server's reply to the inherited account handling. changePaymentMethod
 * requires a type, then every field that type needs; if anything is missing it returns before any
 * request is made. The field keys are fixed form names, the token comes from the shared
 * FlashCodeApp, and the instance is a singleton created on first use.
 */
package com.garvofen.flashcode.ws;

import android.text.TextUtils;
import android.util.Log;

import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;

import okhttp3.FormBody;

import org.json.JSONException;

public class WsSetPaymentMethod extends MemberWsBase {

    private static final String TAG = WsSetPaymentMethod.class.getSimpleName();
    private final String key_authentification_token = "authentification_token";
    private final String key_type = "type";

    private final String key_rib_bank = "rib_bank";
    private final String key_rib_branch = "rib_branch";
    private final String key_rib_account = "rib_account";
    private final String key_rib_key = "rib_key";
    private final String key_iban = "iban";

    private final String key_bic = "bic";
    private final String key_paypal_account = "paypal_account";

    private static WsSetPaymentMethod instance;
    private FlashCodeApp flashCodeApp = FlashCodeApp.getInstance();

    private WsSetPaymentMethod() {
    }

    public static WsSetPaymentMethod getInstance() {
        if (instance == null) {
            instance = new WsSetPaymentMethod();
        }
        return instance;
    }

    /**
     * Parameters the chosen type does not use are ignored; for example type "iban" sends only bic
     * and iban besides the token and type.
     */
    public void changePaymentMethod(String type, String rib_bank, String rib_branch, String rib_account, String rib_key, String bic, String iban,String paypal_account) throws TechnicalException, IOException, JSONException, ParseException {
        StringBuilder sb = new StringBuilder(Constants.WebService.MEMBER_SET_PAYMENT_METHOD);
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if (!TextUtils.isEmpty(flashCodeApp.getAuthenticationToken())) {
            formBodyBuilder.add(key_authentification_token, flashCodeApp.getAuthenticationToken());
        }

        // An empty type ends the call silently, with no request and no exception, so the caller
        // sees the same outcome as a success.
        if(!TextUtils.isEmpty(type)){
            formBodyBuilder.add(key_type,type);
        } else return;

        // Each check below returns early when a required value is empty. Example: type "rib" with
        // rib_key empty returns with nothing posted. A type other than iban, rib or paypal passes
        // all three checks and posts just the token and type.
        if(TextUtils.equals(type,"iban")) {
            if (!TextUtils.isEmpty(bic) && !TextUtils.isEmpty(iban)) {
                formBodyBuilder.add(key_bic, bic);
                formBodyBuilder.add(key_iban, iban);
            } else return;
        }

        if(TextUtils.equals(type,"rib")) {
            if (!TextUtils.isEmpty(rib_bank) && !TextUtils.isEmpty(rib_branch) && !TextUtils.isEmpty(rib_account) && !TextUtils.isEmpty(rib_key)) {
                formBodyBuilder.add(key_rib_bank, rib_bank);
                formBodyBuilder.add(key_rib_branch, rib_branch);
                formBodyBuilder.add(key_rib_account, rib_account);
                formBodyBuilder.add(key_rib_key, rib_key);
            } else return;
        }

        if(TextUtils.equals(type,"paypal")) {
            if (!TextUtils.isEmpty(paypal_account)) {
                formBodyBuilder.add(key_paypal_account, paypal_account);
            } else return;
        }

        FormBody formBody = formBodyBuilder.build();
        URL url = new URL(sb.toString());
        WsClientUtils.ResponseObject responseObject = WsClientUtils.getInstance().postToServer(url, formBody);
        Log.d(TAG, "getResponseCode :" + responseObject.getResponseCode());
        Log.d(TAG, "getResponsebody :" + responseObject.getResponseBody());
        // Only 200 counts as success; every other status, not just 500, raises a
        // TechnicalException carrying the response body.
        switch (responseObject.getResponseCode()) {
            case 200:
                // The reply body goes to setAccountInformation from MemberWsBase, with null as its
                // second argument.
                setAccountInformation(responseObject.getResponseBody(), null);
                break;
            default:
                throw new TechnicalException("Got an error 500 " + responseObject.getResponseBody());
        }
    }

    @Override
    String getTag() {
        return TAG;
    }
}
