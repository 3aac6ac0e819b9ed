package com.garvofen.flashcode;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the Open Food Facts information page, from the product sheet's food links.
 */
public class OpenfoodUrlActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_page);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_activity_openfood);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.loadUrl(getString(R.string.openfood_url));
    }
}
