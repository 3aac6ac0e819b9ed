/*
 * Builds and shows single-button dialogs, all from the custom_dialog_general layout. getDialog
 * makes a title-less dialog with a transparent background that stretches to full width. Each show
 * method runs a Runnable on the activity's UI thread that builds the dialog, applies fonts from
 * the FlashCodeApp instance, sets the texts and wires the OK button. The public overloads only
 * choose flags: the plain variants stay cancelable and OK just dismisses, while the WithBack
 * variants block cancelling and finish the activity on OK. Exceptions are logged under TAG rather
 * than rethrown.
 */
package com.garvofen.flashcode.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvofen.flashcode.FlashCodeApp;
import com.garvofen.flashcode.R;

/**
 * Manage POP UP
 */
public class PopUpUtils {

    /**
     * Log tag shared by every error entry written here.
     */
    public static final String TAG = "PopUpUtils";

    /**
     * Dialog construction
     *
     * @param context
     * @param layout
     * @return
     */
    public static Dialog getDialog(Context context, int layout) {
        // Returns a dialog that is not yet shown; callers must call show() themselves after
        // filling its views.
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, since Android rejects feature requests once content has
        // been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Colour 0 is fully transparent, so only the layout's own background is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(layout);
        // the dialog takes the full screen width
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Copying the current attributes first keeps the rest of the window's settings, so only
        // width and height change.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return dialog;
    }

    /**
     * Cancelable dialog whose OK button only dismisses it.
     */
    public static void showGeneralPopUp(Activity activity, String message){
        showGeneralPoUp(message,activity,true,false);
    }

    /**
     * Not cancelable by back or outside touch, and OK also finishes the activity.
     */
    public static void showGeneralPopUpWithBack(Activity activity, String message){
        showGeneralPoUp(message,activity,false,true);
    }

    /**
     * Titled variant with the same flags as the plain one.
     */
    public static void showGeneralPopUp(String message, String title, Activity activity){
        showGeneralPopUp(message,title,activity,true,false);
    }


    /**
     * Titled variant that blocks cancelling and finishes the activity on OK; the app argument is
     * not read.
     */
    public static void showGeneralPopUpWithBack(String message, String title, Activity activity, FlashCodeApp app){
        showGeneralPopUp(message,title,activity,false,true);
    }

    /*
    * Custom PopUp for FlashCodeApp
     */

    public static void showGeneralPoUp(final String message, final Activity activity, final boolean isCancelAble, final boolean backOnCancel) {
        // runOnUiThread runs the Runnable at once when already on the UI thread and posts it
        // otherwise, so this can be called from background callbacks. The outer catch only sees
        // exceptions raised synchronously, meaning from an immediate run, not from a posted one.
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = getDialog(activity, R.layout.custom_dialog_general);
                    // With false, back and outside touches no longer close the dialog, leaving OK
                    // as the only way out.
                    dialog.setCancelable(isCancelAble);

                    TextView textViewContent = (TextView) dialog.findViewById(R.id.textViewContent);
                    // Reads the typeface fields from the app singleton, so they must be loaded
                    // before any popup is shown.
                    textViewContent.setTypeface(FlashCodeApp.getInstance().opensans_regular);

                    RelativeLayout rlBtnOk = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutButtonOk);
                    TextView textViewOk = (TextView) dialog.findViewById(R.id.textViewOk);
                    textViewOk.setTypeface(FlashCodeApp.getInstance().opensans_semiblod);

                    textViewContent.setText(message);

                    rlBtnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before the activity is finished, so it is
                            // not left attached to a closing window.
                            dialog.dismiss();
                            if (backOnCancel){
                                activity.finish();
                            }
                        }
                    });
                    // As in showErrorServerPopUp: a request's answer can come after the activity's
                    // window is gone, and show() then throws.
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        Log.e(TAG, "Error while showing General PopUp", e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }


    /**
     * Same flow as showGeneralPoUp, plus a title view that is filled and made visible.
     */
    private static void showGeneralPopUp(final String message, final String title, final Activity activity, final boolean isCancelAble, final boolean backOnCancel) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = getDialog(activity, R.layout.custom_dialog_general);
                    dialog.setCancelable(isCancelAble);

                    TextView textViewTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
                    textViewTitle.setTypeface(FlashCodeApp.getInstance().opensans_semiblod);
                    textViewTitle.setText(title);
                    // The title is shown explicitly here; the untitled variants never touch its
                    // visibility.
                    textViewTitle.setVisibility(View.VISIBLE);


                    TextView textViewContent = (TextView) dialog.findViewById(R.id.textViewContent);
                    textViewContent.setTypeface(FlashCodeApp.getInstance().opensans_regular);

                    RelativeLayout rlBtnOk = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutButtonOk);
                    TextView textViewOk = (TextView) dialog.findViewById(R.id.textViewOk);
                    textViewOk.setTypeface(FlashCodeApp.getInstance().opensans_semiblod);

                    textViewContent.setText(message);

                    rlBtnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (backOnCancel){
                                activity.finish();
                            }
                        }
                    });
                    dialog.show();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Error on Server POPUP
     *
     * @param activity
     */
    public static void showErrorServerPopUp(final Activity activity, final boolean finishOnCancel) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = getDialog(activity, R.layout.custom_dialog_general);
                    // Only when the activity will be finished is cancelling blocked; otherwise the
                    // dialog keeps Dialog's default, cancelable.
                    if (finishOnCancel) {
                        dialog.setCancelable(false);
                    }

                    TextView textViewContent = (TextView) dialog.findViewById(R.id.textViewContent);
                    textViewContent.setTypeface(FlashCodeApp.getInstance().opensans_regular);

                    // The fixed server-error string goes through StringUtils.getHTMLFormat, which
                    // runs String.format and HTML parsing and returns plain text without markup.
                    textViewContent.setText(StringUtils.getHTMLFormat(activity.getString(R.string.error_server_message)));

                    RelativeLayout rlBtnOk = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutButtonOk);
                    TextView textViewOk = (TextView) dialog.findViewById(R.id.textViewOk);
                    textViewOk.setTypeface(FlashCodeApp.getInstance().opensans_semiblod);

                    rlBtnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // finishOnCancel drives both flags, so a true value gives a dialog
                            // that can only end by OK, which then closes the activity.
                            if (finishOnCancel) {
                                activity.finish();
                            }
                        }
                    });
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        Log.e(TAG, "Error while showing Server Error PopUp", e);
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Cancelable dialog with a fixed title and message; OK only dismisses and never finishes the
     * activity.
     */
    public static void showErrorNetworkPopUp(final Activity activity) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Dialog dialog = getDialog(activity, R.layout.custom_dialog_general);

                    TextView textViewTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
                    textViewTitle.setTypeface(FlashCodeApp.getInstance().opensans_semiblod);
                    // Both texts are set from string resource ids, so they follow the device
                    // language.
                    textViewTitle.setText(R.string.not_connected_title);
                    textViewTitle.setVisibility(View.VISIBLE);

                    TextView textViewContent = (TextView) dialog.findViewById(R.id.textViewContent);
                    textViewContent.setTypeface(FlashCodeApp.getInstance().opensans_regular);
                    textViewContent.setText(R.string.error_network);

                    RelativeLayout rlBtnOk = (RelativeLayout) dialog.findViewById(R.id.relativeLayoutButtonOk);
                    TextView textViewOk = (TextView) dialog.findViewById(R.id.textViewOk);
                    textViewOk.setTypeface(FlashCodeApp.getInstance().opensans_semiblod);

                    rlBtnOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }
}
