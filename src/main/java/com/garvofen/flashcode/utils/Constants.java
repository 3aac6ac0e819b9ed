package com.garvofen.flashcode.utils;

import android.os.Environment;

import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.R;

/**
 * App-wide constants: storage folder, preference keys, deal status codes and the web-service URLs.
 */
public class Constants {

    /**
     * Folder where pictures are saved on the external storage.
     */
    public static final String FILE_SAVE_DIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/FlashCode";

    /**
     * Key, in the "userData" preferences, of the flag that shows an interstitial before the promotions tab.
     */
    public static final String SHARED_PREFERENCES_PROMO_INTERSTITIAL = "SHARED_PREFERENCES_PROMO_INTERSTITIAL";

    /**
     * Status codes of a deal use, as the server sends them in DealStatusWs.status.
     */
    public static final String dealStatusPending = "pending";
    public static final String dealStatusAccepted = "accepted";
    public static final String dealStatusRefused = "refused";
    public static final String dealStatusWaitingProcessing = "waiting_processing";
    public static final String dealStatusIssued = "issued";
    public static final String dealStatusFailed = "failed";

    /**
     * Web-service URLs. Each is the base URL setting (string resource server_base_url) followed by "ws/" and the
     * service name, so the class must be loaded after FlashCodeApp has assigned its instance.
     */
    public static class WebService {

        private static final String BASE_URL = FlashCodeApp.getInstance().getString(R.string.server_base_url) + "ws/";

        public static final String SET_DEVICE = BASE_URL + "set_device";
        public static final String MEMBER_LOGIN = BASE_URL + "member_login";
        public static final String MEMBER_REGISTER = BASE_URL + "member_register";
        public static final String MEMBER_LOST_PASSWORD = BASE_URL + "member_lost_password";
        public static final String MEMBER_CHANGE_PASSWORD = BASE_URL + "member_change_password";
        public static final String MEMBER_CHANGE_EMAIL = BASE_URL + "member_change_email";
        public static final String MEMBER_SET_PAYMENT_METHOD = BASE_URL + "member_set_payment_method";
        public static final String SCANS = BASE_URL + "scans";
        public static final String SCANS_SET = BASE_URL + "scans_set";
        public static final String SCANS_DELETE = BASE_URL + "scans_delete";
        public static final String FAVOURITES_SET = BASE_URL + "favourites_set";
        public static final String ALERTS = BASE_URL + "alerts";
        public static final String ALERTS_SET_ALERTS = BASE_URL + "alerts_set_alerts";
        public static final String ALERTS_DELETE_ALERTS = BASE_URL + "alerts_delete_alerts";
        public static final String LOYALTY_CARDS = BASE_URL + "loyalty_cards";
        public static final String LOYALTY_CARDS_SET_CARDS = BASE_URL + "loyalty_cards_set_cards";
        public static final String LOYALTY_CARDS_DELETE = BASE_URL + "loyalty_cards_delete";
        public static final String LOYALTY_CARDS_GET_COMPANY = BASE_URL + "loyalty_cards_get_company";
        public static final String DEALS_GET_OFFERS = BASE_URL + "deals_get_offers";
        public static final String DEALS_GET_STATUS_OFFER = BASE_URL + "deals_get_status_offer";
        public static final String DEALS_SET_READ_OFFER = BASE_URL + "deals_set_read_offer";
        public static final String DEALS_SET_USE_OFFER = BASE_URL + "deals_set_use_offer";
        public static final String UPDATE_DEVICE_TOKEN = BASE_URL + "update_device_token";
        public static final String TOKEN_ANDROID = BASE_URL + "token_android";
        public static final String LAUNCH = BASE_URL + "launch";
        public static final String SELECTION_REGIE = BASE_URL + "selection_regie";
        public static final String SKIN = BASE_URL + "skin";
        public static final String PRODUCT_INFORMATION = BASE_URL + "product";

        /**
         * Key of the push and in-app messaging service.
         */
        public static String getBatchApiKey() {
            return "YOUR_BATCH_API_KEY";
        }
    }
}
