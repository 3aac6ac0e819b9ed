/*
 * Displays the privacy_policy_text string resource in the activity_text_detail layout, which
 * TextDetailActivity also uses, under the privacy policy title with an up button.
 */
package com.garvofen.flashcode;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows the privacy policy of the app.
 */
public class PrivacyPolicyActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_activity_privacy_policy);

        TextView textViewText = (TextView) findViewById(R.id.textViewText);
        textViewText.setText(R.string.privacy_policy_text);
    }
}
