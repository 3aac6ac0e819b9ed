/*
 * Builds the settings tab. onCreateView reads an optional deal from the hosting activity's intent,
 * then findViews binds the widgets, and setupViews fills them from RalveniaConfigs and the
 * signed-in member and attaches the listeners. setupViews runs again from onPreDisplay each time
 * the tab is shown with a view, so it must stay repeatable: it re-reads stored values, re-creates
 * listeners and re-arms the spinner flag. Each editable section follows one cycle: an edit icon
 * flips a boolean and a setXInEditMode method swaps texts for inputs. A validate control then runs
 * attemptChangeX, which checks the input and the network and starts an AsyncTask whose reference
 * also serves as an already-running guard.
 */
package com.garvofen.flashcode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;

import com.batch.android.Batch;
import com.ralvenia.sdk.premium.management.CustomSdkDataHolder;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.DealItem;
import com.garvofen.flashcode.entity.db.MemberItem;
import com.garvofen.flashcode.exception.TechnicalException;
import com.garvofen.flashcode.utils.FAAnalytics;
import com.garvofen.flashcode.utils.GAAnalytics;
import com.garvofen.flashcode.utils.RalveniaConfigs;
import com.garvofen.flashcode.utils.PopUpUtils;
import com.garvofen.flashcode.utils.StringUtils;
import com.garvofen.flashcode.utils.SystemUtils;
import com.garvofen.flashcode.ws.WsChangeEmail;
import com.garvofen.flashcode.ws.WsDeviceRegister;
import com.garvofen.flashcode.ws.WsSetPaymentMethod;
import com.garvofen.flashcode.ws.WsUpdateDeviceToken;
import com.lorveria.LorveRia;

import java.io.IOException;
import java.text.ParseException;
import java.util.Arrays;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONException;

/**
 * Settings screen. The switches are stored in RalveniaConfigs as 1 or 0, and most are mirrored
 * into the scanner SDK parameters. When a member is signed in, the account email and three payout
 * methods (PayPal, BIC/IBAN, RIB) can be edited here. A deal passed in by the hosting activity
 * opens the bank section, and after any payment-method call the screen redirects to that deal.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * Log tag holding the fully qualified class name, so log filters must match on the package
     * path as well.
     */
    private final String TAG = SettingsFragment.class.getName();

    /**
     * Created in onCreateView and then shared by setupViews and every switch listener, so
     * setupViews must not run before onCreateView has built it.
     */
    private RalveniaConfigs configs;

    private NestedScrollView nestedScrollview;
    /**
     * Each switch maps to one config key: sound, vibration, gps, share and notifications, in that
     * order.
     */
    private SwitchCompat switchCompatSound;
    private SwitchCompat switchCompatVibrate;
    private SwitchCompat switchCompatLocation;
    private SwitchCompat switchCompatShare;
    private SwitchCompat switchCompatNotification;
    private TextView textViewAccountName;
    private TextView textViewEmail;
    private LinearLayout linearLayoutAccount;
    /**
     * Its label and its click action both depend on the member read in setupViews: sign out when
     * one is present, sign in otherwise.
     */
    private Button buttonSignin;
    /**
     * Its positions must match FlashCodeApp's currency array, because the listener stores
     * currency[position] for the chosen row.
     */
    private AppCompatSpinner appCompatSpinnerCurrency;
    private RelativeLayout relativeLayoutCGU;
    private RelativeLayout relativeLayoutPrivacyPolicy;
    private RelativeLayout relativeLayoutConnectInstructions;
    private RelativeLayout relativeLayoutContact;
    private RelativeLayout relativeLayoutPrivacyCMP;
    private LinearLayout linearLayoutConnect;
    /**
     * RIB inputs. setupViews prefills them from the member, and attemptChangeRib reads them
     * exactly as typed, without trimming.
     */
    private EditText editTextRibBranchValue;
    private EditText editTextRibBankValue;
    private EditText editTextRibAccountValue;
    private EditText editTextRibKeyValue;


    /**
     * Non-null while a sign-out runs. The sign-in button returns early while it is set, and
     * onPostExecute or onCancelled reset it to null so a later sign-out can start.
     */
    private UserLogoutTask mLogoutTask = null;

    /**
     * Bank section content. It is hidden for guests, and for members it is expanded on setup only
     * when a deal was passed in.
     */
    private ExpandableLayout expandableLayoutBankInfo;
    /**
     * Read-only RIB values shown outside edit mode. ChangeAccountTask overwrites them with the
     * submitted strings after a successful rib call.
     */
    private TextView textViewRibBranchValue;
    private TextView textViewRibBankValue;
    private TextView textViewRibAccountValue;
    private TextView textViewRibKeyValue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built first because setupViews, run at the end of this method, reads the switch and
        // currency values through it.
        configs = new RalveniaConfigs(getActivity());
        // The switches write the scanner's parameters, which exist once its data holder is
        // initialised (the scan page does it only when it is shown).
        if (!CustomSdkDataHolder.Instance().isInitialized()) {
            CustomSdkDataHolder.Instance().initialize(getActivity().getApplicationContext());
        }
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Only filled when still null. The consent settings click in setupViews passes
        // currentActivity on.
        if(currentActivity == null) {
            setCurrentActivity((AppCompatActivity) getActivity());
        }

        // These are the hosting activity's intent extras, not fragment arguments. A deal arrives
        // either as a serialized object under "promotion" or as an id under "promotionIdDeal".
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            deal = (DealItem) bundle.getSerializable("promotion");
            // Fallback when only the id was sent: the database is initialised and the deal is
            // looked up by that id. Bundle.getInt returns 0 for an absent key, so a bundle with
            // neither key looks up id 0.
            if (deal == null) {
                int dealId = bundle.getInt("promotionIdDeal");
                DatabaseManager.init(getActivity().getApplicationContext());
                deal = DatabaseManager.getInstance().getDealByIdDeal(dealId);
            }
        }
        // Binding must come before setupViews, because setupViews dereferences the bound fields
        // directly.
        findViews();
        setupViews();
        return view;
    }

    @Override
    public void findViews() {
        // Each id must exist in the fragment_settings layout. findViewById returns null for a
        // missing id, and setupViews would then throw on the first use of that field.
        fragmentContainer = view.findViewById(R.id.fragment_container);
        nestedScrollview = view.findViewById(R.id.nestedScrollViewSettings);
        switchCompatSound = view.findViewById(R.id.switchCompatSound);
        switchCompatVibrate = view.findViewById(R.id.switchCompatVibrate);
        switchCompatLocation = view.findViewById(R.id.switchCompatLocation);
        switchCompatShare = view.findViewById(R.id.switchCompatShare);
        switchCompatNotification = view.findViewById(R.id.switchCompatNotification);
        appCompatSpinnerCurrency = view.findViewById(R.id.appCompatSpinnerCurrency);
        textViewAccountName = view.findViewById(R.id.textViewAccountName);
        textViewEmail = view.findViewById(R.id.textViewEmail);
        linearLayoutAccount = view.findViewById(R.id.linearLayoutAccount);
        linearLayoutConnect = view.findViewById(R.id.linearLayoutConnect);
        buttonSignin = view.findViewById(R.id.buttonSignin);
        relativeLayoutCGU = view.findViewById(R.id.relativeLayoutCGU);
        relativeLayoutPrivacyPolicy = view.findViewById(R.id.relativeLayoutPrivacyPolicy);
        relativeLayoutContact = view.findViewById(R.id.relativeLayoutContact);
        relativeLayoutConnectInstructions = view.findViewById(R.id.relativeLayoutConnectInstructions);
        relativeLayoutPrivacyCMP = view.findViewById(R.id.relativeLayoutPrivacyCMP);
        editTextRibBranchValue = view.findViewById(R.id.editTextRibBranchValue);
        editTextRibBankValue = view.findViewById(R.id.editTextRibBankValue);
        editTextRibAccountValue = view.findViewById(R.id.editTextRibAccountValue);
        editTextRibKeyValue = view.findViewById(R.id.editTextRibKeyValue);
        editTextEmail = view.findViewById(R.id.editTextEmail);
        editTextPaypalValue = view.findViewById(R.id.editTextPaypalValue);
        editTextBicValue = view.findViewById(R.id.editTextBicValue);
        editTextIbanValue = view.findViewById(R.id.editTextIbanValue);
        textViewRibBranchValue = view.findViewById(R.id.textViewRibBranchValue);
        textViewRibBankValue = view.findViewById(R.id.textViewRibBankValue);
        textViewRibAccountValue = view.findViewById(R.id.textViewRibAccountValue);
        textViewRibKeyValue = view.findViewById(R.id.textViewRibKeyValue);
        textViewPaypalValue = view.findViewById(R.id.textViewPaypalValue);
        textViewBicValue = view.findViewById(R.id.textViewBicValue);
        textViewIbanValue = view.findViewById(R.id.textViewIbanValue);
        imageViewEditEmail = view.findViewById(R.id.imageViewEditEmail);
        imageViewValidateEmail = view.findViewById(R.id.imageViewValidateEmail);
        imageViewEditPaypal = view.findViewById(R.id.imageViewEditPaypal);
        imageViewEditBicIban = view.findViewById(R.id.imageViewEditBicIban);
        imageViewEditRib = view.findViewById(R.id.imageViewEditRib);
        imageViewValidateRib = view.findViewById(R.id.imageViewValidateRib);
        linearLayoutPaypal = view.findViewById(R.id.linearLayoutPaypal);
        linearLayoutBicIban = view.findViewById(R.id.linearLayoutBicIban);
        linearLayoutRib = view.findViewById(R.id.linearLayoutRib);
        linearLayoutSubAccount = view.findViewById(R.id.linearLayoutSubAccount);
        linearLayoutSubRib = view.findViewById(R.id.linearLayoutSubRib);
        linearLayoutSubBicIban = view.findViewById(R.id.linearLayoutSubBicIban);
        linearLayoutSubPaypal = view.findViewById(R.id.linearLayoutSubPaypal);
        progressBarAccount = view.findViewById(R.id.progressBarAccount);
        progressBarRib = view.findViewById(R.id.progressBarRib);
        progressBarBicIban = view.findViewById(R.id.progressBarBicIban);
        progressBarPaypal = view.findViewById(R.id.progressBarPaypal);
        expandableLayoutBankInfo = view.findViewById(R.id.expandableLayoutBankInfo);
        relativeLayoutBankInfo = view.findViewById(R.id.relativeLayoutBankInfo);
        imageViewSlidingArrow = view.findViewById(R.id.imageViewSlidingArrow);

        // Only the BIC/IBAN and PayPal sections validate through a Button inside a layout row. The
        // email and RIB sections validate through icons.
        linearLayoutValidateBicIban = view.findViewById(R.id.linearLayoutValidateBicIban);
        buttonValidateBicIban = view.findViewById(R.id.buttonValidateBicIban);
        buttonValidatePaypal = view.findViewById(R.id.buttonValidatePaypal);
        linearLayoutValidatePaypal = view.findViewById(R.id.linearLayoutValidatePaypal);
    }

    @Override
    public void setupViews() {
        // Only logs the scroll positions; nothing else reads them.
        nestedScrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                Log.i(TAG, "scrollX" + scrollX);
                Log.i(TAG, "scrollX" + scrollY);
                Log.i(TAG, "oldScrollX" + oldScrollX);
                Log.i(TAG, "oldScrollY" + oldScrollY);
            }
        });
        // A switch is checked only when its stored int equals 1. On the first run the change
        // listeners are attached further down, so these setChecked calls write nothing back to
        // configs.
        switchCompatSound.setChecked(configs.getIntConfig("sound").equals(1));
        switchCompatVibrate.setChecked(configs.getIntConfig("vibration").equals(1));
        switchCompatLocation.setChecked(configs.getIntConfig("gps").equals(1));
        switchCompatShare.setChecked(configs.getIntConfig("share").equals(1));
        switchCompatNotification.setChecked(configs.getIntConfig("notifications").equals(1));
        // Selects the stored currency by its index in FlashCodeApp's currency array. If the string
        // getter throws, the raw value from getConfig is cast to String and tried instead. If that
        // also fails, the error is only logged and the spinner keeps its current row.
        try {
            appCompatSpinnerCurrency.setSelection(
                    Arrays.asList(FlashCodeApp.getInstance().currency).indexOf(
                            configs.getStringConfig("currency")
                    )
            );
        } catch (Exception e) {
            try {
                appCompatSpinnerCurrency.setSelection(
                        Arrays.asList(FlashCodeApp.getInstance().currency).indexOf(
                                (String) configs.getConfig("currency")
                        )
                );
            } catch (Exception e2) {
                Log.e(TAG, "Unable to set currency settings" + e2.getMessage(), e2);
            }
        }

        // Rows come from the R.array.currency resource, while stored values come from
        // FlashCodeApp's currency array. The two must list the same currencies in the same order.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.currency, android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinnerFirstCall = true;
        // spinnerFirstCall is set to true just above, before the adapter goes in, so the selection
        // callback caused by attaching it is handled by the restore branch of the listener.
        appCompatSpinnerCurrency.setAdapter(adapter);


        // Sound, vibration and location each write 1 or 0 to configs and the same boolean to the
        // scanner parameters, so both stores agree. The parameters are reachable because
        // onCreateView initialised the data holder.
        switchCompatSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configs.setIntConfig("sound", (isChecked ? 1 : 0));
                if(isChecked) {
                    CustomSdkDataHolder.Instance().getParameters().setSound(true);
                } else {
                    CustomSdkDataHolder.Instance().getParameters().setSound(false);
                }
            }
        });
        switchCompatVibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configs.setIntConfig("vibration", (isChecked ? 1 : 0));
                if(isChecked) {
                    CustomSdkDataHolder.Instance().getParameters().setVibrate(true);
                } else {
                    CustomSdkDataHolder.Instance().getParameters().setVibrate(false);
                }
            }
        });
        switchCompatLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configs.setIntConfig("gps", (isChecked ? 1 : 0));
                if(isChecked) {
                    CustomSdkDataHolder.Instance().getParameters().setGeolocalisation(true);
                } else {
                    CustomSdkDataHolder.Instance().getParameters().setGeolocalisation(false);
                }
            }
        });
        // Sharing is only stored in configs; no scanner parameter is set for it.
        switchCompatShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configs.setIntConfig("share", (isChecked ? 1 : 0));
            }
        });
        // Stores the flag, refreshes the Batch user, and then calls WsUpdateDeviceToken off the
        // main thread with the fixed argument 0. A failure is logged and an error pop-up is
        // requested; nothing runs on the main thread afterwards.
        switchCompatNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                configs.setIntConfig("notifications", (isChecked ? 1 : 0));

                FlashCodeApp.getInstance().setBatchUser();

                /* * * * * * *
                 * UPDATE DEVICE TOKEN ON
                 * NOTIFICATION SETTINGS CHANGE
                 * * * * * * */
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        try {
                            WsUpdateDeviceToken.getInstance().update(0);
                            return true;
                        } catch (Exception e) {
                            Log.e(TAG, e.getMessage(), e);
                            PopUpUtils.showErrorServerPopUp(getActivity(), false);
                        }
                        return false;
                    }
                }.execute();
            }
        });
        // The first callback after an adapter attach restores the stored currency; later callbacks
        // persist the user's pick.
        appCompatSpinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection callback is not treated as a user choice. Instead the stored
                // currency is applied again and the flag is cleared. The flag is set back to true
                // whenever setupViews attaches a new adapter, so the first callback after each
                // attach is skipped. Every later callback stores currency[position] straight away.
                if(spinnerFirstCall == false) {
                    // For example, picking the third row stores currency[2] as the "currency"
                    // string config.
                    configs.setStringConfig("currency", FlashCodeApp.getInstance().currency[position]);
                } else {
                    // Same two-step lookup as at the top of setupViews: the string getter first,
                    // then a cast of the raw value.
                    try {
                        appCompatSpinnerCurrency.setSelection(
                                Arrays.asList(FlashCodeApp.getInstance().currency).indexOf(
                                        configs.getStringConfig("currency")
                                )
                        );
                    } catch (Exception e) {
                        try {
                            appCompatSpinnerCurrency.setSelection(
                                    Arrays.asList(FlashCodeApp.getInstance().currency).indexOf(
                                            (String) configs.getConfig("currency")
                                    )
                            );
                        } catch (Exception e2) {
                            Log.e(TAG, "Unable to set currency settings" + e2.getMessage(), e2);
                        }
                    }
                    spinnerFirstCall = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Read once per setupViews run. The sign-in button's listener captures this value, so it
        // chooses between sign-out and sign-in by the member present when the views were last set
        // up.
        final MemberItem currentMember = FlashCodeApp.getInstance().getCurrentMember();
        // Only visibility is set here. The text values are filled by the second member block at
        // the end of this method, after the listeners exist.
        if(currentMember != null) {
            relativeLayoutConnectInstructions.setVisibility(View.GONE);
            buttonSignin.setText(R.string.action_sign_out_short);
            textViewAccountName.setText(currentMember.getFirstname() + " " + currentMember.getLastname());
            textViewEmail.setText(currentMember.getEmail());
            linearLayoutAccount.setVisibility(View.VISIBLE);
            linearLayoutBicIban.setVisibility(View.VISIBLE);
            linearLayoutPaypal.setVisibility(View.VISIBLE);
            relativeLayoutBankInfo.setVisibility(View.VISIBLE);
            expandableLayoutBankInfo.setVisibility(View.VISIBLE);

            /**
             * Si une promotion est passée à l'écran,
             * on ouvre la partie informations bancaires.
             */
            if (deal != null) {
                expandableLayoutBankInfo.expand(true);
            } else {
                expandableLayoutBankInfo.collapse(true);
            }
        } else {
            // The account, PayPal and BIC/IBAN rows are not touched for guests, so the layout's
            // own visibility applies to them.
            buttonSignin.setText(R.string.action_sign_in_short);
            expandableLayoutBankInfo.setVisibility(View.GONE);
            expandableLayoutBankInfo.collapse(true);
            relativeLayoutBankInfo.setVisibility(View.GONE);
        }
        // Toggles the bank section with animation and swaps the arrow, pointing right when
        // collapsed and down when expanded. The arrow is changed only here, not by the expand or
        // collapse in the member setup above.
        relativeLayoutBankInfo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (expandableLayoutBankInfo.isExpanded()) {
                    expandableLayoutBankInfo.collapse(true);
                    imageViewSlidingArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_right_arrow));
                } else {
                    expandableLayoutBankInfo.expand(true);
                    imageViewSlidingArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_bottom_arrow));
                }
            }
        });
        // With a member, a sign-out task starts unless one is already running. Without a member,
        // MainActivity is launched and the current activity finishes.
        buttonSignin.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if(currentMember != null) {
                    if (mLogoutTask != null) {
                        return;
                    }
                    mLogoutTask = new UserLogoutTask();
                    mLogoutTask.execute((Void) null);
                } else {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            }
        });
        // The terms and privacy rows start their own activities on top; unlike sign-in, they leave
        // the current activity running.
        relativeLayoutCGU.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CGUActivity.class);
                startActivity(intent);
            }
        });
        relativeLayoutPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });
        relativeLayoutContact.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Opens a chooser over the apps that handle ACTION_SEND, with the contact address
                // prefilled as the only recipient.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("plain/text");
                i.putExtra(Intent.EXTRA_EMAIL, new String[] { "contact@app.example" });
                startActivity(Intent.createChooser(i, "Envoyer un email..."));
            }
        });
        relativeLayoutPrivacyCMP.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Passes currentActivity to the CMP settings screen; onCreateView filled it if it
                // was still null.
                LorveRia.openCMPSettings(currentActivity);
            }
        });
        // Click on Button Edit to change the field to an input editable text
        imageViewEditEmail.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The flag is flipped before the view swap, so a second tap leaves edit mode
                // without sending anything. The input keeps whatever was typed.
                isEmailInEditMode = !isEmailInEditMode;
                setEmailInEditMode(isEmailInEditMode);
            }
        });
        imageViewEditRib.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Same toggle for the four RIB inputs. The RIB validate icon appears only while
                // this mode is on.
                isRibInEditMode = !isRibInEditMode;
                setRibInEditMode(isRibInEditMode);
            }
        });
        // Click on Button Validate to try to change the field
        imageViewValidateRib.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                attemptChangeRib();
            }
        });
        imageViewEditBicIban.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Same toggle for BIC and IBAN, which always switch together.
                isBicIbanInEditMode = !isBicIbanInEditMode;
                setBicIbanInEditMode(isBicIbanInEditMode);
            }
        });
        // Click on Button Validate to try to change the field
        buttonValidateBicIban.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                attemptChangeBicIban();
            }
        });

        imageViewEditPaypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle for PayPal; its validate button row shows only in edit mode.
                isPaypalInEditMode = !isPaypalInEditMode;
                setPaypalInEditMode(isPaypalInEditMode);
            }
        });
        // Click on Button Validate to try to change the field
        buttonValidatePaypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptChangePaypal();
            }
        });

        imageViewValidateEmail.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // An email change can start only from here, and this icon is visible only in edit
                // mode.
                attemptChangeEmail();
            }
        });

        // Fills both the read-only texts and the inputs with the member's stored values, then
        // reapplies each section's edit flag. Because the flags are fields, a rerun from
        // onPreDisplay keeps an open section open but resets its inputs to the stored values.
        if(currentMember != null) {
            textViewEmail.setText(currentMember.getEmail());
            textViewPaypalValue.setText(currentMember.getPaypalAccount());
            textViewBicValue.setText(currentMember.getBic());
            textViewIbanValue.setText(currentMember.getIban());
            textViewRibAccountValue.setText(currentMember.getRibAccount());
            textViewRibBankValue.setText(currentMember.getRibBank());
            textViewRibBranchValue.setText(currentMember.getRibBranch());
            textViewRibKeyValue.setText(currentMember.getRibKey());
            editTextEmail.setText(currentMember.getEmail());
            editTextPaypalValue.setText(currentMember.getPaypalAccount());
            editTextBicValue.setText(currentMember.getBic());
            editTextIbanValue.setText(currentMember.getIban());
            editTextRibAccountValue.setText(currentMember.getRibAccount());
            editTextRibBankValue.setText(currentMember.getRibBank());
            editTextRibBranchValue.setText(currentMember.getRibBranch());
            editTextRibKeyValue.setText(currentMember.getRibKey());
            setEmailInEditMode(isEmailInEditMode);
            setPaypalInEditMode(isPaypalInEditMode);
            setBicIbanInEditMode(isBicIbanInEditMode);
            setRibInEditMode(isRibInEditMode);
        }
    }

    /**
     * Email edit flag. It is kept as a field so that each setupViews run restores the same mode.
     */
    private boolean isEmailInEditMode = false;
    private EditText editTextEmail;
    private ImageView imageViewEditEmail;
    private LinearLayout linearLayoutSubAccount;
    private ProgressBar progressBarAccount;
    /**
     * Non-null while an email change runs; attemptChangeEmail returns at once while it is set.
     */
    private ChangeEmailTask changeEmailTask;
    /**
     * Checks the trimmed input, first for emptiness and then through StringUtils.isEmailValid, and
     * starts ChangeEmailTask only when both pass and a network is available. On an invalid value
     * the field gets an error and focus, and no call is made.
     */
    private void attemptChangeEmail() {
        if (changeEmailTask != null) {
            return;
        }

        // Reset errors.
        editTextEmail.setError(null);

        // Store values at the time of the change attempt.
        String email = editTextEmail.getText().toString().trim();

        // cancel and focusView record the outcome of the checks. focusView is non-null whenever
        // cancel is true, which the requestFocus below relies on.
        boolean cancel = false;
        View focusView = null;

        /**
         * * * * * * * * * * * * *
         * EMAIL VALIDATION
         * * * * * * * * * * * * */

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            editTextEmail.setError(getString(R.string.error_field_required));
            focusView = editTextEmail;
            cancel = true;
        } else if (!StringUtils.isEmailValid(email)) {
            editTextEmail.setError(getString(R.string.error_invalid_email));
            focusView = editTextEmail;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the form field with an error.
            focusView.requestFocus();
        } else if (SystemUtils.isNetworkAvailable(getActivity())) {
            // Show a progress spinner, and kick off a background task to
            // perform the email change.
            showEmailProgress(true);
            changeEmailTask = new ChangeEmailTask(email);
            changeEmailTask.execute((Void) null);
        } else {
            // Without a network only a pop-up is shown. The guard stays null, so the user can
            // simply retry.
            PopUpUtils.showErrorNetworkPopUp(getActivity());
        }
    }

    /**
     * PayPal section state. It follows the email pattern but sends through ChangeAccountTask with
     * paymentType "paypal".
     */
    private boolean isPaypalInEditMode = false;
    private EditText editTextPaypalValue;
    private TextView textViewPaypalValue;
    private ImageView imageViewEditPaypal;
    private LinearLayout linearLayoutSubPaypal;
    private LinearLayout linearLayoutPaypal;
    private ProgressBar progressBarPaypal;
    private ChangeAccountTask changeAccountPaypalTask;
    private LinearLayout linearLayoutValidatePaypal;
    private Button buttonValidatePaypal;
    /**
     * Trims the input, checks it for emptiness and then with StringUtils.isPaypalValid, and writes
     * the trimmed value back into the field. For example, "  abc  " is shown and sent as "abc".
     */
    private void attemptChangePaypal() {
        if (changeAccountPaypalTask != null) {
            return;
        }

        editTextPaypalValue.setError(null);
        String paypal = editTextPaypalValue.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid paypal address.
        if (TextUtils.isEmpty(paypal)) {
            editTextPaypalValue.setError(getString(R.string.error_field_required));
            focusView = editTextPaypalValue;
            cancel = true;
        } else if (!StringUtils.isPaypalValid(paypal)) {
            editTextPaypalValue.setError(getString(R.string.error_invalid_paypal));
            focusView = editTextPaypalValue;
            cancel = true;
        }

        editTextPaypalValue.setText(paypal);

        if (cancel) {
            focusView.requestFocus();
        } else if (SystemUtils.isNetworkAvailable(getActivity())) {
            showPaypalProgress(true);
            // Only the paypal argument is filled; the six bank fields are passed as null.
            changeAccountPaypalTask = new ChangeAccountTask("paypal", null, null, null, null, null, null, paypal);
            changeAccountPaypalTask.execute((Void) null);
        } else {
            PopUpUtils.showErrorNetworkPopUp(getActivity());
        }
    }

    /**
     * BIC/IBAN section state. One ChangeAccountTask with paymentType "iban" carries both values.
     */
    private boolean isBicIbanInEditMode = false;
    private EditText editTextBicValue;
    private EditText editTextIbanValue;
    private TextView textViewBicValue;
    private TextView textViewIbanValue;
    private ImageView imageViewEditBicIban;
    private LinearLayout linearLayoutSubBicIban;
    private LinearLayout linearLayoutBicIban;
    private ProgressBar progressBarBicIban;
    private ChangeAccountTask changeAccountBicIbanTask;
    private LinearLayout linearLayoutValidateBicIban;
    private Button buttonValidateBicIban;
    /**
     * Removes every space instead of trimming, so "AB12 3456" is checked and sent as "AB123456".
     * Both fields are validated and each gets its own error. Focus goes to the last failing field,
     * which is the IBAN when both fail.
     */
    private void attemptChangeBicIban() {
        if (changeAccountBicIbanTask != null) {
            return;
        }

        editTextBicValue.setError(null);
        editTextIbanValue.setError(null);
        String bic = editTextBicValue.getText().toString().replace(" ", "");
        String iban = editTextIbanValue.getText().toString().replace(" ", "");

        boolean cancel = false;
        View focusView = null;

        // Check for a valid bic.
        if (TextUtils.isEmpty(bic)) {
            editTextBicValue.setError(getString(R.string.error_field_required));
            focusView = editTextBicValue;
            cancel = true;
        } else if (!StringUtils.isBicValid(bic)) {
            editTextBicValue.setError(getString(R.string.error_invalid_bic));
            focusView = editTextBicValue;
            cancel = true;
        }

        // Check for a valid iban.
        if (TextUtils.isEmpty(iban)) {
            editTextIbanValue.setError(getString(R.string.error_field_required));
            focusView = editTextIbanValue;
            cancel = true;
        } else if (!StringUtils.isIbanValid(iban)) {
            editTextIbanValue.setError(getString(R.string.error_invalid_iban));
            focusView = editTextIbanValue;
            cancel = true;
        }

        // The space-free values are written back before sending, so the inputs show exactly what
        // is submitted.
        editTextBicValue.setText(bic);
        editTextIbanValue.setText(iban);

        if (cancel) {
            focusView.requestFocus();
        } else if (SystemUtils.isNetworkAvailable(getActivity())) {
            showBicIbanProgress(true);
            // paymentType "iban" carries bic and iban; the RIB and paypal arguments are null.
            changeAccountBicIbanTask = new ChangeAccountTask("iban", null, null, null, null, bic, iban, null);
            changeAccountBicIbanTask.execute((Void) null);
        } else {
            PopUpUtils.showErrorNetworkPopUp(getActivity());
        }
    }

    /**
     * RIB section state. The four RIB inputs and texts are declared at the top of the class.
     */
    private boolean isRibInEditMode = false;
    private ImageView imageViewEditRib;
    private ImageView imageViewValidateRib;
    private LinearLayout linearLayoutSubRib;
    private LinearLayout linearLayoutRib;
    private ProgressBar progressBarRib;
    private ChangeAccountTask changeAccountRibTask;
    /**
     * Unlike PayPal and BIC/IBAN, the four RIB parts are neither trimmed nor stripped of spaces,
     * so they reach the validators as typed. Each part is checked on its own, in the order bank,
     * branch, account, key, and focus ends on the last failing one. For example, with branch and
     * key both invalid, the key field gets focus.
     */
    private void attemptChangeRib() {
        if (changeAccountRibTask != null) {
            return;
        }

        editTextRibBankValue.setError(null);
        editTextRibBranchValue.setError(null);
        editTextRibAccountValue.setError(null);
        editTextRibKeyValue.setError(null);
        String ribBank = editTextRibBankValue.getText().toString();
        String ribBranch = editTextRibBranchValue.getText().toString();
        String ribAccount = editTextRibAccountValue.getText().toString();
        String ribKey = editTextRibKeyValue.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid ribBank.
        if (TextUtils.isEmpty(ribBank)) {
            editTextRibBankValue.setError(getString(R.string.error_field_required));
            focusView = editTextRibBankValue;
            cancel = true;
        } else if (!StringUtils.isRibBankValid(ribBank)) {
            editTextRibBankValue.setError(getString(R.string.error_invalid_rib_bank));
            focusView = editTextRibBankValue;
            cancel = true;
        }

        // Check for a valid ribBranch.
        if (TextUtils.isEmpty(ribBranch)) {
            editTextRibBranchValue.setError(getString(R.string.error_field_required));
            focusView = editTextRibBranchValue;
            cancel = true;
        } else if (!StringUtils.isRibBranchValid(ribBranch)) {
            editTextRibBranchValue.setError(getString(R.string.error_invalid_rib_branch));
            focusView = editTextRibBranchValue;
            cancel = true;
        }

        // Check for a valid ribAccount.
        if (TextUtils.isEmpty(ribAccount)) {
            editTextRibAccountValue.setError(getString(R.string.error_field_required));
            focusView = editTextRibAccountValue;
            cancel = true;
        } else if (!StringUtils.isRibAccountValid(ribAccount)) {
            editTextRibAccountValue.setError(getString(R.string.error_invalid_rib_account));
            focusView = editTextRibAccountValue;
            cancel = true;
        }

        // Check for a valid ribKey.
        if (TextUtils.isEmpty(ribKey)) {
            editTextRibKeyValue.setError(getString(R.string.error_field_required));
            focusView = editTextRibKeyValue;
            cancel = true;
        } else if (!StringUtils.isRibKeyValid(ribKey)) {
            editTextRibKeyValue.setError(getString(R.string.error_invalid_rib_key));
            focusView = editTextRibKeyValue;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else if (SystemUtils.isNetworkAvailable(getActivity())) {
            showRibProgress(true);
            // The four parts are passed in the constructor's order bank, branch, account, key;
            // bic, iban and paypal are null.
            changeAccountRibTask = new ChangeAccountTask("rib", ribBank, ribBranch, ribAccount, ribKey, null, null, null);
            changeAccountRibTask.execute((Void) null);
        } else {
            PopUpUtils.showErrorNetworkPopUp(getActivity());
        }
    }
    /**
     * Swaps the email text for its input and shows the validate icon. Leaving edit mode hides the
     * input without resetting its text.
     */
    private void setEmailInEditMode(boolean isEditMode) {
        if(isEditMode) {
            editTextEmail.setVisibility(View.VISIBLE);
            textViewEmail.setVisibility(View.GONE);
            imageViewValidateEmail.setVisibility(View.VISIBLE);
        } else {
            editTextEmail.setVisibility(View.GONE);
            textViewEmail.setVisibility(View.VISIBLE);
            imageViewValidateEmail.setVisibility(View.GONE);
        }
    }
    /**
     * Same swap for PayPal, using the validate row that holds its button instead of an icon.
     */
    private void setPaypalInEditMode(boolean isEditMode) {
        if(isEditMode) {
            editTextPaypalValue.setVisibility(View.VISIBLE);
            textViewPaypalValue.setVisibility(View.GONE);
            linearLayoutValidatePaypal.setVisibility(View.VISIBLE);
        } else {
            editTextPaypalValue.setVisibility(View.GONE);
            textViewPaypalValue.setVisibility(View.VISIBLE);
            linearLayoutValidatePaypal.setVisibility(View.GONE);
        }
    }
    /**
     * BIC and IBAN switch together and share one validate row.
     */
    private void setBicIbanInEditMode(boolean isEditMode) {
        if(isEditMode) {
            editTextBicValue.setVisibility(View.VISIBLE);
            editTextIbanValue.setVisibility(View.VISIBLE);
            textViewBicValue.setVisibility(View.GONE);
            textViewIbanValue.setVisibility(View.GONE);
            linearLayoutValidateBicIban.setVisibility(View.VISIBLE);
        } else {
            editTextBicValue.setVisibility(View.GONE);
            editTextIbanValue.setVisibility(View.GONE);
            textViewBicValue.setVisibility(View.VISIBLE);
            textViewIbanValue.setVisibility(View.VISIBLE);
            linearLayoutValidateBicIban.setVisibility(View.GONE);
        }
    }
    /**
     * All four RIB parts switch together with the validate icon. The RIB edit icon is never
     * changed here, so its visibility is left as it was.
     */
    private void setRibInEditMode(boolean isEditMode) {
        if(isEditMode) {
            textViewRibBankValue.setVisibility(View.GONE);
            textViewRibBranchValue.setVisibility(View.GONE);
            textViewRibAccountValue.setVisibility(View.GONE);
            textViewRibKeyValue.setVisibility(View.GONE);

            editTextRibBankValue.setVisibility(View.VISIBLE);
            editTextRibBranchValue.setVisibility(View.VISIBLE);
            editTextRibAccountValue.setVisibility(View.VISIBLE);
            editTextRibKeyValue.setVisibility(View.VISIBLE);
            imageViewValidateRib.setVisibility(View.VISIBLE);
        } else {
            textViewRibBankValue.setVisibility(View.VISIBLE);
            textViewRibBranchValue.setVisibility(View.VISIBLE);
            textViewRibAccountValue.setVisibility(View.VISIBLE);
            textViewRibKeyValue.setVisibility(View.VISIBLE);

            editTextRibBankValue.setVisibility(View.GONE);
            editTextRibBranchValue.setVisibility(View.GONE);
            editTextRibAccountValue.setVisibility(View.GONE);
            editTextRibKeyValue.setVisibility(View.GONE);
            imageViewValidateRib.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps a section's content (llsub) with its progress bar. Visibility is applied immediately
     * and again when each fade ends, while alpha runs to 0 or 1 over the platform's
     * config_shortAnimTime.
     */
    private void showProgress(final boolean show, final LinearLayout llsub, final ProgressBar progressbar) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            llsub.setVisibility(show ? View.GONE : View.VISIBLE);
            llsub.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    llsub.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressbar.setVisibility(show ? View.VISIBLE : View.GONE);
            progressbar.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressbar.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressbar.setVisibility(show ? View.VISIBLE : View.GONE);
            llsub.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
    /**
     * Each wrapper pairs one section's content layout with its own progress bar, so a running call
     * covers only that section.
     */
    private void showEmailProgress(final boolean show) {
        showProgress(show, linearLayoutSubAccount, progressBarAccount);
    }
    private void showRibProgress(final boolean show) {
                showProgress(show, linearLayoutSubRib, progressBarRib);
    }
    private void showPaypalProgress(final boolean show) {
                showProgress(show, linearLayoutSubPaypal, progressBarPaypal);
    }
    private void showBicIbanProgress(final boolean show) {
                showProgress(show, linearLayoutSubBicIban, progressBarBicIban);
    }

    /**
     * Each time the tab is shown it sets the action bar, also when the home screen opens on it
     * before the view exists. Once the view exists it also rebuilds the views and logs the screen
     * to both analytics and Batch.
     */
    @Override
    public void onPreDisplay() {
        super.onPreDisplay();
        setCustomActionBar();

        // Rerunning setupViews here refreshes the switches, currency and member values from
        // storage and re-arms spinnerFirstCall for the new adapter.
        if(getView() != null) {
            setupViews();
            GAAnalytics.trackLaunchSettingsScreen();
            FAAnalytics.logArrivedOnSettingsScreen();
            Batch.User.trackEvent("tab_clicked", "tab_Settings");
        }
    }

    /**
     * Opens the refund screen for the deal and finishes this activity. It requires a non-null
     * deal, since its id is read. The object and the id go under the same two keys that
     * onCreateView reads.
     */
    public void redirectToRefund() {
        Intent intent = new Intent(getActivity(), DealRefundActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("promotion", deal);
        bundle.putSerializable("promotionIdDeal", deal.getIdDeal());
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().finish();
    }
    /**
     * Builds the same bundle as redirectToRefund but opens the deal's detail screen.
     * ChangeAccountTask chooses between the two with hasBankInfo.
     */
    public void redirectToPromotion() {
        Intent intent = new Intent(getActivity(), PromotionDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("promotion", deal);
        bundle.putSerializable("promotionIdDeal", deal.getIdDeal());
        intent.putExtras(bundle);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * True until the spinner's first selection callback after an adapter is attached has been handled.
     */
    private boolean spinnerFirstCall = true;
    /**
     * Set only in onCreateView from the intent extras. When it is null, the bank section opens
     * collapsed and ChangeAccountTask does not redirect.
     */
    private DealItem deal;

    private ImageView imageViewValidateEmail;
    private ImageView imageViewSlidingArrow;
    /**
     * Header row of the bank section. Its clicks toggle expandableLayoutBankInfo and the arrow
     * image.
     */
    private RelativeLayout relativeLayoutBankInfo;

    /**
     * The Class UserLogoutTask pour la déconnexion utilisateur
     */
    public class UserLogoutTask extends AsyncTask<Void, Void, Boolean> {

        UserLogoutTask() {}

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the main thread. With a network, it resets the session, registers the
            // device again for the current location with argument 0, and returns true. Without a
            // network, or on any exception, it requests a pop-up and returns false.
            try {
                if (SystemUtils.isNetworkAvailable(getActivity())) {
                    FlashCodeApp.getInstance().resetCurrentUserSession();

                    WsDeviceRegister.getInstance().registerDevice(FlashCodeApp.getInstance().getCurrentLocation(), 0);
                    return true;
                } else {
                    PopUpUtils.showErrorNetworkPopUp(getActivity());
                }
            } catch (Exception e) {
                PopUpUtils.showErrorServerPopUp(getActivity(), false);
            }
            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // The guard is cleared first so that a failed sign-out can be retried from the button.
            // On success MainActivity replaces this activity.
            mLogoutTask = null;

            if (success) {
                Intent intent = new Intent(getActivity(), MainActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        }

        @Override
        protected void onCancelled() {
            mLogoutTask = null;
        }
    }

    /**
     * Sends the new address through WsChangeEmail with the action "change". The field keeps the
     * submitted value so onPostExecute can show it without reading the input again.
     */
    public class ChangeEmailTask extends AsyncTask<Void, Void, Boolean> {
        String email;

        public ChangeEmailTask(String email) {
            this.email = email;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Returns true on success. Each of the four caught exception types requests an
                // error pop-up and logs, then falls through to return null, which onPostExecute
                // treats as not successful.
                WsChangeEmail.getInstance().changeEmail(email, "change");

                return true;
            } catch (ParseException e) {
                PopUpUtils.showErrorServerPopUp(getActivity(), false);
                Log.e(TAG, e.getMessage(), e);
            } catch (IOException e) {
                PopUpUtils.showErrorServerPopUp(getActivity(), false);
                Log.e(TAG, e.getMessage(), e);
            } catch (JSONException e) {
                PopUpUtils.showErrorServerPopUp(getActivity(), false);
                Log.e(TAG, e.getMessage(), e);
            } catch (TechnicalException e) {
                PopUpUtils.showErrorServerPopUp(getActivity(), false);
                Log.e(TAG, e.getMessage(), e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);

            // Only a true result updates the shown address and leaves edit mode; on null the input
            // stays open with the typed value. The guard and the progress bar are reset in both
            // cases.
            if(result != null && result == true) {
                textViewEmail.setText(email);
                setEmailInEditMode(false);
            }
            changeEmailTask = null;
            showEmailProgress(false);
        }

        @Override
        protected void onCancelled() {
            changeEmailTask = null;
            showEmailProgress(false);
        }
    }

    /**
     * One task type serves the three payout methods. paymentType ("paypal", "iban" or "rib")
     * selects the section, and only that method's fields are non-null.
     */
    public class ChangeAccountTask extends AsyncTask<Void, Void, Boolean> {
        String paymentType;
        String ribBank;
        String ribBranch;
        String ribAccount;
        String ribKey;
        String bic;
        String iban;
        String paypal;

        public ChangeAccountTask(String paymentType, String ribBank, String ribBranch, String ribAccount, String ribKey, String bic, String iban, String paypal) {
            this.paymentType = paymentType;
            this.ribBank = ribBank;
            this.ribBranch = ribBranch;
            this.ribAccount = ribAccount;
            this.ribKey = ribKey;
            this.bic = bic;
            this.iban = iban;
            this.paypal = paypal;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // All seven values go to WsSetPaymentMethod with paymentType, in constructor
                // order. The method returns true on success and null after any caught exception.
                WsSetPaymentMethod.getInstance().changePaymentMethod(paymentType, ribBank, ribBranch, ribAccount, ribKey, bic, iban, paypal);

                return true;
            } catch (ParseException e) {
                PopUpUtils.showErrorServerPopUp(getActivity(), false);
                Log.e(TAG, e.getMessage(), e);
            } catch (IOException e) {
                PopUpUtils.showErrorServerPopUp(getActivity(), false);
                Log.e(TAG, e.getMessage(), e);
            } catch (JSONException e) {
                PopUpUtils.showErrorServerPopUp(getActivity(), false);
                Log.e(TAG, e.getMessage(), e);
            } catch (TechnicalException e) {
                PopUpUtils.showErrorServerPopUp(getActivity(), false);
                Log.e(TAG, e.getMessage(), e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);

            // Only this task's reference is cleared and only its section's progress bar hidden,
            // so the other sections' "already running" guards stay as they are.
            if (changeAccountPaypalTask == this) changeAccountPaypalTask = null;
            if (changeAccountBicIbanTask == this) changeAccountBicIbanTask = null;
            if (changeAccountRibTask == this) changeAccountRibTask = null;

            // On success, the submitted strings, already checked and normalised by the attempt
            // method, replace the shown values of the matching section, and that section leaves
            // edit mode.
            if (result != null && result == true) {
                if(TextUtils.equals(paymentType, "iban")) {
                    textViewBicValue.setText(bic);
                    textViewIbanValue.setText(iban);
                    setBicIbanInEditMode(false);
                } else if (TextUtils.equals(paymentType, "paypal")) {
                    textViewPaypalValue.setText(paypal);
                    setPaypalInEditMode(false);
                } else if (TextUtils.equals(paymentType, "rib")) {
                    textViewRibAccountValue.setText(ribAccount);
                    textViewRibKeyValue.setText(ribKey);
                    textViewRibBranchValue.setText(ribBranch);
                    textViewRibBankValue.setText(ribBank);
                    setRibInEditMode(false);
                }
            }
            // The progress bar of the section named by paymentType is hidden whatever the result,
            // so a failed call returns the user to the form.
            if (TextUtils.equals(paymentType, "rib")) showRibProgress(false);
            if (TextUtils.equals(paymentType, "paypal")) showPaypalProgress(false);
            if (TextUtils.equals(paymentType, "iban")) showBicIbanProgress(false);
            // With a deal from the intent, the screen goes to the refund screen when FlashCodeApp
            // reports bank info and to the deal's detail screen otherwise. Both paths finish this
            // activity.
            if (deal != null) {
                if (FlashCodeApp.getInstance().hasBankInfo()) {
                    redirectToRefund();
                } else {
                    redirectToPromotion();
                }
            }
        }

        /**
         * A cancelled call only resets its own guard and progress bar; it never redirects.
         */
        @Override
        protected void onCancelled() {
            if (changeAccountPaypalTask == this) changeAccountPaypalTask = null;
            if (changeAccountBicIbanTask == this) changeAccountBicIbanTask = null;
            if (changeAccountRibTask == this) changeAccountRibTask = null;
            if (TextUtils.equals(paymentType, "rib")) showRibProgress(false);
            if (TextUtils.equals(paymentType, "paypal")) showPaypalProgress(false);
            if (TextUtils.equals(paymentType, "iban")) showBicIbanProgress(false);
        }
    }

    @Override
    public int getTitleResId() {
        // Returns a string resource id, not text, so a caller must resolve it through getString or
        // a similar call.
        return R.string.menu_settings;
    }
}
