/*
 * Decides whether the consent screen may be shown, shows it through CmpManager2 and records the
 * user's choices. requestServerConfig posts the stored consent data; on success the response is
 * merged into the server config, its consent list and IAB string are stored and applied, and
 * startCmp runs for atLaunch. startCmp asks canDisplay, a chain of checks on SDK state, CMP mode,
 * stored consent date, consent page id and retry thresholds. A user action goes to handleAction,
 * which saves the choices and schedules a debounced upload through sendCmpToServer. An onDemand
 * request made before any server config exists is held as pending and later run by refreshDisplay
 * or the next startCmp.
 */
package com.lorveria.cmp;

import android.app.Activity;
import android.content.Context;

import com.lorveria.LorveRia;
import com.lorveria.cmp.model.CmpState;
import com.lorveria.cmp.model.SPTCmpServerConfig;
import com.lorveria.beacon.ActivityHolder;
import com.lorveria.cmp.view.CmpManager2;
import com.lorveria.consents.ConsentState;
import com.lorveria.consents.ConsentsManager;
import com.lorveria.device.DeviceDataManager;
import com.lorveria.device.SdkConfigState;
import com.lorveria.helper.LogManager;
import com.lorveria.helper.LogManager.Level;
import com.lorveria.helper.ResourceHelper;
import com.lorveria.iab.ConsentStorage2;
import com.lorveria.iab.ConsentStringReader;
import com.lorveria.metadata.SptError;
import com.lorveria.network.Debouncer;
import com.lorveria.network.GeoDataApi;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CmpManager {

  public enum CmpDisplayType {
    atLaunch,
    onDemand,
    settings;

    /**
     * Used only in log lines; the final return is there because a switch without default does not
     * prove to the compiler that a value is returned.
     */
    public String stringRepresentation(){
      switch (this) {
        case atLaunch:
          return "atLaunch";
        case onDemand:
          return "onDemand";
        case settings:
          return "settings";
      }
      return "!valid CmpDisplayType";
    }
  }

  private GeoDataApi geoDataApi;
  /**
   * Loaded from storage in the constructor and may be null; updateServerConfig fills it in or
   * merges into it.
   */
  private SPTCmpServerConfig serverConfig;
  private CmpState cmpState;

  private LorveRia.CMPEventsHandler eventsHandler;
  private Context context;
  private CmpListener listener;
  private ConsentsManager consentsManager;
  /**
   * Last flag given to scheduleSend; the debounced send reads it only when it runs, so a later
   * call overwrites an earlier one.
   */
  private boolean updateFlag = false;

  private Debouncer debouncer = new Debouncer(5000);
  /**
   * Set when an onDemand display is asked for with no server config; the next startCmp consumes
   * it, and a failed config request clears it.
   */
  private boolean pendingOnDemand = false;
  /**
   * One task instance is reused for every scheduleSend call.
   */
  private Runnable sendTask = new Runnable() {
    @Override
    public void run() {
      sendCmpToServer();
    }
  };

  public CmpManager(Context context,
                    ConsentsManager consentsManager,
                    GeoDataApi geoDataApi,
                    CmpListener listener
                    ) {

    LogManager.log("CmpManager", "CmpManager init", Level.DEBUG);

    this.consentsManager = consentsManager;
    this.geoDataApi = geoDataApi;
    this.context = context;
    this.listener = listener;
    this.serverConfig = SPTCmpServerConfig.retrieved(context);
    this.cmpState = CmpState.getInstance(context);
  }

  /**
   * True when either the launch count or the elapsed days since the last consent update reach the
   * server thresholds. Example: minDays 7 gives 604,800,000 ms; with the consent updated 3 days
   * ago and displayCount 2 against minLaunches 5, both tests fail and this returns false.
   */
  private boolean isRetryConditionMet () {
    LogManager.log("DISPLAY CMP", "    - Check Retry CMP Conditions ", Level.DEBUG);
    long diffInMillies;
    long millisecondsRetry = 0;

    if(consentsManager.getConsentState().getUpdateDate() != null ) {
      Date currentDate = new Date();
      diffInMillies = currentDate.getTime() - consentsManager.getConsentState().getUpdateDate();
    } else {
      // With no update date the elapsed time is 0, so only the launch threshold can pass.
      diffInMillies = 0;
    }

    if (serverConfig != null ) {
      // The 24L literal makes the product long, so large day counts do not overflow int.
      millisecondsRetry = serverConfig.getMinDays() * 24L * 3600 * 1000;
    }

    // canDisplay calls this only after confirming serverConfig is not null.
    boolean isOverLaunchesThreshold = cmpState.getDisplayCount() >= serverConfig.getMinLaunches();
    boolean isOverDaysThreshold = diffInMillies > millisecondsRetry;

    LogManager.log("DISPLAY CMP", "        - isOverLaunchesThreshold   : " + isOverLaunchesThreshold
        + " (" + cmpState.getDisplayCount()
        + " / "
        + serverConfig.getMinLaunches()
        + ")", Level.DEBUG);

    LogManager.log("DISPLAY CMP","        - isOverDaysThreshold       : " + isOverDaysThreshold
        + " (" + diffInMillies / 3600000 + "h"
        + " / "
        + millisecondsRetry / 3600000 + "h"
        + ")", Level.DEBUG);

    // Equivalent to isOverLaunchesThreshold || isOverDaysThreshold.
    return !((!isOverLaunchesThreshold) && (!isOverDaysThreshold));
  }


  /**
   * Null-safe comparison of the server page id with the last stored one: two nulls count as
   * unchanged, a single null counts as changed, and otherwise equals decides.
   */
  private boolean isConsentPageChanged () {
    String pageId = serverConfig.getConsentPageId() ;
    String lastPageId = cmpState.getLastConsentListVersion();
    boolean consentPageHasChanged;

    if (pageId == null &&  lastPageId == null) {
      consentPageHasChanged = false;
    } else if (pageId != null &&  lastPageId == null){
      consentPageHasChanged = true;
    } else if (pageId==null && lastPageId != null){
      consentPageHasChanged = true;
    } else {
      consentPageHasChanged = !pageId.equals(lastPageId);
    }

    String consentPageChangedLabel = "    - consentPageHasChanged : " + consentPageHasChanged
        + " (" + "last " + lastPageId
        + " new " + pageId
        + ")";

    LogManager.log("DISPLAY CMP",consentPageChangedLabel, Level.DEBUG);

    return consentPageHasChanged;
  }

  private boolean isConsentPageContentValid () {
    String consentPageURL = serverConfig.getConsentPageUrl();
    String consentPageContent =  serverConfig.getConsentPageContent();

    // Compares against the four-letter text "null", not a Java null reference.
    if (consentPageContent.equals("null") || consentPageURL.equals("null")) {
      LogManager.log("DISPLAY CMP","    - ConsentPageContent != null : " + consentPageContent.equals("null") , Level.DEBUG);
      LogManager.log("DISPLAY CMP","    - ConsentPageUrl != null     : " + consentPageURL.equals("null"), Level.DEBUG);
      return false;
    }
    return true;
  }

  // Actions
  private void sendCmpToServer () {
    ConsentStorage2 consentStorage2 = consentsManager.getStorage();
    JSONObject requestBody = CmpRequestBuilder.buildDisplayPayload(context, consentStorage2, cmpState);

    if (requestBody == null) {
      LogManager.log("CmpManager", "Couldn't properly create JSON to store cmp data on the server", Level.DEBUG);
      return;
    }

    String[] toValidate = { serverConfig.getConsentPageId() };

    this.geoDataApi.sendConsents(requestBody, toValidate, updateFlag, new GeoDataApi.DataCallback() {
      @Override
      public void onSuccess(JSONObject data) {
        updateConsentRequestDate(true);
      }

      @Override
      public void onNoConnection() {
        updateConsentRequestDate(false);
      }

      @Override
      public void onError(SptError sptError) {
        updateConsentRequestDate(false);
      }
    });
  }

  /**
   * Marks consent as asked and resets the display count, so later launches are counted from this
   * display. The consent request date is set only when none exists yet.
   */
  private void prepareDisplay() {
    this.cmpState.markConsentAsked();
    this.cmpState.setDisplayCount(0);

    // this is just for the first use, it has to be done only once
    if(this.cmpState.getConsentRequestDate() == null) {
      cmpState.setConsentRequestDate(new Date().getTime());
    }
    cmpState.save(this.context);
  }

  /**
   * Counts displays only after consent has been asked once; isRetryConditionMet compares this
   * count with the server's minimum launches.
   */
  public void recordDisplayIfAsked() {
    if (this.cmpState.isConsentAsked() == false) {
      return;
    }

    cmpState.incrementDisplayCount();
    cmpState.save(this.context);
  }

  public SPTCmpServerConfig getServerConfig () {
    return this.serverConfig;
  }

  public LorveRia.CMPEventsHandler getEventsHandler () {
    return this.eventsHandler;
  }

  private void updateConsentRequestDate (boolean success) {
    // A null value clears any earlier failure date.
    cmpState.setSendFailureDate(success ? null : new Date().getTime());
    cmpState.save(context);
  }

  public CmpState getCmpState() {
    return cmpState;
  }

  /**
   * fromJSON returning null leaves the current config untouched. The first config is assigned
   * directly, a later one is merged in place, and either result is then saved.
   */
  private void updateServerConfig (JSONObject response) {
    LogManager.log("CmpManager", " *************** Update Server Consent Config ***************** : ", Level.DEBUG);
    SPTCmpServerConfig jsonServerConfiguration = SPTCmpServerConfig.fromJSON(response);
    LogManager.log("CmpManager", "    - serverConsentConfiguration != null : " + (jsonServerConfiguration != null), Level.DEBUG);

    if (jsonServerConfiguration == null) {
      return;
    }

    if (this.serverConfig == null) {
      this.serverConfig = jsonServerConfiguration;

    } else {
      this.serverConfig.updateFromJSON(response);
    }

    this.serverConfig.save(this.context);
  }

  /**
   *  Listeners setter
   */

  public void setEventsHandler(LorveRia.CMPEventsHandler eventsHandler){
    this.eventsHandler = eventsHandler;
  }

  /**
   * The payload carries the current page id (null when there is no config yet) and the stored
   * consents JSON. No connection is routed to the same onError handler with a null error.
   */
  public void requestServerConfig(final Activity activity,
                                  GeoDataApi geoDataApi) {

    String consentPageId = serverConfig != null ? serverConfig.getConsentPageId() : null;
    JSONObject consentList = cmpState.getConsentsJson();
    ConsentStorage2 consentStorage = this.consentsManager.getStorage();
    JSONObject requestBody = CmpRequestBuilder.buildServerPayload(activity, consentStorage, consentPageId, consentList);

    geoDataApi.sendConsent(requestBody, new GeoDataApi.DataCallback() {
      @Override
      public void onSuccess(JSONObject data) {
        onServerConfigReceived(activity, data);
      }

      @Override
      public void onNoConnection() {
        onError(null);
      }

      @Override
      public void onError(SptError sptError) {
        // The completion listener is only called here when an events handler is set, while the
        // pending onDemand state is cleared in every case.
        if (eventsHandler != null) {
          eventsHandler.onCMPCompletion(false, new Error("[LorveRia] Cannot receive Cmp Configuration"));
          listener.cmpManagerCompletion();
        }
        pendingOnDemand = false;
        cmpState.setPendingDisplay(null);
      }
    });
  }

  private void onServerConfigReceived (Activity activity, JSONObject data) {
    // An empty response skips all updates but startCmp still runs for atLaunch.
    if (data.length() > 0) {
      updateServerConfig(data);
      storeConsentData(data);
      // canDisplay then works on the consent state loaded from storage after the new data was
      // written.
      this.consentsManager.setConsentState( ConsentState.load(activity) );
    }

    startCmp(activity, CmpDisplayType.atLaunch);
  }

  private void storeConsentData (JSONObject data) {
    String iabConsentString = null;
    String consentList = null;
    try {
      // Missing keys leave the values null. If consents_list is present but not an object, the
      // exception leaves consentList null, and that null is still stored and applied.
      iabConsentString = data.has("iab_consent_string") ? data.getString("iab_consent_string") : null;
      consentList = data.has("consents_list") ? data.getJSONObject("consents_list").toString() : null;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    cmpState.setConsentsList(consentList);
    cmpState.save(this.context);
    applyConsentStrings(consentList, iabConsentString);
  }

  /**
   * prepareDisplay saves the asked state before the screen opens. The callback is set on the
   * shared CmpManager2 instance after show, and each call replaces the previous one.
   */
  private void showCmp(final Activity activity, CmpDisplayType displayType) {
    boolean showSettings = displayType == CmpDisplayType.settings;

    prepareDisplay();

    CmpManager2.getInstance().show(activity,
        showSettings,
        cmpState.getConsentsList(),
        this.serverConfig,
        this.eventsHandler);

    // assign closure
    CmpManager2.getInstance().setCallback(new CmpManager2.CmpActionCallback() {
      @Override
      public void onAction(String consentList, String consentString, String consentActionList, String finalAction, boolean settingsMode) {
        handleAction(activity, consentList, consentString, consentActionList, finalAction, settingsMode);
      }
    });
  }

  private void applyConsentStrings (String iabConsentList, String iabConsentString) {
    ConsentStorage2 consentStorage = consentsManager.getStorage();

    // A null config counts as unlocked, so the consent string is written.
    if (serverConfig == null || !serverConfig.getConsentStringLocked()) {
      consentsManager.setConsentString(iabConsentString, context);
    }

    // A null list skips purposes and vendors but leaves the consent string step above in effect.
    if (iabConsentList != null) {
      try {
        JSONObject consentListJSON = new JSONObject(iabConsentList);

        if (consentListJSON.has("purposes")) {
          JSONArray purposes = consentListJSON.getJSONArray("purposes");

          for (int index = 0; index < purposes.length(); index++) {
            applyPurpose(purposes.getJSONObject(index), consentStorage);
          }
        }
        if (consentListJSON.has("vendors")) {
          JSONArray vendorsArray = consentListJSON.getJSONArray("vendors");
          for (int i = 0; i < vendorsArray.length(); i++) {
            JSONObject vendor = vendorsArray.getJSONObject(i);
            // Only vendors with both keys are written. optBoolean also accepts the strings "true"
            // and "false" and yields false otherwise.
            if (vendor.has("consent") && vendor.has("storage_key")) {
              consentStorage.setConsent( vendor.optBoolean("consent"), vendor.getString("storage_key"), context);
            }
          }
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Recursive. A purpose with consent and storage_key sets that custom key. When mapped_purposes
   * is present and not null, the purpose's consent is applied as "stack" plus its iab_id, then
   * each mapped child is handled the same way. Example: consent true with iab_id 2 and two
   * children sets "stack2", then each child's own storage_key.
   */
  private void applyPurpose (JSONObject purposeJson, ConsentStorage2 consentStorage) {
    try {
      // Custom purposes setup
      if (purposeJson.has("consent") && purposeJson.has("storage_key")) {
        consentStorage.setConsent( purposeJson.optBoolean("consent"), purposeJson.getString("storage_key"), context);
      }

      // Setup IAB purposes
      if (purposeJson.has("mapped_purposes") && !purposeJson.isNull("mapped_purposes")) {
        if (purposeJson.has("consent")) {
          String purposeName = "stack" + purposeJson.getString("iab_id");
          new ConsentStringReader().applyConsent(purposeJson.optBoolean("consent"), purposeName, context);
        }

        JSONArray subPurposes = purposeJson.getJSONArray("mapped_purposes");

        for (int index = 0; index < subPurposes.length(); index++) {
          applyPurpose(subPurposes.getJSONObject(index),consentStorage);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }


  /**
   * The same delay is set again before each schedule, and the task reads updateFlag only when it
   * runs.
   */
  public void scheduleSend(boolean flag) {
    updateFlag = flag;

    this.debouncer.setDelay(5000);
    this.debouncer.schedule(sendTask);
  }

  /**
   * Runs only when no CMP consent list is stored yet. Previous vendors and purposes are merged by
   * ResourceHelper, existing consents are cleared, and the merged list becomes the stored consent
   * list. When both inputs are null, nothing changes.
   */
  public void migrateCmp(JSONObject vendorsNLPurposes, JSONObject purposes) {

    String cmpConsentList = cmpState.getConsentsList();

    LogManager.log("CMP Migration", "********* Migrate Cmp *************", Level.INFO);
    LogManager.log("CMP Migration", " - Consent list existing -> return", Level.INFO);

    if ( cmpConsentList != null && ! cmpConsentList.isEmpty() ) return;

    LogManager.log("CMP Migration", cmpConsentList, Level.VERBOSE);
    LogManager.log("CMP Migration", "Previous purpose", Level.INFO);
    LogManager.log("CMP Migration", purposes != null ? purposes.toString() : " -- No --", Level.INFO);
    LogManager.log("CMP Migration", "Previous vendors", Level.INFO);
    LogManager.log("CMP Migration", vendorsNLPurposes != null ? vendorsNLPurposes.toString() : " -- No --", Level.INFO);

    if ((vendorsNLPurposes != null) || (purposes != null)) {

      JSONObject newCmpConsentList = ResourceHelper.mergeConsents(vendorsNLPurposes, purposes);

      consentsManager.clearConsents();

      cmpState.setConsentsList(newCmpConsentList.toString());
      cmpState.save(this.context);
    }
  }

  /**
   * Returns true only when the screen is actually shown. An onDemand request with no config is
   * held as pending and returns false without any completion callback.
   */
  public boolean startCmp (Activity activity, CmpDisplayType displayType) {

    if (this.serverConfig == null && displayType == CmpDisplayType.onDemand) {
      LogManager.log("CmpManager", "StartCmp wa called but we're waiting for Server consent config", Level.DEBUG);
      pendingOnDemand = true;
      cmpState.setPendingDisplay(displayType);
      return false;
    }

    // A pending request turns any display type into onDemand. For example, the atLaunch call made
    // after the config arrives runs as onDemand.
    if (pendingOnDemand) {
      displayType = CmpDisplayType.onDemand;
      pendingOnDemand = false;
      cmpState.setPendingDisplay(null);
    }

    if (this.canDisplay(displayType, activity)) {
      showCmp(activity, displayType);
    } else {
      // Settings requests that cannot be shown do not fire completion callbacks, while the other
      // types notify both the events handler and the listener.
      if (displayType != CmpDisplayType.settings) {
        if (this.eventsHandler != null) {
          this.eventsHandler.onCMPCompletion(false, null);
        }

        listener.cmpManagerCompletion();
      }

      return false;
    }

    return true;

  }


  /**
   * The checks run in order, and the first failure returns false: SDK active, CMP active, activity
   * present, config present, and screen not already shown. After that come the mode rules, then
   * the consent rules.
   */
  private boolean canDisplay (CmpDisplayType displayType, Activity activity) {
    LogManager.log("DISPLAY CMP", "********** IsLOCAL_TAG Possible ***********", Level.DEBUG);
    LogManager.log("DISPLAY CMP", " -> For display type  : " + displayType.stringRepresentation(), Level.DEBUG);

    if (!DeviceDataManager.isActive(context)) {
      LogManager.log("DISPLAY CMP", "    - NOT SDK enabled => FALSE", Level.DEBUG);
      return false;
    }

    if (!(SdkConfigState.isCmpActive(activity))) {
      LogManager.log("DISPLAY CMP", "    - NOT Is CMP => FALSE", Level.DEBUG);
      return false;
    }

    if (activity == null) {
      LogManager.log("DISPLAY CMP", "    - Activity == null => FALSE", Level.DEBUG);
      return false;
    }

    if (serverConfig == null) {
      LogManager.log("DISPLAY CMP", "    - CMP conf == null => FALSE", Level.DEBUG);
      return false;
    }

    if (CmpManager2.getInstance().isDisplayed()) {
      LogManager.log("DISPLAY CMP", "    - CMP already displaying => FALSE", Level.DEBUG);
      return false;
    }

    // onDemand is refused outside onDemand mode, and it is also refused once a consent update date
    // exists.
    if( (displayType == CmpDisplayType.onDemand) && (
        SdkConfigState.getCmpMode(context) != LorveRia.CmpMode.onDemand ||
            consentsManager.getConsentState().hasUpdateDate())
            ) {
      LogManager.log("DISPLAY CMP", "    - Demand CMP but not mode onDemand => FALSE", Level.DEBUG);
      return false;
    }
    // atLaunch is refused only outside atLaunch mode and before any consent date. Once a date
    // exists, it reaches the page-change test in any mode.
    if( (displayType == CmpDisplayType.atLaunch) && ( SdkConfigState.getCmpMode(context) != LorveRia.CmpMode.atLaunch && !consentsManager.getConsentState().hasUpdateDate() )) {
      LogManager.log("DISPLAY CMP", "    -LOCAL_TAG at launch but not mode atLaunch && no retry since no consents yet => FALSE", Level.DEBUG);
      return false;
    }
    // Consent not set yet: ask for it
    if ( !consentsManager.getConsentState().hasUpdateDate() ) {
      LogManager.log("DISPLAY CMP", "    - Consent not set => TRUE ", Level.DEBUG);
      return true;
    }

    // Consent is set
    if (displayType == CmpDisplayType.settings) {
      LogManager.log("DISPLAY CMP", "    -LOCAL_TAG settings => TRUE", Level.DEBUG);
      return true;
    }

    // Once consent exists, only a changed page id can lead to another display. If consent was
    // already asked, the retry thresholds must also pass, then the content must be valid and the
    // server must ask for consent.
    if ( isConsentPageChanged() ) {
      if ( cmpState.isConsentAsked() ) {
        // Consent already asked
        // Test if we should retry

        if ( !isRetryConditionMet() ) {
          LogManager.log("DISPLAY CMP", "    - Consent already asked && Retry CMP not fulfilled => FALSE ", Level.DEBUG);
          return false;
        }
      }

      // Test if the consent config content is OK

      if ( !isConsentPageContentValid() ) {
        LogManager.log("DISPLAY CMP", "    - isConsentConfigContent not OK => FALSE ", Level.DEBUG);
        return false;
      }

      // Test if we should display it

      if ( serverConfig.getShouldAskConsent() ) {
        return true;
      } else {
        LogManager.log("DISPLAY CMP", "    - NOT shouldAskConsent => FALSE ", Level.DEBUG);
        return false;
      }
    }


    // An unchanged consent page means no display.
    return false;
  }

  /**
   * Called from the CmpManager2 callback. The listener is notified first. One timestamp becomes
   * both the CMP request date and the consent update date, the display count resets, and the state
   * is saved before consents are applied and the upload is scheduled.
   */
  private void handleAction (final Activity activity,
                             String consentList,
                             String consentString,
                             String consentActionList,
                             String finalAction,
                             boolean settingsMode) {

    listener.cmpManagerUpdatedConsents(activity, settingsMode);
    long timestamp = new Date().getTime();

    cmpState.setActions(consentActionList);
    cmpState.setFinalAction(finalAction);
    cmpState.setConsentsList(consentList);
    cmpState.markConsentAsked();
    cmpState.setConsentRequestDate(timestamp);

    // Once this date is set, hasUpdateDate is true, so later onDemand calls are refused and
    // atLaunch calls go through the page-change checks.
    this.consentsManager.getConsentState().setUpdateDate(timestamp);
    this.consentsManager.getConsentState().save(context);

    cmpState.setDisplayCount(0);

    // Only an action outside settings mode records the page id. After a settings-mode action,
    // isConsentPageChanged still compares against the previous id.
    if (settingsMode == false) {
      cmpState.setLastConsentListVersion(serverConfig.getConsentPageId());
    }

    cmpState.save(context);

    applyConsentStrings(consentList, consentString);

    if (this.eventsHandler != null) {
      this.eventsHandler.onCMPConsentsChanged();
    }

    // settingsMode becomes the update flag of the debounced send.
    this.scheduleSend(settingsMode);
  }

  /**
   * Tries again, on the activity the SDK holds, the display left pending when it was asked for
   * before the server config arrived; without force, only once the config is there.
   */
  public void refreshDisplay(boolean force) {
    if (serverConfig != null || force) {
      CmpDisplayType pendingDisplay = cmpState.getPendingDisplay();
      // Cleared before startCmp, which sets it again if the config is still missing and the type
      // is onDemand.
      cmpState.setPendingDisplay(null);
      startCmp(ActivityHolder.getActivity(), pendingDisplay);
    }
  }

  /**
   * cmpManagerCompletion fires when no display happens or the config request fails;
   * cmpManagerUpdatedConsents fires at the start of handleAction.
   */
  public interface CmpListener {
    void cmpManagerCompletion();

    void cmpManagerUpdatedConsents(Activity activity, boolean settingsMode);
  }
}
