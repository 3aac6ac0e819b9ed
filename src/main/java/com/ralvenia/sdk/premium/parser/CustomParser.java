package com.ralvenia.sdk.premium.parser;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.management.CustomSdkDataHolder;
import com.ralvenia.sdk.utils.SdkUtils;

import cz.msebera.android.httpclient.HttpResponse;

import java.util.List;

/**
 * Parser is responsible for working with tag data. Once tag is decoded
 * user can call parse function and receive notification about parsed tag data via ParserCallback interface.
 */
public final class CustomParser {

    /**
     * Object for synchronization
     */
    private Object __SYNC = new Object();
    /**
     * Handler used for notifications
     */
    private Handler mHandler = null;

    /**
     * The three codes only need to differ from each other. handleMessage dispatches on msg.what,
     * and the two notify codes are handed to CustomIndirectRetrieverThread for posting back.
     */
    private static final int MSG_PARSE_TAG = 74565;
    private static final int MSG_NOTIFY_INDIRECT_RETRIEVER_STARTED = 74566;
    private static final int MSG_NOTIFY_INDIRECT_RETRIEVER_FINISHED = 74567;

    /**
     * Default constructor creates Handler for notifications
     */
    public CustomParser() {
        // Create handler
        mHandler = getHandler();
    }

    /**
     * ParserCallback interface. User need to implement this interface in order to receive parse notification
     */
    public interface ParserCallback {

        /**
         * This method is called when text field from tag data need to be parsed.
         *
         * @param text          text that need to be parsed
         * @param originalTag   original tag that contain input text
         * @param userParam     user parameter that was passed to Parser
         * @param notifyMessage notify message for user
         */
        public void onTextTag(String text, Tag originalTag, Object userParam, int notifyMessage);

        /**
         * This method is called when wifi field from tag data need to be parsed.
         *
         * @param ssid          ssid that need to be parsed
         * @param password      password that need to be parsed
         * @param originalTag   original tag that contain input text
         * @param userParam     user parameter that was passed to Parser
         * @param notifyMessage notify message for user
         */
        public void onWifiTag(String ssid, String password, Tag originalTag, Object userParam, int notifyMessage);

        /**
         * This method is called when Web field from tag data need to be parsed.
         *
         * @param text          text that need to be parsed
         * @param originalTag   original tag that contain input text
         * @param userParam     user parameter that was passed to Parser
         * @param notifyMessage notify message for user
         */
        public void onWebTag(String text, Tag originalTag, Object userParam, int notifyMessage);

        /**
         * This method is called when product field from tag data need to be parsed.
         *
         * @param text          text that need to be parsed
         * @param originalTag   original tag that contain input text
         * @param userParam     user parameter that was passed to Parser
         * @param notifyMessage notify message for user
         */
        public void on1DTag(String text, Tag originalTag, Object userParam, int notifyMessage);

        /**
         * This method is called when android market field from tag data need to be parsed.
         *
         * @param text          text that need to be parsed
         * @param originalTag   original tag that contain input text
         * @param userParam     user parameter that was passed to Parser
         * @param notifyMessage notify message for user
         */
        public void onAndroidMarketTag(String text, Tag originalTag, Object userParam, int notifyMessage);

        /**
         * This method is called when contact field from tag data need to be parsed.
         *
         * @param json          vCard data that need to be parsed for contact
         * @param originalTag   original tag object
         * @param userParam     user parameter that was passed to Parser
         * @param notifyMessage notify message for user
         */
        public void onContactTag(String json, Tag originalTag, Object userParam, int notifyMessage);

        /**
         * This method is called when SMS field from tag data need to be parsed.
         * This type of data contains receiver and text message.
         *
         * @param to            SMS receiver
         * @param body          SMS text message
         * @param originalTag   original tag object
         * @param userParam     user parameter that was passed to Parser
         * @param notifyMessage notify message for user
         */
        public void onSmsTag(String to, String body, Tag originalTag, Object userParam, int notifyMessage);

        /**
         * This method is called when MMS field from tag data need to be parsed.
         * This type of data contains receiver and text message.
         *
         * @param to            MMS receiver
         * @param body          MMS text message
         * @param originalTag   original tag object
         * @param userParam     user parameter that was passed to Parser
         * @param notifyMessage notify message for user
         */
        public void onMmsTag(String to, String body, Tag originalTag, Object userParam, int notifyMessage);

        /**
         * This method is called when CALL field from tag data need to be parsed.
         *
         * @param text          phone number
         * @param originalTag   original tag object
         * @param userParam     user parameter that was passed to Parser
         * @param notifyMessage notify message for user
         */
        public void onCallTag(String text, Tag originalTag, Object userParam,int notifyMessage);

        /**
         * This method is called when tag contain indirect field from tag data need to be parsed.
         *
         * @param indirectId    indirect Id
         * @param originalTag   original tag object
         * @param userParam     user parameter that was passed to Parser
         * @param notifyMessage notify message for user
         */
        public void onIndirectWebTag(String indirectId, Tag originalTag, Object userParam, int notifyMessage);

        /**
         * This method is called when indirect tag contact is detected
         *
         * @param indirectId    indirect Id
         * @param originalTag   original tag object
         * @param userParam     user parameter that was passed to Parser
         * @param notifyMessage notify message for user
         */
        public void onIndirectContactTag(String indirectId, Tag originalTag, Object userParam, int notifyMessage);

        /**
         * This method is called when parser failed to detect proper tag.
         *
         * @param tag       original tag
         * @param userParam user parameter that was passed to Parser
         */
        public void onUnknownTag(Tag tag, Object userParam);

        /**
         * This method is called when indirect data retrieval started
         *
         * @param indirectRetriever - indirect retriever object
         * @param userParam         user parameter that was passed to Parser
         */
        public void onIndirectRetrieverStarted(IndirectRetriever indirectRetriever, Object userParam);

        /**
         * This method is called when indirect data retrieval finished
         *
         * @param indirectRetriever - indirect retriever object
         * @param userParam         user parameter that was passed to Parser
         */
        public void onIndirectRetrieverFinished(IndirectRetriever indirectRetriever, Object userParam);

        /**
         * This method is called if indirect web tag is completed
         *
         * @param indirectRetriever - indirect retriever object
         * @param userParam         user parameter that was passed to Parser
         * @param notifyMessage     notify message for user
         */
        public void onIndirectWebTagRetrieved(IndirectRetriever indirectRetriever, Object userParam, int notifyMessage);

        /**
         * This method is called if indirect contact tag is completed
         *
         * @param indirectRetriever - indirect retriever object
         * @param userParam         user parameter that was passed to Parser
         * @param notifyMessage     notify message for user
         */
        public void onIndirectContactTagRetrieved(IndirectRetriever indirectRetriever, Object userParam, int notifyMessage);

        /**
         * This method is called if indirect tag is completed and it's not web or contact
         *
         * @param indirectRetriever - indirect retriever object
         * @param userParam         user parameter that was passed to Parser
         */
        public void onUnknownIndirectTagCompleted(IndirectRetriever indirectRetriever, Object userParam);

        /**
         * This method is called when provided tag data is incorrect.
         *
         * @param tag provided tag is incorrect
         * @param userParam user parameter that was provided
         */
        public void onIncorrectTag(Tag tag, Object userParam);


        /**
         * Informative message
         * @param infoMsg message
         * @param userParam user parameter
         */
        public void onInfo(String infoMsg, Object userParam);

        /**
         * Flags
         */
        public final class FLAGS {
            /**
             * Feature is not supported
             */
            public static int UNSUPPORTED_FEATURE = 1;
            /**
             * Flag for no internet connection notification
             */
            public static int NO_INTERNET_CONNECTION = 2;
        }

        /**
         * Info messages
         */
        public final class INFO_MESSAGES {
            /**
             * Feature is not supported
             */
            public static String UNSUPPORTED_FEATURE = "UNKNOWN_FEATURE";
            /**
             * Message for no internet connection notification
             */
            public static String NO_INTERNET_CONNECTION = "NO_INET_CONN";
        }
    }

    /**
     * This method posts the tag to the handler for parsing
     *
     * @param tag           decoded tag data
     * @param parserCallback       user callback
     * @param userParam     User param that will be returned when event is generated. This param is optional
     * @param context       context used for connectivity and phone checks
     * @return true if successful, otherwise false
     */
    public boolean parse(Tag tag, ParserCallback parserCallback, Object userParam, Context context) {
        // Lock
        synchronized (__SYNC) {
            // Set default state
            boolean status = false;
            // userParam and context are not checked. A null context is passed on to the SdkUtils
            // checks in parseInternal. True only means the tag was queued; the callbacks arrive
            // later on the handler thread.
            if (null != mHandler && null != tag && null != parserCallback) {
                // Create data holder
                ParseDataHolder parseDataHolder = new ParseDataHolder(tag, parserCallback, userParam, context);
                // Send message to handler
                Message.obtain(mHandler, MSG_PARSE_TAG, parseDataHolder).sendToTarget();
                // Update state
                status = true;
            } // if
            // Return
            return status;
        } // synchronized
    }

    // Internal: store indirect retriever thread instance
    private CustomIndirectRetrieverThread indirectRetrieverThread;

    /**
     * Cancel indirect retriever thread
     */
    public boolean cancelIndirectRetriving() {
        // With no retriever started, the field is null and the resulting NullPointerException is
        // caught, giving false. Only the most recently started thread is reachable here. This
        // method does not take __SYNC.
        try {
            this.indirectRetrieverThread.stopThread();
            return true;
        } catch (Throwable tr) {
            // Ignore exceptions
        } // try - catch
        return false;
    }

    /**
     * Starts indirect retriever thread
     *
     * @param indirectRetriever
     * @param parserCallback
     * @param userParam
     * @return true if the thread was started, otherwise false
     */
    public boolean retrieveIndirectData(IndirectRetriever indirectRetriever, ParserCallback parserCallback, Object userParam) {
        // Lock
        synchronized (__SYNC) {
            // Set default state
            if (null != mHandler && null != indirectRetriever && null != indirectRetriever.getTag() && null != parserCallback) {
                // Create instance of Indirect retriever thread
                indirectRetrieverThread = new CustomIndirectRetrieverThread(indirectRetriever, parserCallback, userParam,
                        mHandler, MSG_NOTIFY_INDIRECT_RETRIEVER_STARTED, MSG_NOTIFY_INDIRECT_RETRIEVER_FINISHED);
                // Start indirect retriever
                if (null != indirectRetrieverThread) {
                    // The thread is started while __SYNC is held. The field is overwritten on each
                    // call, so an earlier thread keeps running and can no longer be cancelled
                    // through cancelIndirectRetriving.
                    indirectRetrieverThread.start();
                    return true;
                } // if
            } // if - all objects not null
        } // synchronized
        // Returns false when the handler, the retriever, its tag or the callback is null.
        // userParam may be null.
        return false;
    }

    // Return true if internet connection is available, otherwise false is returned
    private boolean checkInternetConnection(Context context) {
        // Connectivity is sampled when the message is handled, not when parse() was called.
        return SdkUtils.haveInternet(context);
    }

    // Parse method
    private boolean parseInternal(Tag tag, ParserCallback parserCallback, Object userParam, Context context) {
        // Set default state
        boolean status = false;
        // parse
        if (null != tag && null != parserCallback) {
            // Get tag fields
            List<Tag.Field> tagFields = tag.getFields();
            // Evaluate tag data
            if (Tag.ContentType.TEXT == tag.getContentType()) {
                // Evaluate tag data; empty text when no text field is present
                String value = "";
                // Only the first text field is used. With no text field the value stays "" and
                // onTextTag still fires. Only a text field whose data is null leads to
                // onIncorrectTag.
                for (Tag.Field tagField : tagFields) {
                    if (Tag.Field.FieldType.FieldType_Text == tagField.getFieldType()) {
                        value = tagField.fieldData;
                        break;
                    } // if
                } // for
                // notify
                if (null == value) {
                    // Notify user
                    parserCallback.onIncorrectTag(tag, userParam);
                } else {
                    // Notify user
                    int notifyMessageFlags = 0;
                    // Text tags never carry flags, because no connectivity or phone check is made.
                    parserCallback.onTextTag(value, tag, userParam, notifyMessageFlags);
                } // if - else - value is null
            } else if (Tag.ContentType.WIFI == tag.getContentType()) {
                String ssid = null;
                String password = null;
                // There is no break, so with repeated SSID or password fields the last of each
                // wins. Both must be non-null; an empty string passes.
                for (Tag.Field tagField : tagFields) {
                    if (Tag.Field.FieldType.FieldType_Wifi_SSID == tagField.getFieldType()) {
                        ssid = tagField.fieldData;
                    } else if (Tag.Field.FieldType.FieldType_Password == tagField.getFieldType()) {
                        password = tagField.fieldData;
                    } // if
                } // for
                // notify
                if (null == ssid || null == password) {
                    // Notify user
                    parserCallback.onIncorrectTag(tag, userParam);
                } else {
                    // Notify user
                    int notifyMessageFlags = 0;
                    parserCallback.onWifiTag(ssid, password, tag, userParam, notifyMessageFlags);
                } // if - else - value is null
            } else if (Tag.ContentType.ANDROIDMARKET == tag.getContentType()) {
                // Flags are computed before the URI lookup, so the connectivity check runs even
                // when the tag then turns out incorrect.
                int notifyMessageFlags = 0;
                // check for internet connection
                if (!checkInternetConnection(context)) {
                    // Flags are bit values combined with OR: UNSUPPORTED_FEATURE is 1 and
                    // NO_INTERNET_CONNECTION is 2. Each branch sets at most one bit, so this
                    // branch passes either 0 or 2.
                    notifyMessageFlags |= ParserCallback.FLAGS.NO_INTERNET_CONNECTION;
                } // if
                // Evaluate tag data
                String value = null;
                // The first URI field wins; later ones are ignored.
                for (Tag.Field tagField : tagFields) {
                    if (Tag.Field.FieldType.FieldType_Uri == tagField.getFieldType()) {
                        value = tagField.fieldData;
                        break;
                    } // if
                } // for
                // notify
                if (null == value) {
                    // Notify user
                    parserCallback.onIncorrectTag(tag, userParam);
                } else {
                    // Notify user
                    parserCallback.onAndroidMarketTag(value, tag, userParam, notifyMessageFlags);
                } // if - else - value is null
            } else if (Tag.ContentType.SMS == tag.getContentType() || Tag.ContentType.MMS == tag.getContentType()) {
                // SMS and MMS share field extraction and flags; only the final callback differs.
                int notifyMessageFlags = 0;
                // check for phone availability
                if (!SdkUtils.hasPhoneAvailable(context)) {
                    // Without phone support the flags become 1, but the tag is still delivered,
                    // not rejected.
                    notifyMessageFlags |= ParserCallback.FLAGS.UNSUPPORTED_FEATURE;
                } // if
                // Evaluate tag data
                String sms_to = null;
                String sms_body = null;
                // There is no break, so with repeated fields the last MsgTo and MsgBody win.
                for (Tag.Field tagField : tagFields) {
                    if (Tag.Field.FieldType.FieldType_MsgTo == tagField.getFieldType()) {
                        sms_to = tagField.fieldData;
                    } else if (Tag.Field.FieldType.FieldType_MsgBody == tagField.getFieldType()) {
                        sms_body = tagField.fieldData;
                    } // if
                } // for
                // Notify user
                if ((null == sms_to) && (null == sms_body)) {
                    // Notify user
                    parserCallback.onSmsTag(sms_to, sms_body, tag, userParam, notifyMessageFlags);
                } else {
                    // Create empty strings
                    if (null == sms_to) {
                        // This is reached only when at least one part exists, and the missing part
                        // becomes "". When both are missing, onSmsTag gets two nulls even for an
                        // MMS tag.
                        sms_to = "";
                    } // if
                    if (null == sms_body) {
                        sms_body = "";
                    } // if
                    // Notify
                    if (Tag.ContentType.SMS == tag.getContentType()) {
                        // Notify user
                        parserCallback.onSmsTag(sms_to, sms_body, tag, userParam, notifyMessageFlags);
                    } else {
                        // Notify user
                        parserCallback.onMmsTag(sms_to, sms_body, tag, userParam, notifyMessageFlags);
                    } // if - else
                } // if - else
            } else if (Tag.ContentType.CALL == tag.getContentType()) {
                int notifyMessageFlags = 0;
                // check for phone availability
                if (!SdkUtils.hasPhoneAvailable(context)) {
                    notifyMessageFlags |= ParserCallback.FLAGS.UNSUPPORTED_FEATURE;
                } // if
                String phoneNumber = null;
                for (Tag.Field tagField : tagFields) {
                    if (Tag.Field.FieldType.FieldType_PhoneNumber == tagField.getFieldType()) {
                        phoneNumber = tagField.fieldData;
                        break;
                    } // if
                } // for
                // A call tag is never reported as incorrect. A missing number is delivered as "",
                // with flags still set from the phone check.
                if (null == phoneNumber) {
                    phoneNumber = "";
                } // if
                // Notify user
                parserCallback.onCallTag(phoneNumber, tag, userParam, notifyMessageFlags);
            } else if (Tag.ContentType.WEB == tag.getContentType()) {
                int notifyMessageFlags = 0;
                // check for internet connection
                if (!checkInternetConnection(context)) {
                    notifyMessageFlags |= ParserCallback.FLAGS.NO_INTERNET_CONNECTION;
                } // if
                // Evaluate tag data
                String value = null;
                // No null check follows this loop. A web tag without a URI field reaches onWebTag
                // with a null value instead of onIncorrectTag.
                for (Tag.Field tagField : tagFields) {
                    if (Tag.Field.FieldType.FieldType_Uri == tagField.getFieldType()) {
                        value = tagField.fieldData;
                        break;
                    } // if
                } // for
                // Notify user
                parserCallback.onWebTag(value, tag, userParam, notifyMessageFlags);
            } else if (Tag.ContentType.CONTACT == tag.getContentType()) {
                // Evaluate tag data
                String value = null;
                // Contact tags skip the connectivity check and always pass flags 0.
                for (Tag.Field tagField : tagFields) {
                    if (Tag.Field.FieldType.FieldType_VCard == tagField.getFieldType()) {
                        value = tagField.fieldData;
                        break;
                    } // if
                } // for
                // notify
                if (null == value) {
                    // Notify user
                    parserCallback.onIncorrectTag(tag, userParam);
                } else {
                    // Notify user
                    parserCallback.onContactTag(value, tag, userParam, 0);
                } // if - else
            } else if (Tag.ContentType.PRODUCT == tag.getContentType()) {
                int notifyMessageFlags = 0;
                // check for internet connection
                if (!checkInternetConnection(context)) {
                    notifyMessageFlags |= ParserCallback.FLAGS.NO_INTERNET_CONNECTION;
                } // if
                // Evaluate tag data
                String value = null;
                // The first product ID wins. It is reported through on1DTag with the connectivity
                // flag.
                for (Tag.Field tagField : tagFields) {
                    if (Tag.Field.FieldType.FieldType_ProductId == tagField.getFieldType()) {
                        value = tagField.fieldData;
                        break;
                    } // if
                } // for
                // notify
                if (null == value) {
                    // Notify user
                    parserCallback.onIncorrectTag(tag, userParam);
                } else {
                    // Notify user
                    parserCallback.on1DTag(value, tag, userParam, notifyMessageFlags);
                } // if - else
            }  else if (Tag.ContentType.INDIRECTWEB == tag.getContentType()) {
                int notifyMessageFlags = 0;
                // check for internet connection
                if (!checkInternetConnection(context)) {
                    notifyMessageFlags |= ParserCallback.FLAGS.NO_INTERNET_CONNECTION;
                } // if
                // Evaluate tag data
                String value = null;
                // Only the indirect id is handed over, and no retrieval starts here. Fetching
                // happens only if the caller passes an IndirectRetriever to retrieveIndirectData.
                for (Tag.Field tagField : tagFields) {
                    if (Tag.Field.FieldType.FieldType_IndirectId == tagField.getFieldType()) {
                        value = tagField.fieldData;
                        break;
                    } // if
                } // for
                // notify
                if (null == value) {
                    // Notify user
                    parserCallback.onIncorrectTag(tag, userParam);
                } else {
                    // Notify user
                    parserCallback.onIndirectWebTag(value, tag, userParam, notifyMessageFlags);
                } // if - else
            }  else if (Tag.ContentType.INDIRECTCONTACT == tag.getContentType()) {
                int notifyMessageFlags = 0;
                // check for internet connection
                if (!checkInternetConnection(context)) {
                    notifyMessageFlags |= ParserCallback.FLAGS.NO_INTERNET_CONNECTION;
                } // if
                // Evaluate tag data
                String value = null;
                // This uses the same field type as the indirect web branch; only the callback
                // differs.
                for (Tag.Field tagField : tagFields) {
                    if (Tag.Field.FieldType.FieldType_IndirectId == tagField.getFieldType()) {
                        value = tagField.fieldData;
                        break;
                    } // if
                } // for
                // notify
                if (null == value) {
                    // Notify user
                    parserCallback.onIncorrectTag(tag, userParam);
                } else {
                    // Notify user
                    parserCallback.onIndirectContactTag(value, tag, userParam, notifyMessageFlags);
                } // if - else
            } else {
                // Notify user
                parserCallback.onUnknownTag(tag, userParam);
            } // if
            // Update state
            status = true;
        } // if
        // Return
        return status;
    }

    /**
     * Handle indirect retriever
     * Always returns false
     */
    private boolean parseIndirectRetrieverInternal(IndirectRetriever indirectRetriever, ParserCallback parserCallback, Object userParam) {
        // This runs from the FINISHED message, after onIndirectRetrieverFinished. The retriever
        // result is not inspected, so these callbacks also fire for DATA_FAILED. Receivers need to
        // read getRetrieverResult themselves.
        if (null != indirectRetriever && null != parserCallback) {
            Tag tag = indirectRetriever.getTag();
            if (null != tag) {
                if (Tag.ContentType.INDIRECTWEB == tag.getContentType()) {
                    // Indirect web tag
                    // Notify user
                    int notifyMessageFlags = 0;
                    parserCallback.onIndirectWebTagRetrieved(indirectRetriever, userParam, notifyMessageFlags);
                } else if (Tag.ContentType.PRODUCT == tag.getContentType()) {
                    // Product code tag
                    int notifyMessageFlags = 0;
                    // Product tags are reported through the web callback; there is no separate
                    // product callback.
                    parserCallback.onIndirectWebTagRetrieved(indirectRetriever, userParam, notifyMessageFlags);
                } else if (Tag.ContentType.INDIRECTCONTACT == tag.getContentType()) {
                    // Indirect contact tag
                    // Notify using onIndirectContactTagRetrieved
                    int notifyMessageFlags = 0;
                    parserCallback.onIndirectContactTagRetrieved(indirectRetriever, userParam, notifyMessageFlags);
                } else {
                    // notify using onUnknownIndirectTagCompleted
                    parserCallback.onUnknownIndirectTagCompleted(indirectRetriever, userParam);
                } // if - else
            } // if - tag object is not null
        } // if
        // handleMessage ignores this return value.
        return false;
    }

    /**
     * Object for low lever data management
     */
    private static class ParseDataHolder {
        /**
         * Instance of tag object
         */
        private Tag mTag = null;
        /**
         * Instance of user parser callback
         */
        private ParserCallback mCallback = null;
        /**
         * Instance of user param
         */
        private Object mParam = null;
        /**
         * Instance of context
         */
        private Context mContext = null;

        /**
         * Default constructor
         *
         * @param tag           decoded tag
         * @param ParserCallback       user parser callback
         * @param userParam     user parameter
         * @param context       context
         */
        public ParseDataHolder(Tag tag, ParserCallback ParserCallback, Object userParam, Context context) {
            // Update data
            this.mTag = tag;
            // The holder carries the parse() arguments through Message.obj to the handler thread
            // unchanged, nulls included.
            this.mParam = userParam;
            this.mContext = context;
            this.mCallback = ParserCallback;
        }

        public Tag getTag() {
            return mTag;
        }

        public ParserCallback getCallback() {
            return mCallback;
        }

        public Object getParam() {
            return mParam;
        }

        public Context getContext() {
            return mContext;
        }
    }

    /**
     * Notification handler
     */
    private Handler getHandler() {
        // Return instance
        return new Handler() {
            // Runs on the thread whose Looper the handler was bound to when the parser was built.
            // Every ParserCallback method fires on that thread, not on the thread that called
            // parse() and not on the retriever thread.
            @Override
            public void handleMessage(Message msg) {
                // Parse incoming message
                // Check if incoming message is for tag parsing
                if (MSG_PARSE_TAG == msg.what) {
                    // Check message object
                    if (null != msg.obj && msg.obj instanceof ParseDataHolder) {
                        // get parameters
                        ParseDataHolder parseDataHolder = (ParseDataHolder) msg.obj;
                        if (null != parseDataHolder) {
                            // Parse tag
                            parseInternal(parseDataHolder.getTag(), parseDataHolder.getCallback(), parseDataHolder.getParam(),
                                    parseDataHolder.getContext());
                        } // if
                    } // if
                } else
                // Check if incoming message is for indirect retriever started
                if (MSG_NOTIFY_INDIRECT_RETRIEVER_STARTED == msg.what) {
                    // Check for correct msg object type
                    if (null == msg.obj || false == (msg.obj instanceof IndirectRetrieverParamsHolder)) {
                    } else {
                        // get indirect retriever object
                        IndirectRetrieverParamsHolder irph = (IndirectRetrieverParamsHolder) msg.obj;
                        // Check if object is correct and notify
                        if (null != irph) {
                            // Call method
                            try {
                                // Exceptions from this callback are discarded. Callbacks reached
                                // through MSG_PARSE_TAG have no such wrapper, and their exceptions
                                // propagate out of handleMessage.
                                irph.getParserCallback().onIndirectRetrieverStarted(irph.getIndirectRetriever(), irph.getParam());
                            } catch (Exception ign) {
                                // Ignore exception
                            } // try - catch
                        } // if
                    } // if
                } // if

                // Check if incoming message is for indirect retriever finished
                if (MSG_NOTIFY_INDIRECT_RETRIEVER_FINISHED == msg.what) {
                    // Check for correct msg object type
                    if (null == msg.obj || false == (msg.obj instanceof IndirectRetrieverParamsHolder)) {
                    } else {
                        // get indirect retriever object
                        IndirectRetrieverParamsHolder irph = (IndirectRetrieverParamsHolder) msg.obj;
                        // Check if object is correct and notify
                        if (null != irph) {
                            // Call method
                            try {
                                // If onIndirectRetrieverFinished throws, the exception is
                                // swallowed and the per-type result callback on the next line is
                                // skipped too.
                                irph.getParserCallback().onIndirectRetrieverFinished(irph.getIndirectRetriever(), irph.getParam());
                                // Check if we have valid data and notify user
                                parseIndirectRetrieverInternal(irph.getIndirectRetriever(), irph.getParserCallback(), irph.getParam());
                            } catch (Exception ign) {
                                // Ignore exception
                            } // try - catch
                        } // if
                    } // if
                } else {
                    // The FINISHED check is a separate if, not part of the else-if chain above. So
                    // every message other than FINISHED lands here, including PARSE_TAG and
                    // STARTED after they were handled. The base Handler implementation does
                    // nothing with them.
                    super.handleMessage(msg);
                } // if - else
            }

        };
    }

    /**
     * The handler accepts only this type as msg.obj for the started and finished messages. Null or
     * any other object is dropped without a callback.
     */
    static final class IndirectRetrieverParamsHolder {
        private IndirectRetriever mIndirectRetriever;
        private ParserCallback mParserCallback;
        private Object mParam;

        public IndirectRetrieverParamsHolder(IndirectRetriever indirectRetriever, ParserCallback parserCallback, Object param) {
            this.mIndirectRetriever = indirectRetriever;
            this.mParserCallback = parserCallback;
            this.mParam = param;
        }

        public IndirectRetriever getIndirectRetriever() {
            return mIndirectRetriever;
        }

        public ParserCallback getParserCallback() {
            return mParserCallback;
        }

        public Object getParam() {
            return mParam;
        }
    }

    /**
     * Base class for user for creating own indirect url redirection
     */
    public static abstract class IndirectRetriever {
        /**
         * Indirect Id
         */
        private String mIndirectDataId = null;
        /**
         * Decoded tag object
         */
        private Tag mTag = null;
        /**
         * Retriever result
         */
        private INDIRECT_RETRIEVER_RESULT mRetrieverResult = INDIRECT_RETRIEVER_RESULT.DATA_FAILED;

        /**
         * Default constructor
         */
        public IndirectRetriever(Tag tag, String indirectDataId) {
            // No null checks are made here, but retrieveIndirectData refuses a retriever whose tag
            // is null.
            mIndirectDataId = indirectDataId;
            mTag = tag;
        }

        /**
         * Return instance of data holder
         */
        public CustomSdkDataHolder getSdkDataHolder() {
            return CustomSdkDataHolder.Instance();
        }

        /**
         * Return url that need to be called
         */
        public abstract String getUrl();

        public abstract boolean isRedirectionAllowed();

        /**
         * Return data that should be passed along with url
         */
        public abstract String getData();

        /**
         * Process web respond from http call
         */
        public abstract void processWebRespond(HttpResponse respond);

        /**
         * Set retriever result
         */
        protected void setRetrieverResult(INDIRECT_RETRIEVER_RESULT result) {
            // Until a subclass calls this, getRetrieverResult returns DATA_FAILED from the field
            // initializer.
            this.mRetrieverResult = result;
        }

        /**
         * Return retriever result
         */
        public INDIRECT_RETRIEVER_RESULT getRetrieverResult() {
            return mRetrieverResult;
        }

        /**
         * Return tag
         */
        public Tag getTag() {
            return mTag;
        }

        /**
         * Return indirect data id
         */
        public String getIndirectDataId() {
            return mIndirectDataId;
        }

        /**
         * DATA_FAILED is the starting value of every retriever. Only a subclass call to
         * setRetrieverResult changes it.
         */
        public enum INDIRECT_RETRIEVER_RESULT {
            DATA_OK, DATA_FAILED, DATA_NONE
        }
    }

}
