/*
 * Turns decoder results into app actions: onDecodeComplete passes a decoded tag to the shared
 * static parser, and the tag callbacks here forward to the pluggable parser callback unless
 * loyalty-card mode is on. In normal mode the barcode is also saved locally and resolved by
 * GetProductInformationTask, which opens a product, web, text, contact, event, email or map
 * screen. In loyalty-card mode some tag kinds are returned to the calling activity as a result
 * instead. The callback and data holder are defaulted in onActivityCreated, initialised in
 * onResume and shut down in onPause, so they rely on that lifecycle order.
 */
package com.ralvenia.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.management.CustomSdkDataHolder;
import com.ralvenia.sdk.premium.parser.CustomAbstractCallBackParser;
import com.ralvenia.sdk.premium.parser.CustomDefaultCallBackParser;
import com.ralvenia.sdk.premium.parser.CustomParser;
import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.HomeActivity;
import com.garvofen.flashcode.ProductDetailActivity;
import com.garvofen.flashcode.ProductDetailFoodActivity;
import com.garvofen.flashcode.R;
import com.garvofen.flashcode.TextDetailActivity;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.CodeItem;
import com.garvofen.flashcode.entity.ws.CodeWs;
import com.garvofen.flashcode.utils.ContactUtils;
import com.garvofen.flashcode.utils.EventUtils;
import com.garvofen.flashcode.utils.PopUpUtils;
import com.garvofen.flashcode.utils.StringUtils;
import com.garvofen.flashcode.utils.SystemUtils;
import com.garvofen.flashcode.ws.FCScanBaseFragment;
import com.garvofen.flashcode.ws.WsScansSet;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public abstract class LegacyStreamPremium extends FCScanBaseFragment implements CustomParser.ParserCallback, CustomDefaultCallBackParser.ITagProcessed {
    /**
     * Static, so one parser is created on the first onResume and then shared by every instance of
     * this fragment; getParser returns it.
     */
    private static CustomParser mCustomParser;
    private CustomSdkDataHolder dataHolder;
    private FragmentActivity parentActivity;
    /**
     * Holds the running lookup task; onPostExecute and onCancelled both reset it to null.
     */
    private GetProductInformationTask getProductInformationTask;
    private CustomAbstractCallBackParser parserCallback;
    /**
     * Compared case-insensitively against the value passed to setDataHolder and setParserCallback;
     * a mismatch leaves the target field unchanged.
     */
    private String hashSecurity = "YOUR_HASH_SECURITY";
    private final String TAG = LegacyStreamPremium.class.getSimpleName();
    /**
     * When true, scanned codes are sent back to the calling activity as a result instead of being
     * saved and resolved.
     */
    private boolean forLoyaltyCard = false;

    /**
     * Resolves one saved scan in the background, then routes the app to a screen for it in
     * onPostExecute.
     */
    public class GetProductInformationTask extends AsyncTask<Void, Void, Boolean> {
        private List<CodeWs> returnedCodeList;
        private CodeItem codeItem;

        public GetProductInformationTask(CodeItem _codeItem) {
            this.codeItem = _codeItem;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Online, the code is sent to the scan web service; offline, types 8, 7, 6 and 5 are
            // opened from their local content through the contact, event, email and location
            // redirects, and any other type only shows a toast.
            boolean isConnected = SystemUtils.isNetworkAvailable(LegacyStreamPremium.this.getActivity());
            if (isConnected) {
                // A code id of -1 skips the request, leaving returnedCodeList null so
                // onPostExecute only clears the task field.
                if (this.codeItem.getCodeId() != -1) {
                    DatabaseManager.init(LegacyStreamPremium.this.getActivity());
                    try {
                        List<CodeItem> list = new ArrayList<>();
                        Log.d("WIFIII", "Type : " + this.codeItem.getType());
                        Log.d("WIFIII", "Format : " + this.codeItem.getFormat());
                        list.add(this.codeItem);
                        // Failures are logged and leave returnedCodeList null, which onPostExecute
                        // treats as nothing to show.
                        this.returnedCodeList = WsScansSet.getInstance().set(list, FlashCodeApp.getInstance().getCurrentLocation());
                    } catch (Exception e) {
                        Log.e(LegacyStreamPremium.this.TAG, "An error occured while retreiving product information", e);
                        e.printStackTrace();
                    }
                }
            } else if (this.codeItem.getType() == 8) {
                LegacyStreamPremium.this.redirectToContactView(this.codeItem.getContent());
            } else if (this.codeItem.getType() == 7) {
                LegacyStreamPremium.this.redirectToEventView(this.codeItem.getContent());
            } else if (this.codeItem.getType() == 6) {
                LegacyStreamPremium.this.redirectToEmailView(this.codeItem.getContent());
            } else if (this.codeItem.getType() == 5) {
                LegacyStreamPremium.this.redirectToLocationView(this.codeItem.getContent());
            } else {
                // doInBackground runs off the main thread, so the toast is posted to the UI
                // thread; duration 1 is Toast.LENGTH_LONG.
                LegacyStreamPremium.this.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LegacyStreamPremium.this.getActivity(), R.string.no_internet_msg_history, 1).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Only the first returned code drives navigation, and its type string from the service
            // chooses the screen.
            if (this.returnedCodeList != null && !this.returnedCodeList.isEmpty()) {
                final CodeWs code = this.returnedCodeList.get(0);
                Log.d("WIFIII", "code : " + code);
                Log.d("WIFIII", "code type : " + code.getTypeStr());
                if (TextUtils.equals("product", code.getTypeStr())) {
                    // A missing code service or a note equal to No Product shows the
                    // unknown-product pop-up instead of a detail screen.
                    if (code != null && code.getCodeService() != null && !TextUtils.equals(code.getCodeService().getNote(), "No Product")) {
                        final Activity context = LegacyStreamPremium.this.getActivity();
                        if (context != null) {
                            // The food flag picks the detail activity; the whole first CodeWs is
                            // passed as a Serializable extra under product, and the scanning
                            // activity is finished.
                            Intent intent = code.isFood() ? new Intent(context, ProductDetailFoodActivity.class) : new Intent(context, ProductDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("product", this.returnedCodeList.get(0));
                            intent.putExtras(bundle);
                            LegacyStreamPremium.this.startActivity(intent);
                            context.finish();
                        }
                    } else {
                        LegacyStreamPremium.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PopUpUtils.showGeneralPopUp(LegacyStreamPremium.this.getActivity(), LegacyStreamPremium.this.getString(R.string.unknown_product));
                            }
                        });
                    }
                } else if (TextUtils.equals("website", code.getTypeStr()) || TextUtils.equals("URL", code.getTypeStr())) {
                    if (!TextUtils.isEmpty(code.getContent())) {
                        String url = StringUtils.fromHtml(code.getContent());
                        if (url.startsWith("urlto::")) {
                            url = url.substring(7);
                        }
                        if (url.startsWith("www.")) {
                            url = "http://" + url;
                        }
                        // If starting the VIEW intent throws, a toast names the URL and
                        // restartScan goes home, or returns to the caller in loyalty mode.
                        try {
                            Intent urlIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                            LegacyStreamPremium.this.startActivity(urlIntent);
                        } catch (Exception e) {
                            final Activity activity = LegacyStreamPremium.this.getActivity();
                            if (activity != null) {
                                final String finalUrl = url;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, LegacyStreamPremium.this.getString(R.string.unable_to_access_url, new Object[]{finalUrl}), 1).show();
                                        LegacyStreamPremium.this.restartScan(null, null);
                                    }
                                });
                            }
                        }
                    }
                } else if (TextUtils.equals("text", code.getTypeStr())) {
                    Intent textIntent = new Intent(LegacyStreamPremium.this.getActivity(), TextDetailActivity.class);
                    if (!TextUtils.isEmpty(code.getContent())) {
                        Bundle b = new Bundle();
                        Log.d("WIFIII", "ici6");
                        b.putString("text", StringUtils.fromHtml(code.getContent()));
                        textIntent.putExtras(b);
                        LegacyStreamPremium.this.startActivity(textIntent);
                    }
                } else if (TextUtils.equals("contact", code.getTypeStr())) {
                    // The service content only gates these branches; its fromHtml result is
                    // discarded and the redirect uses the locally scanned content of codeItem.
                    if (!TextUtils.isEmpty(code.getContent())) {
                        StringUtils.fromHtml(code.getContent());
                        LegacyStreamPremium.this.redirectToContactView(this.codeItem.getContent());
                    }
                } else if (TextUtils.equals("event", code.getTypeStr())) {
                    if (!TextUtils.isEmpty(code.getContent())) {
                        StringUtils.fromHtml(code.getContent());
                        LegacyStreamPremium.this.redirectToEventView(this.codeItem.getContent());
                    }
                } else if (TextUtils.equals("email", code.getTypeStr())) {
                    if (!TextUtils.isEmpty(code.getContent())) {
                        StringUtils.fromHtml(code.getContent());
                        LegacyStreamPremium.this.redirectToEmailView(this.codeItem.getContent());
                    }
                } else if ((TextUtils.equals("geo", code.getTypeStr()) || TextUtils.equals("location", code.getTypeStr())) && !TextUtils.isEmpty(code.getContent())) {
                    StringUtils.fromHtml(code.getContent());
                    LegacyStreamPremium.this.redirectToLocationView(this.codeItem.getContent());
                }
            }
            // Cleared whether or not anything was shown, so a later scan can start a new task.
            LegacyStreamPremium.this.getProductInformationTask = null;
        }

        public CodeItem getCodeItem() {
            return this.codeItem;
        }

        public void setCodeItem(CodeItem codeItem) {
            this.codeItem = codeItem;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            LegacyStreamPremium.this.getProductInformationTask = null;
        }
    }

    /**
     * The parent activity is taken from the parent fragment before super runs; a default callback
     * and data holder are created only for secured scanning and only when none was injected
     * beforehand.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        this.parentActivity = getParentFragment().getActivity();
        super.onActivityCreated(savedInstanceState);
        if (isSecured()) {
            if (this.parserCallback == null) {
                this.parserCallback = new CustomDefaultCallBackParser();
            }
            if (this.dataHolder == null) {
                this.dataHolder = CustomSdkDataHolder.Instance();
            }
        }
    }

    public CustomSdkDataHolder getDataHolder() {
        return this.dataHolder;
    }

    /**
     * The holder is replaced only when the given value matches hashSecurity ignoring case;
     * otherwise the call silently does nothing.
     */
    public void setDataHolder(CustomSdkDataHolder dataHolder, String hashSecurityValue) {
        if (this.hashSecurity.equalsIgnoreCase(hashSecurityValue)) {
            this.dataHolder = dataHolder;
        }
    }

    public CustomAbstractCallBackParser getParserCallback() {
        return this.parserCallback;
    }

    /**
     * Same gate as setDataHolder: the callback changes only on a case-insensitive hash match.
     */
    public void setParserCallback(CustomAbstractCallBackParser callback, String hash) {
        if (this.hashSecurity.equalsIgnoreCase(hash)) {
            this.parserCallback = callback;
        }
    }

    /**
     * A null intent means the tag produced nothing to open, so decoding is unlocked and re-enabled
     * for the next scan; a non-null intent leaves the status unchanged.
     */
    @Override
    public void onTagProcessed(Intent intent) {
        if (intent == null) {
            setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
            setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
        }
    }

    /**
     * Creates the shared parser on first use, wires the callback to it with this fragment passed
     * for both listener arguments, and initialises the data holder only if it has not been
     * initialised yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mCustomParser == null) {
            mCustomParser = new CustomParser();
        }
        if (this.parserCallback != null) {
            this.parserCallback.initialize(this.parentActivity, getParser(), this, this);
        }
        if (this.dataHolder != null && !this.dataHolder.isInitialized()) {
            this.dataHolder.initialize(this.parentActivity);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any throwable from shutdown, including when no callback is set, is ignored so pausing
        // always completes.
        try {
            this.parserCallback.shutdown();
        } catch (Throwable e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.parserCallback = null;
    }

    public CustomParser getParser() {
        return mCustomParser;
    }

    /**
     * Three outcomes when secured: a non-successful result unlocks and re-enables decoding; a
     * success the parser accepts saves and looks up the code outside loyalty mode, then vibrates
     * or plays a sound per the data holder parameters; a success the parser rejects reports
     * NATIVE_CODE_INVOCATION_ERROR through onInfo. Decoding is unlocked in every case.
     */
    @Override
    public void onDecodeComplete(Decoder.DecodeResult result, Tag tag) {
        if (isSecured()) {
            Decoder.DecodeResult decodeResult = Decoder.DecodeResult.SUCCESSFUL;
            boolean error = true;
            boolean success = false;
            if (decodeResult != result) {
                setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
                setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
                error = false;
            } else if (Decoder.DecodeResult.SUCCESSFUL == result && mCustomParser.parse(tag, this, null, this.parentActivity.getApplicationContext())) {
                if (!this.forLoyaltyCard) {
                    String type = tag.getBarcodeType().toString().trim();
                    String rawBarcode = tag.getRawBarcode();
                    String format = StringUtils.parseFormat(type);
                    // Reinterpret the Latin-1 decoded raw barcode as UTF-8
                    try {
                        // Latin-1 maps each char to one byte, so a UTF-8 é that was read as the
                        // two chars Ã© becomes bytes C3 A9 and decodes back to é.
                        byte[] bytes = rawBarcode.getBytes(Charset.forName("ISO-8859-1"));
                        rawBarcode = new String(bytes, Charset.forName("UTF-8"));
                    } catch (Exception e) {
                        Log.e(this.TAG, e.getMessage(), e);
                    }
                    DatabaseManager.getInstance();
                    // The saved CodeItem is what the lookup task sends to the service, and its id
                    // is checked there against -1.
                    CodeItem item = DatabaseManager.saveCode(getActivity(), format, rawBarcode);
                    try {
                        // Starting the task is guarded so a failure to execute is logged without
                        // breaking the decode callback.
                        this.getProductInformationTask = new GetProductInformationTask(item);
                        this.getProductInformationTask.execute(new Void[0]);
                    } catch (Exception e) {
                        Log.e(this.TAG, "An error occured while resolving the scan", e);
                    }
                }
                error = false;
                success = true;
            }
            if (error) {
                onInfo(Decoder.DecodeResult.NATIVE_CODE_INVOCATION_ERROR.toString(), null);
            }
            if (success) {
                if (CustomSdkDataHolder.Instance().getParameters().isVibrateOn()) {
                    vibrate();
                }
                if (CustomSdkDataHolder.Instance().getParameters().isSoundOn()) {
                    playSound();
                }
            }
            setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
        }
    }

    /**
     * Only the first vCard in the content is used; nothing happens when none parses or
     * ContactUtils returns no intent, and on success the scanning activity is finished.
     */
    public void redirectToContactView(String content) {
        VCard vcards = Ezvcard.parse(content).first();
        if (vcards != null) {
            Intent i = ContactUtils.getInstance().prepareIntent(getActivity(), vcards);
            if (i != null) {
                startActivity(i);
                getActivity().finish();
            }
        }
    }

    /**
     * A null intent from EventUtils leaves the scan screen open; otherwise the event screen starts
     * and this activity finishes.
     */
    public void redirectToEventView(String evenString) {
        EventUtils.getInstance();
        Intent i = EventUtils.prepareIntent(evenString);
        if (i != null) {
            startActivity(i);
            getActivity().finish();
        }
    }

    /**
     * The scheme is lowercased because MailTo.parse accepts only a mailto: prefix; the compose
     * intent then carries the parsed to, cc, subject and body.
     */
    public void redirectToEmailView(String email) {
        if (!TextUtils.isEmpty(email)) {
            email = email.replace("MAILTO:", "mailto:");
        }
        MailTo mt = MailTo.parse(email);
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra("android.intent.extra.EMAIL", new String[]{mt.getTo()});
        intent.putExtra("android.intent.extra.CC", mt.getCc());
        intent.putExtra("android.intent.extra.SUBJECT", mt.getSubject());
        intent.putExtra("android.intent.extra.TEXT", mt.getBody());
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * The GEO: prefix is lowercased so the VIEW intent carries the geo scheme, for example
     * GEO:48.8,2.3 becomes geo:48.8,2.3.
     */
    public void redirectToLocationView(String location) {
        if (!TextUtils.isEmpty(location)) {
            location = location.replace("GEO:", "geo:");
        }
        Uri gmmIntentUri = Uri.parse(location);
        Intent mapIntent = new Intent("android.intent.action.VIEW");
        mapIntent.setData(gmmIntentUri);
        startActivity(mapIntent);
        getActivity().finish();
    }

    /**
     * Most tag callbacks are final so subclasses keep the loyalty-mode check: in loyalty mode
     * text, market, unknown, 1D and incorrect tags return the barcode to the caller, other kinds
     * are dropped, and outside it every call is forwarded to parserCallback.
     */
    @Override
    public final void onWifiTag(String ssid, String password, Tag tag, Object reference, int nb) {
        if (!this.forLoyaltyCard) {
            this.parserCallback.onWifiTag(ssid, password, tag, reference, nb);
        }
    }

    @Override
    public final void onTextTag(String text, Tag tag, Object reference, int nb) {
        if (this.forLoyaltyCard) {
            returnToFidelity(tag);
        } else {
            this.parserCallback.onTextTag(text, tag, reference, nb);
        }
    }

    @Override
    public final void onAndroidMarketTag(String url, Tag tag, Object reference, int nb) {
        if (this.forLoyaltyCard) {
            returnToFidelity(tag);
        } else {
            this.parserCallback.onAndroidMarketTag(url, tag, reference, nb);
        }
    }

    @Override
    public final void onSmsTag(String number, String body, Tag tag, Object reference, int nb) {
        if (!this.forLoyaltyCard) {
            this.parserCallback.onSmsTag(number, body, tag, reference, nb);
        }
    }

    @Override
    public final void onMmsTag(String number, String body, Tag tag, Object reference, int nb) {
        if (!this.forLoyaltyCard) {
            this.parserCallback.onMmsTag(number, body, tag, reference, nb);
        }
    }

    @Override
    public final void onCallTag(String number, Tag tag, Object reference, int nb) {
        if (!this.forLoyaltyCard) {
            this.parserCallback.onCallTag(number, tag, reference, nb);
        }
    }

    @Override
    public final void onWebTag(String url, Tag tag, Object reference, int nb) {
        if (!this.forLoyaltyCard) {
            this.parserCallback.onWebTag(url, tag, reference, nb);
        }
    }

    @Override
    public final void onContactTag(String contact, Tag tag, Object reference, int nb) {
        if (!this.forLoyaltyCard) {
            this.parserCallback.onContactTag(contact, tag, reference, nb);
        }
    }

    @Override
    public final void onIndirectWebTag(String url, Tag tag, Object reference, int nb) {
        if (!this.forLoyaltyCard) {
            this.parserCallback.onIndirectWebTag(url, tag, reference, nb);
        }
    }

    @Override
    public final void onIndirectContactTag(String url, Tag tag, Object reference, int nb) {
        if (!this.forLoyaltyCard) {
            this.parserCallback.onIndirectContactTag(url, tag, reference, nb);
        }
    }

    /**
     * Indirect retrieval progress is dropped entirely in loyalty mode, since only direct tags are
     * returned as card codes.
     */
    @Override
    public final void onIndirectRetrieverStarted(CustomParser.IndirectRetriever indirectRetriever, Object reference) {
        if (!this.forLoyaltyCard) {
            this.parserCallback.onIndirectRetrieverStarted(indirectRetriever, reference);
        }
    }

    @Override
    public final void onIndirectRetrieverFinished(CustomParser.IndirectRetriever indirectRetriever, Object reference) {
        if (!this.forLoyaltyCard) {
            this.parserCallback.onIndirectRetrieverFinished(indirectRetriever, reference);
        }
    }

    @Override
    public final void onIndirectWebTagRetrieved(CustomParser.IndirectRetriever indirectRetriever, Object reference, int nb) {
        if (!this.forLoyaltyCard) {
            this.parserCallback.onIndirectWebTagRetrieved(indirectRetriever, reference, nb);
        }
    }

    @Override
    public final void onIndirectContactTagRetrieved(CustomParser.IndirectRetriever indirectRetriever, Object reference, int nb) {
        if (!this.forLoyaltyCard) {
            this.parserCallback.onIndirectContactTagRetrieved(indirectRetriever, reference, nb);
        }
    }

    @Override
    public final void onUnknownTag(Tag tag, Object reference) {
        if (this.forLoyaltyCard) {
            returnToFidelity(tag);
        } else {
            this.parserCallback.onUnknownTag(tag, reference);
        }
    }

    @Override
    public final void onUnknownIndirectTagCompleted(CustomParser.IndirectRetriever indirectRetriever, Object reference) {
        if (!this.forLoyaltyCard) {
            this.parserCallback.onUnknownIndirectTagCompleted(indirectRetriever, reference);
        }
    }

    @Override
    public final void on1DTag(String content, Tag tag, Object reference, int nb) {
        if (this.forLoyaltyCard) {
            returnToFidelity(tag);
        } else {
            this.parserCallback.on1DTag(content, tag, reference, nb);
        }
    }

    @Override
    public void onIncorrectTag(Tag tag, Object reference) {
        if (this.forLoyaltyCard) {
            returnToFidelity(tag);
        } else {
            this.parserCallback.onIncorrectTag(tag, reference);
        }
    }

    /**
     * In loyalty mode the info string itself, such as NATIVE_CODE_INVOCATION_ERROR from
     * onDecodeComplete, is returned as the card code with a null format.
     */
    @Override
    public void onInfo(String info, Object reference) {
        if (this.forLoyaltyCard) {
            returnToFidelity(info, (String) null);
        } else {
            this.parserCallback.onInfo(info, reference);
        }
    }

    /**
     * The card id and format are used only in loyalty mode; otherwise the home activity is started
     * and this one finished.
     */
    public void restartScan(String cardId, String cardFormat) {
        if (this.forLoyaltyCard) {
            returnToFidelity(cardId, cardFormat);
            return;
        }
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        getActivity().startActivity(intent);
        getActivity().finish();
    }

    /**
     * The barcode type is passed as its trimmed toString form, not converted by
     * StringUtils.parseFormat as on the save path.
     */
    public void returnToFidelity(Tag tag) {
        String type = tag.getBarcodeType().toString().trim();
        returnToFidelity(tag.getRawBarcode(), type);
    }

    /**
     * Sets RESULT_OK on the host activity and finishes it, so the scan ends whenever a loyalty
     * result is sent.
     */
    public void returnToFidelity(String cardId, String cardFormat) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("CARD_CODE", cardId);
        returnIntent.putExtra("FORMAT_CODE", cardFormat);
        // The caller reads CARD_CODE and FORMAT_CODE from the result intent.
        getActivity().setResult(Activity.RESULT_OK, returnIntent);
        getActivity().finish();
    }

    public boolean isForLoyaltyCard() {
        return this.forLoyaltyCard;
    }

    /**
     * Read on every decode and tag callback, so a change takes effect from the next result.
     */
    public void setForLoyaltyCard(boolean forLoyaltyCard) {
        this.forLoyaltyCard = forLoyaltyCard;
    }
}
