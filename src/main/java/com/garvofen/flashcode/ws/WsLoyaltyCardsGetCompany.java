package com.garvofen.flashcode.ws;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.CompanyItem;
import com.garvofen.flashcode.entity.ws.CompanyWs;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.exception.WrongEmailException;
import com.garvofen.flashcode.exception.WrongPasswordException;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.JsonUtil;
import com.garvofen.flashcode.utils.StringUtils;
import com.garvofen.flashcode.utils.WsClientUtils;

import java.io.IOException;
import java.net.URL;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton client that fetches companies for a country, stores each one in the database and
 * records the fetch time for the next request.
 */
public class WsLoyaltyCardsGetCompany {
    private final static String TAG = "WsLoyaltyCardsGetCompany";

    private static WsLoyaltyCardsGetCompany instance;

    private FlashCodeApp flashCodeApp;

    //POST Parameters
    private final String key_id_company = "idCompany";
    private final String key_country_code = "cc2";
    private final String key_last_update = "last_update";
    private final String key_app_id = "app_id";

    private WsLoyaltyCardsGetCompany() {
        flashCodeApp = FlashCodeApp.getInstance();
    }

    public static WsLoyaltyCardsGetCompany getInstance() {
        if (instance == null) {
            instance = new WsLoyaltyCardsGetCompany();
        }
        return instance;
    }

    /**
     * idCompany is optional and country falls back to "fr". On 200 the parsed list is returned; a
     * 500 or any other status throws TechnicalException. A parse failure inside a 200 body does
     * not throw: the list holds only the companies parsed before it.
     */
    public List<CompanyWs> getCompanies(String idCompany, String country) throws TechnicalException, IOException, WrongEmailException, WrongPasswordException, JSONException, ParseException {
        List<CompanyWs> companiesWs = new ArrayList<>();

        StringBuilder urlBuilder = new StringBuilder(Constants.WebService.LOYALTY_CARDS_GET_COMPANY);

        FormBody.Builder formBody = new FormBody.Builder();

        // If null, do not add to post parameters
        if (!TextUtils.isEmpty(flashCodeApp.getAppId())) {
            formBody.add(key_app_id, flashCodeApp.getAppId());
        }

        // If null, do not add to post parameters
        if (!TextUtils.isEmpty(idCompany)) {
            formBody.add(key_id_company, idCompany);
        }

        // If null, set default country "fr"
        if (!TextUtils.isEmpty(country)) {
            formBody.add(key_country_code, country);
        } else {
            formBody.add(key_country_code, "fr");
        }

        DatabaseManager.init(FlashCodeApp.getInstance());

        // last_update is always sent, formatted with dbDateTimeFormat. It is the time of the last
        // fully parsed response, or the app's default date when none has been recorded.
        if (flashCodeApp.getLastCompaniesUpdate() != null) {
            formBody.add(key_last_update, StringUtils.dbDateTimeFormat.format(flashCodeApp.getLastCompaniesUpdate()));
        } else {
            formBody.add(key_last_update, StringUtils.dbDateTimeFormat.format(FlashCodeApp.getDefaultLastUpdateCompaniesDate()));
        }

        FormBody formBodyBuilt = formBody.build();

        WsClientUtils.ResponseObject response = WsClientUtils.getInstance().postToServer(new URL(urlBuilder.toString()), formBodyBuilt);

        Log.d(TAG, "getResponseCode :" + response.getResponseCode());
        Log.d(TAG, "getResponsebody :" + response.getResponseBody());

        switch (response.getResponseCode()) {
            case 200:
                companiesWs = setCompaniesInformation(response.getResponseBody(), TextUtils.isEmpty(idCompany));
                break;
            // For a 500 the body must be a JSON object with a "message" string, otherwise a
            // JSONException is thrown instead of the TechnicalException.
            case 500:
                String jsonMessage = new JSONObject(response.getResponseBody()).getString("message");
                throw new TechnicalException("Got a non handled response " + response);
            default:
                throw new TechnicalException("Got a non handled response " + response);
        }

        return companiesWs;
    }

    /**
     * Expects {"response": [company, ...]}. Each company is saved as soon as it is parsed, so a
     * failure midway keeps the earlier rows stored and returns only those. The exception is
     * logged, not rethrown. countryList is false for the one company asked by its id.
     */
    private List<CompanyWs> setCompaniesInformation(String response, boolean countryList) throws IOException, JSONException, TechnicalException {
        Log.d(TAG, response.toString());
        ArrayList<CompanyWs> companiesWs = new ArrayList<>();

        CompanyWs companyWs = null;
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray array = jsonObject.getJSONArray("response");
            for (int i =0; i<array.length();i++) {
                companyWs = JsonUtil.getInstance().parseObjectFromJson(array.get(i).toString(), new TypeReference<CompanyWs>() {
                });
                // Company names are converted from HTML to plain text before saving and returning;
                // empty names are left as they are.
                if (!TextUtils.isEmpty(companyWs.getCompany()))
                companyWs.setCompany(StringUtils.fromHtml(companyWs.getCompany()).toString());
                saveCompaniesData(CompanyItem.getCompanyItemFromCompanyWs(companyWs));
                companiesWs.add(companyWs);
            }
            // The timestamp advances only when a country's whole list parsed without exception; one
            // company asked by its id leaves the others of its country still to fetch. After a
            // partial failure the old date is kept, so the next call sends the same last_update.
            if (countryList)
                flashCodeApp.setLastCompaniesUpdate(new Date());

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage(), e);
        }

        return companiesWs;
    }

    protected void saveCompaniesData(CompanyItem company) {
        Log.d(TAG, company.toString());
        DatabaseManager.init(FlashCodeApp.getInstance());
        DatabaseManager.getInstance().addOrUpdateCompany(company);
    }
}
