/*
 * Shows a two-button dialog over the given activity and, when the user accepts, opens the app's
 * store listing by package name. Nothing is stored, so each call to process shows the dialog
 * again.
 */
package com.garvofen.flashcode.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.garvofen.flashcode.R;

/**
 * Asks the user to rate the app; accepting opens the app's page in the store.
 */
public class RateAppHelper {

    private final Activity activity;

    public RateAppHelper(Activity activity) {
        this.activity = activity;
    }

    public void process() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_app_title)
                .setMessage(R.string.rate_app_message)
                .setPositiveButton(R.string.rate_app_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openStorePage();
                    }
                })
                .setNegativeButton(R.string.rate_app_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only closes the dialog; nothing records the answer.
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * The store app when there is one, else the store's web page.
     */
    private void openStorePage() {
        String packageName = activity.getPackageName();
        try {
            // The market scheme is handled by an installed store app. With none, startActivity
            // throws ActivityNotFoundException and the catch falls back to the web page for the
            // same package id.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
