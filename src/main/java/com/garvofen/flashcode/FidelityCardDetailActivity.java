/*
 * Shows one stored loyalty card: onCreate resolves the card from the intent, either as a
 * serialized object or by looking up an int id in the local database, and loads its company when
 * the card has a company id. setupViews then fills the title, label, number and logo, and starts a
 * background task that draws the barcode with ZXing in a format taken from the company or the
 * card. The edit button opens CreateFidelityCardActivity in edit mode. The remove button asks for
 * confirmation, then RemoveCardTask deletes the card and the activity closes on success. The
 * fields card, companyItem and bitmapBareCode are shared by the tasks and the view setup.
 */
package com.garvofen.flashcode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.batch.android.Batch;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.CompanyItem;
import com.garvofen.flashcode.entity.db.FidelityCardItem;
import com.garvofen.flashcode.utils.FAAnalytics;
import com.garvofen.flashcode.utils.GAAnalytics;
import com.garvofen.flashcode.utils.PopUpUtils;
import com.garvofen.flashcode.utils.StringUtils;
import com.garvofen.flashcode.utils.SystemUtils;
import com.garvofen.flashcode.ws.WsLoyaltyCardsDelete;
import com.squareup.picasso.Picasso;

public class FidelityCardDetailActivity extends BaseAppCompatActivity {
    public static final String TAG = FidelityCardDetailActivity.class.getSimpleName();

    /**
     * Intent extra key for a serialized FidelityCardItem; onCreate reads this key first.
     */
    public static final String FIDELITY_CARD = "fidelityCard";
    /**
     * Fallback extra key holding the card's int local database id, read only when no serialized
     * card was passed.
     */
    public static final String FIDELITY_CARD_ID = "fidelityCardId";
    /**
     * Extra key for the card's list position; onCreate reads it into position with -1 as the
     * default.
     */
    public static final String FIDELITY_CARD_POSITION = "fidelityCardPosition";

    private LinearLayout linearLayoutCompany;
    private LinearLayout linearLayoutBareCode;

    private ImageView imageViewCompanyPicture;
    private ImageView imageViewBarecodePicture;
    private TextView textViewName;
    private TextView textViewCardNumber;
    private Button buttonRemoveCard;
    private Button buttonEditCard;
    private ProgressBar progressBarLoading;

    private LinearLayout linearLayoutFidelityCard;
    private ProgressBar progressBarFidelityCard;

    /**
     * Created anew each time the user confirms deletion; set back to null only in onCancelled.
     */
    private RemoveCardTask removeCardTask;
    /**
     * Replaced on each generateBarecode call, so it refers to the latest barcode job.
     */
    private GenerateBarecodeTask generateBarecodeTask = null;

    /**
     * Resolved in onCreate; setupViews and the button listeners dereference it without a null
     * check.
     */
    private FidelityCardItem card;

    /**
     * Stays null when the card has no company id or no matching company row; setupViews queries it
     * again.
     */
    private CompanyItem companyItem;

    private int position;

    /**
     * Written on the barcode task's worker thread and read on the main thread inside
     * runOnUiThread.
     */
    private Bitmap bitmapBareCode = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fidelity_card_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // A serialized card in the extras takes priority over the id lookup below.
            card = (FidelityCardItem) b.getSerializable(FidelityCardDetailActivity.FIDELITY_CARD);
            if (card == null) {
                // Bundle.getInt returns 0 when the key is absent, so the lookup then runs with id
                // 0.
                int cardId = b.getInt(FIDELITY_CARD_ID);

                // init is called before every getInstance in this class, so the database manager
                // is ready whichever path runs first.
                DatabaseManager.init(getApplicationContext());
                card = DatabaseManager.getInstance().getFidelityCardById(cardId);
            }

            if (card != null) {
                if (!TextUtils.isEmpty(card.getCompanyId())) {
                    DatabaseManager.init(getApplicationContext());
                    companyItem = DatabaseManager.getInstance().getCompanyByCompanyId(card.getCompanyId());
                }
            } else {
                // Closing and returning here stops findViews and setupViews from running with a
                // null card.
                finish();
                return;
            }
        }
        position = getIntent().getIntExtra(FIDELITY_CARD_POSITION, -1);
        findViews();
        setupViews();
        Batch.User.trackEvent("tab_clicked", "tab_LoyaltycardView");

        FAAnalytics.logArrivedOnViewLoyaltyCard();
        GAAnalytics.trackLaunchViewLoyaltyCard();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Deletes the card off the main thread: doInBackground talks to the server and the local
     * database, and onPostExecute reports the outcome and hides the progress spinner.
     */
    private class RemoveCardTask extends AsyncTask<Void, Void, Boolean> {
        private FidelityCardItem currentItem;

        public RemoveCardTask(FidelityCardItem currentItem) {
            this.currentItem = currentItem;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // onPostExecute already runs on the main thread, so runOnUiThread runs this Runnable
            // at once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        FAAnalytics.logViewLoyaltyCardDelete();
                        GAAnalytics.trackDeleteLoyaltyCard();
                        Toast.makeText(FidelityCardDetailActivity.this, R.string.card_remove_success, Toast.LENGTH_LONG).show();
                        // Finishing returns the user to the previous screen once the card is gone.
                        finish();
                    } else {
                        Toast.makeText(FidelityCardDetailActivity.this, R.string.price_alert_remove_error, Toast.LENGTH_LONG).show();
                    }
                }
            });
            // Restores the card layout and hides the spinner that was shown when deletion was
            // confirmed.
            showProgress(false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A positive server id means the card is known to the server: it is deleted there
                // first, and the local row goes only if the server answers true. A card with id 0
                // or less is only removed locally.
                if (this.currentItem.getIdLoyaltyCard() > 0) {
                    // String concatenation turns the id into text, for example 42 becomes "42".
                    Boolean response = WsLoyaltyCardsDelete.getInstance().delete(this.currentItem.getIdLoyaltyCard() + "");
                    // A null Boolean here unboxes to a NullPointerException, which the catch below
                    // turns into a false result.
                    if (response) {
                        DatabaseManager.init(FidelityCardDetailActivity.this);
                        DatabaseManager.getInstance().removeCardFromLocalId(this.currentItem.getCodeId());
                    }
                } else {
                    DatabaseManager.init(FidelityCardDetailActivity.this);
                    DatabaseManager.getInstance().removeCardFromLocalId(this.currentItem.getCodeId());
                }

                // True means nothing threw, including the case where the server answered false and
                // the local row was kept.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Error while deleting loyalty card on company [" + this.currentItem.getCompany() + "] and number [" + this.currentItem.getData() + "]");
            }
            return false;
        }

        @Override
        protected void onCancelled() {
            // Clears the task reference and restores the card layout when the task is cancelled
            // instead of completed.
            removeCardTask = null;
            showProgress(false);
        }
    }

    /**
     * Must run after setContentView, since it looks ids up in the inflated activity layout, and
     * before setupViews, which uses every field it sets.
     */
    public void findViews() {
        this.linearLayoutCompany = (LinearLayout) findViewById(R.id.linearLayoutCompany);
        this.linearLayoutBareCode = (LinearLayout) findViewById(R.id.linearLayoutBareCode);

        this.imageViewCompanyPicture = (ImageView) findViewById(R.id.imageViewCompanyPicture);
        this.imageViewBarecodePicture = (ImageView) findViewById(R.id.imageViewBarecodePicture);
        this.textViewName = (TextView) findViewById(R.id.textViewName);
        this.textViewCardNumber = (TextView) findViewById(R.id.textViewCardNumber);
        this.buttonRemoveCard = (Button) findViewById(R.id.buttonRemoveCard);
        this.buttonEditCard = (Button) findViewById(R.id.buttonEditCard);
        this.progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);

        this.linearLayoutFidelityCard = (LinearLayout) findViewById(R.id.linearLayoutFidelityCard);
        this.progressBarFidelityCard = (ProgressBar) findViewById(R.id.progressBarFidelityCard);
    }

    public void setupViews() {
        // set title of the activity
        if (this.companyItem != null && !TextUtils.isEmpty(this.companyItem.getCompany())) {
            // The company table's name wins over the company text stored on the card; when both
            // are empty the default title stays.
            setTitle(companyItem.getCompany());
        } else if (!TextUtils.isEmpty(this.card.getCompany())) {
            setTitle(this.card.getCompany());
        }

        // set information of the card
        if (!TextUtils.isEmpty(this.card.getLabel())) {
            // Label and number are parsed as HTML, so markup in them is rendered rather than shown
            // literally.
            this.textViewName.setText(StringUtils.fromHtml(this.card.getLabel()));
        }

        if (!TextUtils.isEmpty(this.card.getData())) {
            this.textViewCardNumber.setText(StringUtils.fromHtml(this.card.getData()));
        }

        if (!TextUtils.isEmpty(this.card.getPictureUrl())) {
            // skipMemoryCache makes Picasso bypass its memory cache on this load; the card's own
            // picture is preferred over the company logo.
            Picasso.with(this).load(this.card.getPictureUrl()).skipMemoryCache().into(this.imageViewCompanyPicture);
        } else if (this.companyItem != null) {
            Picasso.with(this).load(this.companyItem.getUrlLogoCompany()).skipMemoryCache().into(this.imageViewCompanyPicture);
        }

        // With a company id, the company row is fetched again and its format, or failing that its
        // external barcode format, picks the barcode type; the card's own format is not consulted
        // on this path. Any exception is logged and leaves no barcode.
        if (!TextUtils.isEmpty(this.card.getCompanyId())) {
            try {
                DatabaseManager.init(getApplicationContext());
                this.companyItem = DatabaseManager.getInstance().getCompanyByCompanyId(this.card.getCompanyId());
                if (this.companyItem != null) {
                    if (!TextUtils.isEmpty(this.companyItem.getFormat())) {
                        this.generateBarecode(this.card.getData(), this.companyItem.getFormat());
                    } else if (!TextUtils.isEmpty(this.companyItem.getExternalIdbarcodeFormat())) {
                        this.generateBarecode(this.card.getData(), this.companyItem.getExternalIdbarcodeFormat());
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else {
            if (this.companyItem != null) {
                if (!TextUtils.isEmpty(this.companyItem.getFormat())) {
                    this.generateBarecode(this.card.getData(), this.companyItem.getFormat());
                } else if (!TextUtils.isEmpty(this.companyItem.getExternalIdbarcodeFormat())) {
                    this.generateBarecode(this.card.getData(), this.companyItem.getExternalIdbarcodeFormat());
                }
            } else {
                // With no company, the card's own format is used; an empty format means no barcode
                // is generated.
                if (!TextUtils.isEmpty(this.card.getFormat())) {
                    this.generateBarecode(this.card.getData(), this.card.getFormat());
                }
            }
        }

        this.buttonEditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FAAnalytics.logViewLoyaltyCardUpdate();
                GAAnalytics.trackUpdateLoyaltyCard();
                Intent intent = new Intent(FidelityCardDetailActivity.this, CreateFidelityCardActivity.class);
                Bundle b = new Bundle();
                // Passes the card's codeId under the key "fidelityCardId" as a Serializable,
                // together with the edit-mode flag.
                b.putSerializable("fidelityCardId", card.getCodeId());
                b.putBoolean("fidelityCardEditMode", true);
                intent.putExtras(b);
                startActivity(intent);
            }
        });

        this.buttonRemoveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion always goes through the confirmation dialog first.
                showConfirmDelete(card);
            }
        });
    }

    /**
     * Builds the yes/no dialog from PopUpUtils; "no" only dismisses it, while "yes" shows the
     * spinner and starts a fresh RemoveCardTask for the given card.
     */
    public void showConfirmDelete(final FidelityCardItem item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = PopUpUtils.getDialog(FidelityCardDetailActivity.this, R.layout.custom_dialog_multi_chose);

                TextView textViewTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
                textViewTitle.setTypeface(FlashCodeApp.getInstance().opensans_semiblod);
                textViewTitle.setText(R.string.confirm_card_delete_title);
                textViewTitle.setVisibility(View.VISIBLE);

                TextView textViewContent = (TextView) dialog.findViewById(R.id.textViewContent);
                textViewContent.setTypeface(FlashCodeApp.getInstance().opensans_regular);
                textViewContent.setText(R.string.confirm_card_delete_content);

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
                    public void onClick(View v) {
                        // The spinner stays up until RemoveCardTask reaches onPostExecute or
                        // onCancelled.
                        showProgress(true);
                        dialog.dismiss();
                        // A new task is needed per confirmation because an AsyncTask instance can
                        // be executed only once.
                        removeCardTask = new RemoveCardTask(item);
                        removeCardTask.execute((Void) null);
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Android calls this only for configuration changes the activity declares it handles;
     * otherwise the activity is recreated and onCreate runs again. Orientations other than
     * landscape and portrait leave the layout unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the company block and doubles the barcode height, 350 to 700; portrait
        // reverses both.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            linearLayoutCompany.setVisibility(View.GONE);
            // Layout params heights are raw pixels, not dp, and requestLayout is needed because
            // changing the params object alone does not trigger a new layout pass.
            imageViewBarecodePicture.getLayoutParams().height = 700;
            imageViewBarecodePicture.requestLayout();

            FAAnalytics.logViewLoyaltyCardLandscape();
            GAAnalytics.trackLoyaltyCardLandscape();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            imageViewBarecodePicture.getLayoutParams().height = 350;
            imageViewBarecodePicture.requestLayout();
            linearLayoutCompany.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the progress UI and hides the card's layout.
     */
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // System duration in milliseconds used for both fades.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set at once and again when the fade ends, so the final state matches
            // show; the alpha animates between 0 and 1.
            linearLayoutFidelityCard.setVisibility(show ? View.GONE : View.VISIBLE);
            linearLayoutFidelityCard.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    linearLayoutFidelityCard.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressBarLoading.setVisibility(show ? View.VISIBLE : View.GONE);
            progressBarLoading.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBarLoading.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressBarLoading.setVisibility(show ? View.VISIBLE : View.GONE);
            linearLayoutFidelityCard.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Generates the barcode bitmap in the background and displays it.
     */
    private class GenerateBarecodeTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Text to encode and the ZXing format; the format may be null when generateBarecode
         * received no format string.
         */
        private String codeContent;
        private BarcodeFormat format;

        public GenerateBarecodeTask(String codeContent, BarcodeFormat format) {
            this.codeContent = codeContent;
            this.format = format;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Produces a 600 by 300 pixel bitmap; on WriterException the stack trace is
                // printed and the image view keeps its previous content.
                FidelityCardDetailActivity.this.bitmapBareCode = SystemUtils.encodeAsBitmap(codeContent, format, 600, 300);
                // The worker thread may not touch views, so the bitmap is handed to the main
                // thread here.
                FidelityCardDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FidelityCardDetailActivity.this.imageViewBarecodePicture.setImageBitmap(FidelityCardDetailActivity.this.bitmapBareCode);
                    }
                });
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // onPostExecute does not read this result.
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);
            // Reveals the barcode image and hides its progress bar once encoding has ended,
            // successful or not.
            FidelityCardDetailActivity.this.showCodeBareGeneratorProgress(false);
        }
    }

    /**
     * Same fade pattern as showProgress, applied to the barcode image and its own progress bar.
     */
    private void showCodeBareGeneratorProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            this.imageViewBarecodePicture.setVisibility(show ? View.GONE : View.VISIBLE);
            this.imageViewBarecodePicture.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    imageViewBarecodePicture.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            this.progressBarFidelityCard.setVisibility(show ? View.VISIBLE : View.GONE);
            this.progressBarFidelityCard.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBarFidelityCard.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            this.progressBarFidelityCard.setVisibility(show ? View.VISIBLE : View.GONE);
            this.imageViewBarecodePicture.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Does nothing for empty content; otherwise maps the format text to a ZXing format, or passes
     * null when the text is empty, and starts a new encoding task.
     */
    private void generateBarecode(String content, String formatString) {
        if (!TextUtils.isEmpty(content)) {
            BarcodeFormat format = null;

            if (!TextUtils.isEmpty(formatString)) {
                // The mapping from stored format text to a BarcodeFormat value is done by
                // StringUtils.
                format = StringUtils.getZxingFormats(formatString);
                this.generateBarecodeTask = new GenerateBarecodeTask(content, format);
            } else {
                this.generateBarecodeTask = new GenerateBarecodeTask(content, null);
            }


            // Runs on the AsyncTask executor; the result arrives through bitmapBareCode and
            // runOnUiThread, not through the returned value.
            generateBarecodeTask.execute();
        }
    }

}
