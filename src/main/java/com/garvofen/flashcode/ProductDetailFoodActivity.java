/*
 * Shows the details of one scanned food product: its picture, title, description, ingredients,
 * allergens, nutrition rows, grade image, and average and nearby prices, with two tabs that switch
 * between a quality panel and a price panel. The activity starts either from a serialized CodeWs
 * passed under PRODUCT, which setupViews renders at once, or from a raw code, format and type
 * given as extras or URI query parameters. In the second case GetProductInformationTask saves the
 * code locally, sends it to the scan web service and dispatches on the returned type. Refreshes
 * after a location permission or settings change go through reloadCurrentPage and
 * GetProductInformationTaskWithoutSave. A product result from either task is shown by relaunching
 * this same activity with the returned CodeWs and finishing the current instance, so rendering
 * happens in the new instance's onCreate; showGlobalProgress hides the content while a task runs.
 */
package com.garvofen.flashcode;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.garvofen.flashcode.adapter.DataModel;
import com.garvofen.flashcode.adapter.PriceAdapter;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.CodeItem;
import com.garvofen.flashcode.entity.ws.CodeWs;
import com.garvofen.flashcode.entity.ws.PriceWs;
import com.garvofen.flashcode.utils.FAAnalytics;
import com.garvofen.flashcode.utils.GAAnalytics;
import com.garvofen.flashcode.utils.RalveniaConfigs;
import com.garvofen.flashcode.utils.PopUpUtils;
import com.garvofen.flashcode.utils.StringUtils;
import com.garvofen.flashcode.utils.SystemUtils;
import com.garvofen.flashcode.ws.WsScansSet;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the displayed CodeWs in product and the fromHistory flag, both set in onCreate. The view
 * references are looked up once in findViews, which must run before setupViews or
 * showGlobalProgress touches any of them.
 */
public class ProductDetailFoodActivity extends BaseAppCompatActivity {

    /**
     * Bundle key for the serialized CodeWs. onCreate reads it, and both lookup tasks write it when
     * they relaunch this activity with a result.
     */
    public static final String PRODUCT= "product";
    public static final String PRODUCT_LABEL= "productLabel";
    /**
     * Because it is static, every instance of this activity shares the adapter from the latest
     * setupViews call; it is replaced only when a non-empty price list is built.
     */
    private static PriceAdapter adapter;

    /**
     * Rows for the nearby price list, rebuilt by updateListView. It stays null when the product
     * has no service data, and the price panel branches at the end of setupViews treat null the
     * same as an empty list.
     */
    private ArrayList<DataModel> dataModels;

    protected GoogleApiClient mGoogleApiClient;
    private CodeWs product;
    private List<PriceWs> priceWsList = new ArrayList<>();
    public final static String TAG = ProductDetailFoodActivity.class.getSimpleName();

    protected LocationRequest mLocationRequest;
    private ListView listViewPrices = null;

    /**
     * Read from the from_history extra, and false when that key is missing. When false, back and
     * up navigation go to HomeActivity instead of the previous screen; only the refresh task sets
     * it to true when it relaunches this activity.
     */
    private boolean fromHistory;
    /**
     * Refresh task in flight; its onPostExecute sets this back to null.
     */
    private GetProductInformationTaskWithoutSave getProductInformationTaskWithoutSave;

    /**
     * Request code passed to startResolutionForResult for the location settings dialog and matched
     * again in onActivityResult.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;


    private RalveniaConfigs configs;

    ImageView imageViewNutriscore;

    //views
    ImageView imageViewPictoSugar;
    ImageView imageViewPictoSalt;
    ImageView imageViewPictoSaturatedFat;
    LinearLayout linearLayoutAdditive;
    LinearLayout linearLayoutAllergene;
    TextView textViewAdditive;
    TextView textViewAllergeneValue;
    TextView textViewSugarTitle;
    TextView textViewSaltTitle;
    TextView textViewSaturatedFatTitle;
    TextView textViewSugarValue;
    TextView textViewSugarInfo;
    TextView textViewSaltValue;
    TextView textViewSaltInfo;
    TextView textViewSaturatedFatValue;
    TextView textViewSaturatedFatInfo;

    private LinearLayout linearLayoutOpenFood;
    private LinearLayout linearLayoutFurtherNutriscoreData;
    private LinearLayout linearLayoutDescription;
    private ConstraintLayout constraintLayoutSpoonymixInfo;

    private TextView textViewTrace;
    private LinearLayout linearLayoutTrace;
    private ImageView imageViewSlidingArrow;
    private View scrollViewContent;


    LinearLayout linearLayoutCalory;
    TextView textViewCaloryValue;
    LinearLayout linearLayoutIron;
    TextView textViewIronValue;
    LinearLayout linearLayoutFiber;
    TextView textViewFiberValue;
    LinearLayout linearLayoutMagnesium;
    TextView textViewMagnesiumValue;
    LinearLayout linearLayoutProtein;
    TextView textViewProteinValue;
    LinearLayout linearLayoutSalt;
    LinearLayout linearLayoutSugar;
    private LinearLayout linearLayoutSaturatedFat;


    private LinearLayout linearLayoutGoodNutriData;
    private LinearLayout linearLayoutBadNutriData;

    private LinearLayout linearLayoutTabComparator;
    private LinearLayout linearLayoutTabQuality;

    private LinearLayout linearLayoutNutriData;
    LinearLayout linearLayoutNutridataExplanation;

    TextView textViewComparator;
    TextView textViewQuality;

    private LinearLayout linearLayoutIngredient;

    private TextView textViewIngredient;
    private ImageView imageViewProductPicture;
    private ProgressBar progressBarLoading;
    private RelativeLayout relativeLayoutProgress;
    private TextView textViewPrice;

    private TextView textViewProductTitle;
    private TextView textViewDescription;
    private LinearLayout linearLayoutPriceList;
    private LinearLayout linearLayoutAroundNoLocation;
    private LinearLayout linearLayoutAroundNoClosePrice;
    private LinearLayout linearLayoutPriceData;
    private TextView textViewMediumPrice;
    private RelativeLayout relativeLayoutActivateLocation;
    private TextView textViewMediumPriceNoClose;
    private TextView textViewMediumPriceLabelNoClose;
    private TextView textViewPriceLabel;
    private TextView textViewMediumPriceLabel;
    private LinearLayout linearLayoutFoodLinks;
    private LinearLayout linearLayoutNutriscoreData;

    /**
     * Request code for the fine location permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    /**
     * Lookup task started from a raw code; it is set back to null when the task finishes or is
     * cancelled.
     */
    private GetProductInformationTask getProductInformationTask;


    /**
     * Picks one of three entry paths. A PRODUCT extra is rendered at once. Code, format and type
     * extras start a lookup and return early. Otherwise code, format and type are read from the
     * intent's data URI. findViews runs first because both setupViews and showGlobalProgress
     * dereference the view fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail_food);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViews();

        Intent intent = getIntent();

        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {

            // The assignment inside the condition stores the extra in product, so whenever that
            // extra is present the URI branch below is skipped. A missing from_history key reads
            // as false.
            if ((product = (CodeWs) bundle.getSerializable(PRODUCT)) != null) {
                fromHistory = bundle.getBoolean("from_history");
                configs = new RalveniaConfigs(this);
                setupViews();

                FAAnalytics.logArrivedOnProductScreen();
                GAAnalytics.trackLaunchProductScreen();
            }
            // All three values, code, format and type, must be non-empty. type is only checked and
            // is never passed to the task. If any value is missing, control falls through to the
            // URI branch.
            if(product==null) {
                String code = bundle.getString("code");
                String format = bundle.getString("format");
                String type = bundle.getString("type");
                if(!TextUtils.isEmpty(code) && !TextUtils.isEmpty(format) && !TextUtils.isEmpty(type)){
                    format= StringUtils.parseFormat(format);
                    try {
                        // The content is hidden behind the spinner before the task starts. The
                        // task's onPostExecute or onCancelled shows it again.
                        showGlobalProgress(true);
                        getProductInformationTask = new GetProductInformationTask(format, code);
                        // Any exception thrown while building or starting the task is logged
                        // instead of being propagated out of onCreate.
                        getProductInformationTask.execute((Void) null);
                    } catch (Exception e){
                        Log.e(TAG, "An error occured while resolving the scan code", e);
                    }
                    // Returning here skips the URI branch, which would otherwise run because
                    // product is still null while the lookup is pending.
                    return;
                }
            }
        }
        // With neither a product nor a code extra, the data URI is read. Without a URI the
        // activity finishes.
        if(product==null) {
            Uri uri = intent.getData();

            if (uri != null) {
                String code = uri.getQueryParameter("code");
                String format = uri.getQueryParameter("format");
                String type = uri.getQueryParameter("type");
                // Same rule as for the extras: the code is resolved only when all three query
                // parameters are non-empty. If any of them is empty, nothing is started and the
                // activity stays open.
                if(!TextUtils.isEmpty(code) && !TextUtils.isEmpty(format) && !TextUtils.isEmpty(type)){
                    format= StringUtils.parseFormat(format);
                    try {
                        showGlobalProgress(true);
                        getProductInformationTask = new GetProductInformationTask(format, code);
                        getProductInformationTask.execute((Void) null);
                    } catch (Exception e){
                        Log.e(TAG, "An error occured while resolving the scan code", e);
                    }
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        if (!fromHistory) {
            goToScan();
            return true;
        } else {
            return super.onSupportNavigateUp();
        }
    }

    @Override
    public void onBackPressed() {
        // Same fromHistory rule as onSupportNavigateUp, so hardware back and action bar up always
        // lead to the same place.
        if (!fromHistory) {
            goToScan();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Starts HomeActivity and finishes this activity. It is used on back or up after a fresh scan,
     * and when a scanned URL cannot be opened.
     */
    private void goToScan() {
        Intent intent = new Intent(this, HomeActivity.class);
        Bundle b = new Bundle();
        startActivity(intent);

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The action bar home item goes through onBackPressed so that it follows the
            // fromHistory rule, and finish then closes this activity in either case.
            case android.R.id.home:
                onBackPressed();
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Looks up every view field once from the layout inflated in onCreate. It must run after
     * setContentView, because findViewById searches that layout, and before setupViews or
     * showGlobalProgress, which use these fields.
     */
    public void findViews() {

        imageViewProductPicture = (ImageView) findViewById(R.id.imageViewProductPicture);
        textViewPrice = (TextView) findViewById(R.id.textViewPrice);
        textViewDescription = (TextView) findViewById(R.id.textViewDescription);


        textViewProductTitle = (TextView) findViewById(R.id.textViewProductTitle);

        linearLayoutIngredient = (LinearLayout) findViewById(R.id.linearLayoutIngredient);
        linearLayoutTrace = (LinearLayout) findViewById(R.id.linearLayoutTrace);
        textViewIngredient = (TextView) findViewById(R.id.textViewIngredient);
        textViewTrace = (TextView) findViewById(R.id.textViewTrace);

        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);
        relativeLayoutProgress = (RelativeLayout) findViewById(R.id.relativeLayoutProgress);

        scrollViewContent = findViewById(R.id.scrollViewContent);

        imageViewSlidingArrow = (ImageView) findViewById(R.id.imageViewSlidingArrow);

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
        linearLayoutAdditive = (LinearLayout) findViewById(R.id.linearLayoutAdditive);
        linearLayoutSugar = (LinearLayout) findViewById(R.id.linearLayoutSugar);
        linearLayoutSaturatedFat = (LinearLayout) findViewById(R.id.linearLayoutSaturatedFat);
        linearLayoutOpenFood = (LinearLayout) findViewById(R.id.linearLayoutOpenFood);
        linearLayoutFurtherNutriscoreData = (LinearLayout) findViewById(R.id.linearLayoutFurtherNutriscoreData);
        listViewPrices = (ListView) findViewById(R.id.listViewPrices);
        linearLayoutPriceData = (LinearLayout) findViewById(R.id.linearLayoutPriceData);

        linearLayoutTabComparator = (LinearLayout) findViewById(R.id.linearLayoutTabComparator);
        linearLayoutTabQuality = (LinearLayout) findViewById(R.id.linearLayoutTabQuality);

        linearLayoutNutriData = (LinearLayout) findViewById(R.id.linearLayoutNutriData);
        linearLayoutNutridataExplanation = (LinearLayout) findViewById(R.id.linearLayoutNutridataExplanation);
        textViewComparator = (TextView) findViewById(R.id.textViewComparator);
        textViewQuality = (TextView) findViewById(R.id.textViewQuality);
        textViewPrice = (TextView) findViewById(R.id.textViewPrice);
        textViewMediumPrice = (TextView) findViewById(R.id.textViewMediumPrice);
        relativeLayoutActivateLocation = (RelativeLayout) findViewById(R.id.relativeLayoutActivateLocation);
        linearLayoutAroundNoLocation = (LinearLayout) findViewById(R.id.linearLayoutAroundNoLocation);
        linearLayoutAroundNoClosePrice = (LinearLayout) findViewById(R.id.linearLayoutAroundNoClosePrice);
        linearLayoutPriceList = (LinearLayout) findViewById(R.id.linearLayoutPriceList);
        textViewMediumPriceNoClose = (TextView) findViewById(R.id.textViewMediumPriceNoClose);
        textViewPriceLabel = (TextView) findViewById(R.id.textViewPriceLabel);
        textViewMediumPriceLabelNoClose = (TextView) findViewById(R.id.textViewMediumPriceLabelNoClose);
        textViewMediumPriceLabel = (TextView) findViewById(R.id.textViewMediumPriceLabel);
        constraintLayoutSpoonymixInfo = (ConstraintLayout) findViewById(R.id.container_spoonymix_info);

    }

    /**
     * Wires the tab, location and link click listeners, then fills each section from
     * product.getCodeService(). A row is shown only when its value is non-empty, and the grade
     * section is hidden when no known grade is given. product must be non-null. When
     * getCodeService() is null, all product data is skipped but the price panel state at the end
     * is still chosen.
     */
    public void setupViews() {
        linearLayoutTabComparator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switch to the price tab. The nutrition panel fades to alpha 0 over 200 ms. Only
                // when that fade ends is the panel set GONE and the price panel shown and faded
                // in, so the two panels are never visible together. The tab label colours swap at
                // that same moment.
                linearLayoutNutriData.animate()
                        .setDuration(200)
                        .alpha(0.0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                linearLayoutNutriData.setVisibility(View.GONE);
                                linearLayoutPriceData.setVisibility(View.VISIBLE);
                                textViewComparator.setTextColor(getResources().getColor(R.color.colorMainGreen));
                                textViewQuality.setTextColor(getResources().getColor(R.color.colorGrayInactive));
                                linearLayoutPriceData.animate()
                                        .setDuration(200)
                                        .alpha(1.0f)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                            }
                                        });

                            }
                        });


            }
        });
        linearLayoutTabQuality.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reverse of the comparator tab. The outgoing panel keeps alpha 0 after its fade,
                // so each switch back fades it in again from 0 to 1.
                linearLayoutPriceData.animate()
                        .setDuration(200)
                        .alpha(0.0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                linearLayoutPriceData.setVisibility(View.GONE);
                                linearLayoutNutriData.setVisibility(View.VISIBLE);
                                textViewQuality.setTextColor(getResources().getColor(R.color.colorMainGreen));
                                textViewComparator.setTextColor(getResources().getColor(R.color.colorGrayInactive));
                                linearLayoutNutriData.animate()
                                        .setDuration(200)
                                        .alpha(1.0f)
                                        .setListener(new AnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(Animator animation) {
                                            }
                                        });

                            }
                        });


            }
        });

        //Location activation button if location disable
        relativeLayoutActivateLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either asks for the location permission or shows the system location settings
                // dialog. Each accepted path ends in reloadCurrentPage, so prices are fetched
                // again with a location.
                displayLocationSettingsRequest(ProductDetailFoodActivity.this);

            }
        });

        if (product.getCodeService() != null) {

            // Shows the grade block and food links for food products. The grade check further down
            // can hide the grade block again when no known grade is given, so the order of these
            // steps matters.
            if (product.isFood()) {
                toggleCommonNutridataVisibility(true);
            }



            // The average price gets a euro sign appended and is written into three text views;
            // for example 2.35 becomes 2.35€. Without an average price, those three texts and
            // their three labels are hidden.
            if (!TextUtils.isEmpty(product.getCodeService().getPrixMoyen())) {

                textViewPrice.setText(product.getCodeService().getPrixMoyen() + "€");
                textViewMediumPrice.setText(product.getCodeService().getPrixMoyen() + "€");
                textViewMediumPriceNoClose.setText(product.getCodeService().getPrixMoyen() + "€");

            }
            else{
                textViewPrice.setVisibility(View.GONE);
                textViewMediumPrice.setVisibility(View.GONE);
                textViewMediumPriceNoClose.setVisibility(View.GONE);
                textViewPriceLabel.setVisibility(View.GONE);
                textViewMediumPriceLabelNoClose.setVisibility(View.GONE);
                textViewMediumPriceLabel.setVisibility(View.GONE);
            }

            // Fills dataModels from the geo prices. This must run before the adapter check below
            // and before the price panel choice at the end of this method, because both read
            // dataModels.
            this.updateListView();


            if (dataModels != null && !dataModels.isEmpty()) {
                // The adapter and its click listener are set up only when there is at least one
                // price row.
                adapter = new PriceAdapter(dataModels, getApplicationContext());

                listViewPrices.setAdapter(adapter);

                listViewPrices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        DataModel dataModel = dataModels.get(position);
                    }
                });
                // Sets the list's height to fit every row, so the whole list is laid out at once
                // instead of scrolling inside its own frame.
                this.setListViewHeightBasedOnChildren(listViewPrices);
            }

            // Description, title, ingredients, traces and allergens each pass through
            // StringUtils.fromHtml and reveal their layout only when non-empty. The title also
            // becomes the activity title.
            if (!TextUtils.isEmpty(product.getCodeService().getDescription())) {
                textViewDescription.setText(StringUtils.fromHtml(product.getCodeService().getDescription()));
                linearLayoutDescription.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(product.getCodeService().getTitle())) {
                textViewProductTitle.setText(StringUtils.fromHtml(product.getCodeService().getTitle()));
                setTitle(StringUtils.fromHtml(product.getCodeService().getTitle()));
            }

            // Both link rows open in-app activities without any extras, so those activities get no
            // product data.
            linearLayoutOpenFood.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProductDetailFoodActivity.this, OpenfoodUrlActivity.class);
                    startActivity(intent);
                }
            });
            linearLayoutFurtherNutriscoreData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ProductDetailFoodActivity.this, NutriScoreUrlActivity.class);
                    startActivity(intent);
                }
            });

            if (!TextUtils.isEmpty(product.getCodeService().getPicture())) {
                // skipMemoryCache makes Picasso load the picture without reading from or writing
                // to its memory cache.
                Picasso.with(getApplicationContext()).load(product.getCodeService().getPicture()).skipMemoryCache().into(imageViewProductPicture);

            }


            if (!TextUtils.isEmpty(product.getCodeService().getIngredients())) {
                textViewIngredient.setText(StringUtils.fromHtml(product.getCodeService().getIngredients()));
                linearLayoutIngredient.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(product.getCodeService().getTrace())) {
                textViewTrace.setText(StringUtils.fromHtml(product.getCodeService().getTrace()));
                linearLayoutTrace.setVisibility(View.VISIBLE);
            }

            if (!TextUtils.isEmpty(product.getCodeService().getAllergens())) {

                linearLayoutAllergene.setVisibility(View.VISIBLE);
                textViewAllergeneValue.setText(StringUtils.fromHtml(product.getCodeService().getAllergens()));

            }

            // Fiber, proteins, iron and magnesium each show their own row and then make the
            // good-nutrient group visible, so any one present value is enough to show the group.
            if (!TextUtils.isEmpty(product.getCodeService().getFiber())) {

                linearLayoutFiber.setVisibility(View.VISIBLE);
                textViewFiberValue.setText(StringUtils.fromHtml(product.getCodeService().getFiber()));
                setGoodNutriDataVisible(true);
            }
            if (!TextUtils.isEmpty(product.getCodeService().getProteins())) {

                linearLayoutProtein.setVisibility(View.VISIBLE);
                textViewProteinValue.setText(StringUtils.fromHtml(product.getCodeService().getProteins()));
                setGoodNutriDataVisible(true);
            }
            if (!TextUtils.isEmpty(product.getCodeService().getIron())) {

                linearLayoutIron.setVisibility(View.VISIBLE);
                textViewIronValue.setText(StringUtils.fromHtml(product.getCodeService().getIron()));
                setGoodNutriDataVisible(true);
            }
            if (!TextUtils.isEmpty(product.getCodeService().getMagnesium())) {

                linearLayoutMagnesium.setVisibility(View.VISIBLE);
                textViewMagnesiumValue.setText(StringUtils.fromHtml(product.getCodeService().getMagnesium()));
                setGoodNutriDataVisible(true);
            }

            // Energy, sugars, salt and saturated fat make the bad-nutrient group visible in the
            // same way. For sugars, salt and saturated fat, the info line is filled only when its
            // own value is non-empty; otherwise the text from the layout stays.
            if (!TextUtils.isEmpty(product.getCodeService().getEnergy())){
                linearLayoutCalory.setVisibility(View.VISIBLE);
                textViewCaloryValue.setText(StringUtils.fromHtml(product.getCodeService().getEnergy()));
                setBadNutriDataVisible(true);
            }

            if (!TextUtils.isEmpty(product.getCodeService().getSugars())) {

                linearLayoutSugar.setVisibility(View.VISIBLE);
                textViewSugarValue.setText(StringUtils.fromHtml(product.getCodeService().getSugars()));
                if (!TextUtils.isEmpty(product.getCodeService().getSugarsInfo()))
                    textViewSugarInfo.setText(StringUtils.fromHtml(product.getCodeService().getSugarsInfo()));
                setBadNutriDataVisible(true);
            }

            if (!TextUtils.isEmpty(product.getCodeService().getSalt())) {

                linearLayoutSalt.setVisibility(View.VISIBLE);
                textViewSaltValue.setText(StringUtils.fromHtml(product.getCodeService().getSalt()));
                if (!TextUtils.isEmpty(product.getCodeService().getSaltInfo()))
                    textViewSaltInfo.setText(StringUtils.fromHtml(product.getCodeService().getSaltInfo()));
                setBadNutriDataVisible(true);
            }

            if (!TextUtils.isEmpty(product.getCodeService().getSaturatedFat())) {

                linearLayoutSaturatedFat.setVisibility(View.VISIBLE);
                textViewSaturatedFatValue.setText(StringUtils.fromHtml(product.getCodeService().getSaturatedFat()));
                if (!TextUtils.isEmpty(product.getCodeService().getSaturatedFatInfo()))
                    textViewSaturatedFatInfo.setText(StringUtils.fromHtml(product.getCodeService().getSaturatedFatInfo()));
                setBadNutriDataVisible(true);
            }


            // Additives are shown only when both the count string and the list are non-empty. Each
            // entry is followed by a space and a newline, so entries X and Y give "X \nY \n",
            // ending with a line break.
            if (!TextUtils.isEmpty(product.getCodeService().getNbAdditifs()) && product.getCodeService().getAdditifs() != null && !product.getCodeService().getAdditifs().isEmpty()) {

                linearLayoutAdditive.setVisibility(View.VISIBLE);
                String additifs = "";
                for (String additif : product.getCodeService().getAdditifs()) {
                    additifs += StringUtils.fromHtml(additif) + " \n";
                }
                textViewAdditive.setText(additifs);
            }

            // Only the lowercase letters a to e select a grade image. Any other value, including
            // null or an uppercase letter, reaches the last branch. That branch hides the image
            // and both grade layouts, which overrides the earlier toggleCommonNutridataVisibility
            // call.
            if (TextUtils.equals(product.getCodeService().getNutriscore(), "a")) {
                imageViewNutriscore.setImageDrawable(getResources().getDrawable(R.drawable.nutriscore_a));
                imageViewNutriscore.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(product.getCodeService().getNutriscore(), "b")) {
                imageViewNutriscore.setImageDrawable(getResources().getDrawable(R.drawable.nutriscore_b));
                imageViewNutriscore.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(product.getCodeService().getNutriscore(), "c")) {
                imageViewNutriscore.setImageDrawable(getResources().getDrawable(R.drawable.nutriscore_c));
                imageViewNutriscore.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(product.getCodeService().getNutriscore(), "d")) {
                imageViewNutriscore.setImageDrawable(getResources().getDrawable(R.drawable.nutriscore_d));
                imageViewNutriscore.setVisibility(View.VISIBLE);

            } else if (TextUtils.equals(product.getCodeService().getNutriscore(), "e")) {
                imageViewNutriscore.setImageDrawable(getResources().getDrawable(R.drawable.nutriscore_e));
                imageViewNutriscore.setVisibility(View.VISIBLE);
            } else {
                // if nutriscore unknown, hide nutriscore layout
                imageViewNutriscore.setVisibility(View.GONE);
                linearLayoutNutriscoreData.setVisibility(View.GONE);
                linearLayoutFurtherNutriscoreData.setVisibility(View.GONE);

            }
        }
        //Check if the dataModel is empty
        if (dataModels != null && !dataModels.isEmpty() && FlashCodeApp.getInstance().isShareEnabled() && FlashCodeApp.getInstance().isLocationEnabled() && SystemUtils.isLocationEnabled(this) && SystemUtils.isLocationPermissionEnabled(this)) {
            // The full price list is shown only when there are rows and sharing, the app's
            // location flag, device location and the permission are all enabled.
            linearLayoutPriceList.setVisibility(View.VISIBLE);
            linearLayoutAroundNoLocation.setVisibility(View.GONE);
        } else if (dataModels != null && !dataModels.isEmpty() || !FlashCodeApp.getInstance().isShareEnabled() || !FlashCodeApp.getInstance().isLocationEnabled() || !SystemUtils.isLocationEnabled(this) || !SystemUtils.isLocationPermissionEnabled(this)) {
            // Reached when rows exist but at least one location condition fails, or when any
            // condition fails with no rows; the prompt to activate location is shown. For example,
            // rows present with the permission missing land here.
            linearLayoutPriceList.setVisibility(View.GONE);
            linearLayoutAroundNoLocation.setVisibility(View.VISIBLE);
        } else {
            // Reached only when dataModels is null or empty and all four location conditions hold.
            // Location works, but the service returned no nearby price.
            linearLayoutAroundNoClosePrice.setVisibility(View.VISIBLE);
            linearLayoutPriceList.setVisibility(View.GONE);
            linearLayoutAroundNoLocation.setVisibility(View.GONE);
        }

        // Opens an external store page through ACTION_VIEW. This listener is attached even when
        // the product has no service data.
        constraintLayoutSpoonymixInfo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.consoflash.spoonymix&referrer=utm_source%3DfromFlashcodeProduct"));
                startActivity(intent);
                }
            });


        }

    /**
     * Demande la localisation si autorisation pas encore donnée.
     */
    @SuppressWarnings({"MissingPermission"})
    public void checkLocationPermission() {
        // Requests the permission only when it is not yet granted. If it is already granted,
        // nothing happens and onRequestPermissionsResult is not called.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            // The page reloads whether the permission was granted or refused, because grantResults
            // is not inspected. The refreshed screen reads the permission state again.
            case MY_PERMISSIONS_REQUEST_LOCATION:
                reloadCurrentPage() ;

                break;
        }
    }

    /**
     * Runs a Play services location settings check for a high-accuracy request with a 10 s
     * interval and a 5 s fastest interval. The outcome arrives asynchronously in the result
     * callback below.
     */
    private void displayLocationSettingsRequest(Context context) {
        //Si la localisation du téléphone est activée mais que l'autorisation n'est pas donnée
        if (SystemUtils.isLocationEnabled(context) && !SystemUtils.isLocationPermissionEnabled(context)) {
            checkLocationPermission();
            return;
        }

        // This client is built only for this one check, and the callback disconnects it once the
        // status is known.
        final GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .build();
        googleApiClient.connect();
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 1000);
        locationRequest.setFastestInterval(5 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                googleApiClient.disconnect();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        // All location settings are satisfied. The client can initialize location
                        // requests here.
                        Log.i(TAG, "All location settings are satisfied.");
                        // Turns on the app's own location and share flags so that the price panel
                        // conditions in setupViews can pass after the reload.
                        FlashCodeApp.getInstance().enableLocation();
                        FlashCodeApp.getInstance().enableShare();

                        reloadCurrentPage()  ;
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user
                        // a dialog.
                        Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to " +
                                "upgrade location settings ");

                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(ProductDetailFoodActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            // If the dialog cannot be launched, the failure is only logged and the
                            // page does not reload.
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are not satisfied. However, we have no way to fix the
                        // settings so we won't show the dialog.
                        Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    /**
     * Refetches the current product by its stored code id without saving a new scan. It does
     * nothing while product is null, for example while the first lookup started from a raw code is
     * still running. The spinner stays until the task's onPostExecute.
     */
    public void reloadCurrentPage() {
        if (product != null) {
            showGlobalProgress(true);
            getProductInformationTaskWithoutSave = new GetProductInformationTaskWithoutSave();
            getProductInformationTaskWithoutSave.setCodeId(product.getCodeId());
            getProductInformationTaskWithoutSave.execute((Void) null);

        }
    }

    /**
     * Measures each adapter row and sets the list height to the sum of the row heights plus the
     * dividers between rows. For example, three rows of 40 px with a 2 px divider give 120 + 2 × 2
     * = 124 px. The list is left unchanged when it has no adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the convert view, so the adapter may reuse a
            // single view for every measurement.
            listItem = listAdapter.getView(i, listItem, listView);
            if(i == 0) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(
                        desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // count rows have count - 1 dividers between them, so the divider height is added that
        // many times.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Replaces dataModels with one row per geo price of the product. A null or empty geo list
     * leaves an empty but non-null list. product.getCodeService() must be non-null here.
     */
    public void updateListView() {

        List<CodeWs.PrixGeo> pricesAroundGeo = product.getCodeService().getPrixGeo();
        dataModels = new ArrayList<>();

        if (pricesAroundGeo != null && !pricesAroundGeo.isEmpty()) {
            for (CodeWs.PrixGeo prix : pricesAroundGeo) {
                // The discount text stays null when there is no promotion price. Otherwise it gets
                // the euro sign, like the regular price.
                String discountPrice = null;
               if(prix.getPromotionPrix() != null){
                    discountPrice = prix.getPromotionPrix() + "€";
                }

                // The arguments are, in order: an empty first value, the distributor, the price
                // plus €, the city, the approximate-distance label followed by a space and the
                // distance, the distributor again, the discount, and the promotion condition.
                dataModels.add(new DataModel("", prix.getDistributeur(), prix.getPrix() + "€", prix.getVille(), getString(R.string.approximate_distance)+" "+  prix.getDistance(), prix.getDistributeur(), discountPrice, prix.getPromotionCondition() ));
            }

        }
    }

    /**
     * Shows or hides the grade block and the food links together.
     */
    public void toggleCommonNutridataVisibility(boolean visible){

        if(visible){
            linearLayoutNutriscoreData.setVisibility(View.VISIBLE);
            linearLayoutFoodLinks.setVisibility(View.VISIBLE);

        }
        else {
            linearLayoutNutriscoreData.setVisibility(View.GONE);
            linearLayoutFoodLinks.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the good-nutrient group visible. setupViews calls it after each present fiber,
     * protein, iron or magnesium value.
     */
    public void setGoodNutriDataVisible(boolean visible){
        linearLayoutGoodNutriData.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the bad-nutrient group visible. setupViews calls it after each present energy, sugar,
     * salt or saturated fat value.
     */
    public void setBadNutriDataVisible(boolean visible){
        linearLayoutBadNutriData.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the content and the loading spinner. true hides the content and shows the overlay and
     * spinner, and false does the reverse. Visibility is set both before the fade starts and again
     * when it ends, so the final state holds even if the alpha animation is interrupted.
     */
    private void showGlobalProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= 13) {
            // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
            // for very easy animations. If available, use these APIs to fade-in
            // the progress spinner.
            final int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            scrollViewContent.setVisibility(show ? View.GONE : View.VISIBLE);
            scrollViewContent.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    scrollViewContent.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
            // The overlay container switches at once, with no animation. Only the spinner inside
            // it and the content fade.
            relativeLayoutProgress.setVisibility(show? View.VISIBLE : View.GONE);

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
            relativeLayoutProgress.setVisibility(show? View.VISIBLE : View.GONE);

            progressBarLoading.setVisibility(show ? View.VISIBLE : View.GONE);
            scrollViewContent.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stores a new location fix in the application singleton. Both lookup tasks read the location
     * from there and send it with each web service request.
     */
    public void onLocationChanged(Location location) {
        Log.d(TAG, "Location lat" + location.getLatitude());
        Log.d(TAG, "Location lng" + location.getLongitude());
        if(location != null) {
            FlashCodeApp.getInstance().setCurrentLocation(location);
        }


    }

    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    public void onProviderEnabled(String s) {

    }

    public void onProviderDisabled(String s) {

    }

    /**
     * Queries the web service again for a code already stored locally, found by the id given to
     * setCodeId, and does not save a new scan entry. A product result relaunches this activity
     * with from_history set to true. A missing or "No Product" result shows a popup and keeps the
     * current screen.
     */
    public class GetProductInformationTaskWithoutSave extends AsyncTask<Void, Void, Boolean> {

        private List<CodeWs> returnedCodeList;
        private CodeItem codeItem;
        /**
         * -1 means no id was set, and doInBackground then sends no request.
         */
        private int codeId = -1;

        @Override
        protected Boolean doInBackground(Void... params) {
            // Without network, a toast is posted to the UI thread, because doInBackground runs on
            // a worker thread, and no request is made.
            if(!SystemUtils.isNetworkAvailable(ProductDetailFoodActivity.this)){

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ProductDetailFoodActivity.this, R.string.no_internet_msg_history, Toast.LENGTH_LONG).show();

                    }
                });

            }
            else if(codeId!=-1) {
                // Reads the stored code by id and sends it as a one-element list with the last
                // known location. Any exception is logged and leaves returnedCodeList null.
                DatabaseManager.init(ProductDetailFoodActivity.this);
                codeItem = DatabaseManager.getInstance().getCodeById(codeId);
                try {
                    List<CodeItem> codeItemList = new ArrayList<>();
                    codeItemList.add(codeItem);
                    returnedCodeList = WsScansSet.getInstance().set(codeItemList, FlashCodeApp.getInstance().getCurrentLocation());

                } catch (Exception e) {
                    Log.e(TAG, "An error occured while retreiving product information", e);
                }
            }


            // The Boolean result is always null. onPostExecute decides from returnedCodeList
            // instead.
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            // Only the first returned code is used. A null list, an empty list or a failed request
            // skips straight to hiding the progress.
            if(returnedCodeList!=null && !returnedCodeList.isEmpty()){
                CodeWs returnedCode = returnedCodeList.get(0);
                // A "No Product" note is handled the same way as missing service data.
                if(returnedCode != null && returnedCode.getCodeService() != null && !TextUtils.equals(returnedCode.getCodeService().getNote(), "No Product")){
                    Intent intent = new Intent(ProductDetailFoodActivity.this, ProductDetailFoodActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(PRODUCT, returnedCodeList.get(0));
                    bundle.putBoolean("from_history", true);
                    intent.putExtras(bundle);


                    startActivity(intent);
                    // Finishing after startActivity replaces this instance with the refreshed one.
                    finish();
                }
                else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PopUpUtils.showGeneralPopUp(ProductDetailFoodActivity.this, getString(R.string.unknown_product));
                        }
                    });
                }
            }
            // This runs in every outcome, including after finish was called above, so the spinner
            // is always hidden when the task completes.
            getProductInformationTaskWithoutSave = null;
            showGlobalProgress(false);
        }

        public CodeItem getCodeItem() {
            return codeItem;
        }

        public void setCodeItem(CodeItem codeItem) {
            this.codeItem = codeItem;
        }

        public int getCodeId() {
            return codeId;
        }

        public void setCodeId(int codeId) {
            this.codeId = codeId;
        }
    }

    /**
     * Resolves a newly scanned code. It saves the code to the local database, sends it to the web
     * service, then dispatches on the returned type string. "product" relaunches this activity
     * with the data, "website" opens the URL in another app, and "text" opens TextDetailActivity;
     * each of these finishes this activity on success.
     */
    public class GetProductInformationTask extends AsyncTask<Void, Void, Boolean> {

        private List<CodeWs> returnedCodeList;
        private CodeItem codeItem;
        private String code;
        private String format;


        public GetProductInformationTask(String format, String code) {
            this.format = format;
            this.code = code;
        }


        @Override
        protected Boolean doInBackground(Void... params) {

            // The scan is saved before any network check, so it is kept locally even when offline.
            // A code id of -1 from the save skips the request.
            DatabaseManager.init(ProductDetailFoodActivity.this);
            codeItem = DatabaseManager.saveCode(ProductDetailFoodActivity.this, format, code);


            if(SystemUtils.isNetworkAvailable(ProductDetailFoodActivity.this) && codeItem.getCodeId()!=-1) {
                try {
                    List<CodeItem> codeItemList = new ArrayList<>();
                    codeItemList.add(codeItem);
                    // The code is sent as a one-element list with the last known location; any
                    // failure is logged and leaves returnedCodeList null.
                    returnedCodeList = WsScansSet.getInstance().set(codeItemList, FlashCodeApp.getInstance().getCurrentLocation());

                } catch (Exception e) {
                    Log.e(TAG, "An error occured while retreiving product information", e);
                    e.printStackTrace();
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);
            if(returnedCodeList!=null && !returnedCodeList.isEmpty()){
                CodeWs returnedCode = returnedCodeList.get(0);

                // The type string selects the handling. Any other type, or a null or empty list,
                // only clears the task and hides the progress, leaving this activity open with its
                // views unfilled.
                if(TextUtils.equals("product", returnedCode.getTypeStr())){
                    if(returnedCode != null && returnedCode.getCodeService() != null && !TextUtils.equals(returnedCode.getCodeService().getNote(), "No Product")){
                        Intent intent = new Intent(ProductDetailFoodActivity.this, ProductDetailFoodActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(PRODUCT, returnedCodeList.get(0));
                        // No from_history flag is set here, so back from the relaunched screen
                        // goes to HomeActivity.
                        intent.putExtras(bundle);


                        startActivity(intent);
                        finish();
                    }
                    else{
                        // For an unknown product, the popup is shown, then HomeActivity is started
                        // and this activity is finished.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PopUpUtils.showGeneralPopUp(ProductDetailFoodActivity.this, getString(R.string.unknown_product));
                                Intent intent = new Intent(ProductDetailFoodActivity.this, HomeActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }
                }
                else if(TextUtils.equals("website", returnedCode.getTypeStr())){

                    if(!TextUtils.isEmpty(returnedCode.getContent())){
                        String url = StringUtils.fromHtml(returnedCode.getContent());
                        if(url.startsWith("www.")){
                            url = "http://" + url;
                        }
                        final String finalUrl = url;
                        try{
                            Uri webpage = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                            startActivity(intent);
                            finish();
                        } catch (Exception e){
                            if(ProductDetailFoodActivity.this != null){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ProductDetailFoodActivity.this, getString(R.string.unable_to_access_url, finalUrl), Toast.LENGTH_LONG).show();
                                    goToScan();
                                }
                            });
                        }}

                    }

                }
                else if(TextUtils.equals("text", returnedCode.getTypeStr())){
                    Log.d("WIFIII", "ici2");
                    Intent intent = new Intent(ProductDetailFoodActivity.this, TextDetailActivity.class);
                    // The text is passed under the "text" key. Empty content starts nothing and
                    // leaves this activity open.
                    if(!TextUtils.isEmpty(returnedCode.getContent())){
                        Bundle bundle = new Bundle();
                        bundle.putString("text", StringUtils.fromHtml(returnedCode.getContent()));
                        intent.putExtras(bundle);

                        startActivity(intent);
                        finish();
                    }
                }
            }
            getProductInformationTask = null;
            showGlobalProgress(false);
        }

        public CodeItem getCodeItem() {
            return codeItem;
        }

        public void setCodeItem(CodeItem codeItem) {
            this.codeItem = codeItem;
        }

        /**
         * onPostExecute is not called after cancellation, so the field is cleared and the content
         * restored here instead.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            getProductInformationTask = null;
            showGlobalProgress(false);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    /**
     * Handles the result of the location settings dialog. If the user accepts, the page reloads so
     * nearby prices can be fetched with a location. If the user refuses, the result is only logged
     * and the current screen stays as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check for the integer request code originally supplied to startResolutionForResult().
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i(TAG, "User agreed to make required location settings changes.");
                        reloadCurrentPage() ;

                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "User chose not to make required location settings changes.");
                        break;
                }
                break;
        }
    }
}
