package com.garvofen.flashcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Scan tutorial, shown once before the first home screen. Closing it records that it was shown
 * and opens the home screen on the scan tab.
 */
public class TutoScanActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuto_scan);
        getSupportActionBar().hide();

        Button buttonTutoScan = (Button) findViewById(R.id.buttonTutoScan);
        buttonTutoScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlashCodeApp.getInstance().setScanTutorialShown(true);
                startActivity(new Intent(TutoScanActivity.this, HomeActivity.class));
                finish();
            }
        });
    }
}
