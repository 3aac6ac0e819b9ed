package com.garvofen.flashcode;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvofen.flashcode.camera.CustomCameraManager;
import com.garvofen.flashcode.camera.CustomFlashManager;
import com.ralvenia.sdk.activity.LegacyStreamPremium;

/**
 * The camera scanner of the scan tab: camera preview, decoding and the handling of each code read
 * come from LegacyStreamPremium. Sound feedback is on and the scanning frame is drawn over the
 * preview, with a torch switch when the camera has a flash.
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
        findViews();
        setupViews();
    }

    @Override
    public void findViews() {
        imageViewFlashStatus = (ImageView) getView().findViewById(R.id.imageViewFlashStatus);
        textViewFlashStatus = (TextView) getView().findViewById(R.id.textViewFlashStatus);
    }

    @Override
    public void setupViews() {
        imageViewFlashStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomFlashManager.Instance().setFlash(isFlashOn() ? CustomFlashManager.FlashStatus.OFF : CustomFlashManager.FlashStatus.ON);
                showFlashStatus();
            }
        });
    }

    private boolean isFlashOn() {
        return CustomFlashManager.Instance().getFlashStatus() == CustomFlashManager.FlashStatus.ON;
    }

    private void showFlashStatus() {
        textViewFlashStatus.setText(isFlashOn() ? R.string.flash_on : R.string.flash_off);
    }

    @Override
    public int getTitleResId() {
        return R.string.menu_scan;
    }

    /**
     * The camera is open: the torch switch shows when it has a flash, which is off at each start.
     */
    @Override
    public void onCameraInitialized() {
        int visibility = CustomCameraManager.hasFlashLight(getActivity()) ? View.VISIBLE : View.GONE;
        imageViewFlashStatus.setVisibility(visibility);
        textViewFlashStatus.setVisibility(visibility);
        showFlashStatus();
    }
}
