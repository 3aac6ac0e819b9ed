package com.garvofen.flashcode;

import android.os.Bundle;

/**
 * Camera screen started for a result by CreateFidelityCardActivity: it reads a loyalty card's
 * barcode and returns it as CARD_CODE, with its format as FORMAT_CODE.
 */
public class FidelityCardScanActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fidelity_card_scan);

        if (savedInstanceState == null) {
            ScanFragment scanFragment = new ScanFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean(ScanFragment.FOR_LOYALTY_CARD, true);
            scanFragment.setArguments(arguments);
            scanFragment.setCurrentActivity(this);
            getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutScan, scanFragment).commit();
        }
        getSupportActionBar().hide();
    }
}
