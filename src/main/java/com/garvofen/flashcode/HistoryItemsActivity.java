/*
 * Shows the saved scan history for one code type and reopens a tapped entry. The code type comes
 * from the launching intent and picks both the adapter's content and the screen title.
 * handleCodeClick starts a GetProductInformationTask for the tapped item. When the network is up,
 * the task sends the item to the scan web service in the background. Its onPostExecute then routes
 * the first returned code, by its type string, to a product detail screen, the browser or the text
 * screen. The action bar switches the adapter into edit mode and deletes the checked rows.
 */
package com.garvofen.flashcode;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.batch.android.Batch;
import com.garvofen.flashcode.adapter.HistoryListItemAdapter;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.CodeItem;
import com.garvofen.flashcode.entity.ws.CodeWs;
import com.garvofen.flashcode.utils.FAAnalytics;
import com.garvofen.flashcode.utils.GAAnalytics;
import com.garvofen.flashcode.utils.RalveniaConfigs;
import com.garvofen.flashcode.utils.PopUpUtils;
import com.garvofen.flashcode.utils.StringUtils;
import com.garvofen.flashcode.utils.SystemUtils;
import com.garvofen.flashcode.ws.WsScansSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryItemsActivity extends BaseAppCompatActivity {
    public static final String TAG = "HISTORY_ITEM_ACTIVITY";

    private HistoryListItemAdapter listItemAdapter;
    private ListView historyList;
    private MenuItem deleteItem;

    private CodeItem codeItemDb;

    private RalveniaConfigs configs;

    private static String address = "http://codes.example/service?";
    private GetProductInformationTask getProductInformationTask;

    /**
     * This is the entry point of HistoryItemsActivity; it will just build the material for it
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_items);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // get the current code type wanted by user
        Intent intent = getIntent();
        // getExtras() must be non-null and "codeType" must be a valid index into
        // R.array.history_menu_items, because the same value selects the title below.
        int currentCodeType = intent.getExtras().getInt("codeType");

        historyList = (ListView) findViewById(R.id.history_items_list);
        listItemAdapter = new HistoryListItemAdapter(this, currentCodeType);
        historyList.setAdapter(listItemAdapter);
        String title = getResources().getStringArray(R.array.history_menu_items)[currentCodeType];
        setTitle(title);

        configs = new RalveniaConfigs(this);

        FAAnalytics.logArrivedOnCategoryHistory();
        GAAnalytics.trackLaunchCategoryHistory();

        Batch.User.trackEvent("tab_clicked" , "tab_HistoryDetail");
    }

    /**
     * An AsyncTask instance can be executed only once, so each click builds a new task; the field
     * is overwritten here and cleared again in onPostExecute.
     */
    public void handleCodeClick(CodeItem codeItem) {
        getProductInformationTask = new GetProductInformationTask();
        getProductInformationTask.setCodeItem(codeItem);
        getProductInformationTask.execute();
    }

    /**
     * this handles the display of the actionbar buttons
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.history_actionbar_menu, menu);
        // The delete item is kept so the edit action can toggle it; onOptionsItemSelected depends
        // on this having run first.
        deleteItem = menu.findItem(R.id.action_delete);
        return true;
    }

    /**
     * this handles the behavior of the click action
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_edit:
                // The delete button's visibility doubles as the edit-mode flag. If it is hidden,
                // one press shows it and makes the adapter editable; a second press hides it and
                // leaves edit mode.
                boolean editIsVisible = !deleteItem.isVisible();
                deleteItem.setVisible(editIsVisible);
                listItemAdapter.setEditable(editIsVisible);
                return true;
            case R.id.action_delete:
                // Removal is delegated to the adapter, which tracks which rows are checked.
                listItemAdapter.removeCheckedItems();
                return true;
            case android.R.id.home:
                // The home arrow simply closes this screen.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private Map<String, String> getSearchParams(String type, String content) {

        if (type.equals("1d") || type.equals("BARCODE_1D")) {
            type = "EAN";
        }

        Map<String, String> params = new HashMap<String, String>();
        return params;
    }

    /**
     * Async task to get product information regarding to the code scanned
     */
    public class GetProductInformationTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * This is written on the background thread and read in onPostExecute. It stays null when
         * offline, when the code id is -1 or when the service call throws, so onPostExecute then
         * only clears the task.
         */
        private List<CodeWs> returnedCodeList;
        private CodeItem codeItem;

        @Override
        protected Boolean doInBackground(Void... params) {
            if (SystemUtils.isNetworkAvailable(HistoryItemsActivity.this)) {
                // An id of -1 marks an item with no stored row; such items skip the lookup and the
                // service call.
                if (codeItem.getCodeId() != -1) {

                    // DatabaseManager must be initialised before getInstance() is used.
                    DatabaseManager.init(HistoryItemsActivity.this);

                    DatabaseManager dbHelper = DatabaseManager.getInstance();
                    codeItemDb = dbHelper.getCodeById(codeItem.getCodeId());

                    try {
                        List<CodeItem> codeItems = new ArrayList<CodeItem>();
                        codeItems.add(codeItem);
                        // A one-element list is sent together with the current location; only the
                        // first element of the reply is used later.
                        returnedCodeList = WsScansSet.getInstance().set(codeItems, FlashCodeApp.getInstance().getCurrentLocation());
                    } catch (Exception e) {
                        // The error is logged and swallowed, leaving returnedCodeList null.
                        Log.e(TAG, "An error occured while retreiving product information", e);
                    }
                }
            } else {
                // doInBackground runs off the main thread, so the toast has to be posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(HistoryItemsActivity.this, R.string.no_internet_msg_history, Toast.LENGTH_LONG).show();
                    }
                });
            }

            // onPostExecute decides only from returnedCodeList and does not use this result.
            return null;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            super.onPostExecute(success);

            if (returnedCodeList != null && !returnedCodeList.isEmpty()) {
                CodeWs code = returnedCodeList.get(0);
                // Only "product", "website" and "text" are handled; any other type string leads to
                // no action.
                if (TextUtils.equals("product", code.getTypeStr())) {
                    // A missing code service or a note equal to "No Product" is treated as an
                    // unknown product and shows a popup instead of a detail screen.
                    if (code == null || code.getCodeService() == null || TextUtils.equals(code.getCodeService().getNote(), "No Product")) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                PopUpUtils.showGeneralPopUp(HistoryItemsActivity.this, getString(R.string.unknown_product));
                            }
                        });
                    } else {
                        // food products open the food detail screen
                        Intent intent;
                        // The isFood flag alone chooses between the food and the general product
                        // screen.
                        if(code.isFood()){
                            intent = new Intent(HistoryItemsActivity.this, ProductDetailFoodActivity.class);
                        } else {
                            intent = new Intent(HistoryItemsActivity.this, ProductDetailActivity.class);
                        }
                        Bundle b = new Bundle();
                        // The whole serialized CodeWs is passed, and "from_history" lets the
                        // detail screen know where it was opened from.
                        b.putSerializable("product", returnedCodeList.get(0));
                        b.putBoolean("from_history", true);
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                } else if (TextUtils.equals("website", code.getTypeStr())) {
                    if (!TextUtils.isEmpty(code.getContent())) {
                        // The content may hold HTML, so it is converted to plain text before being
                        // used as a URL.
                        final String url = StringUtils.fromHtml(code.getContent());
                        try {
                            String urlToOpen = url;
                            if (!TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://")) {
                                urlToOpen = "http://" + url;
                            }
                            Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen));
                            startActivity(urlIntent);
                        } catch (final Exception e) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(HistoryItemsActivity.this, getString(R.string.unable_to_access_url, url), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                } else if (TextUtils.equals("text", code.getTypeStr())) {
                    Log.d("WIFIII","ici3");
                    Intent intent = new Intent(HistoryItemsActivity.this, TextDetailActivity.class);
                    // The text screen opens only when there is non-empty content; otherwise the
                    // prepared intent is dropped.
                    if (!TextUtils.isEmpty(code.getContent())) {
                        Bundle b = new Bundle();
                        b.putString("text", StringUtils.fromHtml(code.getContent()));
                        intent.putExtras(b);
                        startActivity(intent);
                    }
                }
            }

            // The reference is released once the result has been handled, so a later click starts
            // cleanly.
            getProductInformationTask = null;
        }

        public CodeItem getCodeItem() {
            return codeItem;
        }

        public void setCodeItem(CodeItem codeItem) {
            // This must be set before execute(), because doInBackground reads codeItem straight
            // away.
            this.codeItem = codeItem;
        }
    }

}
