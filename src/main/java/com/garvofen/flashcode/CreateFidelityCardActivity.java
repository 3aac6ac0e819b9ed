/*
 * One search field and one list serve first the countries and then the companies, and
 * currentAdapter tracks which of them the typed text filters. The card field carries the choices
 * made in each step, the scan result and the typed values, and SendCardTask sends it once it is
 * stored. In onCreate the first step is chosen: the card form for an existing card, the country
 * list when no country is saved, and otherwise GetCompaniesTask. Saving, back and up all end in
 * goToCards, which goes back to the loyalty cards tab.
 */
package com.garvofen.flashcode;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvofen.flashcode.adapter.CompanyListItemAdapter;
import com.garvofen.flashcode.adapter.CountryListItemAdapter;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.CompanyItem;
import com.garvofen.flashcode.entity.db.FidelityCardItem;
import com.garvofen.flashcode.utils.FAAnalytics;
import com.garvofen.flashcode.utils.GAAnalytics;
import com.garvofen.flashcode.utils.SystemUtils;
import com.garvofen.flashcode.ws.WsLoyaltyCardsGetCompany;
import com.garvofen.flashcode.ws.WsLoyaltyCardsSet;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Adds a loyalty card, or edits one ("fidelityCardId" with "fidelityCardEditMode"). A new card
 * goes through three steps: the country (kept for later cards), the company among the server's
 * list for that country, then the card number, typed or scanned, and a label. The card is stored,
 * sent to the server, and the loyalty cards tab is shown again.
 */
public class CreateFidelityCardActivity extends BaseAppCompatActivity {

    private static final String TAG = CreateFidelityCardActivity.class.getSimpleName();
    /**
     * Request code of the scan screen, matched in onActivityResult so that other results are
     * ignored.
     */
    private static final int SCAN_CARD_REQUEST = 1;

    private LinearLayout linearLayoutChoice;
    private EditText editTextSearch;
    private ListView listViewChoice;
    private LinearLayout linearLayoutCardForm;
    private TextView textViewCompanyName;
    private EditText editTextCardNumber;
    private EditText editTextCardLabel;
    private Button buttonScanCard;
    private Button buttonSaveCard;
    private ProgressBar progressBarLoading;

    /**
     * The list the search field filters: countries first, then companies.
     */
    private Filterable currentAdapter;

    /**
     * Never null after onCreate: either the stored card being edited or a new one.
     */
    private FidelityCardItem card;

    /**
     * The category of the company chosen, sent with the card created.
     */
    private String companyCategoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_fidelity_card);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_activity_create_card);

        findViews();
        setupViews();

        // The database manager is initialised here, and again before each later getInstance call.
        DatabaseManager.init(getApplicationContext());
        Bundle extras = getIntent().getExtras();
        // Both extras are needed for edit mode; if no card has that id, card stays null and the
        // new card path below runs.
        if (extras != null && extras.getBoolean("fidelityCardEditMode")) {
            card = DatabaseManager.getInstance().getFidelityCardById(extras.getInt("fidelityCardId"));
        }

        if (card != null) {
            showCardForm();
        } else {
            card = new FidelityCardItem();
            // The country chosen for an earlier card is kept.
            if (TextUtils.isEmpty(FlashCodeApp.getInstance().getUserCountryCode())) {
                showCountries();
            } else {
                // A country kept from an earlier card skips step 1 and goes straight to its
                // companies.
                new GetCompaniesTask(FlashCodeApp.getInstance().getUserCountryCode()).execute();
            }
        }

        FAAnalytics.logArrivedOnCreateLoyaltyCard();
        GAAnalytics.trackLaunchCreateLoyaltyCard();
    }

    public void findViews() {
        linearLayoutChoice = (LinearLayout) findViewById(R.id.linearLayoutChoice);
        editTextSearch = (EditText) findViewById(R.id.editTextSearch);
        listViewChoice = (ListView) findViewById(R.id.listViewChoice);
        linearLayoutCardForm = (LinearLayout) findViewById(R.id.linearLayoutCardForm);
        textViewCompanyName = (TextView) findViewById(R.id.textViewCompanyName);
        editTextCardNumber = (EditText) findViewById(R.id.editTextCardNumber);
        editTextCardLabel = (EditText) findViewById(R.id.editTextCardLabel);
        buttonScanCard = (Button) findViewById(R.id.buttonScanCard);
        buttonSaveCard = (Button) findViewById(R.id.buttonSaveCard);
        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);
    }

    public void setupViews() {
        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Null while the card form shows, so typing then filters nothing.
                if (currentAdapter != null) {
                    currentAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        buttonScanCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(CreateFidelityCardActivity.this, FidelityCardScanActivity.class), SCAN_CARD_REQUEST);
            }
        });

        buttonSaveCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCard();
            }
        });
    }

    /**
     * Step 1: every country, by name in the device language.
     */
    private void showCountries() {
        List<Locale> countries = new ArrayList<>();
        for (String countryCode : Locale.getISOCountries()) {
            // A locale with only a country code, used for its display name, e.g. "FR" is shown as
            // "France" on an English device.
            countries.add(new Locale("", countryCode));
        }
        // Sorted by name in the device language, not by code.
        Collections.sort(countries, new Comparator<Locale>() {
            @Override
            public int compare(Locale l1, Locale l2) {
                return l1.getDisplayCountry().compareTo(l2.getDisplayCountry());
            }
        });

        final CountryListItemAdapter adapter = new CountryListItemAdapter(this, countries);
        showChoice(adapter, R.string.hint_search_country);
        listViewChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Locale country = (Locale) adapter.getItem(position);
                // Saved as the uppercase ISO code that getCountry returns; GetCompaniesTask
                // lowercases it.
                FlashCodeApp.getInstance().setUserCountryCode(country.getCountry());
                new GetCompaniesTask(country.getCountry()).execute();
            }
        });
    }

    /**
     * Step 2: the companies of the country. With none known, the card form comes at once.
     */
    private void showCompanies(List<CompanyItem> companies) {
        // No company is set on the card, and companyCategoryId stays null for the analytics in
        // saveCard.
        if (companies == null || companies.isEmpty()) {
            showCardForm();
            return;
        }
        final CompanyListItemAdapter adapter = new CompanyListItemAdapter(this, companies);
        showChoice(adapter, R.string.hint_search_company);
        listViewChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CompanyItem company = (CompanyItem) adapter.getItem(position);
                card.setCompany(company.getCompany());
                card.setCompanyId(company.getIdCompany());
                // The company's barcode format is the default, and a scan that returns a format
                // replaces it.
                card.setFormat(company.getFormat());
                companyCategoryId = company.getIdcategories();
                showCardForm();
            }
        });
    }

    private void showChoice(BaseAdapter adapter, int hintResId) {
        // The cast throws unless the adapter implements Filterable. currentAdapter is set before
        // the text is cleared, so the clear filters the new list and not the old one.
        currentAdapter = (Filterable) adapter;
        listViewChoice.setAdapter(adapter);
        editTextSearch.setText("");
        editTextSearch.setHint(hintResId);
        // The adapters show nothing until filtered once; an empty filter shows every row.
        currentAdapter.getFilter().filter("");
        linearLayoutChoice.setVisibility(View.VISIBLE);
        linearLayoutCardForm.setVisibility(View.GONE);
    }

    /**
     * Step 3: the card number and label.
     */
    private void showCardForm() {
        // Stops the search watcher from filtering a list that is hidden.
        currentAdapter = null;
        linearLayoutChoice.setVisibility(View.GONE);
        linearLayoutCardForm.setVisibility(View.VISIBLE);
        // In edit mode these show the stored values; for a new card, whatever the company step
        // set.
        textViewCompanyName.setText(card.getCompany());
        editTextCardNumber.setText(card.getData());
        editTextCardLabel.setText(card.getLabel());
    }

    /**
     * The scan screen gives the number read and its barcode format.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty scan leaves the typed number as it was.
        if (requestCode == SCAN_CARD_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            editTextCardNumber.setText(data.getStringExtra("CARD_CODE"));
            // An empty format keeps the company's format.
            if (!TextUtils.isEmpty(data.getStringExtra("FORMAT_CODE"))) {
                card.setFormat(data.getStringExtra("FORMAT_CODE"));
            }
        }
    }

    private void saveCard() {
        // Trimmed, so a number of spaces only counts as empty and is refused.
        String number = editTextCardNumber.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            editTextCardNumber.setError(getString(R.string.error_field_required));
            editTextCardNumber.requestFocus();
            return;
        }
        card.setData(number);
        card.setLabel(editTextCardLabel.getText().toString().trim());
        card.setStatus("on");
        card.setDate(Calendar.getInstance().getTimeInMillis());
        // Marked unsynced until the server has it.
        card.setSynced(false);
        // A card not stored yet has no local id.
        boolean created = card.getCodeId() == 0;

        DatabaseManager.init(getApplicationContext());
        // In edit mode this updates the stored card; otherwise it adds it.
        DatabaseManager.getInstance().addOrUpdateFidelityCard(card);
        // Creation analytics fire only for new cards, not for edits.
        if (created) {
            String countryCode = FlashCodeApp.getInstance().getUserCountryCode();
            FAAnalytics.logCreateANewLoyaltyCard(countryCode, card.getCompany(), card.getCompanyId(), companyCategoryId);
            GAAnalytics.trackCreateLoyaltyCard(countryCode, card.getCompany(), card.getCompanyId(), companyCategoryId);
        }
        // The tab is shown only after the send attempt ends, whether it succeeded or not.
        new SendCardTask().execute();
    }

    private void goToCards() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra(HomeActivity.CURRENT_FRAGMENT, HomeActivity.FIDELITY_CARD_POSITION);
        // If the home screen is already in the stack, the screens above it are closed, and this
        // one finishes too.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Leaves without saving.
     */
    private void cancel() {
        // Logged as a cancel even when an existing card is only being viewed or edited.
        FAAnalytics.logCancelLoyaltyCard();
        GAAnalytics.trackCancelCreateLoyaltyCard();
        goToCards();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Replaces the base class's plain finish, so the up arrow also logs the cancel and returns
        // to the cards tab.
        if (item.getItemId() == android.R.id.home) {
            cancel();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is not called, and cancel handles leaving the screen.
        cancel();
    }

    /**
     * Updates the stored companies of a country from the server, then lists them.
     */
    private class GetCompaniesTask extends AsyncTask<Void, Void, List<CompanyItem>> {

        private final String countryCode;

        GetCompaniesTask(String countryCode) {
            // Lowercased with Locale.ROOT so the result does not depend on the device language,
            // e.g. "FR" gives "fr". The same code is used for the server call and the database
            // query.
            this.countryCode = countryCode.toLowerCase(Locale.ROOT);
        }

        @Override
        protected void onPreExecute() {
            progressBarLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<CompanyItem> doInBackground(Void... voids) {
            // Without a network the server is skipped, and the companies stored earlier are still
            // listed.
            if (SystemUtils.isNetworkAvailable(CreateFidelityCardActivity.this)) {
                try {
                    // The return value is not used: the list shown comes from the database read
                    // below.
                    WsLoyaltyCardsGetCompany.getInstance().getCompanies(null, countryCode);
                } catch (Exception e) {
                    // A failed update is only logged, and the stored list is shown as it is.
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            DatabaseManager.init(getApplicationContext());
            return DatabaseManager.getInstance().getAllCompanies(countryCode);
        }

        @Override
        protected void onPostExecute(List<CompanyItem> companies) {
            progressBarLoading.setVisibility(View.GONE);
            // Runs on the UI thread, so it can switch the views to the next step.
            showCompanies(companies);
        }
    }

    /**
     * Sends the card to the server, which gives it its id; a card not sent stays unsynced and goes
     * with the next sync.
     */
    private class SendCardTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressBarLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Without a network nothing is sent, and the card stays stored and unsynced.
            if (SystemUtils.isNetworkAvailable(CreateFidelityCardActivity.this)) {
                try {
                    WsLoyaltyCardsSet.getInstance().setCards(Collections.singletonList(card));
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressBarLoading.setVisibility(View.GONE);
            // Leaves the screen whether the card was sent or not.
            goToCards();
        }
    }
}
