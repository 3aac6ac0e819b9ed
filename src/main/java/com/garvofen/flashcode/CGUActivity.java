/*
 * Shows the app's terms of use as a fixed string resource in a shared text layout, with the action
 * bar's up arrow closing the screen through BaseAppCompatActivity.
 */
package com.garvofen.flashcode;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the terms of use of the app.
 */
public class CGUActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is shared with other text screens, so only its title and text are set here.
        setContentView(R.layout.activity_text_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_activity_cgu);

        TextView textViewText = (TextView) findViewById(R.id.textViewText);
        textViewText.setText(R.string.cgu_text);
    }
}
