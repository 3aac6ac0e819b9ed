package com.garvofen.flashcode;

import android.os.Bundle;

import com.ralvenia.sdk.activity.LegacyStreamPremium;

/**
 * The camera scanner of the scan tab: camera preview, decoding and the handling of each code read
 * come from LegacyStreamPremium. Sound feedback is on and the scanning frame is drawn over the
 * preview.
 */
public class ScanCameraFragment extends LegacyStreamPremium {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before onActivityCreated, where the decoder is chosen.
        setSDKSecurity(getString(R.string.app_name), requireActivity().getPackageName());
        setSDKAudioEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setSDKAddViewFromXml(R.layout.layout_scan_overlay);
    }

    @Override
    public void findViews() {
    }

    @Override
    public void setupViews() {
    }

    @Override
    public int getTitleResId() {
        return R.string.menu_scan;
    }

    @Override
    public void onCameraInitialized() {
    }
}
