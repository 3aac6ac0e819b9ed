/*
 * Builds the two JSON bodies the consent manager posts: one that requests the server's consent
 * config, and one that reports a display and the user's choices. Both read the IAB consent string
 * and the parsed purposes and vendors from ConsentStorage2 for the given context.
 */
package com.lorveria.cmp;

import android.content.Context;

import com.lorveria.cmp.model.CmpState;
import com.lorveria.helper.TimeCheckHelper;
import com.lorveria.iab.ConsentStorage2;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CmpRequestBuilder {

  /**
   * A JSONException stops filling but still returns the partly built object, never null.
   */
  static JSONObject buildServerPayload (Context context,
                                        ConsentStorage2 consentStorage,
                                        String consentPageId,
                                        JSONObject consentList) {

    JSONObject requestBody = new JSONObject();
    try {
      // With org.json, putting a null value removes the key, so a missing page id or consent list
      // is left out of the body.
      requestBody.put("consentPageId", consentPageId);
      requestBody.put("iabConsentString", consentStorage.getIabConsentString(context));
      requestBody.put("iabParsedPurposes", consentStorage.getIabParsedPurposes(context));
      requestBody.put("iabParsedVendors", consentStorage.getIabParsedVendors(context));
      requestBody.put("consentList", consentList);
      // Locale.toString gives forms such as "en_US".
      requestBody.put("preferredLanguage", Locale.getDefault().toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    return requestBody;
  }

  /**
   * Returns a non-null object in practice. A null cmpState yields a body with only displayedAt,
   * and on a JSONException the partly filled object is returned.
   */
  static JSONObject buildDisplayPayload (Context context,
                                        ConsentStorage2 consentStorage,
                                        CmpState cmpState)
  {
    JSONObject jsonObject = null;

    try {
      jsonObject = new JSONObject();

      if (cmpState != null) {
        jsonObject.put("actions", cmpState.getActions());
        // The consents go in as a JSON string, not as a nested object.
        jsonObject.put("consents", cmpState.getConsentsJson().toString());
        jsonObject.put("iabConsentString", consentStorage.getIabConsentString(context));
        jsonObject.put("iabParsedPurposes", consentStorage.getIabParsedPurposes(context));
        jsonObject.put("iabParsedVendors", consentStorage.getIabParsedVendors(context));
        jsonObject.put("finalAction", cmpState.getFinalAction());
      }
      // The shared formatter from TimeCheckHelper decides the text format of displayedAt.
      DateFormat dateFormat = TimeCheckHelper.timestamp;
      Date date = new Date();
      jsonObject.put("displayedAt", dateFormat.format(date));
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }
}
