/*
 * Runs the sign-in and sign-up screen and routes the user onward once a session exists. onCreate
 * takes the promotion it may have been opened for (a serialized deal, or an id looked up in the
 * database), wires the views, and only on an app launch runs a background device registration that
 * can skip the form for a restored session or the no-account mode. Login and registration first
 * check the form fields on the UI thread, then call the web services in AsyncTasks; mAuthTask and
 * mregisterTask block a second request while one is running. On success, control goes to
 * redirectToRefund when a deal is held, else to adsOrRedirect, which leads to an internal ad, the
 * scan tutorial or home; each route finishes this activity. The birthdate lives in a static
 * Calendar that the date picker fragment writes and attemptRegister reads.
 */
package com.garvofen.flashcode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.batch.android.Batch;
import com.google.android.material.textfield.TextInputLayout;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.DealItem;
import com.garvofen.flashcode.entity.ws.RegieParamWs;
import com.garvofen.flashcode.exception.EmailAlreadyExistException;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.exception.WrongEmailException;
import com.garvofen.flashcode.exception.WrongPasswordException;
import com.garvofen.flashcode.helper.RateAppHelper;
import com.garvofen.flashcode.utils.FAAnalytics;
import com.garvofen.flashcode.utils.GAAnalytics;
import com.garvofen.flashcode.utils.PopUpUtils;
import com.garvofen.flashcode.utils.StringUtils;
import com.garvofen.flashcode.utils.SystemUtils;
import com.garvofen.flashcode.ws.WsDeviceRegister;
import com.garvofen.flashcode.ws.WsLaunch;
import com.garvofen.flashcode.ws.WsLogin;
import com.garvofen.flashcode.ws.WsLostPassword;
import com.garvofen.flashcode.ws.WsMemberRegister;

import java.io.IOException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONException;

/**
 * A login screen that offers login via email/password.
 */
public class MainActivity extends BaseActivity {
    /**
     * Keep track of the login and register tasks.
     */
    private UserLoginTask mAuthTask = null;
    /**
     * Non-null only while a registration request runs; attemptRegister returns at once while it is
     * set, and onPostExecute or onCancelled clear it.
     */
    private UserRegisterTask mregisterTask = null;

    // UI references.
    private EditText editTextLoginEmail;
    private EditText editTextLoginPassword;
    private EditText editTextFirstname;
    private EditText editTextLastname;
    private EditText editTextBirthdate;
    private EditText editTextRegisterEmail;
    private EditText editTextRegisterPassword;
    private AutoCompleteTextView autocompleteTextViewGender;
    private View scrollViewContent;
    private ProgressBar progressBarLoading;
    private RelativeLayout relativeLayoutProgress;
    private Button buttonLogin;
    private Button buttonRegister;
    private LinearLayout linearLayoutLoginForm;
    private LinearLayout linearLayoutRegisterForm;
    private LinearLayout linearLayoutLogo;
    private Button buttonSignup;
    private Button buttonSignin;
    /**
     * Mirrors the app-wide disconnected-mode flag: setupViews copies the flag in and writes every
     * change back.
     */
    private AppCompatCheckBox appCompatCheckBoxDisconnectedMode = null;
    private TextView textViewDisconnectedMode;
    private TextView textViewForgottenPassword;
    private CheckBox checkboxCGUAndPrivacypolicy;
    private CheckBox checkboxOptin;
    private CheckBox checkboxOptinPart;
    private TextView cguTextView;
    private TextView privacyPolicyTextView;

    /**
     * Loaded in findViews; showEffect plays slide_up and hideEffect plays slide_down on whatever
     * view they are given.
     */
    private Animation slide_down;
    private Animation slide_up;

    /**
     * Runtime simple class name, used as the log tag for the errors the background tasks catch.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Promotion this screen was opened for. While it is null, a successful login or sign-up goes
     * to adsOrRedirect instead of redirectToRefund, and the no-account link goes to adsOrRedirect
     * instead of redirectToPromotion.
     */
    private DealItem deal;
    /**
     * Status of the deal, passed to isReimbursable and forwarded to the promotion screens under
     * "promotionStatus".
     */
    private String statusLabel;
    /**
     * -1 means no deal id is known; UserLoginTask reloads the deal from the database only when
     * this differs from -1.
     */
    private int idDeal = -1;

    /**
     * "yes" or "no", kept in step with the opt-in checkboxes by their listeners and sent with the
     * registration; "no" matches the boxes' unchecked start.
     */
    private String optinValue = "no";
    private String optinPartValue = "no";

    private String fcbOptinValue = "no";
    private String fcbOptinPartValue = "no";

    /**
     * Same object as this, kept so anonymous listeners can use it as the context for intents and
     * for RateAppHelper.
     */
    private Activity activity;

    /**
     * Forgotten-password input dialog; initializeBuilderDialog builds a new one each time
     * changePassword runs.
     */
    private AlertDialog dialog;
    private TextInputLayout textInputLayout;
    /**
     * Email field inside the forgotten-password dialog, read when its positive button is pressed.
     */
    private EditText mailInput;
    View dialogForgottenPasswordView;

    /**
     * Success dialog built by responseDialogLostPassword; its Ok button dismisses it through this
     * field.
     */
    private AlertDialog dialogResult;

    /*
    Handles the data from the previous activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //memorize the activity
        activity = this;

        // Extras carry either a serialized deal under "promotion" or only its id under
        // "promotionIdDeal". Bundle.getInt yields 0 for a missing key, and that value is then used
        // as the id for the lookup.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            deal = (DealItem) extras.getSerializable("promotion");
            statusLabel = extras.getString("promotionStatus");

            if (deal == null) {
                idDeal = extras.getInt("promotionIdDeal");
                // The manager must be initialised with a context before getInstance is used for
                // the two lookups below.
                DatabaseManager.init(getApplicationContext());
                deal = DatabaseManager.getInstance().getDealByIdDeal(idDeal);
                statusLabel = DatabaseManager.getInstance().getDealStatusByIdDeal(idDeal);
            } else {
                // Keeps the id so UserLoginTask can reread the deal from the database after
                // syncing.
                idDeal = deal.getIdDeal();
            }
        }
        // findViews must run first: setupViews dereferences every field it assigns and would throw
        // on a null view.
        findViews();
        setupViews();

        // Asks for a rating at most once, on the first launch that reaches this screen.
        initializeRateMyAppProcess();

        // Analytics
        GAAnalytics.trackLaunchLogin();

        // Analytics calls record the opening of the login screen; they do not affect the flow.
        FAAnalytics.logAppOpen();

        // Records a tab event for this screen and turns do-not-disturb off for in-app messaging.
        Batch.User.trackEvent("tab_clicked", "tab_Login");
        Batch.Messaging.setDoNotDisturbEnabled(false);

        // At app start only, not when another screen opens this one to sign in.
        if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
            // Screens that start this one to ask for a sign-in send no launcher action, so they
            // get the form without the device registration and automatic routing.
            new LaunchTask().execute();
        }
    }

    /**
     * Registers the device with the server, which gives its id, ads and skin, and sends the launch.
     * Then a restored session or the no-account choice goes on past this screen.
     */
    private class LaunchTask extends AsyncTask<Void, Void, Void> {

        /**
         * Calls registerDevice and then launch with the current location, only when the network is
         * up. Any exception is logged and dropped, so onPostExecute runs either way and the
         * routing decision does not wait on the server.
         */
        @Override
        protected Void doInBackground(Void... params) {
            if (SystemUtils.isNetworkAvailable(MainActivity.this)) {
                try {
                    WsDeviceRegister.getInstance().registerDevice(FlashCodeApp.getInstance().getCurrentLocation(), 0);
                    WsLaunch.getInstance().launch(FlashCodeApp.getInstance().getCurrentLocation());
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Goes past the form only when a session is already connected or the user earlier
            // chose the no-account mode; otherwise the screen stays on the form.
            if (FlashCodeApp.getInstance().isConnected() || FlashCodeApp.getInstance().isDisconnectedModeSelected()) {
                adsOrRedirect();
            }
        }
    }

    /**
     * Rate my app initialization
     */
    private void initializeRateMyAppProcess() {

        // The flag defaults to true, so the first call runs the helper and then stores false;
        // later launches skip it. apply writes the preference asynchronously.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        if (preferences.getBoolean("RATE_MY_APP", true)) {
            RateAppHelper helper = new RateAppHelper(activity);
            helper.process();
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("RATE_MY_APP", false);
            editor.apply();
        }

    }

    /**
     * Find views.
     */
    public void findViews() {

        // Animations
        slide_down = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slide_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

        // Each cast must match the widget type in activity_main; a layout that changes a view's
        // class makes the cast throw here, before any listener is set.
        scrollViewContent = findViewById(R.id.scrollViewContent);
        progressBarLoading = (ProgressBar) findViewById(R.id.progressBarLoading);

        textViewDisconnectedMode = (TextView) findViewById(R.id.textViewDisconnectedMode);
        linearLayoutLogo = (LinearLayout) findViewById(R.id.linearLayoutLogo);
        relativeLayoutProgress = (RelativeLayout) findViewById(R.id.relativeLayoutProgress);

        editTextLoginEmail = (EditText) findViewById(R.id.editTextLoginEmail);
        editTextLoginPassword = (EditText) findViewById(R.id.editTextLoginPassword);
        buttonSignin = (Button) findViewById(R.id.buttonSignin);
        buttonLogin = (Button) findViewById(R.id.buttonLogin);
        textViewForgottenPassword = (TextView) findViewById(R.id.textViewForgottenPassword);
        linearLayoutLoginForm = (LinearLayout) findViewById(R.id.linearLayoutLoginForm);

        linearLayoutRegisterForm = (LinearLayout) findViewById(R.id.linearLayoutRegisterForm);
        buttonSignup = (Button) findViewById(R.id.buttonSignup);
        buttonRegister = (Button) findViewById(R.id.buttonRegister);
        editTextFirstname = (EditText) findViewById(R.id.editTextFirstname);
        editTextLastname = (EditText) findViewById(R.id.editTextLastname);
        autocompleteTextViewGender = (AutoCompleteTextView) findViewById(R.id.autocompleteTextViewGender);
        editTextBirthdate = (EditText) findViewById(R.id.editTextBirthdate);
        editTextRegisterEmail = (EditText) findViewById(R.id.editTextRegisterEmail);
        editTextRegisterPassword = (EditText) findViewById(R.id.editTextRegisterPassword);

        buttonRegister = (Button) findViewById(R.id.buttonRegister);

        // Cast to the AppCompat class, so the layout must declare this view as AppCompatCheckBox
        // or a subclass of it.
        appCompatCheckBoxDisconnectedMode = (AppCompatCheckBox) findViewById(R.id.appCompatCheckBoxDisconnectedMode);

        checkboxOptin = (CheckBox) findViewById(R.id.checkboxOptin);
        checkboxOptinPart = (CheckBox) findViewById(R.id.checkboxOptinPart);

        checkboxCGUAndPrivacypolicy = (CheckBox) findViewById(R.id.checkboxCGUAndPrivacypolicy);
        cguTextView = (TextView) findViewById(R.id.cguTextView);
        privacyPolicyTextView = (TextView) findViewById(R.id.privacyPolicyTextview);
    }

    /**
     * Setup views.
     */
    public void setupViews() {
        // Tints the indeterminate spinner white; SRC_IN keeps the drawable's shape and replaces
        // its colour.
        progressBarLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);

        // The birthdate is chosen in the date picker, which stores it in birthdateValue;
        // registration reads that Calendar, not the text of this field.
        editTextBirthdate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDatePickerDialog();
            }
        });

        // Submits on the layout's custom login action or on IME_NULL, the Enter key; other actions
        // return false so the keyboard handles them normally.
        editTextLoginPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        buttonLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        // Shows the login form and hides the register form and the logo; the sign-in button hides
        // itself and the sign-up button appears, so only the button for the other form is shown.
        buttonSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonSignin.setVisibility(View.GONE);
                showEffect(linearLayoutLoginForm);
                linearLayoutRegisterForm.setVisibility(View.GONE);
                linearLayoutLogo.setVisibility(View.GONE);
                linearLayoutLoginForm.setVisibility(View.VISIBLE);
                buttonSignup.setVisibility(View.VISIBLE);
            }
        });

        // Mirror of the sign-in handler: shows the register form, hides the login form and the
        // logo, and swaps which toggle button is visible.
        buttonSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEffect(linearLayoutRegisterForm);
                linearLayoutLoginForm.setVisibility(View.GONE);
                linearLayoutLogo.setVisibility(View.GONE);
                linearLayoutRegisterForm.setVisibility(View.VISIBLE);
                buttonSignup.setVisibility(View.GONE);
                buttonSignin.setVisibility(View.VISIBLE);
            }
        });

        // The no-account path sets no flag itself; the disconnected-mode flag only changes through
        // the checkbox. Held deals open their detail screen, otherwise the normal routing runs.
        textViewDisconnectedMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Analytics
                GAAnalytics.trackLoginUseNotConnected();

                FAAnalytics.logLoginUserNotConnected();

                showProgress(true);

                if (deal != null) {
                    redirectToPromotion();
                } else {
                    adsOrRedirect();
                }
            }
        });

        textViewForgottenPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptForgottenPassword();
            }
        });

        buttonRegister.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });

        // The gender list comes from a string array resource; attemptRegister later maps the
        // chosen text to "male" or "female".
        ArrayAdapter<String> adapterGender = new ArrayAdapter<String>
                (this, android.R.layout.simple_dropdown_item_1line, getResources().getStringArray(R.array.gender));
        autocompleteTextViewGender.setAdapter(adapterGender);

        // Opening the dropdown on click and on focus makes the field act as a picker.
        autocompleteTextViewGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autocompleteTextViewGender.showDropDown();

            }
        });

        // hasFocus is not checked, so the dropdown is also asked to show when the field loses
        // focus.
        autocompleteTextViewGender.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                autocompleteTextViewGender.showDropDown();
            }
        });

        // Set before the listener is attached, so loading the saved state does not trigger a
        // write-back through onCheckedChanged.
        appCompatCheckBoxDisconnectedMode.setChecked(FlashCodeApp.getInstance().isDisconnectedModeSelected());
        appCompatCheckBoxDisconnectedMode.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                FlashCodeApp.getInstance().setDisconnectedModeSelected(isChecked);
            }
        });

        // The opt-in strings are read only when attemptRegister builds the task, so toggling after
        // submitting does not change a request in progress.
        checkboxOptin.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    optinValue = "yes";
                else
                    optinValue = "no";
            }
        });

        checkboxOptinPart.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    optinPartValue = "yes";
                else
                    optinPartValue = "no";
            }
        });

        // Link to CGU
        cguTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CGU and privacy policy screens are started on top of this one, which stays
                // on the back stack.
                Intent intent = new Intent(activity, CGUActivity.class);
                startActivity(intent);
            }
        });

        // Link to privacy policy
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Plays slide_up on the given view; both sign-in and sign-up use it on the form they reveal.
     */
    public void showEffect(View registerView) {
        registerView.startAnimation(slide_up);
    }

    /**
     * Counterpart of showEffect, playing slide_down on the given view.
     */
    public void hideEffect(View loginView) {
        loginView.startAnimation(slide_down);
    }

    /**
     * Only delegates to the superclass; no request code is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Logs the forgotten-password event, then opens the email dialog; the request itself starts
     * from the dialog's button.
     */
    private void attemptForgottenPassword() {

        // Analytics
        GAAnalytics.trackForgotPassword();

        FAAnalytics.logForgotPassword();

        changePassword();
    }


    /**
     * Execute lostPassword task
     */
    private class ChangePasswordTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
         */
        ProgressDialog progressDialog;
        String email;
        String os_name;

        ChangePasswordTask(String email, String os_name) {
            this.email = email;
            this.os_name = os_name;
        }

        @Override
        protected void onPreExecute() {
            // ProgressDialog.show already displays the indeterminate, non-cancelable dialog; the
            // extra show call after it is harmless.
            progressDialog = ProgressDialog.show(MainActivity.this, "",
                    MainActivity.this.getResources().getString(R.string.lost_password_waiting), true);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            try {
                // doInBackground runs off the UI thread, so on failure the toast is posted with
                // runOnUiThread; returning false then skips the success dialog.
                WsLostPassword.getInstance().lostPassword(email, os_name);
            } catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, R.string.lost_password_error, Toast.LENGTH_LONG).show();
                    }
                });
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // A screen closed or turned meanwhile has lost its window: no dialog is touched.
            if (isDestroyed()) {
                return;
            }
            // The wait dialog is closed whatever the result, so a failed request leaves only the
            // error toast.
            progressDialog.dismiss();

            // Only a true result, meaning lostPassword did not throw, builds and shows the
            // confirmation dialog.
            if (aBoolean) {
                // Show success change password dialog
                responseDialogLostPassword();
                dialogResult.show();
            }
        }
    }

    /*
    Displays a dialog box that lets the user write the mail address to change his password
     */
    private void changePassword() {
        // A new dialog and view are inflated on every call, so the email field always starts
        // empty.
        initializeBuilderDialog();
        dialog.show();
    }

    private void initializeBuilderDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Get the layout inflater
        LayoutInflater inflater = getLayoutInflater();

        // Inflated with a null parent because the AlertDialog supplies the container; the view's
        // root layout params are not applied.
        dialogForgottenPasswordView = inflater.inflate(R.layout.dialog_forgotten_password, null);

        mailInput = (EditText) dialogForgottenPasswordView.findViewById(R.id.mailForChangePassword);

        builder.setView(dialogForgottenPasswordView)
                .setPositiveButton("Changer mon mot de passe", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The email is sent as typed, without the empty or format checks that
                        // attemptLogin applies, and with the fixed OS name "android".
                        new ChangePasswordTask(mailInput.getText().toString(), "android").execute();
                    }
                })
                .setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // cancel closes the dialog without starting any request.
                        dialog.cancel();
                    }
                });

        // Only created here; changePassword shows it.
        dialog = builder.create();

    }

    /**
     * Builds the confirmation dialog, stores it in dialogResult so its own Ok button can dismiss
     * it, and shows it.
     */
    private void responseDialogLostPassword() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Changer de mot de passe")
                .setMessage(R.string.lost_password_success)
                .setNeutralButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogResult.dismiss();
                    }
                });

        dialogResult = builder.create();
        dialogResult.show();

    }

    /*
    Login to the system with Email and Password
     */
    private void attemptLogin() {
        // If already exists, just return
        if (mAuthTask != null) {
            // Ignores repeated submits while a login request runs; the field is cleared in
            // onPostExecute or onCancelled.
            return;
        }

        // Reset errors.
        editTextLoginEmail.setError(null);
        // Clears the errors from the previous attempt so only the current problems are shown.
        editTextLoginPassword.setError(null);

        // Store values at the time of the login attempt.
        String email = editTextLoginEmail.getText().toString();
        String password = editTextLoginPassword.getText().toString();

        // Every check runs so all bad fields are flagged at once, but focus goes to the first one.
        // Example: an empty email and an empty password both get "required" errors, and focus
        // lands on the email field.
        boolean cancel = false;
        View focusView = null;


        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            editTextLoginEmail.setError(getString(R.string.error_field_required));
            focusView = editTextLoginEmail;
            cancel = true;
        } else if (!StringUtils.isEmailValid(email)) {
            editTextLoginEmail.setError(getString(R.string.error_invalid_email));
            focusView = editTextLoginEmail;
            cancel = true;
        }

        // Check for a valid password
        if (TextUtils.isEmpty(password)) {
            editTextLoginPassword.setError(getString(R.string.error_field_required));
            if (focusView == null) {
                focusView = editTextLoginPassword;
            }
            cancel = true;
        } else if (!TextUtils.isEmpty(password) && !StringUtils.isPasswordValid(password)) {
            editTextLoginPassword.setError(getString(R.string.error_invalid_password));
            if (focusView == null) {
                focusView = editTextLoginPassword;
            }
            cancel = true;
        }

        // Each branch that sets cancel also leaves focusView non-null, so the requestFocus call
        // below cannot meet null.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Check network
            if (SystemUtils.isNetworkAvailable(this)) {
                // Show a progress spinner, and kick off a background task to
                // perform the user login attempt.
                showProgress(true);
                // The guard is set before execute, so a second tap during the request is ignored.
                // When offline, only the network popup appears and no spinner or task starts.
                mAuthTask = new UserLoginTask(email, password);
                mAuthTask.execute((Void) null);
            } else {
                PopUpUtils.showErrorNetworkPopUp(this);
            }
        }
    }

    /**
     * Represents an asynchronous login task used to authenticate
     * the user.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        private final String mEmail;
        private final String mPassword;

        UserLoginTask(String email, String password) {
            mEmail = email;
            mPassword = password;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // On success the steps run in order: login, resetLastUpdate, sendNotSyncedData,
            // retreiveSyncedData, then the connected flag, all off the UI thread. An exception at
            // any step skips the rest and returns false.
            try {
                // Call WS Login
                WsLogin.getInstance().login(mEmail, mPassword, 0);

                // Reset last update
                FlashCodeApp.getInstance().resetLastUpdate();

                // Sync data
                FlashCodeApp.getInstance().sendNotSyncedData();
                FlashCodeApp.getInstance().retreiveSyncedData();
                FlashCodeApp.getInstance().setConnected(true);

                // Rereads the deal from the database after the sync calls, replacing the one
                // received in extras, when an id is known.
                if (idDeal != -1) {
                    DatabaseManager.init(getApplicationContext());
                    deal = DatabaseManager.getInstance().getDealByIdDeal(idDeal);
                }

                return true;
            } catch (WrongEmailException e) {
                // A rejected email puts the message on the email field; view changes must run on
                // the UI thread, so they are posted from here.
                MainActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        editTextLoginEmail.setError(getString(R.string.error_incorrect_email));
                        editTextLoginEmail.requestFocus();
                    }
                });
            } catch (WrongPasswordException e) {
                // A rejected password flags the password field in the same way.
                MainActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        editTextLoginPassword.setError(getString(R.string.error_incorrect_password));
                        editTextLoginPassword.requestFocus();
                    }
                });
            } catch (ParseException e) {
                // Parsing, technical, network and JSON failures each log the error and ask
                // PopUpUtils for a server error popup.
                PopUpUtils.showErrorServerPopUp(MainActivity.this, false);

                Log.e(TAG, e.getMessage(), e);
            }
            catch (TechnicalException pe) {
                PopUpUtils.showErrorServerPopUp(MainActivity.this, false);
                Log.e(TAG, pe.getMessage(), pe);
            }
            catch (IOException ioe) {
                PopUpUtils.showErrorServerPopUp(MainActivity.this, false);
                Log.e(TAG, ioe.getMessage(), ioe);
            } catch (JSONException e) {
                PopUpUtils.showErrorServerPopUp(MainActivity.this, false);
                Log.e(TAG, e.getMessage(), e);
            }
            // Every caught failure ends here, so onPostExecute only hides the spinner and the form
            // stays for another try.
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Cleared before anything else so a new attempt can start even if routing below fails.
            mAuthTask = null;
            showProgress(false);
            if (success) {

                // Analytics
                if (FlashCodeApp.getInstance().getCurrentMember() != null) {

                    // Analytics
                    FAAnalytics.logLogin(FlashCodeApp.getInstance().getCurrentMember().getIdMember(), FlashCodeApp.getInstance().getCurrentMember().getGender(), FlashCodeApp.getInstance().getCurrentMember().getBirthdate());

                    GAAnalytics.trackLoginWithForm();
                }


                // Redirection
                if (deal != null) {
                    redirectToRefund();
                } else {
                    adsOrRedirect();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled task also frees the guard and restores the form.
            mAuthTask = null;
            showProgress(false);
        }
    }


    private void attemptRegister() {

        // If already exists, just return
        if (mregisterTask != null) {
            // Ignores repeated submits while a registration request runs.
            return;
        }

        // Reset errors.
        editTextFirstname.setError(null);
        editTextLastname.setError(null);
        autocompleteTextViewGender.setError(null);
        editTextBirthdate.setError(null);
        editTextRegisterEmail.setError(null);
        // Clears the errors from the previous attempt before the fields are checked again.
        editTextRegisterPassword.setError(null);

        // Store values at the time of the register attempt.
        String firstname = editTextFirstname.getText().toString();
        String lastname = editTextLastname.getText().toString();
        // Values are read once here, and the task gets these copies, so later edits do not affect
        // a running request.
        String gender = autocompleteTextViewGender.getText().toString();
        String birthdate;
        String email = editTextRegisterEmail.getText().toString();
        String password = editTextRegisterPassword.getText().toString();

        boolean cancel = false;
        View focusView = null;


        // Check for a valid firstname
        if (TextUtils.isEmpty(firstname)) {
            editTextFirstname.setError(getString(R.string.error_field_required));
            focusView = editTextFirstname;
            cancel = true;
        }

        // Check for a valid Lastname
        if (TextUtils.isEmpty(lastname)) {
            editTextLastname.setError(getString(R.string.error_field_required));
            if (focusView == null) {
                focusView = editTextLastname;
            }
            cancel = true;
        }

        // Check for a valid Gender
        if (TextUtils.isEmpty(gender)) {
            autocompleteTextViewGender.setError(getString(R.string.error_field_required));
            if (focusView == null) {
                focusView = autocompleteTextViewGender;
            }
            gender = "";
            cancel = true;
        } else {
            // Text that trims to exactly "Monsieur" maps to "male" and any other non-empty text to
            // "female". Example: " Monsieur " gives "male", "Madame" gives "female".
            if (TextUtils.equals(gender.trim(), "Monsieur")) {
                gender = "male";
            } else {
                gender = "female";
            }
        }

        // Check for a valid birthdate
        if (birthdateValue == null) {
            editTextBirthdate.setError(getString(R.string.error_field_required));
            if (focusView == null) {
                focusView = editTextBirthdate;
            }
            birthdate = "";
            cancel = true;
        } else {
            // Converted to the storage format the web service receives; the shown text uses
            // displayBirthDateFormat instead.
            birthdate = StringUtils.dbDateFormat.format(birthdateValue.getTime());
        }

        // Check for a valid email
        if (TextUtils.isEmpty(email)) {
            editTextRegisterEmail.setError(getString(R.string.error_field_required));
            if (focusView == null) {
                focusView = editTextRegisterEmail;
            }
            cancel = true;
        } else if (!StringUtils.isEmailValid(email)) {
            editTextRegisterEmail.setError(getString(R.string.error_invalid_email));
            if (focusView == null) {
                focusView = editTextRegisterEmail;
            }
            cancel = true;
        }

        // Check for a valid password
        if (TextUtils.isEmpty(password)) {
            editTextRegisterPassword.setError(getString(R.string.error_field_required));
            if (focusView == null) {
                focusView = editTextRegisterPassword;
            }
            cancel = true;
        } else if (!TextUtils.isEmpty(password) && !StringUtils.isPasswordValid(password)) {
            editTextRegisterPassword.setError(getString(R.string.error_invalid_password));
            if (focusView == null) {
                focusView = editTextRegisterPassword;
            }
            cancel = true;
        }

        // Check CGU checkbox
        if (!checkboxCGUAndPrivacypolicy.isChecked()) {
            focusView = checkboxCGUAndPrivacypolicy;
            cancel = true;
        }

        // The warning dialog appears only for the terms checkbox; other errors are shown on the
        // fields themselves.
        if (cancel) {
            // There was an error; don't attempt register and focus the first
            // form field with an error.
            focusView.requestFocus();


            // Display CGU checkbox warning
            if (!checkboxCGUAndPrivacypolicy.isChecked()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(R.string.warning_checkbox_cgu_privacypolicy)
                        .setNeutralButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog dialogCgu;
                dialogCgu = builder.create();
                dialogCgu.show();
            }
            // Leaves without starting a task; the guard stays null so the user can submit again.
            return;
        } else {
            // Check network
            if (SystemUtils.isNetworkAvailable(this)) {
                // Show a progress spinner, and kick off a background task to
                // perform the user register attempt.
                showProgress(true);
                // The opt-in strings are those current at submit time.
                mregisterTask = new UserRegisterTask(firstname, lastname, gender, birthdate, email, password, optinValue, optinPartValue);
                mregisterTask.execute((Void) null);
            } else {
                PopUpUtils.showErrorNetworkPopUp(this);
            }
        }
    }

    /**
     * Represents an asynchronous registration task used to register
     * the user.
     */
    public class UserRegisterTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * All values are final and set once by the constructor, so the background thread reads
         * fixed data.
         */
        private final String mFirstname;
        private final String mLastname;
        private final String mGender;
        private final String mBirthdate;
        private final String mEmail;
        private final String mPassword;
        private final String mOptin;
        private final String mOptinPartner;

        UserRegisterTask(String firstname, String lastname, String gender, String birthdate, String email, String password, String optin, String optinPartner) {
            mFirstname = firstname;
            mLastname = lastname;
            mGender = gender;
            mBirthdate = birthdate;
            mEmail = email;
            mPassword = password;
            mOptin = optin;
            mOptinPartner = optinPartner;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A normal return means the server accepted the member; true then drives the
                // success branch in onPostExecute.
                WsMemberRegister.getInstance().registerMember(mFirstname,
                        mLastname,
                        mGender,
                        mBirthdate,
                        mEmail,
                        mPassword,
                        mOptin, mOptinPartner);
                return true;
            } catch (EmailAlreadyExistException e) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        editTextRegisterEmail.setError(getString(R.string.error_already_exist_email));
                        editTextRegisterEmail.requestFocus();

                    }
                });
            } catch (ParseException e) {
                // Each of the other failures logs the error, requests the server error popup and
                // falls through to return false.
                PopUpUtils.showErrorServerPopUp(MainActivity.this, false);
                Log.e(TAG, e.getMessage(), e);
            } catch (IOException ioe) {
                PopUpUtils.showErrorServerPopUp(MainActivity.this, false);
                Log.e(TAG, ioe.getMessage(), ioe);
            } catch (JSONException e) {
                PopUpUtils.showErrorServerPopUp(MainActivity.this, false);
                Log.e(TAG, e.getMessage(), e);
            } catch (TechnicalException pe) {
                PopUpUtils.showErrorServerPopUp(MainActivity.this, false);
                Log.e(TAG, pe.getMessage(), pe);
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The guard is cleared and the spinner hidden for both success and failure.
            mregisterTask = null;
            showProgress(false);
            if (success) {

                // After registration the connected flag is set here on the UI thread, and none of
                // the sync calls made after a login run.
                FlashCodeApp.getInstance().setConnected(true);

                // Analytics
                if (FlashCodeApp.getInstance().getCurrentMember() != null) {
                    // Analytics
                    FAAnalytics.logSignup(FlashCodeApp.getInstance().getCurrentMember().getIdMember(), FlashCodeApp.getInstance().getCurrentMember().getGender(), FlashCodeApp.getInstance().getCurrentMember().getBirthdate());
                }


                // This event is tracked even when no current member is available, unlike the
                // member-based event above.
                GAAnalytics.trackSignupLoginWithForm();

                // Same routing as after a login: refund or detail screen for a held deal, else the
                // ad and home routing.
                if (deal != null) {
                    redirectToRefund();
                } else {
                    adsOrRedirect();
                }
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled registration also frees the guard and restores the form.
            mregisterTask = null;
            showProgress(false);
        }
    }

    /* BIRTHDATE */

    public void showDatePickerDialog() {
        // Passes the birthdate field so onDateSet can write the chosen date into it.
        DialogFragment newFragment = new MainActivity.DatePickerFragment(editTextBirthdate);
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Static, so it is shared by every instance of this activity and by the static fragment; it is
     * set by onDateSet and read by attemptRegister.
     */
    public static Calendar birthdateValue;

    /**
     * Static nested fragment, so it holds no reference to the activity; it reaches the field
     * through its constructor or through getActivity.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        /**
         * Null when the framework rebuilt the fragment through the no-argument constructor;
         * onCreateDialog then takes the field from the host activity.
         */
        EditText editText;
        int currentYear = -1;

        /**
         * The no-argument constructor is the one the framework uses when it recreates the fragment
         * after a configuration change.
         */
        public DatePickerFragment() {
            super();
            currentYear = Calendar.getInstance().get(Calendar.YEAR);
        }

        public DatePickerFragment(EditText editText) {
            this.editText = editText;
            currentYear = Calendar.getInstance().get(Calendar.YEAR);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Today's month and day serve both as the default selection and as the anchor for the
            // allowed range.
            int month = Calendar.getInstance().get(Calendar.MONTH);
            int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datepicker;

            if (editText == null) {
                // Assumes the host is MainActivity; any other host would make this cast throw.
                editText = ((MainActivity) getActivity()).editTextBirthdate;
            }

            // Sets the process-wide default locale to the resources' locale, which affects every
            // later default-locale formatting, not only this dialog.
            Locale.setDefault(getResources().getConfiguration().locale);

            // Opens on the previously chosen date when there is one, otherwise on today.
            if (birthdateValue != null) {
                datepicker = new DatePickerDialog(getActivity(), this, birthdateValue.get(Calendar.YEAR), birthdateValue.get(Calendar.MONTH), birthdateValue.get(Calendar.DAY_OF_MONTH));
            } else {
                datepicker = new DatePickerDialog(getActivity(), this, currentYear, month, day);
            }

            // title of datePickerDialog
            datepicker.setTitle(R.string.prompt_birthdate);

            // define minAge and MaxAge for birthdate
            Calendar minAge = new GregorianCalendar(currentYear - 10, month, day);

            // Both bounds keep today's month and day. Example: in year Y on day D, the earliest
            // selectable date is D of Y-100 (maxAge, used as setMinDate) and the latest is D of
            // Y-10 (minAge, used as setMaxDate).
            Calendar maxAge = new GregorianCalendar(currentYear - 100, month, day);

            // restrict the selectable range to between 10 and 100 years ago
            datepicker.getDatePicker().setMinDate(maxAge.getTime().getTime());
            datepicker.getDatePicker().setMaxDate(minAge.getTime().getTime());

            return datepicker;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picker's month is zero-based like Calendar's, so it goes into GregorianCalendar
            // unchanged. The static value is written first, then the field shows it in display
            // format.
            birthdateValue = new GregorianCalendar(year, month, day);
            editText.setText(StringUtils.displayBirthDateFormat.format(birthdateValue.getTime()));
        }
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Fade length from the platform's short animation time resource.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set right away and again when the fade ends; setListener replaces the
            // previous listener, so only the latest call's end state is applied.
            scrollViewContent.setVisibility(show ? View.GONE : View.VISIBLE);
            scrollViewContent.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    scrollViewContent.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            // The progress container switches without animation; only the spinner fades.
            relativeLayoutProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            progressBarLoading.setVisibility(show ? View.VISIBLE : View.GONE);
            progressBarLoading.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBarLoading.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            relativeLayoutProgress.setVisibility(show ? View.VISIBLE : View.GONE);
            progressBarLoading.setVisibility(show ? View.VISIBLE : View.GONE);
            scrollViewContent.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * get(0) throws on an empty list, so only callers that have checked hasSelectedRegie may call
     * this.
     */
    public void showInternalAds() {
        // Only the first ad entry is used. adsOrRedirect calls this only when hasSelectedRegie is
        // true.
        RegieParamWs.Regie regie = FlashCodeApp.getInstance().getRegieParamWs().getAdv().get(0);

        // An internal ad opens the ad screen with its image and URL and finishes this one; any
        // other entry goes to home.
        if (regie.isInterne()) {
            Intent intent = new Intent(getApplicationContext(), InterneAdActivity.class);
            intent.putExtra("current_image", regie.getImage());
            intent.putExtra("current_tab", regie.getUrl());
            startActivity(intent);
            finish();

        } else {
            redirectToHome();
        }
    }

    /**
     * Shared exit for the launch check, the no-account link without a deal, and a successful login
     * or sign-up without a deal.
     */
    public void adsOrRedirect() {

        // Without an ad entry, the user goes straight to home or to the tutorial.
        if (FlashCodeApp.getInstance().hasSelectedRegie()) {
            showInternalAds();
        } else {
            redirectToHome();
        }
    }

    /**
     * The scan tutorial comes first until it has been shown; finish removes this screen so Back
     * does not return to the form.
     */
    public void redirectToHome() {

        if (!FlashCodeApp.getInstance().isScanTutorialShown()) {
            startActivity(new Intent(this, TutoScanActivity.class));
        } else {
            startActivity(new Intent(this, HomeActivity.class));
        }

        finish();
    }

    /**
     * Needs a non-null deal; each caller checks it first. The refund screen opens only when the
     * user has bank info and the deal is reimbursable for statusLabel; otherwise the detail screen
     * opens. The extras use the same keys onCreate reads.
     */
    public void redirectToRefund() {
        Intent intent;

        if (!FlashCodeApp.getInstance().hasBankInfo() || !deal.isReimbursable(statusLabel)) {
            intent = new Intent(this, PromotionDetailActivity.class);
        } else {
            intent = new Intent(this, DealRefundActivity.class);
        }

        Bundle b = new Bundle();
        b.putSerializable("promotion", deal);
        b.putSerializable("promotionIdDeal", deal.getIdDeal());
        b.putString("promotionStatus", statusLabel);
        intent.putExtras(b);

        startActivity(intent);
        finish();
    }

    /**
     * Always opens the detail screen with the same extras as redirectToRefund; the caller must
     * hold a non-null deal.
     */
    public void redirectToPromotion() {
        Intent intent;

        intent = new Intent(this, PromotionDetailActivity.class);

        Bundle b = new Bundle();
        b.putSerializable("promotion", deal);
        b.putSerializable("promotionIdDeal", deal.getIdDeal());
        b.putString("promotionStatus", statusLabel);
        intent.putExtras(b);

        startActivity(intent);
        finish();
    }

}
