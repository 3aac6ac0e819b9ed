/*
 * Shows the details of a single deal and lets the user share it, scan a product barcode against
 * it, and start a reimbursement request. onCreate resolves the DealItem, then calls findViews and
 * then setupViews, in that order, because setupViews writes into the view fields that findViews
 * fills. setupViews fills the texts, picture and two HTML web views, sets the check and reimburse
 * buttons from the deal's status, and starts a background task that reports the deal as read. The
 * check button starts a barcode scan. onActivityResult compares the scanned code with the deal's
 * valid barcodes and can enable the reimburse button, whose click goes through account, bank-info
 * or confirmation dialogs to other screens.
 */
package com.garvofen.flashcode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.batch.android.Batch;
import com.batch.android.BatchUserDataEditor;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.DealItem;
import com.garvofen.flashcode.utils.PopUpUtils;
import com.garvofen.flashcode.utils.StringUtils;
import com.garvofen.flashcode.ws.WsSetReadOffer;
import com.orhanobut.hawk.Hawk;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Handles clicks for the share, check and reimburse buttons through one onClick. The deal,
 * offerStatusLabel and position fields are set in onCreate, and every later method reads deal
 * without a null check.
 */
public class PromotionDetailActivity extends BaseAppCompatActivity implements View.OnClickListener {

    public static final String TAG = PromotionDetailActivity.class.getSimpleName();
    /**
     * Extra key for a Serializable DealItem, which is tried before any id lookup.
     */
    public static final String PROMOTION = "promotion";
    /**
     * Extra key for the status label; when it is absent, onCreate reads the status from the
     * database by deal id.
     */
    public final static String PROMOTION_STATUS = "promotionStatus";
    public final static String PROMOTION_POSITION = "promotionPosition";
    /**
     * String extra holding a numeric deal id, parsed with Integer.parseInt, so a non-numeric value
     * throws NumberFormatException in onCreate.
     */
    public final static String PROMOTION_ID_DEAL = "promotionIdDeal";
    /**
     * String extra holding a numeric external id, used only when the deal-id extra is empty or
     * absent; parsed the same way.
     */
    public final static String PROMOTION_EXTERN_ID = "promotionExternalId";
    /**
     * Hawk key whose boolean value records that the one-time Batch user attribute has already been
     * saved.
     */
    private static final String BATCH_ALREADY_SEE_PROMOTION_DETAIL_SCREEN = "BATCH_ALREADY_SEE_PROMOTION_DETAIL_SCREEN";
    /**
     * Result code compared in onActivityResult; when a result arrives with it, the scanned code is
     * read from the "BarcodeData" extra instead of the ZXing result.
     */
    public static final Integer BACK_FROM_CHECK_DEAL = 99001;
    private ProgressBar progressBarLoading;
    private LinearLayout linearLayoutOffer;
    private LinearLayout linearLayoutOdrActions;
    private TextView textViewOfferTitle;
    private TextView textViewOfferShortDescription;
    private TextView textViewOfferLongDescription;
    private WebView webViewDescription;
    private TextView textViewItemValidity;
    private TextView textViewItemValidityDeadline;
    private View viewSeparator;
    private ImageView imageViewDealPicture;
    private WebView webViewCgv;
    private LinearLayout linearLayoutCgv;
    private Button buttonShare;
    private Button buttonCheckDeal;
    private Button buttonAskReimbursment;

    /**
     * Kept in a field so the task's onCancelled can clear it.
     */
    private SetReadOfferTask setReadOfferTask;
    private DealItem deal;
    private String offerStatusLabel;
    /**
     * Taken from the intent extra, with -1 when the extra is absent.
     */
    private int position;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotion_detail);


        // Hawk has to be initialised before the Hawk.get and Hawk.put calls at the end of
        // onCreate.
        Hawk.init(this)
                .build();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Resolution order is: a serialized deal, then a deal-id extra, then an external-id extra,
        // then query parameters of the launching Uri; each later source is tried only while deal
        // is still null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            offerStatusLabel = extras.getString(PROMOTION_STATUS);
            deal = (DealItem) extras.getSerializable(PROMOTION);
            // When both ids are given, the deal id wins because the external id is read only in
            // the else branch.
            if (deal == null) {
                String idDealStr = extras.getString(PROMOTION_ID_DEAL);
                if (!TextUtils.isEmpty(idDealStr)) {
                    // DatabaseManager is initialised in each branch right before getInstance is
                    // used.
                    DatabaseManager.init(getApplicationContext());
                    deal = DatabaseManager.getInstance().getDealByIdDeal(Integer.parseInt(idDealStr));
                } else {
                    String externalId = extras.getString(PROMOTION_EXTERN_ID);
                    if (!TextUtils.isEmpty(externalId)) {
                        DatabaseManager.init(getApplicationContext());
                        deal = DatabaseManager.getInstance().getDealByExternalId(Integer.parseInt(externalId));
                    }
                }
            }
        }
        // Handles deep links where no extras produced a deal; the query parameters are "iddeal",
        // then "externalid", with the same precedence as the extras.
        if (deal == null) {
            Uri data = getIntent().getData();
            if (data != null) {
                String idDealStr = data.getQueryParameter("iddeal");
                if (!TextUtils.isEmpty(idDealStr)) {
                    DatabaseManager.init(getApplicationContext());
                    deal = DatabaseManager.getInstance().getDealByIdDeal(Integer.parseInt(idDealStr));
                } else {
                    String externalId = data.getQueryParameter("externalid");
                    if (!TextUtils.isEmpty(externalId)) {
                        DatabaseManager.init(getApplicationContext());
                        deal = DatabaseManager.getInstance().getDealByExternalId(Integer.parseInt(externalId));
                    }
                }

            }
        }

        // No source produced a deal, so the user goes to HomeActivity with a current_fragment
        // extra. The return is required because all later code dereferences deal.
        if (deal == null) {
            Intent intent = new Intent(PromotionDetailActivity.this, HomeActivity.class);
            intent.putExtra("current_fragment", 1);
            startActivity(intent);
            finish();
            return;
        }
        // A caller that supplied the status label skips this lookup. Without the label, the
        // database is queried by the resolved deal's id.
        if(offerStatusLabel == null){
            offerStatusLabel = DatabaseManager.getInstance().getDealStatusByIdDeal(deal.getIdDeal());
        }

        position = getIntent().getIntExtra(PROMOTION_POSITION, -1);

        // findViews must come first; setupViews uses the view fields it assigns.
        findViews();
        setupViews();
        // Two analytics events fire on every opening, the second carrying the deal id as its
        // label.
        Batch.User.trackEvent("nb_promo_view");
        Batch.User.trackEvent("deal_view", String.valueOf(deal.getIdDeal()));
        // Hawk returns the false default until the flag is stored, so the is_deal_viewer attribute
        // is saved only on the first visit on this install.
        if (!Hawk.get(BATCH_ALREADY_SEE_PROMOTION_DETAIL_SCREEN, false)) {

            BatchUserDataEditor editor = Batch.User.editor();
            editor.setAttribute("is_deal_viewer", "yes");
            editor.save();
            Hawk.put(BATCH_ALREADY_SEE_PROMOTION_DETAIL_SCREEN, true);

        }
    }

    /**
     * Turns on JavaScript for the description web view; setupViews also turns it on when a
     * description exists.
     */
    private void setupWebView() {
        webViewDescription.getSettings().setJavaScriptEnabled(true);

    }

    /**
     * Sizes the description web view from a height passed in from page JavaScript. The height is
     * in CSS pixels and is scaled by display density, so 200 at density 2.0 gives 400 px, with the
     * width set to the full screen width. The work is posted to the UI thread because
     * JavascriptInterface methods are called on a WebView thread, not the main thread.
     */
    @JavascriptInterface
    public void resize(final float height) {
        runOnUiThread(new Runnable() {
            public void run() {
                webViewDescription.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int) (height * getResources().getDisplayMetrics().density)));
            }
        });
    }

    /**
     * The action bar's home button closes this screen; other items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            // Respond to the action bar's Up/Home button

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up and caches every view used later. It must run after setContentView and before
     * setupViews.
     */
    public void findViews() {
        linearLayoutCgv = (LinearLayout) findViewById(R.id.linearLayoutCgv);
        imageViewDealPicture = (ImageView) findViewById(R.id.imageViewDealPicture);
        textViewOfferShortDescription = (TextView) findViewById(R.id.textViewOfferShortDescription);
        textViewOfferTitle = (TextView) findViewById(R.id.textViewOfferTitle);
        textViewItemValidity = (TextView) findViewById(R.id.textViewItemValidity);
        textViewItemValidityDeadline = (TextView) findViewById(R.id.textViewItemValidityDeadline);
        linearLayoutOffer = (LinearLayout) findViewById(R.id.linearLayoutOffer);
        linearLayoutOdrActions = (LinearLayout) findViewById(R.id.linearLayoutOdrActions);
        viewSeparator = findViewById(R.id.viewSeparator);
        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);
        buttonCheckDeal = (Button) findViewById(R.id.buttonCheckDeal);
        buttonAskReimbursment = (Button) findViewById(R.id.buttonAskReimbursment);
        buttonShare = (Button) findViewById(R.id.buttonShare);
        webViewDescription = (WebView) findViewById(R.id.webViewDescription);
        webViewCgv = (WebView) findViewById(R.id.webViewCgv);
    }

    /**
     * Fills the screen from deal. Each optional field is checked with TextUtils.isEmpty, and its
     * view is either left as laid out or hidden when the field is missing.
     */
    public void setupViews() {


        if (!TextUtils.isEmpty(deal.getDeal())) {
            // The deal name, decoded from HTML twice by StringUtils, becomes the activity title.
            setTitle(StringUtils.doubleDecodeFromHtml(deal.getDeal()));
        }
        if (!TextUtils.isEmpty(deal.getShortDescription())) {
            textViewOfferShortDescription.setText(StringUtils.doubleDecodeFromHtml(deal.getShortDescription()));
            // LinkMovementMethod makes links in the decoded short description clickable.
            textViewOfferShortDescription.setMovementMethod(LinkMovementMethod.getInstance());
        }
        // The end date is parsed with the database format and shown in the display format. If
        // parsing fails, the error is logged and the deadline text stays as laid out.
        if (!TextUtils.isEmpty(deal.getEndDate())) {
            Date endDateFormatted = null;
            try {
                endDateFormatted = StringUtils.dbDateTimeFormat.parse(deal.getEndDate());
            } catch (Exception ex) {
                Log.e(getClass().getSimpleName(), "Unable to parse end date [" + deal.getEndDate() + "]");
            }
            if (endDateFormatted != null) {
                // The leading space keeps the date apart from the label text next to it.
                textViewItemValidityDeadline.setText(" " + StringUtils.displayDateFormat.format(endDateFormatted));
            }
        }
        // Picasso loads the picture without reading from its memory cache; with no URL, the image
        // view is removed from the layout.
        if (!TextUtils.isEmpty(deal.getUrlPicture())) {
            Picasso.with(this)
                    .load(deal.getUrlPicture())
                    .skipMemoryCache()
                    .into(imageViewDealPicture);
        } else {
            imageViewDealPicture.setVisibility(View.GONE);
        }
        // An empty terms-and-conditions (CGV) field hides the whole CGV block.
        if (TextUtils.isEmpty(deal.getCgv())) {
            linearLayoutCgv.setVisibility(View.GONE);
        } else {
            String text;
            text = "<html><body style=\"margin:0px;padding:0px\">";
            text += "<p align=\"justify\">";
            // Html.fromHtml returns a Spanned, and string concatenation keeps only its plain text,
            // so the CGV markup is turned into text before being wrapped in this page.
            text += Html.fromHtml(deal.getCgv());
            text += "</p></body></html>";

            // The web view starts collapsed to 0x0 and is given MATCH_PARENT by WRAP_CONTENT only
            // in onPageFinished, so it takes its size only after the content has loaded.
            LinearLayout.LayoutParams hiddenLayoutParams = new LinearLayout.LayoutParams(0, 0, 0.0f);
            webViewCgv.setLayoutParams(hiddenLayoutParams);
            webViewCgv.loadData(text, "text/html", "utf-8");
            WebSettings webSettings = webViewCgv.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

            webViewCgv.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    LinearLayout.LayoutParams scrollWebLayoutParams = new
                            LinearLayout.LayoutParams
                            (
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    0.0f
                            );
                    webViewCgv.setLayoutParams(scrollWebLayoutParams);
                }
            });
        }


        // Deals of type "odr" show the action row and both check and reimburse buttons; other
        // types keep their layout visibility.
        if (TextUtils.equals(deal.getType(), "odr")) {
            linearLayoutOdrActions.setVisibility(View.VISIBLE);
            buttonAskReimbursment.setVisibility(View.VISIBLE);
            buttonCheckDeal.setVisibility(View.VISIBLE);
        }

        // Listeners are set for every deal type, even when the buttons are not shown.
        buttonCheckDeal.setOnClickListener(this);
        buttonAskReimbursment.setOnClickListener(this);
        // The status label decides whether each button is enabled. The background drawable is
        // swapped with it, green border when enabled and gray when disabled.
        if (deal.isCheckable(offerStatusLabel)) {
            buttonCheckDeal.setEnabled(true);
            buttonCheckDeal.setBackground(getResources().getDrawable(R.drawable.custom_rounded_green_border));
        } else {
            buttonCheckDeal.setEnabled(false);
            buttonCheckDeal.setBackground(getResources().getDrawable(R.drawable.custom_btn_rounded_gray_border));
        }
        if (deal.isReimbursable(offerStatusLabel)) {
            buttonAskReimbursment.setEnabled(true);
            buttonAskReimbursment.setBackground(getResources().getDrawable(R.drawable.custom_rounded_green_border));
        } else {
            buttonAskReimbursment.setEnabled(false);
            buttonAskReimbursment.setBackground(getResources().getDrawable(R.drawable.custom_btn_rounded_gray_border));

        }
        // Reports the deal as read in the background each time setupViews runs; the result is not
        // shown to the user.
        setReadOfferTask = new SetReadOfferTask(deal);
        setReadOfferTask.execute((Void) null);

        buttonShare.setOnClickListener(this);

        // The description is built like the CGV: collapsed until onPageFinished, and loaded with a
        // null base URL so that links in the page pass through shouldOverrideUrlLoading below.
        if (!TextUtils.isEmpty(deal.getDescription())) {
            String text;
            text = "<html><body style=\"margin:0px;padding:0px\">";
            text += "<p align=\"justify\">";
            text += Html.fromHtml(deal.getDescription());
            text += "</p></body></html>";


            LinearLayout.LayoutParams hiddenLayoutParams = new LinearLayout.LayoutParams(0, 0, 0.0f);
            webViewDescription.setLayoutParams(hiddenLayoutParams);
            webViewDescription.loadDataWithBaseURL(null, text, "text/html", "UTF-8", null);
            WebSettings webSettings = webViewDescription.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webViewDescription.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    LinearLayout.LayoutParams wrapContentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
                    webViewDescription.setLayoutParams(wrapContentLayoutParams);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links whose host is play.google.com are handed to an ACTION_VIEW intent and
                    // consumed by returning true. Any other host, or a Play link with no app to
                    // open it, falls to the default, which lets the WebView load the page itself.
                    String host = Uri.parse(url).getHost();
                    if ("play.google.com".equals(host)) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            ((Activity) view.getContext()).startActivity(i);
                            return true;
                        } catch (ActivityNotFoundException anfe) {
                            // No app can handle the link: let the WebView load it.

                        }
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }
            });
        } else {
            // With no description, the title label above the description is hidden as well.
            textViewOfferTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Background task bound to a deal. doInBackground returns true, and onPostExecute hides the
     * progress spinner with showProgress(false). onCancelled also hides it and clears the
     * activity's setReadOfferTask field.
     */
    private class AskReimbursementTask extends AsyncTask<Void, Void, Boolean> {

        private DealItem currentItem;

        public AskReimbursementTask(DealItem item) {
            this.currentItem = item;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {


                    } else {

                    }
                }
            });
            showProgress(false);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error while setting read the deal [" + deal.getDeal() + "]");

            }
            return false;
        }


        @Override
        protected void onCancelled() {
            setReadOfferTask = null;
            showProgress(false);
        }
    }

    public void shareDeal() {
        if (!TextUtils.isEmpty(deal.getUrlPicture())) {
            Picasso.with(getApplicationContext())
                    .load(deal.getUrlPicture())
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom picasso) {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("*/*");
                            // getLocalBitmapUri returns null when writing the file fails; in that
                            // case the stream extra is null.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, StringUtils.doubleDecodeFromHtml(deal.getDeal()));
                            shareIntent.putExtra(Intent.EXTRA_TEXT, StringUtils.doubleDecodeFromHtml(deal.getDeal()) + "\n" + StringUtils.doubleDecodeFromHtml(deal.getShortDescription()) + "\nhttp://promo.example/?id=180438");
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(Intent.createChooser(shareIntent, getString(R.string.action_share_via)));
                        }

                        @Override
                        public void onBitmapFailed(Drawable drawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable drawable) {

                        }

                    });
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, StringUtils.doubleDecodeFromHtml(deal.getDeal()));
            shareIntent.putExtra(Intent.EXTRA_TEXT, StringUtils.doubleDecodeFromHtml(deal.getDeal()) + "\n" + StringUtils.doubleDecodeFromHtml(deal.getShortDescription()) + "\nhttp://promo.example/?id=180438");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.action_share_via)));
        }
    }

    // Saves the bitmap as a PNG file and returns a shareable Uri for it, or null on failure.
    public Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            // The millisecond timestamp in the name gives every share its own file in the
            // app-specific pictures directory.
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 90 is ignored by Bitmap.compress.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();

            // Before Android N a plain file Uri is used. From N on, file Uris cannot be shared
            // with other apps, so FileProvider builds a content Uri, and its authority has to
            // match the provider declared for the app.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                bmpUri = Uri.fromFile(file);
            } else {
                bmpUri = FileProvider.getUriForFile(this, "com.garvofen.flashcode.fileprovider", file);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * Shows a non-cancelable dialog telling the user an account is needed. OK opens MainActivity
     * with the deal and its id as extras, then dismisses the dialog. The content is built on the
     * UI thread through runOnUiThread.
     */
    public void showAlertUnknownAccount(final DealItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = PopUpUtils.getDialog(PromotionDetailActivity.this, R.layout.custom_dialog_general);
                dialog.setCancelable(false);
                TextView textViewContent = (TextView) dialog.findViewById(R.id.textViewContent);
                textViewContent.setTypeface(FlashCodeApp.getInstance().opensans_regular);
                RelativeLayout buttonOk = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutButtonOk);
                TextView textViewOk = (TextView) dialog.findViewById(R.id.textViewOk);
                textViewOk.setTypeface(FlashCodeApp.getInstance().opensans_semiblod);
                textViewContent.setText(R.string.confirm_deal_create_account);

                buttonOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent createAccountIntent = new Intent(PromotionDetailActivity.this, MainActivity.class);
                        Bundle extras = new Bundle();
                        extras.putSerializable(PromotionDetailActivity.PROMOTION, deal);
                        extras.putSerializable(PROMOTION_ID_DEAL, deal.getIdDeal());
                        createAccountIntent.putExtras(extras);
                        startActivity(createAccountIntent);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Same dialog layout as the account alert, with the bank-info message. OK dismisses the dialog
     * first and then opens HomeActivity with current_fragment set to 4 and the deal extras.
     */
    public void showAlertUnknownBankInfo(final DealItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = PopUpUtils.getDialog(PromotionDetailActivity.this, R.layout.custom_dialog_general);
                dialog.setCancelable(false);
                TextView textViewContent = (TextView) dialog.findViewById(R.id.textViewContent);
                textViewContent.setTypeface(FlashCodeApp.getInstance().opensans_regular);
                RelativeLayout buttonOk = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutButtonOk);
                TextView textViewOk = (TextView) dialog.findViewById(R.id.textViewOk);
                textViewOk.setTypeface(FlashCodeApp.getInstance().opensans_semiblod);
                textViewContent.setText(R.string.confirm_deal_bank_info);

                buttonOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent bankInfoIntent = new Intent(PromotionDetailActivity.this, HomeActivity.class);
                        bankInfoIntent.putExtra("current_fragment", 4);
                        Bundle extras = new Bundle();
                        extras.putSerializable(PromotionDetailActivity.PROMOTION, deal);
                        extras.putSerializable(PROMOTION_ID_DEAL, deal.getIdDeal());
                        bankInfoIntent.putExtras(extras);
                        dialog.dismiss();
                        startActivity(bankInfoIntent);
                    }
                });
                dialog.show();
            }
        });
    }


    /**
     * Asks for confirmation before a refund. No only dismisses the dialog; Yes opens
     * DealRefundActivity with the deal and its id, then dismisses. Unlike the two alerts, this
     * dialog keeps its default cancelable setting.
     */
    public void showConfirmReimburse(final DealItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = PopUpUtils.getDialog(PromotionDetailActivity.this, R.layout.custom_dialog_multi_chose);
                TextView textViewTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
                textViewTitle.setTypeface(FlashCodeApp.getInstance().opensans_semiblod);
                textViewTitle.setText(R.string.confirm_deal_reimburse_title);
                textViewTitle.setVisibility(View.VISIBLE);
                TextView textViewContent = (TextView) dialog.findViewById(R.id.textViewContent);
                textViewContent.setTypeface(FlashCodeApp.getInstance().opensans_regular);
                textViewContent.setText(R.string.confirm_deal_reimburse_content);
                Button buttonYes = (Button) dialog.findViewById(R.id.buttonYes);

                Button buttonNo = (Button) dialog.findViewById(R.id.buttonNo);
                buttonNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                buttonYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent reimburseIntent = new Intent(PromotionDetailActivity.this, DealRefundActivity.class);
                        Bundle extras = new Bundle();
                        extras.putSerializable(PromotionDetailActivity.PROMOTION, deal);
                        extras.putSerializable(PROMOTION_ID_DEAL, deal.getIdDeal());
                        reimburseIntent.putExtras(extras);
                        startActivity(reimburseIntent);
                        dialog.dismiss();


                    }
                });
                dialog.show();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ZXing returns null here when the request code is not its scan request, so result is
        // non-null only for scans started by IntentIntegrator.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        // The custom scanner can return BACK_FROM_CHECK_DEAL with the code in the "BarcodeData"
        // extra. This branch reads data without a null check, so it relies on that extra being
        // sent. A null code skips the check entirely.
        if (resultCode == BACK_FROM_CHECK_DEAL) {
            String codeBarre = data.getStringExtra("BarcodeData");
            if (codeBarre != null) {


                // A match is an exact string found in the deal's list of valid barcodes. For
                // example, if the scan reads "123" and the list holds "123", the result is
                // "Article valide".
                if (deal.getValidBarecodes().contains(codeBarre)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PromotionDetailActivity.this, "Article valide", Toast.LENGTH_LONG).show();
                        }
                    });
                    // Records the deal id, as both key and value, in the app-wide map of checked
                    // deals. The reimburse button is then enabled here, whatever status decided in
                    // setupViews.
                    FlashCodeApp.getInstance().getCheckedIdDeal().put(deal.getIdDeal(), deal.getIdDeal());
                    buttonAskReimbursment.setEnabled(true);
                    buttonAskReimbursment.setBackground(getResources().getDrawable(R.drawable.custom_rounded_green_border));

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PromotionDetailActivity.this, "Article invalide", Toast.LENGTH_LONG).show();

                        }
                    });
                }
            }
        } else {
            // Standard ZXing path. An empty or null content, as when the scan is cancelled,
            // produces no toast and changes nothing.
            if (result != null) {
                if (!TextUtils.isEmpty(result.getContents())) {
                    if (deal.getValidBarecodes().contains(result.getContents())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PromotionDetailActivity.this, "Article valide", Toast.LENGTH_LONG).show();

                            }
                        });
                        FlashCodeApp.getInstance().getCheckedIdDeal().put(deal.getIdDeal(), deal.getIdDeal());
                        buttonAskReimbursment.setEnabled(true);
                        buttonAskReimbursment.setBackground(getResources().getDrawable(R.drawable.custom_rounded_green_border));

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PromotionDetailActivity.this, "Article invalide", Toast.LENGTH_LONG).show();

                            }
                        });
                    }
                }


            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Routes clicks by view id; only the three buttons registered in setupViews reach here.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonShare: {
                shareDeal();
                break;
            }
            case R.id.buttonCheckDeal: {
                Batch.User.trackEvent("nb_promo_check");
                // Starts ZXing with ScannerCheckDealActivity as the capture screen and orientation
                // locked. The outcome comes back through onActivityResult.
                IntentIntegrator scanIntegrator = new IntentIntegrator(this);
                scanIntegrator.setOrientationLocked(true);
                scanIntegrator.setCaptureActivity(ScannerCheckDealActivity.class);
                scanIntegrator.initiateScan();
                break;
            }
            case R.id.buttonAskReimbursment: {
                // Checks run in a fixed order: with no connected account the user is asked to
                // create one, then with no bank info the user is sent to fill it in, and only when
                // both are present is the refund confirmed.
                if (!FlashCodeApp.getInstance().isConnected()) {
                    showAlertUnknownAccount(deal);
                } else if (!FlashCodeApp.getInstance().hasBankInfo()) {
                    showAlertUnknownBankInfo(deal);
                } else {
                    showConfirmReimburse(deal);
                }
                break;
            }
            default:
                break;

        }
    }

    /**
     * Swaps the offer content and the progress spinner. Visibility is set right away and again in
     * each onAnimationEnd, so the final state holds even if the fade is interrupted. The duration
     * comes from the system's short animation time.
     */
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        int shortAnimTime = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // When show is true the offer layout goes GONE right away, before its alpha fade to 0
            // starts.
            linearLayoutOffer.setVisibility(show ? View.GONE : View.VISIBLE);
            linearLayoutOffer.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    linearLayoutOffer.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressBarLoading.setVisibility(show ? View.VISIBLE : View.GONE);
            progressBarLoading.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBarLoading.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressBarLoading.setVisibility(show ? View.VISIBLE : View.GONE);
            linearLayoutOffer.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Tells the web service that the deal was read, passing its id as a string and the value
     * "full". Any exception is logged, and false is returned; onPostExecute does nothing with the
     * result.
     */
    private class SetReadOfferTask extends AsyncTask<Void, Void, Boolean> {

        private DealItem currentItem;

        public SetReadOfferTask(DealItem item) {
            this.currentItem = item;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                WsSetReadOffer.getInstance().setReadOffer("" + currentItem.getIdDeal(), "full");
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // deal and currentItem are the same object here, because setupViews passes deal to
                // the constructor.
                Log.e(TAG, "Error while setting read the deal [" + deal.getDeal() + "]");

            }
            return false;
        }


        @Override
        protected void onCancelled() {
            // Clears the activity's reference when the task is cancelled.
            setReadOfferTask = null;
        }
    }


}
