package com.garvofen.flashcode;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

/**
 * Shows the Nutri-Score information page, from the product sheet's food links.
 */
public class NutriScoreUrlActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_activity_nutriscore);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl(getString(R.string.nutriscore_url));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
