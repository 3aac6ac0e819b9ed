/*
 * Shows the details of a scanned product and turns a raw scanned code into the screen that fits
 * its type. onCreate either renders a serialized CodeWs from the extras through findViews and
 * setupViews, or, given a code and format in the extras or in a data URI's query, runs
 * GetProductInformationTask. That task stores the scan, sends it to the scan web service, and in
 * onPostExecute starts the screen that matches the returned type. When prices are found, a price
 * alert can be added, updated or removed through AddAlertTask and RemoveAlertTask, which share the
 * existingAlert field with the buttons and the confirmation dialog. showProgress and
 * showGlobalProgress swap the alert form or the whole content for a spinner while that work runs.
 */
package com.garvofen.flashcode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvofen.flashcode.adapter.PriceListItemAdapter;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.AlertItem;
import com.garvofen.flashcode.entity.db.CodeItem;
import com.garvofen.flashcode.entity.ws.CodeWs;
import com.garvofen.flashcode.entity.ws.PriceWs;
import com.garvofen.flashcode.utils.ContactUtils;
import com.garvofen.flashcode.utils.EventUtils;
import com.garvofen.flashcode.utils.FAAnalytics;
import com.garvofen.flashcode.utils.GAAnalytics;
import com.garvofen.flashcode.utils.RalveniaConfigs;
import com.garvofen.flashcode.utils.PopUpUtils;
import com.garvofen.flashcode.utils.StringUtils;
import com.garvofen.flashcode.utils.SystemUtils;
import com.garvofen.flashcode.ws.WsAlertsDelete;
import com.garvofen.flashcode.ws.WsAlertsSet;
import com.garvofen.flashcode.ws.WsScansSet;
import com.squareup.picasso.Picasso;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is reached in two ways. As a detail screen it already holds a product. As a
 * resolver it finishes itself once it has started the screen for the scanned type. The resolver
 * path can start another instance of this same class with the product in its extras.
 */
public class ProductDetailActivity extends BaseAppCompatActivity 
{
    /**
     * Extras key for the serialized CodeWs. When it is present, onCreate renders the product
     * directly and makes no network lookup.
     */
    public static final String PRODUCT = "product";
    /**
     * Extras key for a boolean. When it is true, back and up follow the normal activity stack
     * instead of jumping to HomeActivity.
     */
    public static final String FROM_HISTORY = "from_history";
    public static final String PRODUCT_LABEL = "productLabel";
    public static final String TAG = ProductDetailActivity.class.getSimpleName();
    /**
     * Read only on the product path of onCreate, so it stays false for screens started from a raw
     * code or a URI, and those screens return to HomeActivity on back.
     */
    private boolean fromHistory;
    private ImageView imageViewProductPicture;
    private LinearLayout priceList;
    private LinearLayout linearLayoutDescription;
    private LinearLayout linearLayoutIngredient;
    private LinearLayout linearLayoutTrace;
    private LinearLayout linearLayoutOffer;
    private LinearLayout linearLayoutAlertForm;
    private LinearLayout linearLayoutPrice;
    private LinearLayout linearLayoutAlert;
    private LinearLayout linearLayoutGoodNutriData;
    private LinearLayout linearLayoutBadNutriData;
    private LinearLayout linearLayoutNutriscoreData;
    private LinearLayout linearLayoutFoodLinks;
    private LinearLayout linearLayoutOpenFood;
    private LinearLayout linearLayoutFurtherNutriscoreData;
    private TextView textViewDescription;
    private TextView textViewPrice;
    private TextView textViewProductTitle;
    private TextView textViewIngredient;
    private TextView textViewTrace;
    private EditText editTextPriceAlert;
    private ProgressBar progressBarAlert;
    private ProgressBar progressBarLoading;
    private RelativeLayout relativeLayoutProgress;
    private View scrollViewContent;
    private ImageView imageViewSlidingArrow;
    private AddAlertTask addAlertTask;
    private RemoveAlertTask removeAlertTask;
    private Button buttonAddAlert;
    private Button buttonRemoveAlert;
    private PriceListItemAdapter listItemAdapter;
    /**
     * Offers collected by setupViews, one entry per offer slot whose price string is non-empty and
     * parses. Each entry becomes a clickable row in priceList. setupViews appends without
     * clearing, and onCreate calls it once.
     */
    private List<PriceWs> priceWsList = new ArrayList<PriceWs>();
    /**
     * Set only from the PRODUCT extra. It is null while a code is being resolved, and that null
     * check is what selects the resolver path in onCreate.
     */
    private CodeWs product;
    /**
     * Set to null again when the task finishes or is cancelled.
     */
    private GetProductInformationTask getProductInformationTask;

    /**
     * The stored price alert for this product's content, or null when there is none. The click
     * handlers read it, AddAlertTask replaces it from its background thread with the saved copy,
     * and a successful RemoveAlertTask sets it back to null.
     */
    private AlertItem existingAlert;
    /**
     * Created only on the product path of onCreate, so it is null on the resolver paths.
     */
    private RalveniaConfigs configs;

    // Custom food
    LinearLayout linearLayoutAllergene;
    TextView textViewAllergeneValue;
    LinearLayout linearLayoutCalory;
    TextView textViewCaloryValue;
    LinearLayout linearLayoutProtein;
    TextView textViewProteinValue;
    LinearLayout linearLayoutIron;
    TextView textViewIronValue;
    LinearLayout linearLayoutSugar;
    TextView textViewSugarValue;
    TextView textViewSugarInfo;
    LinearLayout linearLayoutMagnesium;
    TextView textViewMagnesiumValue;
    private LinearLayout linearLayoutSaturatedFat;
    TextView textViewSaturatedFatValue;
    TextView textViewSaturatedFatInfo;
    LinearLayout linearLayoutFiber;
    TextView textViewFiberValue;
    LinearLayout linearLayoutSalt;
    TextView textViewSaltValue;
    TextView textViewSaltInfo;
    LinearLayout linearLayoutAdditive;
    TextView textViewAdditive;

    ImageView imageViewNutriscore;
    ImageView imageViewPictoSugar;
    TextView textViewSugarTitle;
    ImageView imageViewPictoSalt;
    TextView textViewSaltTitle;
    ImageView imageViewPictoSaturatedFat;
    TextView textViewSaturatedFatTitle;

    /**
     * findViews runs straight after setContentView because setupViews and showGlobalProgress both
     * use the view fields it fills. Three sources are tried in order: a serialized product, code
     * extras, then a data URI.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViews();        

        Intent intent = getIntent();

        String action = intent.getAction();
        Bundle bundle = intent.getExtras();

        if (bundle != null) 
        {
            // The assignment and the test are one step: product is filled from the extras, and the
            // render path runs only when that gives a non-null object.
            if ((product = (CodeWs) bundle.getSerializable(PRODUCT)) != null)
            {
                fromHistory = bundle.getBoolean(FROM_HISTORY);
                configs = new RalveniaConfigs(this);
                setupViews();
                FAAnalytics.logArrivedOnProductScreen();
                GAAnalytics.trackLaunchProductScreen();
            }

            // Reached when the extras carry no product. A scan can only be resolved when code,
            // format and type are all non-empty; only the code and the parsed format are passed to
            // the task.
            if (product == null)
            {
                String code = bundle.getString("code");
                String formatStr = bundle.getString("format");
                String typeStr = bundle.getString("type");

                if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(formatStr) && !TextUtils.isEmpty(typeStr))
                {
                    // The task receives the format as returned by StringUtils.parseFormat, not the
                    // raw extra.
                    String format = StringUtils.parseFormat(formatStr);

                    try 
                    {
                        // The spinner is shown before the task starts, so the empty content stays
                        // hidden until onPostExecute or onCancelled calls
                        // showGlobalProgress(false).
                        showGlobalProgress(true);
                        getProductInformationTask = new GetProductInformationTask(format, code);
                        getProductInformationTask.execute();
                    }
                    catch (Exception e) 
                    {
                        Log.e(TAG, "An error occured while resolving the scan code", e);
                    }
                    // Returning here skips the data URI check and the food forward below. product
                    // is still null, so the task decides which screen comes next.
                    return;
                }
            }
        }

        // Runs when neither a serialized product nor a code came in the extras; without a data URI
        // the activity finishes.
        if (product == null)
        {
            // Handle external scan request if any
            Uri uri = intent.getData();

            if (uri == null) 
            {
                finish();
                return;
            }

            // These are the same three keys as the extras, read from the URI query. If any one is
            // empty, no task starts and the activity stays open showing its unfilled layout.
            String code = uri.getQueryParameter("code");
            String formatStr = uri.getQueryParameter("format");
            String typeStr = uri.getQueryParameter("type");

            if (!TextUtils.isEmpty(code) 
                    && !TextUtils.isEmpty(formatStr) 
                    && !TextUtils.isEmpty(typeStr)) 
            {
                String format = StringUtils.parseFormat(formatStr);
                try 
                {
                    showGlobalProgress(true);
                    getProductInformationTask = new GetProductInformationTask(format, code);
                    getProductInformationTask.execute();
                }
                catch (Exception e) 
                {
                    Log.e(TAG, "An error occured while resolving the scan code", e);
                }
            }
        }

        // A food product is forwarded to ProductDetailFoodActivity with the same PRODUCT extra,
        // and this screen finishes. setupViews has already filled this screen by then. On the
        // resolver paths product is still null here, so nothing is forwarded.
        if (product != null && product.isFood())
        {
            Intent newIntent = new Intent(this, ProductDetailFoodActivity.class);
            Bundle newBundle = new Bundle();
            newBundle.putSerializable(PRODUCT, product);
            newIntent.putExtras(newBundle);
            startActivity(newIntent);
            finish();
        }
    }

    /**
     * Up behaves like back. Without the history flag it starts HomeActivity and finishes; from
     * history the default up behaviour applies.
     */
    @Override
    public boolean onSupportNavigateUp() {
        // Return to the home screen unless opened from history
        if (!fromHistory)
        {
            goToScan();
            return true;
        }

        return super.onSupportNavigateUp();
    }

    /**
     * Without the history flag, back replaces this screen with HomeActivity instead of popping to
     * the previous one, so a product reached from a scan returns to the home screen.
     */
    @Override
    public void onBackPressed() 
    {
        if (!fromHistory)
        {
            goToScan();
        }
        else 
        {
            super.onBackPressed();
        }
    }

    /**
     * Starts HomeActivity and finishes this activity. The resolver also uses it when a website URL
     * cannot be opened.
     */
    private void goToScan()
    {
        Intent intent = new Intent(this, HomeActivity.class);
        Bundle bundle = new Bundle();
        startActivity(intent);
        finish();
    }

    /**
     * The home button first runs onBackPressed, so the history rule above decides where the user
     * lands. It then calls finish on this activity in both cases.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
        switch (item.getItemId()) 
        {
        case android.R.id.home:
            onBackPressed();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Caches each view of activity_product_detail in a field. Each cast assumes the id names that
     * widget type in the layout. A mismatch throws ClassCastException here, at startup, rather
     * than later when the field is used.
     */
    public void findViews()
    {
        imageViewProductPicture = (ImageView)findViewById(R.id.imageViewProductPicture);
        priceList = (LinearLayout)findViewById(R.id.price_items_list);
        textViewPrice = (TextView) findViewById(R.id.textViewPrice);
        textViewDescription = (TextView) findViewById(R.id.textViewDescription);
        textViewProductTitle = (TextView) findViewById(R.id.textViewProductTitle);
        linearLayoutPrice = (LinearLayout) findViewById(R.id.linearLayoutPrice);
        linearLayoutIngredient = (LinearLayout) findViewById(R.id.linearLayoutIngredient);
        linearLayoutTrace = (LinearLayout) findViewById(R.id.linearLayoutTrace);
        linearLayoutAlert = (LinearLayout) findViewById(R.id.linearLayoutAlert);
        linearLayoutOffer = (LinearLayout) findViewById(R.id.linearLayoutOffer);
        linearLayoutAlertForm = (LinearLayout) findViewById(R.id.linearLayoutAlertForm);
        textViewIngredient = (TextView) findViewById(R.id.textViewIngredient);
        textViewTrace = (TextView) findViewById(R.id.textViewTrace);
        editTextPriceAlert = (EditText) findViewById(R.id.editTextPriceAlert);
        buttonAddAlert = (Button) findViewById(R.id.buttonAddAlert);
        buttonRemoveAlert = (Button) findViewById(R.id.buttonRemoveAlert);
        progressBarAlert = (ProgressBar) findViewById(R.id.progressBarAlert);
        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);
        relativeLayoutProgress = (RelativeLayout) findViewById(R.id.relativeLayoutProgress);
        scrollViewContent = (View) findViewById(R.id.scrollViewContent);
        imageViewSlidingArrow = (ImageView) findViewById(R.id.imageViewSlidingArrow);

        // bloc custom food

        linearLayoutAllergene = (LinearLayout) findViewById(R.id.linearLayoutAllergene);
        textViewAllergeneValue = (TextView) findViewById(R.id.textViewAllergeneValue);

        linearLayoutCalory = (LinearLayout) findViewById(R.id.linearLayoutCalory);
        textViewCaloryValue = (TextView) findViewById(R.id.textViewCaloryValue);

        linearLayoutIron = (LinearLayout) findViewById(R.id.linearLayoutIron);
        textViewIronValue = (TextView) findViewById(R.id.textViewIronValue);

        linearLayoutFiber = (LinearLayout) findViewById(R.id.linearLayoutFiber);
        textViewFiberValue = (TextView) findViewById(R.id.textViewFiberValue);
        textViewSugarValue = (TextView) findViewById(R.id.textViewSugarValue);
        textViewSugarInfo = (TextView) findViewById(R.id.textViewSugarInfo);

        linearLayoutMagnesium = (LinearLayout) findViewById(R.id.linearLayoutMagnesium);
        textViewMagnesiumValue = (TextView) findViewById(R.id.textViewMagnesiumValue);

        textViewSaturatedFatValue = (TextView) findViewById(R.id.textViewSaturatedFatValue);

        linearLayoutProtein = (LinearLayout) findViewById(R.id.linearLayoutProtein);
        textViewProteinValue = (TextView) findViewById(R.id.textViewProteinValue);

        linearLayoutSalt = (LinearLayout) findViewById(R.id.linearLayoutSalt);
        textViewSaltValue = (TextView) findViewById(R.id.textViewSaltValue);
        textViewSaltInfo = (TextView) findViewById(R.id.textViewSaltInfo);

        textViewAdditive = (TextView) findViewById(R.id.textViewAdditive);

        imageViewNutriscore = (ImageView) findViewById(R.id.imageViewNutriscore);
        imageViewPictoSugar = (ImageView) findViewById(R.id.imageViewPictoSugar);
        textViewSugarTitle = (TextView) findViewById(R.id.textViewSugarTitle);
        imageViewPictoSalt = (ImageView) findViewById(R.id.imageViewPictoSalt);
        textViewSaltTitle = (TextView) findViewById(R.id.textViewSaltTitle);
        imageViewPictoSaturatedFat = (ImageView) findViewById(R.id.imageViewPictoSaturatedFat);
        textViewSaturatedFatTitle = (TextView) findViewById(R.id.textViewSaturatedFatTitle);
        textViewSaturatedFatInfo = (TextView) findViewById(R.id.textViewSaturatedFatInfo);

        linearLayoutGoodNutriData = (LinearLayout) findViewById(R.id.linearLayoutGoodNutriData);
        linearLayoutBadNutriData = (LinearLayout) findViewById(R.id.linearLayoutBadNutriData);
        linearLayoutNutriscoreData = (LinearLayout) findViewById(R.id.linearLayoutNutriscoreData);
        linearLayoutFoodLinks = (LinearLayout) findViewById(R.id.linearLayoutFoodLinks);
        linearLayoutDescription = (LinearLayout) findViewById(R.id.linearLayoutDescription);
        linearLayoutAdditive = (LinearLayout)findViewById(R.id.linearLayoutAdditive);
        linearLayoutSugar = (LinearLayout)findViewById(R.id.linearLayoutSugar);
        linearLayoutSaturatedFat = (LinearLayout)findViewById(R.id.linearLayoutSaturatedFat);
        linearLayoutOpenFood = (LinearLayout) findViewById(R.id.linearLayoutOpenFood);
        linearLayoutFurtherNutriscoreData = (LinearLayout) findViewById(R.id.linearLayoutFurtherNutriscoreData);
    }

    /**
     * Fills the screen from the product's CodeService. A section is filled and made visible only
     * when its data is non-empty. product must be non-null; when its CodeService is null, nothing
     * on the screen is touched.
     */
    public void setupViews()
    {
        if (product.getCodeService() != null)
        {
            // Food products also show the nutriscore data block and the food links row.
            if (product.isFood())
            {
                toggleCommonNutridataVisibility(true);
            }
            if (!TextUtils.isEmpty(product.getCodeService().getDescription()))
            {
                // Text fields from the service go through StringUtils.fromHtml before display,
                // here and for every text field below.
                textViewDescription.setText(StringUtils.fromHtml(product.getCodeService().getDescription()));
                linearLayoutDescription.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(product.getCodeService().getTitle()))
            {
                textViewProductTitle.setText(StringUtils.fromHtml(product.getCodeService().getTitle()));
                setTitle(StringUtils.fromHtml(product.getCodeService().getTitle()));
            }

            // These two rows open fixed in-app screens and carry no product data. They get
            // listeners for every product, while toggleCommonNutridataVisibility shows the links
            // row only for food.
            linearLayoutOpenFood.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    Intent intent = new Intent(ProductDetailActivity.this, OpenfoodUrlActivity.class);
                    startActivity(intent);
                }
            });
            linearLayoutFurtherNutriscoreData.setOnClickListener(new View.OnClickListener() 
            {
                @Override
                public void onClick(View v) 
                {
                    Intent intent = new Intent(ProductDetailActivity.this, NutriScoreUrlActivity.class);
                    startActivity(intent);
                }
            });

            if (!TextUtils.isEmpty(product.getCodeService().getPicture()))
            {
                // skipMemoryCache tells Picasso not to serve this picture from, or keep it in, its
                // memory cache, so each build of the screen loads it again.
                Picasso.with(getApplicationContext()).load((product.getCodeService().getPicture())).skipMemoryCache().into(imageViewProductPicture);
            }

            // The minimum starts at Double.MAX_VALUE so the first positive price always wins.
            // Still being MAX_VALUE after the checks means no positive price was found. Example:
            // iTunes 2.99, offer 0 at 0 and offer 1 at 1.50 give 1.5, because zero and negative
            // prices never lower the minimum.
            double priceSmallesValue = Double.MAX_VALUE;
            CodeWs.CodeService codeService = product.getCodeService();

            // Getting iTunes price
            if (!TextUtils.isEmpty(codeService.getPriceiTunes()))
            {
                // The iTunes price only takes part in the minimum and gets no row in the offer
                // list.
                double price = Double.parseDouble(codeService.getPriceiTunes());
                if (price > 0 && price < priceSmallesValue)
                {
                    priceSmallesValue = price;
                }
            }

            // Getting offer 0 price
            try
            {
                // Only offer 0's parse is wrapped in a try block. If its price fails to parse, the
                // error is logged and that offer is left out of priceWsList.
                if (codeService.getOff0() != null && !TextUtils.isEmpty(codeService.getOff0().getPrice()))
                {
                    double price = Double.parseDouble(codeService.getOff0().getPrice());
                    if (price > 0 && price < priceSmallesValue)
                    {
                        priceSmallesValue = price;
                    }

                    // The offer is listed even when its price is zero or negative and so did not
                    // count toward the minimum. The price text is Double.toString plus the euro
                    // sign, so a price string of 3 shows as 3.0 €.
                    PriceWs price0ws = new PriceWs();
                    price0ws.setSellerNameOffer(StringUtils.fromHtml(codeService.getOff0().getSellerName()));
                    price0ws.setPriceOffer(price + " €");
                    price0ws.setUrlOffer(codeService.getOff0().getUrl());
                    priceWsList.add(price0ws);
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, e.getMessage(), e);
            }

            // Getting offer 1 price
            if (codeService.getOff1() != null && !TextUtils.isEmpty(codeService.getOff1().getPrice()))
            {
                // Offers 1 and 2 repeat offer 0's steps without the try block.
                double price = Double.parseDouble(codeService.getOff1().getPrice());
                if (price > 0 && price < priceSmallesValue)
                {
                    priceSmallesValue = price;
                }

                PriceWs price1ws = new PriceWs();
                price1ws.setSellerNameOffer(StringUtils.fromHtml(codeService.getOff1().getSellerName()));
                price1ws.setPriceOffer(price + " €");
                price1ws.setUrlOffer(codeService.getOff1().getUrl());
                priceWsList.add(price1ws);
            }

            // Getting offer 2 price
            if (codeService.getOff2() != null && !TextUtils.isEmpty(codeService.getOff2().getPrice()))
            {
                double price = Double.parseDouble(codeService.getOff2().getPrice());
                if (price > 0 && price < priceSmallesValue)
                {
                    priceSmallesValue = price;
                }

                PriceWs price2ws = new PriceWs();
                price2ws.setSellerNameOffer(StringUtils.fromHtml(codeService.getOff2().getSellerName()));
                price2ws.setPriceOffer(price + " €");
                price2ws.setUrlOffer(codeService.getOff2().getUrl());
                priceWsList.add(price2ws);
            }

            // The price and alert sections appear only when some positive price was found. If an
            // alert already exists for the same content, the add button turns into an update
            // button and the remove button appears, with the stored price filled in.
            if (priceSmallesValue < Double.MAX_VALUE)
            {
                linearLayoutPrice.setVisibility(View.VISIBLE);
                linearLayoutAlert.setVisibility(View.VISIBLE);
                buttonAddAlert.setOnClickListener(new View.OnClickListener() 
                {
                    @Override
                    public void onClick(View arg0) 
                    {
                        addAlert();
                    }
                });

                // The lookup key is product.getContent(), the same value AddAlertTask writes with
                // setCodeContent, so an alert saved here is found again on the next visit.
                existingAlert = getExistingAlert(product.getContent());

                if (existingAlert != null)
                {
                    buttonAddAlert.setText(R.string.price_button_update);
                    buttonRemoveAlert.setVisibility(View.VISIBLE);
                    // The double is joined to an empty string, so a stored 12 shows as 12.0.
                    editTextPriceAlert.setText(existingAlert.getPriceAlert() + "");

                    buttonRemoveAlert.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v) 
                        {
                            showConfirmDeleteAlert(existingAlert);
                        }
                    });

                }
                else
                {
                    buttonAddAlert.setText(R.string.price_button_add);
                }

                // The offers block shows only when priceWsList has entries. An iTunes-only price
                // therefore shows the lowest price and the alert form but no offer rows.
                if (!priceWsList.isEmpty()) linearLayoutOffer.setVisibility(View.VISIBLE);
            }
            // Shown with Double.toString formatting, so 1.5 appears as 1.5 € and 2 as 2.0 €.
            textViewPrice.setText(priceSmallesValue + " €");

            // Each offer row opens its URL with ACTION_VIEW, and a row with an empty URL does
            // nothing when tapped. The loop variable is final so the click listener can capture
            // it.
            for (final PriceWs price : priceWsList)
            {
                View priceView = getPriceView(price);
                priceView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) 
                    {
                        if (!TextUtils.isEmpty(price.getUrlOffer()))
                        {
                            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(price.getUrlOffer()));
                            startActivity(urlIntent);
                        }
                    }
                }
                );
                priceList.addView(priceView);
            }

            if (!TextUtils.isEmpty(product.getCodeService().getIngredients()))
            {
                textViewIngredient.setText(StringUtils.fromHtml(product.getCodeService().getIngredients()));
                linearLayoutIngredient.setVisibility(View.VISIBLE);
            }


            if (!TextUtils.isEmpty(product.getCodeService().getTrace()))
            {
                textViewTrace.setText(StringUtils.fromHtml(product.getCodeService().getTrace()));
                linearLayoutTrace.setVisibility(View.VISIBLE);
            }

            // Allergens have their own row and do not belong to either nutrient group.
            if (!TextUtils.isEmpty(product.getCodeService().getAllergens()))
            {
                linearLayoutAllergene.setVisibility(View.VISIBLE);
                textViewAllergeneValue.setText(StringUtils.fromHtml(product.getCodeService().getAllergens()));
            }
            // Fiber, proteins, iron and magnesium each reveal the good nutrient group. Energy,
            // sugars, salt and saturated fat below reveal the bad nutrient group instead. One
            // non-empty value is enough to show its group.
            if (!TextUtils.isEmpty(product.getCodeService().getFiber()))
            {
                linearLayoutFiber.setVisibility(View.VISIBLE);
                textViewFiberValue.setText(StringUtils.fromHtml(product.getCodeService().getFiber()));
                setGoodNutriDataVisible(true);
            }
            if (!TextUtils.isEmpty(product.getCodeService().getProteins()))
            {
                linearLayoutProtein.setVisibility(View.VISIBLE);
                textViewProteinValue.setText(StringUtils.fromHtml(product.getCodeService().getProteins()));
                setGoodNutriDataVisible(true);
            }
            if (!TextUtils.isEmpty(product.getCodeService().getIron()))
            {
                linearLayoutIron.setVisibility(View.VISIBLE);
                textViewIronValue.setText(StringUtils.fromHtml(product.getCodeService().getIron()));
                setGoodNutriDataVisible(true);
            }
            if (!TextUtils.isEmpty(product.getCodeService().getMagnesium()))
            {
                linearLayoutMagnesium.setVisibility(View.VISIBLE);
                textViewMagnesiumValue.setText(StringUtils.fromHtml(product.getCodeService().getMagnesium()));
                setGoodNutriDataVisible(true);
            }

            if (!TextUtils.isEmpty(product.getCodeService().getEnergy()))
            {
                linearLayoutCalory.setVisibility(View.VISIBLE);
                textViewCaloryValue.setText(StringUtils.fromHtml(product.getCodeService().getEnergy()));
                setBadNutriDataVisible(true);
            }
            if (!TextUtils.isEmpty(product.getCodeService().getSugars()))
            {
                linearLayoutSugar.setVisibility(View.VISIBLE);
                textViewSugarValue.setText(StringUtils.fromHtml(product.getCodeService().getSugars()));
                // The info line is set only when it is present, so a missing sugars info leaves
                // that view with whatever text the layout gives it. Salt and saturated fat below
                // follow the same rule.
                if (!TextUtils.isEmpty(product.getCodeService().getSugarsInfo()))
                {
                    textViewSugarInfo.setText(StringUtils.fromHtml(product.getCodeService().getSugarsInfo()));
                }
                setBadNutriDataVisible(true);
            }
            if (!TextUtils.isEmpty(product.getCodeService().getSalt()))
            {
                linearLayoutSalt.setVisibility(View.VISIBLE);
                textViewSaltValue.setText(StringUtils.fromHtml(product.getCodeService().getSalt()));
                if (!TextUtils.isEmpty(product.getCodeService().getSaltInfo()))
                {
                    textViewSaltInfo.setText(StringUtils.fromHtml(product.getCodeService().getSaltInfo()));
                }
                setBadNutriDataVisible(true);
            }
            if (!TextUtils.isEmpty(product.getCodeService().getSaturatedFat()))
            {
                linearLayoutSaturatedFat.setVisibility(View.VISIBLE);
                textViewSaturatedFatValue.setText(StringUtils.fromHtml(product.getCodeService().getSaturatedFat()));
                if (!TextUtils.isEmpty(product.getCodeService().getSaturatedFatInfo()))
                {
                    textViewSaturatedFatInfo.setText(StringUtils.fromHtml(product.getCodeService().getSaturatedFatInfo()));
                }
                setBadNutriDataVisible(true);
            }
            // Additives need both a non-empty count string and a non-empty list. Each additive
            // becomes one line ending in a space and a newline, so two additives give two lines
            // plus a trailing line break.
            if (!TextUtils.isEmpty(product.getCodeService().getNbAdditifs())  
                    && product.getCodeService().getAdditifs() != null
                    && !product.getCodeService().getAdditifs().isEmpty())
            {
                linearLayoutAdditive.setVisibility(View.VISIBLE);
                String additives = "";
                for (String additive : product.getCodeService().getAdditifs())
                {
                    additives += StringUtils.fromHtml(additive) + " \n";
                }
                textViewAdditive.setText(additives);
            }

            // Only the exact lowercase letters a to e pick a badge. TextUtils.equals accepts null,
            // so a null value, or any other value including an uppercase letter, hides the image.
            if (TextUtils.equals(product.getCodeService().getNutriscore(), "a"))
            {
                imageViewNutriscore.setImageDrawable(getResources().getDrawable(R.drawable.nutriscore_a));
                imageViewNutriscore.setVisibility(View.VISIBLE);
            }
            else if (TextUtils.equals(product.getCodeService().getNutriscore(), "b"))
            {
                imageViewNutriscore.setImageDrawable(getResources().getDrawable(R.drawable.nutriscore_b));
                imageViewNutriscore.setVisibility(View.VISIBLE);
            }
            else if (TextUtils.equals(product.getCodeService().getNutriscore(), "c"))
            {
                imageViewNutriscore.setImageDrawable(getResources().getDrawable(R.drawable.nutriscore_c));
                imageViewNutriscore.setVisibility(View.VISIBLE);
            }
            else if (TextUtils.equals(product.getCodeService().getNutriscore(), "d"))
            {
                imageViewNutriscore.setImageDrawable(getResources().getDrawable(R.drawable.nutriscore_d));
                imageViewNutriscore.setVisibility(View.VISIBLE);
            }
            else if (TextUtils.equals(product.getCodeService().getNutriscore(), "e"))
            {
                imageViewNutriscore.setImageDrawable(getResources().getDrawable(R.drawable.nutriscore_e));
                imageViewNutriscore.setVisibility(View.VISIBLE);
            }
            else 
            {
                imageViewNutriscore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * setupViews calls this only with true; false would hide both blocks.
     */
    public void toggleCommonNutridataVisibility(boolean visible)
    {
        if (visible)
        {
            linearLayoutNutriscoreData.setVisibility(View.VISIBLE);
            linearLayoutFoodLinks.setVisibility(View.VISIBLE);
        }
        else
        {
            linearLayoutNutriscoreData.setVisibility(View.GONE);
            linearLayoutFoodLinks.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the good nutrient container. setupViews calls it once per filled row, and repeat calls
     * leave the container visible.
     */
    public void setGoodNutriDataVisible(boolean visible)
    {
        linearLayoutGoodNutriData.setVisibility(View.VISIBLE);
    }

    /**
     * The counterpart for the bad nutrient container, called by the energy, sugars, salt and
     * saturated fat rows.
     */
    public void setBadNutriDataVisible(boolean visible)
    {
        linearLayoutBadNutriData.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one row from list_item_price, with the seller name run through fromHtml and the
     * already formatted price text. The caller adds the click listener and attaches the row to
     * priceList.
     */
    public View getPriceView(PriceWs price)
    {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_item_price, null);
        TextView textViewSellerName = (TextView) view.findViewById(R.id.textViewSellerName);
        TextView textViewPrice = (TextView) view.findViewById(R.id.textViewPrice);
        textViewSellerName.setText(StringUtils.fromHtml(price.getSellerNameOffer()));
        textViewPrice.setText(price.getPriceOffer());
        return view;
    }


    /**
     * DatabaseManager.init is called before getInstance, here and in both tasks that use the
     * database. Callers treat a null result as no alert for that content.
     */
    private AlertItem getExistingAlert(String content)
    {
        DatabaseManager.init(ProductDetailActivity.this);
        return DatabaseManager.getInstance().getAlertByCodeContent(content);
    }

    /**
     * Runs the deletion in the background. The caller has already shown the alert spinner, and
     * RemoveAlertTask hides it when it ends.
     */
    private void removeAlert(AlertItem currentItem)
    {
        removeAlertTask = new RemoveAlertTask(currentItem);
        removeAlertTask.execute((Void) null);
    }
    /**
     * An empty field gets an inline error and focus, and nothing is sent. Otherwise the form is
     * swapped for the spinner, the field is cleared, and AddAlertTask saves the alert. The field
     * is filled again only on the task's success path, from the stored alert.
     */
    private void addAlert()
    {
        String price = editTextPriceAlert.getText().toString();

        // Check for a valid price.
        if (TextUtils.isEmpty(price)) 
        {
            editTextPriceAlert.setError(getString(R.string.error_field_required));
            editTextPriceAlert.requestFocus();
        } 
        else
        {
            double priceValue = -1;
            try 
            {
                priceValue = Double.parseDouble(price);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(TAG, "Error while setting alert price", e);
            }
            showProgress(true);
            editTextPriceAlert.setText("");
            addAlertTask = new AddAlertTask(priceValue);
            addAlertTask.execute((Void) null);
        }
    }
    /**
     * Creates or updates the alert held in existingAlert and sends it through WsAlertsSet; the
     * result drives a toast and hides the spinner. Analytics counts the call as an add or an
     * update depending only on whether existingAlert was null when the task ran.
     */
    private class AddAlertTask extends AsyncTask<Void, Void, Boolean> 
    {
        double alertPrice;

        public AddAlertTask(double price)
        {
            this.alertPrice = price;
        }
        @Override
        protected Boolean doInBackground(Void... params) 
        {
            if (existingAlert == null)
            {
                existingAlert = new AlertItem();
                GAAnalytics.trackProductScreenAddPrice();
                FAAnalytics.logProductScreenAddPrice();
            }
            else 
            {
                GAAnalytics.trackProductScreenUpdatePrice();
                FAAnalytics.logProductScreenUpdatePrice();
            }
            // On update the existing object is edited in place, so whatever it already carries is
            // sent together with the new status, content and price.
            existingAlert.setStatus("on");
            existingAlert.setCodeContent(product.getContent());
            existingAlert.setPriceAlert(alertPrice);
            DatabaseManager.init(ProductDetailActivity.this);
            // The service takes a list, so a list with a single element is sent.
            List<AlertItem> alertItems = new ArrayList<AlertItem>();
            alertItems.add(existingAlert);
            try 
            {
                // The UI changes below run only if this call did not throw. They are posted to the
                // main thread because doInBackground runs off it. The stored answer, with its local
                // and server ids, becomes the alert that a later update or removal acts on.
                List<AlertItem> savedAlerts = WsAlertsSet.getInstance().setAlerts(alertItems);
                // An empty answer keeps the locally edited item as existingAlert.
                if (!savedAlerts.isEmpty()) existingAlert = savedAlerts.get(0);

                // Show the saved alert price and allow removing it
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() 
                    {
                        buttonRemoveAlert.setVisibility(View.VISIBLE);
                        editTextPriceAlert.setText(existingAlert.getPriceAlert() + "");

                        buttonRemoveAlert.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v) 
                            {
                                showConfirmDeleteAlert(existingAlert);
                            }
                        });
                    }
                });

                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(TAG, "Error while setting alerts on [" + product.getContent() + "] and price [" + alertPrice + "]");
            }
            return false;
        }

        /**
         * onPostExecute already runs on the main thread, so runOnUiThread shows the toast at once.
         * success is true only when setAlerts returned without throwing.
         */
        @Override
        protected void onPostExecute(final Boolean success) 
        {
            super.onPostExecute(success);
            runOnUiThread(new Runnable() 
            {

                @Override
                public void run() 
                {
                    if (success)
                    {
                        Toast.makeText(ProductDetailActivity.this, R.string.price_alert_add_success, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(ProductDetailActivity.this, R.string.price_alert_add_error, Toast.LENGTH_LONG).show();
                    }
                }
            });
            showProgress(false);
        }

        /**
         * Drops the task reference and brings the alert form back.
         */
        @Override
        protected void onCancelled() 
        {
            addAlertTask = null;
            showProgress(false);
        }
    }


    /**
     * Deletes the given alert through WsAlertsDelete in the background. Only a call that returns
     * without throwing counts as success, and only then is existingAlert cleared and the form
     * reset.
     */
    private class RemoveAlertTask extends AsyncTask<Void, Void, Boolean> 
    {
        private AlertItem currentItem;
        public RemoveAlertTask(AlertItem currentItem)
        {
            super();
            this.currentItem = currentItem;
        }
        @Override
        protected Boolean doInBackground(Void... params) 
        {
            try 
            {
                WsAlertsDelete.getInstance().deleteAlert(currentItem);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                Log.e(TAG, "Error while deleting alerts on [" + currentItem.getCodeContent() + "] and price [" + currentItem.getPriceAlert() + "]");
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) 
        {
            super.onPostExecute(success);
            runOnUiThread(new Runnable() 
            {

                @Override
                public void run() 
                {
                    // On success the form goes back to its add state: remove button hidden, add
                    // label shown, field empty. On failure the alert, the buttons and the field
                    // stay as they were.
                    if (success)
                    {
                        GAAnalytics.trackProductScreenDeletePrice();
                        FAAnalytics.logProductScreenDeletePrice();

                        existingAlert = null;
                        buttonRemoveAlert.setVisibility(View.GONE);
                        buttonAddAlert.setText(R.string.price_button_add);
                        editTextPriceAlert.setText("");
                        Toast.makeText(ProductDetailActivity.this, R.string.price_alert_remove_success, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Toast.makeText(ProductDetailActivity.this, R.string.price_alert_remove_error, Toast.LENGTH_LONG).show();
                    }
                }
            });
            showProgress(false);
        }

        @Override
        protected void onCancelled() 
        {
            removeAlertTask = null;
            showProgress(false);
        }
    }

    /**
     * Swaps the alert form and its spinner. On API 13 and later both fade over the platform's
     * short animation time, and each view's visibility is set before the fade and again when it
     * ends. On older versions visibility is simply toggled.
     */
    private void showProgress(final boolean show) 
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) 
        {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            linearLayoutAlertForm.setVisibility(show ? View.GONE : View.VISIBLE);
            linearLayoutAlertForm.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() 
                    {

                @Override
                public void onAnimationEnd(Animator animation) 
                {
                    linearLayoutAlertForm.setVisibility(show ? View.GONE : View.VISIBLE);
                }
                    });
            progressBarAlert.setVisibility(show ? View.VISIBLE : View.GONE);
            progressBarAlert.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() 
                    {

                        @Override
                        public void onAnimationEnd(Animator animation) 
                        {
                            progressBarAlert.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
        } 
        else 
        {
            progressBarAlert.setVisibility(show ? View.VISIBLE : View.GONE);
            linearLayoutAlertForm.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Builds the yes/no dialog from custom_dialog_multi_chose on the main thread, so it can be
     * called from any thread. No only dismisses. Yes shows the alert spinner, dismisses, and
     * removes the item passed in, not whatever existingAlert holds later.
     */
    public void showConfirmDeleteAlert(final AlertItem item)
    {
        runOnUiThread(new Runnable() 
        {

            @Override
            public void run() 
            {
                final Dialog dialog = PopUpUtils.getDialog(ProductDetailActivity.this, R.layout.custom_dialog_multi_chose);

                TextView textViewTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
                textViewTitle.setTypeface(FlashCodeApp.getInstance().opensans_semiblod);
                textViewTitle.setText(R.string.confirm_alert_delete_title);
                textViewTitle.setVisibility(View.VISIBLE);

                TextView textViewContent = (TextView) dialog.findViewById(R.id.textViewContent);
                textViewContent.setTypeface(FlashCodeApp.getInstance().opensans_regular);
                textViewContent.setText(R.string.confirm_alert_delete_content);

                Button buttonYes = (Button) dialog.findViewById(R.id.buttonYes);
                Button buttonNo = (Button) dialog.findViewById(R.id.buttonNo);

                buttonNo.setOnClickListener(new View.OnClickListener() 
                {
                    @Override
                    public void onClick(View v) 
                    {
                        dialog.dismiss();
                    }
                });

                buttonYes.setOnClickListener(new View.OnClickListener() 
                {
                    @Override
                    public void onClick(View v) 
                    {
                        showProgress(true);
                        dialog.dismiss();
                        removeAlert(item);
                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Parses the content as vCard text and opens the first card through ContactUtils. The activity
     * finishes only when a card was found and an intent was built; otherwise it stays on screen.
     */
    public void redirectToContactView(String content)
    {
        VCard vcard = Ezvcard.parse(content).first();
        if (vcard != null)
        {
            Intent intent = ContactUtils.getInstance().prepareIntent(ProductDetailActivity.this, vcard);
            if (intent != null)
            {
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Same pattern for events: EventUtils builds the intent from the raw content, and a null
     * intent leaves this activity open.
     */
    public void redirectToEventView(String content)
    {
        Intent intent = EventUtils.getInstance().prepareIntent(content);
        if (intent != null)
        {
            startActivity(intent);
            finish();
        }
    }

    /**
     * MailTo.parse only accepts a lowercase mailto: prefix, so the prefix is lowered first
     * whatever its case. For example, MAILTO: or MailTo: at the start becomes mailto:, and the
     * rest is left untouched.
     */
    public void redirectToEmailView(String content)
    {
        if (!TextUtils.isEmpty(content))
        {
            content = content.replaceFirst("(?i)^mailto:", "mailto:");
        }

        MailTo mail = MailTo.parse(content);

        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps; recipient,
        // subject and body travel as extras. Cc is added only when the parsed URI has one. The
        // activity finishes after starting the mail app.
        Intent email= new Intent(Intent.ACTION_SENDTO);
        email.setData(Uri.parse("mailto:"));
        email.putExtra(Intent.EXTRA_EMAIL, new String[] {mail.getTo()});
        if (mail.getCc() != null) email.putExtra(Intent.EXTRA_CC, new String[] {mail.getCc()});
        email.putExtra(Intent.EXTRA_SUBJECT, mail.getSubject());
        email.putExtra(Intent.EXTRA_TEXT, mail.getBody());
        startActivity(email);
        finish();
    }

    /**
     * Only the exact uppercase GEO: is lowered, because intent filters match URI schemes
     * case-sensitively. For example, GEO:48.85,2.35 becomes geo:48.85,2.35. Every occurrence is
     * replaced, not just the prefix, and the activity finishes after starting the viewer.
     */
    public void redirectToLocationView(String content)
    {
        if (!TextUtils.isEmpty(content))
        {
            content = content.replace("GEO:", "geo:");
        }

        Uri myLocUri = Uri.parse(content);
        Intent myLocationIntent = new Intent(android.content.Intent.ACTION_VIEW);
        myLocationIntent.setData(myLocUri);
        startActivity(myLocationIntent);
        finish();
    }

    /**
     * Saves the scanned code, resolves it through the web service and
     * redirects to the matching screen.
     */
    public class GetProductInformationTask extends AsyncTask<Void, Void, Boolean> 
    {
        /**
         * These are the format and code from the intent; together they are the key under which the
         * scan is saved locally.
         */
        private String format;
        private String code;
        /**
         * The answer from WsScansSet. It stays null when offline, when saveCode gave a code id of
         * -1, or when the call threw, and onPostExecute then starts no screen.
         */
        private List<CodeWs> returnedCodeList;
        private CodeItem codeItem;

        public GetProductInformationTask(String format, String code)
        {
            super();
            this.format = format;
            this.code = code;
        }
        /**
         * The scan is always saved locally first. With a network, a code id other than -1 is sent,
         * and the answer is kept for onPostExecute. Without one, type 8 goes to the contact
         * redirect, 7 to the event one, 6 to the email one and 5 to the location one; any other
         * type gets a toast. The return value is always null.
         */
        @Override
        protected Boolean doInBackground(Void... params) 
        {
            Log.d("DEBUG_SCAN", "GetProductInformationTask");

            DatabaseManager.init(ProductDetailActivity.this);
            // The saved item also gives the type used offline and the content that onPostExecute
            // later passes to the redirects.
            codeItem = DatabaseManager.saveCode(ProductDetailActivity.this, format, code);

            if (SystemUtils.isNetworkAvailable(ProductDetailActivity.this))
            {
                if (codeItem.getCodeId() != -1)
                {
                    try
                    {
                        List<CodeItem> items = new ArrayList<CodeItem>();
                        items.add(codeItem);
                        // The scan is sent together with FlashCodeApp's current location.
                        returnedCodeList = WsScansSet.getInstance().set(items, FlashCodeApp.getInstance().getCurrentLocation());
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, "An error occured while retreiving product information", e);
                        e.printStackTrace();
                    }						
                }
            }	
            else 
            {
                // Offline: handle the code types that can be opened locally
                if (codeItem.getType() == 8)
                {
                    ProductDetailActivity.this.redirectToContactView(codeItem.getContent());
                }
                else if (codeItem.getType() == 7)
                {
                    ProductDetailActivity.this.redirectToEventView(codeItem.getContent());
                }
                else if (codeItem.getType() == 6)
                {
                    ProductDetailActivity.this.redirectToEmailView(codeItem.getContent());
                }
                else if (codeItem.getType() == 5)
                {
                    ProductDetailActivity.this.redirectToLocationView(codeItem.getContent());
                }
                else 
                {
                    // Toast must be shown from the main thread, so it is posted there from this
                    // background method.
                    runOnUiThread(new Runnable() 
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(ProductDetailActivity.this, R.string.no_internet_msg_history, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean result) 
        {
            super.onPostExecute(result);
            Log.d("WIFIII", "onPostExecute");

            // Only the first returned code's type string is used; any other entries are ignored.
            // An empty list or an unhandled type starts nothing. Either way the task reference is
            // cleared and the spinner hidden at the end.
            if (returnedCodeList != null && !returnedCodeList.isEmpty())
            {
                CodeWs code = returnedCodeList.get(0);
                Log.d("WIFIII", "code : "+code);
                if (TextUtils.equals("product", code.getTypeStr()))
                {
                    // A product with no CodeService, or with the note No Product, shows a popup
                    // and returns to HomeActivity.
                    if (code == null || code.getCodeService() == null || TextUtils.equals(code.getCodeService().getNote(), "No Product"))
                    {
                        runOnUiThread(new Runnable() 
                        {

                            @Override
                            public void run() 
                            {
                                PopUpUtils.showGeneralPopUp(ProductDetailActivity.this, getString(R.string.unknown_product));

                                Intent newIntent = new Intent(ProductDetailActivity.this, HomeActivity.class);
                                startActivity(newIntent);
                                finish();
                            }
                        });
                    }
                    else
                    {
                        // A known product opens the food screen or a fresh instance of this
                        // activity with the product in PRODUCT, so the new instance takes the
                        // render path of onCreate.
                        Intent intent;
                        if (code != null && code.isFood())
                        {
                            intent = new Intent(ProductDetailActivity.this, ProductDetailFoodActivity.class);
                        }
                        else 
                        {
                            intent = new Intent(ProductDetailActivity.this, ProductDetailActivity.class);
                        }

                        Bundle bundle = new Bundle();
                        bundle.putSerializable(PRODUCT, returnedCodeList.get(0));
                        intent.putExtras(bundle);
                        startActivity(intent);
                        finish();
                    }
                }
                else if (TextUtils.equals("website", code.getTypeStr()))
                {
                    String content = code.getContent();
                    if (!TextUtils.isEmpty(content))
                    {
                        String url = StringUtils.fromHtml(content);

                        if (url.startsWith("www.")){
                            url = "http://" + url;
                        }

                        try 
                        {
                            Uri srcUrl = Uri.parse(url);
                            Intent urlIntent = new Intent(Intent.ACTION_VIEW, srcUrl);
                            startActivity(urlIntent);
                            finish();
                        }
                        catch (Exception e)
                        {
                            // Reached when parsing or starting the viewer throws, for example when
                            // no app handles the URI. A toast names the URL and the user is sent
                            // to HomeActivity.
                            if (ProductDetailActivity.this != null)
                            {
                                final ProductDetailActivity activity = ProductDetailActivity.this;
                                final String finalUrl = url;
                                ProductDetailActivity.this.runOnUiThread(new Runnable() 
                                {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(activity, getString(R.string.unable_to_access_url, finalUrl), Toast.LENGTH_LONG).show();

                                        goToScan();
                                    }
                                });
                            }
                        }
                    }
                }
                else if (TextUtils.equals("text", code.getTypeStr()))
                {
                    Log.d("WIFIII", "ici");
                    Intent intent = new Intent(ProductDetailActivity.this, TextDetailActivity.class);

                    // The text screen starts only when there is content. Otherwise this activity
                    // stays open with the spinner hidden.
                    if (!TextUtils.isEmpty(code.getContent()))
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("text", StringUtils.fromHtml(code.getContent()));
                        intent.putExtras(bundle);

                        startActivity(intent);
                        finish();
                    }
                }
                else if (TextUtils.equals("contact", code.getTypeStr()))
                {
                    // Contact, event, email and location types check that the returned content is
                    // non-empty, then pass the locally saved scan content to the matching
                    // redirect.
                    if (!TextUtils.isEmpty(code.getContent()))
                    {
                        String content = StringUtils.fromHtml(code.getContent());
                        ProductDetailActivity.this.redirectToContactView(codeItem.getContent());
                    }
                }
                else if (TextUtils.equals("event", code.getTypeStr()))
                {
                    if (!TextUtils.isEmpty(code.getContent()))
                    {
                        String content = StringUtils.fromHtml(code.getContent());
                        ProductDetailActivity.this.redirectToEventView(codeItem.getContent());
                    }
                }
                else if (TextUtils.equals("email", code.getTypeStr()))
                {
                    if (!TextUtils.isEmpty(code.getContent()))
                    {
                        String content = StringUtils.fromHtml(code.getContent());
                        ProductDetailActivity.this.redirectToEmailView(codeItem.getContent());
                    }
                }
                else if (TextUtils.equals("geo", code.getTypeStr()) || TextUtils.equals("location", code.getTypeStr()))
                {
                    if (!TextUtils.isEmpty(code.getContent()))
                    {
                        String content = StringUtils.fromHtml(code.getContent());
                        ProductDetailActivity.this.redirectToLocationView(codeItem.getContent());
                    }
                }
            }
            getProductInformationTask = null;
            showGlobalProgress(false);
        }

        /**
         * Clearing the reference and hiding the spinner match the end of onPostExecute, so a
         * cancelled lookup leaves the content view shown.
         */
        @Override
        protected void onCancelled() 
        {
            super.onCancelled();
            getProductInformationTask = null;
            showGlobalProgress(false);
        }

        /**
         * Returns the item saved in doInBackground; it is null until that step has run.
         */
        public CodeItem getCodeItem() {
            return codeItem;
        }

        public void setCodeItem(CodeItem codeItem) {
            this.codeItem = codeItem;
        }
    }

    /**
     * Same swap as showProgress, but for the whole screen: the scroll content against the
     * full-screen progress container and its bar.
     */
    private void showGlobalProgress(final boolean show) 
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) 
        {
            final int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            scrollViewContent.setVisibility(show ? View.GONE : View.VISIBLE);
            scrollViewContent.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() 
                    {

                        @Override
                        public void onAnimationEnd(Animator animation) 
                        {
                            scrollViewContent.setVisibility(show ? View.GONE : View.VISIBLE);
                        }
                    });
            // The container is toggled directly; only the content and the bar fade.
            relativeLayoutProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            progressBarLoading.setVisibility(show ? View.VISIBLE : View.GONE);
            progressBarLoading.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) 
                        {
                            progressBarLoading.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
        } 
        else 
        {
            relativeLayoutProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            progressBarLoading.setVisibility(show ? View.VISIBLE : View.GONE);
            scrollViewContent.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
