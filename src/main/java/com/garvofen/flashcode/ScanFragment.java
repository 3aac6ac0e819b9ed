package com.garvofen.flashcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garvofen.flashcode.utils.FAAnalytics;
import com.garvofen.flashcode.utils.GAAnalytics;

/**
 * Scan tab: hosts the camera scanner (ScanCameraFragment) as a child fragment and hides the
 * action bar while shown. With the FOR_LOYALTY_CARD argument the scanner returns the code read
 * to the host activity instead of opening its result.
 */
public class ScanFragment extends BaseFragment {

    public static final String FOR_LOYALTY_CARD = "forLoyaltyCard";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_scan, container, false);
        findViews();
        setupViews();
        return view;
    }

    @Override
    public void findViews() {
        fragmentContainer = (FrameLayout) view.findViewById(R.id.fragment_container);
    }

    @Override
    public void setupViews() {
        ScanCameraFragment scanCameraFragment = (ScanCameraFragment) getChildFragmentManager().findFragmentById(R.id.fragment_container);
        if (scanCameraFragment == null) {
            scanCameraFragment = new ScanCameraFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_container, scanCameraFragment).commit();
        }
        scanCameraFragment.setForLoyaltyCard(getArguments() != null && getArguments().getBoolean(FOR_LOYALTY_CARD));
    }

    @Override
    public void onPreDisplay() {
        super.onPreDisplay();
        setScanActionBar();
        FAAnalytics.logArrivedOnScan();
        GAAnalytics.trackLaunchScan();
    }

    @Override
    public int getTitleResId() {
        return R.string.menu_scan;
    }
}
