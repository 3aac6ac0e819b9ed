/*
 * Shared base for account web-service clients. setAccountInformation reads the "response" object
 * of a JSON reply into a MemberWs, publishes its token and the derived MemberItem on FlashCodeApp,
 * and persists the member through saveMemberData.
 */
package com.garvofen.flashcode.ws;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.j256.ormlite.dao.Dao;
import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.MemberItem;
import com.garvofen.flashcode.entity.ws.MemberWs;
import com.garvofen.flashcode.utils.JsonUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MemberWsBase {

    abstract String getTag();

    protected void setAccountInformation(String obj, String emailOrInternetId) throws IOException, JSONException {

        // the response carries the authentication token, so its content is not logged
        Log.d(getTag(), "Account information received");

        // Malformed JSON throws here, outside the try, and reaches the caller. Later failures are
        // only logged, which can leave the token set without the member being saved.
        JSONObject jsonObject = new JSONObject(obj);

        try {
            MemberWs memberWs = JsonUtil.getInstance().parseObjectFromJson(jsonObject.getJSONObject("response")
                    .toString(), new TypeReference<MemberWs>() {
            });
            // A non-empty second argument is stored as the member's password before the conversion
            // to MemberItem.
            if (!TextUtils.isEmpty(emailOrInternetId)) {
                memberWs.setPassword(emailOrInternetId);
            }
            FlashCodeApp.getInstance()
                        .setAuthenticationToken(memberWs.getAuthenticationToken());
            MemberItem memberItem = MemberItem.getMemberItemFromMemberWs(memberWs);
            FlashCodeApp.getInstance()
                        .setCurrentMember(memberItem);

            saveMemberData(memberItem);

        } catch (Exception e) {
            Log.e(getTag(), e.getMessage(), e);
        }

    }

    protected void saveMemberData(MemberItem memberItem) {

        Log.d(getTag(), memberItem.toString());
        // The database manager is initialized before each use; a null status from
        // addOrUpdateMember is simply not logged.
        DatabaseManager.init(FlashCodeApp.getInstance());
        Dao.CreateOrUpdateStatus status = DatabaseManager.getInstance()
                                                         .addOrUpdateMember(memberItem);
        if (status != null) {
            Log.d(getTag(), status.toString());
        }

    }

}
