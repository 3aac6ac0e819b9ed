/*
 * Opens the Nutri-Score information page in the shared activity_web_page layout, loading the
 * address from the nutriscore_url string resource, with an up button and the Nutri-Score title.
 */
package com.garvofen.flashcode;

import android.os.Bundle;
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
        // The address comes from resources, so changing the page needs only a string change, not
        // code.
        webView.loadUrl(getString(R.string.nutriscore_url));
    }
}
