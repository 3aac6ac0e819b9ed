/*
 * Shows a full-screen internal ad image from a URL extra, then forwards to HomeActivity on the tab
 * named by another extra. With no image URL it forwards at once. Tapping the image goes to the
 * requested tab, while the close button or a 10-second timeout passes an empty tab, which
 * getTabPosition maps to scan. redirectToTab opens TutoScanActivity instead when scan is targeted
 * and the scan tutorial is not yet seen.
 */
package com.garvofen.flashcode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;

import com.garvofen.flashcode.utils.GAAnalytics;
import com.squareup.picasso.Picasso;

public class InterneAdActivity extends BaseActivity {

    public static final String TAG = InterneAdActivity.class.getSimpleName();
    private ImageView imageViewInternalAd;
    private AppCompatButton buttonCloseAd;
    public String currentTab = DEFAULT_TAB ;
    public static final String CURRENT_TAB = "current_tab";
    public static final String DEFAULT_TAB = "tab:scan" ;
    public String currentImageUrl = null ;
    public static final String CURRENT_IMAGE = "current_image";
    /**
     * Set while the ad is on screen; redirectToTab clears it so a timeout that fires after a
     * redirect does nothing.
     */
    public boolean adNotShown = false;
    private Handler adTimeoutHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interne_ad);
        imageViewInternalAd = (ImageView) findViewById(R.id.imageViewInternalAd);
        buttonCloseAd = (AppCompatButton) findViewById(R.id.buttonCloseAd);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            // The tab defaults to tab:scan when the extra is absent; the image URL stays null in
            // that case.
            currentTab = extras.getString(CURRENT_TAB, DEFAULT_TAB);
            currentImageUrl = extras.getString(CURRENT_IMAGE);
        }

        buttonCloseAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                redirectToTab("");
            }
        });



        showAd();
    }


    private void showAd() {
        Log.d(TAG, "In showAd");
        if (TextUtils.isEmpty(currentImageUrl)) {
            redirectToTab(currentTab);
            return;
        }
        adNotShown = true;
        Picasso
                .with(getApplicationContext())
                .load(currentImageUrl)
                .skipMemoryCache()
                .into(imageViewInternalAd);

        GAAnalytics.trackDisplayAdvScreen("Interne");

        imageViewInternalAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAAnalytics.trackClicAdvScreen("Interne");
                redirectToTab(currentTab);
            }
        });

        // The Handler is bound to the main thread's looper, and onDestroy removes its pending
        // callback.
        adTimeoutHandler = new Handler();
        adTimeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adNotShown)
                    redirectToTab("");
            }
        }, 10000);
    }

    @Override
    protected void onDestroy() {
        if (adTimeoutHandler != null)
            adTimeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void redirectToTab(String tab)
    {
        adNotShown = false;

        // Any non-scan target clears the app's opened-on-scan flag. A scan target whose tutorial
        // has not been shown goes to the tutorial instead of HomeActivity.
        if (HomeActivity.getTabPosition(tab) != HomeActivity.SCAN_POSITION)
            FlashCodeApp.getInstance().setAppOpenenedOnScan(false);
        else{
            if (!FlashCodeApp.getInstance().isScanTutorialShown())
            {
                startActivity(new Intent(this, TutoScanActivity.class));
                finish();
                return;
            }
        }

        Intent dashBoard = new Intent(InterneAdActivity.this, HomeActivity.class);
        // The int position goes under CURRENT_FRAGMENT, which HomeActivity.setupViews parses to
        // choose its start tab.
        dashBoard.putExtra(HomeActivity.CURRENT_FRAGMENT,  HomeActivity.getTabPosition(tab));
        startActivity(dashBoard);
        finish();
    }
}
