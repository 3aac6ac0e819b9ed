/*
 * Runs the main screen: a bottom navigation bar bound to a view pager of five fragments, opening
 * on a tab taken from a deep link's redirect parameter or from an integer extra. onCreate sets up
 * the views, shows any pending Batch message, starts a Play in-app flexible update check, runs the
 * camera then location permission chain and initializes LorveRia. Every tab switch goes through
 * onChangeFragmentProcess, which notifies the outgoing and incoming fragments unless the promo
 * tutorial overlay is up. The update listener is registered in updateAppIfAvailable and onRestart
 * and removed in onStop. getTabPosition is shared with InterneAdActivity to turn tab strings into
 * positions.
 */
package com.garvofen.flashcode;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.batch.android.Batch;
import com.batch.android.BatchMessage;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.garvofen.flashcode.adapter.ViewPagerAdapter;
import com.garvofen.flashcode.singleton.AdsSingleton;
import com.garvofen.flashcode.utils.Constants;
import com.garvofen.flashcode.utils.LogUtils;
import com.orhanobut.hawk.Hawk;
import com.lorveria.LorveRia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeActivity extends AppCompatActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();
    /**
     * Request code handed to startUpdateFlowForResult; onActivityResult only calls super, so the
     * flow's result is not inspected here.
     */
    private static final int IN_APP_UPDATE = 11;
    /**
     * A permission result with this code continues the chain into checkLocationRuntimePermission.
     */
    private static final int CAMERA_REQUEST_CODE = 101;

    private Activity mActivity;

    /**
     * True while the promo tutorial overlay is visible; onChangeFragmentProcess then hides the
     * action bar instead of showing the fragment, and the overlay's click handler sets it back to
     * false.
     */
    private boolean tutoShown = false;

    //Bottom Navigation & ViewPager elements
    private AHBottomNavigation bottomNavigation;
    private AHBottomNavigationViewPager viewPager;
    /**
     * Fragment shown last; onChangeFragmentProcess reads it to notify it before the pager moves.
     */
    private BaseFragment currentFragment;
    private ViewPagerAdapter adapter;
    private int[] tabColors;
    private AHBottomNavigationAdapter navigationAdapter;
    private ImageView imageViewTutoPromo;
    /**
     * Extra key for the start tab index. setupViews parses it through toString, so the int that
     * InterneAdActivity puts here is read correctly.
     */
    public static final String CURRENT_FRAGMENT = "current_fragment";
    /**
     * Tab indices shared by the bottom navigation and the view pager; getTabPosition maps tab
     * strings onto them.
     */
    public static final int FIDELITY_CARD_POSITION = 0;
    public static final int PROMOTION_POSITION = 1;
    public static final int SCAN_POSITION = 2;
    public static final int HISTORY_POSITION = 3;
    public static final int SETTINGS_POSITION = 4;
    /**
     * Used both for the appPermissions request and for the coarse and fine location request.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1240;
    /**
     * Holds only CAMERA; checkAndRequestPermissions and the denial handling in
     * onRequestPermissionsResult iterate over it.
     */
    String[] appPermissions = {Manifest.permission.CAMERA};

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private LinearLayout linearLayoutDrawer;
    private ListView mDrawerList;
    private String[] filterArray;

    private AdManagerInterstitialAd mInterstitialAd;

    private SharedPreferences settings;


    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateUpdatedListener;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mActivity = this;

        // Hawk must be built before the Hawk.get and put calls below and in
        // haveToShowLocationMessageDialog.
        Hawk.init(this).build();

        // findViews creates the adapters and arrays that setupViews uses, so it must run first.
        findViews();
        setupViews();

        // Read by the tab listener installed in setupViews; it is assigned before any tap can
        // reach that listener.
        settings = getSharedPreferences("userData", Context.MODE_PRIVATE);

        // Do-not-disturb is turned off, and a message the Batch SDK held back is popped and shown
        // once.
        Batch.Messaging.setDoNotDisturbEnabled(false);
        BatchMessage message = Batch.Messaging.popPendingMessage();
        if (message != null) {
            Batch.Messaging.show(this, message);
        }


        updateAppIfAvailable();

        // Either requests the camera, in which case the result callback continues to the location
        // check, or goes straight to checkLocationRuntimePermission.
        checkCameraPermission();
        // The background location check runs only when the camera is already granted. On a first
        // launch, before the camera has been granted, it is skipped.
        if (checkSinglePermission(Manifest.permission.CAMERA))
            checkLocationBackgroundPermission();

        initializeSingleSpot();

        // The flag defaults to true when the key is absent and is stored as false after the first
        // launch.
        if(Hawk.get("SHARED_PREFERENCES_FIRST_LAUNCH_KEY", true)) {
            Hawk.put("SHARED_PREFERENCES_FIRST_LAUNCH_KEY", false);
        }


    }

    /**
     * Initialize SingleSpot
     */
    private void initializeSingleSpot() {
        // Every callback is empty; the handler is only passed to init.
        LorveRia.CMPEventsHandler cmpEventsHandler = new LorveRia.CMPEventsHandler() {
            @Override
            public void onCMPCompletion(boolean b, Error error) {

            }

            @Override
            public void onCMPConsentsChanged() {

            }

            @Override
            public void onCMPDisplay() {

            }

            @Override
            public void onCMPSettingsClose() {

            }

            @Override
            public void onCMPSettingsDisplay() {

            }
        };

        // Passes on-demand location mode, CMP at launch and the handler above.
        LorveRia.init(this, LorveRia.LocationRequestMode.onDemand, LorveRia.CmpMode.atLaunch, cmpEventsHandler);
    }


    /**
     * Check the app permissions and request the missing ones
     */
    public boolean checkAndRequestPermissions() {
        // Collects each entry of appPermissions that is not granted. It returns true only when
        // none are missing. False means a request is now pending and its result arrives in
        // onRequestPermissionsResult under PERMISSIONS_REQUEST_CODE.
        int permissionLocation = 0;
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : appPermissions) {
            permissionLocation = ContextCompat.checkSelfPermission(this, p);
            if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), PERMISSIONS_REQUEST_CODE);
            return false;
        }
        return true;
    }

    public void findViews() {
        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        viewPager = (AHBottomNavigationViewPager) findViewById(R.id.view_pager);

        // One color per tab, passed to the navigation adapter in setupViews.
        tabColors = getApplicationContext().getResources().getIntArray(R.array.tab_colors);
        navigationAdapter = new AHBottomNavigationAdapter(this, R.menu.bottom_navigation_menu);

        // The adapter tracks which fragment is current; onChangeFragmentProcess reads it after
        // each pager move.
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), this);

        filterArray = getResources().getStringArray(R.array.filter_array);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);


        imageViewTutoPromo = (ImageView) findViewById(R.id.imageViewTutoPromo);

    }

    public void setupViews() {

        navigationAdapter.setupWithBottomNavigation(bottomNavigation, tabColors);
        bottomNavigation.setAccentColor(ContextCompat.getColor(this, R.color.colorMainGreen));
        bottomNavigation.setInactiveColor(ContextCompat.getColor(this, R.color.colorGrayInactive));

        // With five tabs, a limit of 4 keeps every page alive from any position, so switching tabs
        // never recreates a fragment.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);


        //Start tab from the deep link or the intent extras
        int startPosition = SCAN_POSITION;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        Uri uri = intent.getData();

        if (uri != null) {
            String redirectTab = uri.getQueryParameter("redirect");
            if (!TextUtils.isEmpty(redirectTab)) {
                startPosition = HomeActivity.getTabPosition(redirectTab);
            }
        } else if (extras != null) {
            startPosition = Integer.parseInt(extras.get(CURRENT_FRAGMENT).toString());
        }

        // The bar, the pager and the adapter are all moved to the same position before the first
        // fragment notification.
        bottomNavigation.setCurrentItem(startPosition);
        viewPager.setCurrentItem(startPosition, true);
        adapter.setCurrentFragment(startPosition);

        // wasSelected is false so the first fragment is not refreshed.
        onChangeFragmentProcess(startPosition, false);

        // Returning true lets the bar accept each selection.
        bottomNavigation.setOnTabSelectedListener((position, wasSelected) -> {
            switch (position) {
                case FIDELITY_CARD_POSITION:
                    // The overlay is shown before the switch, so tutoShown is already true and
                    // onChangeFragmentProcess hides the action bar instead of displaying the
                    // fragment.
                    showPromoTutoIfNecessary();
                    onChangeFragmentProcess(position, wasSelected);
                    break;

                case PROMOTION_POSITION:
                    // When the stored flag is set, AdsSingleton receives the position and
                    // wasSelected and this branch does not call onChangeFragmentProcess itself;
                    // the flag defaults to false.
                    if(settings.getBoolean(Constants.SHARED_PREFERENCES_PROMO_INTERSTITIAL, false)){
                        AdsSingleton.getInstance().showInterstitialDeals(mActivity, position, wasSelected);
                    }else{
                        onChangeFragmentProcess(position, wasSelected);
                    }
                    break;


                default:
                    onChangeFragmentProcess(position, wasSelected);
                    break;
            }

            return true;
        });

        bottomNavigation.setOnNavigationPositionListener(new AHBottomNavigation.OnNavigationPositionListener() {
            @Override
            public void onPositionChange(int y) {
                Log.d(TAG, "BottomNavigation Position: " + y);
            }
        });

        // Change labels if screen smaller or bigger fonts
        int screenSize = getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK;

        float fontScale = getResources().getConfiguration().fontScale;
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL || fontScale > 1) {
            bottomNavigation.getItem(FIDELITY_CARD_POSITION).setTitle(R.string.menu_fidelity_truncated);
        }

        // The app singleton keeps a reference to the bar before computing notifications and the
        // current location.
        FlashCodeApp.getInstance().setBottomNavigation(bottomNavigation);
        FlashCodeApp.getInstance().computeNotifications();
        FlashCodeApp.getInstance().computeCurrentLocation();


    }

    /**
     * Refreshes the fragment when its tab is tapped again, tells the outgoing fragment it will
     * hide, moves the pager without animation, then reads the adapter's current fragment again.
     * While tutoShown is true, or when the adapter has no fragment, the action bar is hidden
     * instead, and the overlay click handler later sets the title and calls onPreDisplay.
     */
    public void onChangeFragmentProcess(int position, boolean wasSelected) {
        if (currentFragment == null)
            currentFragment = adapter.getCurrentFragment();

        if (wasSelected)
            currentFragment.onRefresh();

        if (currentFragment != null)
            currentFragment.onPreHide();

        viewPager.setCurrentItem(position, false);

        currentFragment = adapter.getCurrentFragment();
        if (currentFragment != null && !tutoShown) {
            setActionBarTitle(currentFragment.getTitleResId());
            currentFragment.onPreDisplay();
        } else {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.hide();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // LorveRia receives the permissions of every result, whatever the request code.
        LorveRia.updatePermission(mActivity, permissions);
        // PERMISSIONS_REQUEST_CODE is also used for the coarse and fine location request in
        // checkLocationRuntimePermission, so location results reach this branch as well, but only
        // denied appPermissions are handled. A denied one that may still show a rationale leads to a new request of the
        // missing appPermissions. Otherwise the settings dialog opens.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // Only denied entries that belong to appPermissions are counted. For example, a denial
            // of coarse and fine location leaves denied at 0, so nothing happens.
            HashMap<String, Integer> perms = new HashMap<>();
            int denied = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED && Arrays.asList(appPermissions).contains(permissions[i])) {
                    perms.put(permissions[i], grantResults[i]);
                    denied++;
                }
            }
            if (denied != 0) {
                for (Map.Entry<String, Integer> perm : perms.entrySet()) {
                    String permName = perm.getKey();
                    int permResult = perm.getValue();
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permName)) {
                        checkAndRequestPermissions();
                    } else {
                        new AlertDialog.Builder(this)
                                .setTitle("")
                                .setMessage(R.string.no_camera_permission)
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens this app's details page in system settings via a
                                        // package URI. The activity finishes right after starting
                                        // it.
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS , Uri.fromParts("package", getPackageName(), null));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    }

                                }).show();
                    }
                }
            }
        }

        // Runs whether the camera was granted or not, so the location step always follows the
        // camera dialog.
        if (requestCode == CAMERA_REQUEST_CODE) {
            checkLocationRuntimePermission();
        }

        // Recorded only for results under PERMISSIONS_REQUEST_CODE, which covers both the camera
        // retry and the location request.
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            FlashCodeApp.getInstance().setPermissionAsked(true);
        }
    }

    /**
     * Shows the overlay only until the app singleton records it as seen. A tap hides the overlay,
     * records it, and runs the title and onPreDisplay steps that onChangeFragmentProcess skipped
     * while tutoShown was true.
     */
    private void showPromoTutoIfNecessary() {

        Log.d(TAG, "In showPromoTutoIfNecessary");

        boolean isPromoTutoShown = FlashCodeApp.getInstance().isPromoTutorialShown();
        if (!isPromoTutoShown) {

            tutoShown = true;

            imageViewTutoPromo.setVisibility(View.VISIBLE);
            imageViewTutoPromo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageViewTutoPromo.setVisibility(View.GONE);
                    FlashCodeApp.getInstance().setPromoTutorialShown(true);
                    if (currentFragment != null) {
                        setActionBarTitle(currentFragment.getTitleResId());
                        currentFragment.onPreDisplay();
                    }
                    tutoShown = false;
                }
            });
        }
    }

    /**
     * setDisplayOptions with only DISPLAY_SHOW_CUSTOM replaces every display flag, so the bar
     * shows the layout_actionbar custom view while the title is still set on the bar.
     */
    public void setActionBarTitle(int titleId) {
        getSupportActionBar().setTitle(titleId);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.layout_actionbar);

    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop unregistered the listener, so it is registered again here. Any update that
        // finished downloading while the activity was stopped gets the restart snackbar at once.
        // onCreate does the first registration, and onRestart is not called before the first
        // onStart, so the listener is never registered twice.
        appUpdateManager.registerListener(installStateUpdatedListener);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackbarForCompleteUpdate();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Tab strings must match exactly. Null, empty or unknown values fall back to scan; for example
     * "tab:history" gives 3 and "" gives 2.
     */
    public static int getTabPosition(String tab) {
        if (TextUtils.equals(tab, "tab:loyalty"))
            return FIDELITY_CARD_POSITION;
        if (TextUtils.equals(tab, "tab:promo"))
            return PROMOTION_POSITION;
        if (TextUtils.equals(tab, "tab:scan"))
            return SCAN_POSITION;
        if (TextUtils.equals(tab, "tab:history"))
            return HISTORY_POSITION;
        if (TextUtils.equals(tab, "tab:settings"))
            return SETTINGS_POSITION;


        return SCAN_POSITION;
    }


    /**
     * Check from Playstore if there is a new update
     */
    private void updateAppIfAvailable() {

        // The manager and listener are fields because onRestart and onStop reuse them.
        appUpdateManager = AppUpdateManagerFactory.create(mActivity);

// Create a listener to track request state updates.
        installStateUpdatedListener = state -> {
            // While downloading, the listener only logs progress as bytes downloaded over the
            // total.
            Log.d("DEBUG_DOWNLOAD", "state : " + state.installStatus());
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                Log.d("DEBUG_DOWNLOAD", "DOWNLOADED");
                // After the update is downloaded, show a notification
                // and request user confirmation to restart the app.
                popupSnackbarForCompleteUpdate();
            } else if (state.installStatus() == InstallStatus.DOWNLOADING) {
                Log.d("DEBUG_DOWNLOAD", state.bytesDownloaded() + " sur " + state.totalBytesToDownload());
            }
        };

// Before starting an update, register a listener for updates.
        appUpdateManager.registerListener(installStateUpdatedListener);

// Ask for the update info and check that the platform will allow the specified type of update.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            Log.d("DEBUG_DOWNLOAD", "addOnSuccessListener");
            Log.d("DEBUG_DOWNLOAD", "appUpdateInfo.updateAvailability : " + appUpdateInfo.updateAvailability());

            // Only an available update that allows the flexible type starts a flow; otherwise
            // nothing happens. A failure to send the intent is printed and otherwise ignored.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {

                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {

                    Log.d("DEBUG_DOWNLOAD", "update available");
                    // Request the update.
                    try {
                        // A flexible update downloads in the background, and the DOWNLOADED state
                        // reaches the listener registered above.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, IN_APP_UPDATE);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }

            }
        });


    }

    /**
     * The snackbar needs main_container in the layout and stays until its action is tapped.
     * completeUpdate then installs the downloaded update and restarts the app.
     */
    private void popupSnackbarForCompleteUpdate() {

        Snackbar snackbar =
                Snackbar.make(
                        findViewById(R.id.main_container),
                        getResources().getString(R.string.in_app_update_message),
                        Snackbar.LENGTH_INDEFINITE);

        snackbar.setAction(getResources().getString(R.string.in_app_update_button_text), view -> appUpdateManager.completeUpdate());
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();

    }

    @Override
    protected void onStop() {
        // Unregistering pairs with the registration in onRestart.
        super.onStop();

        //Unregister Google Playstore listener
        appUpdateManager.unregisterListener(installStateUpdatedListener);
    }

    private boolean checkSinglePermission(String permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(this, permission);
        return permissionCheck == PackageManager.PERMISSION_GRANTED;
    }

    private void checkCameraPermission() {
        if (!checkSinglePermission(Manifest.permission.CAMERA))
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
        else
            checkLocationRuntimePermission();
    }

    /**
     * The dialog appears only when both coarse and fine location are missing; for example, with
     * only coarse granted nothing is shown. OK requests both under PERMISSIONS_REQUEST_CODE, so
     * the answer goes through onRequestPermissionsResult; Cancel only dismisses.
     */
    private void checkLocationRuntimePermission() {

        //Check location runtime permission
        if (!checkSinglePermission(Manifest.permission.ACCESS_COARSE_LOCATION) && !checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION)) {

            new MaterialDialog.Builder(mActivity)
                    .title(R.string.app_name)
                    .content(R.string.geoloc_background_permission)
                    .positiveText(R.string.ok)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            ActivityCompat.requestPermissions(HomeActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_REQUEST_CODE);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Check Location permission. Special for Android Q. User has to allow in settings the "Location always" permission
     */
    private void checkLocationBackgroundPermission() {
        // Below Q the method returns at once and no background location step happens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        } else {


            // With foreground location granted and background missing, the dialog is shown only
            // when haveToShowLocationMessageDialog allows it. Without foreground location, the
            // launcher below requests fine and coarse instead.
            if (checkSinglePermission(Manifest.permission.ACCESS_COARSE_LOCATION) && checkSinglePermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
                if (!checkSinglePermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                    if (haveToShowLocationMessageDialog()) {
                        new MaterialDialog.Builder(mActivity)
                                .title(R.string.app_name)
                                .content(R.string.geoloc_background_permission)
                                .positiveText(R.string.ok)
                                .negativeText(R.string.cancel)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // No branch of onRequestPermissionsResult checks this
                                        // request code, so only LorveRia.updatePermission sees its
                                        // result.
                                        requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 10);
                                    }
                                })
                                .onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }


                }
            } else {
                requestMultiplePermissions.launch(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                });
            }
        }
    }

    /**
     * Each call advances a counter stored in Hawk. With no key, the call stores 1 and shows. Calls
     * at 1 to 4 store the next number and do not show. A call at 5 resets to 1 and shows. So calls
     * 1, 6, 11 and so on show the dialog.
     */
    private boolean haveToShowLocationMessageDialog() {
        //We store how many times we checked. The dialog is shown on the first check and then again every fifth check
        int iShowCount;
        boolean haveToShow = true;
        if (Hawk.contains("BACKGROUND_LOCATION_KEY")) {
            iShowCount = Hawk.get("BACKGROUND_LOCATION_KEY");
            if (iShowCount == 5) {
                //We show it again and reset counter
                haveToShow = true;
                iShowCount = 1;
            } else {
                //We increment counter and don't show
                haveToShow = false;
                iShowCount++;
            }
        } else {
            iShowCount = 1;
            haveToShow = true;
        }

        Hawk.put("BACKGROUND_LOCATION_KEY", iShowCount);

        return haveToShow;

    }


    // We can catch the Boolean map result
    private final ActivityResultLauncher<String[]> requestMultiplePermissions = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> {
                for (Map.Entry<String, Boolean> entry : result.entrySet()) {
                    LogUtils.debug("FIDALL_PERM", entry.getKey());
                }
            }
    );

}
