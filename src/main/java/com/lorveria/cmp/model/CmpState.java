/*
 * Holds the persisted consent-prompt state: when the prompt was shown and requested, how often it
 * was shown, the consents list and string, the user's last actions and a send-failure date.
 * getInstance builds the object from the stored "SPTCmpState" entry, or a fresh one, and then
 * folds in two legacy sources, each deleted after import. save writes the whole object back under
 * the same key. Callers change the instance through setters and must call save for changes,
 * including imported legacy values, to outlive the process.
 */
package com.lorveria.cmp.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorveria.cmp.CmpManager;
import com.lorveria.helper.LogManager;
import com.lorveria.helper.ResourceHelper;
import com.lorveria.helper.SharedPrefHelper;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class CmpState {

    private Long lastDisplayDate = null;
    private boolean consentAsked = false;
    private Long consentRequestDate =null;
    private String lastConsentListVersion=null;
    private String consentsList;
    private String consentString;
    private String cmpVersion;
    private int displayCount;
    private String actions;
    private String finalAction;
    private Long sendFailureDate;
    /**
     * Marked transient, so Java serialization and any serializer that honours the modifier leaves
     * it out of the stored state; it lives only in this in-memory instance.
     */
    private transient CmpManager.CmpDisplayType pendingDisplay;

    public boolean isConsentAsked() {
        return consentAsked;
    }

    public void setLastDisplayDate(Long lastDisplayDate) {
        this.lastDisplayDate = lastDisplayDate;
    }

    public void setConsentString(String consentString) {
        this.consentString = consentString;
    }

    public void setLastConsentListVersion(String lastConsentListVersion) {
        this.lastConsentListVersion = lastConsentListVersion;
    }

    public String getLastConsentListVersion() {
        return lastConsentListVersion;
    }

    public Long getConsentRequestDate() {
        return consentRequestDate;
    }

    public Long getLastDisplayDate() {
        return lastDisplayDate;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public JSONObject getConsentsJson() {
        // Stays null when consentsList cannot be parsed, and that null is what goes to sanitize;
        // the parse error is logged with its stack trace rather than thrown.
        JSONObject object = null;
        try {
            object = new JSONObject(consentsList);
        }
        catch (Exception e){
            LogManager.logInternal("SPTCmpState",Arrays.toString(e.getStackTrace()), LogManager.Level.ERROR);
        }
        object = ResourceHelper.sanitize(object);
        return object;
    }

    public void incrementDisplayCount() {
        this.displayCount += 1;
    }

    public void markConsentAsked() {
        this.consentAsked = true;
    }

    public void setConsentRequestDate(Long consentRequestDate) {
        this.consentRequestDate = consentRequestDate;
    }

    public String getCmpVersion() {
        return cmpVersion;
    }

    public String getConsentsList() {
        return consentsList;
    }

    public String getConsentString() {
        return consentString;
    }

    /**
     * Imports the older popup state, then removes its key from the "LorveRiaPreferences"
     * file. An empty object returns before the removal.
     */
    private void loadPopupState(Context context) {
        if (SharedPrefHelper.hasKey("SPT_POPUP_STATE", context)) {
            JSONObject jsonObject = SharedPrefHelper.getJsonObject("SPT_POPUP_STATE", context);
            // Because of this early return the key is never removed, so every later getInstance
            // call reads the same empty object again.
            if (jsonObject.length() == 0)
                return;
            // Fields are read in order, so a missing or mistyped key keeps the values already
            // assigned and skips the rest; for example, a missing "consentHasAlreadyBeenAsked"
            // still imports the date and the version.
            try {
                consentRequestDate = jsonObject.getLong("sptConsentRequestDate");
                lastConsentListVersion = jsonObject.getString("lastConsentListVersion");
                consentAsked = jsonObject.getBoolean("consentHasAlreadyBeenAsked");
            } catch (JSONException e) {
                LogManager.logInternal("SPTCmpState",Arrays.toString(e.getStackTrace()), LogManager.Level.ERROR);
            }
            // Removal also runs after a JSONException, so a malformed legacy entry is dropped
            // rather than retried.
            SharedPreferences sharedPreferences = context.getSharedPreferences("LorveRiaPreferences", Context.MODE_PRIVATE);
            sharedPreferences.edit().remove("SPT_POPUP_STATE").apply();
        }
    }

    public static CmpState getInstance(Context context) {
        // Null when nothing has been stored yet; a fresh instance then starts at the declared
        // defaults, such as displayCount 0 and consentAsked false.
        CmpState cmpState = SharedPrefHelper.getObject("SPTCmpState", CmpState.class, context);
        if (cmpState == null) {
            cmpState = new CmpState();
        }
        // The legacy imports run after the stored state is read, so legacy values overwrite stored
        // ones; nothing is saved here.
        cmpState.loadConsentsList(context);
        cmpState.loadPopupState(context);
        return cmpState;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

    public void setConsentsList(String consentsList) {
        this.consentsList = consentsList;
    }

    private void loadConsentsList(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // move the legacy consents list out of the default preferences
        if (sharedPreferences.contains("SPTConsents_list")) {
            // The contains check makes the empty default only a fallback, and an existing legacy
            // value replaces whatever consentsList was loaded from storage.
            consentsList = sharedPreferences.getString("SPTConsents_list", "");
            sharedPreferences.edit().remove("SPTConsents_list").apply();
        }
    }

    public void setCmpVersion(String cmpVersion) {
        this.cmpVersion = cmpVersion;
    }

    public void save(Context context) {
        // Overwrites the single "SPTCmpState" entry that getInstance reads back.
        SharedPrefHelper.storeObject("SPTCmpState", this, context);
    }

    /**
     * The actions JSON of the user's last choice on the consent page.
     */
    public String getActions() {
        return actions;
    }

    public void setActions(String actions) {
        this.actions = actions;
    }

    /**
     * "accept", "deny" or "save".
     */
    public String getFinalAction() {
        return finalAction;
    }

    public void setFinalAction(String finalAction) {
        this.finalAction = finalAction;
    }

    /**
     * Null when the last send of the consents succeeded.
     */
    public void setSendFailureDate(Long sendFailureDate) {
        this.sendFailureDate = sendFailureDate;
    }

    /**
     * A display asked for before the server config arrived, or null.
     */
    public CmpManager.CmpDisplayType getPendingDisplay() {
        return pendingDisplay;
    }

    public void setPendingDisplay(CmpManager.CmpDisplayType pendingDisplay) {
        this.pendingDisplay = pendingDisplay;
    }
}
