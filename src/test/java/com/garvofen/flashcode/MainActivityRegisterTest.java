/*
 * Fills MainActivity's sign-up form through its views and checks what the fake FlashCodeApi server
 * receives. register drives one whole attempt: it opens the sign-up page, types the fields, picks
 * the birth date in the date dialog and presses register. A good form becomes a server member,
 * logs the app in and opens the ad screen, while a used e-mail or an unticked terms box stops it
 * with a message and creates nothing.
 */
package com.garvofen.flashcode;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.FlashCodeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Register: the form is sent, and an e-mail already used or an unticked terms box gives its message.
 */
public class MainActivityRegisterTest extends FlashCodeTestBase {

    private MainActivity activity;

    /**
     * Each call starts again from the sign-up button, so a second attempt can reuse the same
     * activity; only the e-mail and the terms box vary.
     */
    private void register(String email, boolean terms) {
        activity.findViewById(R.id.buttonSignup).performClick();
        ((EditText) activity.findViewById(R.id.editTextFirstname)).setText("Ann");
        ((EditText) activity.findViewById(R.id.editTextLastname)).setText("Lee");
        ((TextView) activity.findViewById(R.id.autocompleteTextViewGender)).setText("Monsieur");
        // Tapping the birth date field opens a DatePickerDialog, which is then found as the latest
        // dialog.
        activity.findViewById(R.id.editTextBirthdate).performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 4 means May and the server receives 1990-05-12.
        picker.updateDate(1990, 4, 12);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ((EditText) activity.findViewById(R.id.editTextRegisterEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.editTextRegisterPassword)).setText("secret1");
        ((CheckBox) activity.findViewById(R.id.checkboxOptin)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.checkboxCGUAndPrivacypolicy)).setChecked(terms);
        // The idle lets the register request and its answer run before the caller checks.
        activity.findViewById(R.id.buttonRegister).performClick();
        idle();
    }

    @Test
    public void registerSendsTheFormAndGoesOn() {
        activity = launch();

        register("ann@mail.example", true);

        ObjectNode member = FlashCodeApi.members.values().iterator().next();
        assertEquals("Ann", member.get("firstname").asText());
        assertEquals("Lee", member.get("lastname").asText());
        // The gender typed as "Monsieur" is sent as male.
        assertEquals("male", member.get("gender").asText());
        assertEquals("1990-05-12", member.get("birthdate").asText());
        assertEquals("ann@mail.example", member.get("email").asText());
        assertEquals("secret1", member.get("password").asText());
        // The ticked newsletter box is sent as yes; the partner option, never set, is sent as no.
        assertEquals("yes", member.get("optin").asText());
        assertEquals("no", member.get("optin_partner").asText());
        assertTrue(app.isConnected());
        // The app's current member is the one the server created.
        assertEquals(member.get("idmember").asText(), app.getCurrentMember().getIdMember());
        assertEquals(InterneAdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void usedEmailAndUntickedTermsGiveTheirMessage() {
        // An account with this e-mail already exists, so the first attempt hits the used-e-mail
        // error.
        FlashCodeApi.member("ann@mail.example", "other");
        activity = launch();

        register("ann@mail.example", true);
        assertEquals(activity.getString(R.string.error_already_exist_email),
                ((EditText) activity.findViewById(R.id.editTextRegisterEmail)).getError().toString());

        // With the terms box unticked, a warning dialog is shown and no member is created, so the
        // server keeps only the first member and the app stays logged out.
        register("joe@mail.example", false);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.warning_checkbox_cgu_privacypolicy), shadowOf(warning).getMessage().toString());
        assertEquals(1, FlashCodeApi.members.size());
        assertFalse(app.isConnected());
    }
}
