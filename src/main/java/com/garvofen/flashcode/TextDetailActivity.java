/*
 * Shows the string passed under the TEXT extra in the activity_text_detail layout, with an up
 * button and the text-detail title.
 */
package com.garvofen.flashcode;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the text of a scanned code, given in the "text" extra.
 */
public class TextDetailActivity extends BaseAppCompatActivity {

    /**
     * Intent extra key that callers must use for the text to appear.
     */
    public static final String TEXT = "text";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_activity_text_detail);

        TextView textViewText = (TextView) findViewById(R.id.textViewText);
        textViewText.setText(getIntent().getStringExtra(TEXT));
    }
}
