/*
 * Drives MainActivity through Robolectric by clicking its views, then reads what it leaves behind:
 * the latest toast or alert dialog, the next started intent, and the server-side records in
 * FlashCodeApi. Each test starts from launch() and calls idle() so that posted work and server
 * answers finish before the assertions. The two lost-password tests share askNewPassword, which
 * needs the sign-in click before the forgotten-password link and fills in the dialog that link
 * opens.
 */
package com.garvofen.flashcode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.FlashCodeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen's other ways: lost password, use without an account, terms and privacy pages,
 * and the rating prompt of the first launch.
 */
public class MainActivityTest extends FlashCodeTestBase {

    /**
     * The dialog is taken as the latest alert dialog, so this only works if the forgotten-password
     * link has just opened it; the address is typed in and the positive button sends the request.
     */
    private void askNewPassword(MainActivity activity, String email) {
        activity.findViewById(R.id.buttonSignin).performClick();
        activity.findViewById(R.id.textViewForgottenPassword).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.mailForChangePassword)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void lostPasswordSendsTheEmailAndShowsTheAnswer() {
        // Only bob is a member. The request for eve must end in the error toast, and the request
        // for bob must leave exactly one reset token and the success dialog.
        FlashCodeApi.member("bob@mail.example", "secret1");
        MainActivity activity = launch();

        askNewPassword(activity, "eve@mail.example");
        idle();
        assertEquals(activity.getString(R.string.lost_password_error), ShadowToast.getTextOfLatestToast());

        askNewPassword(activity, "bob@mail.example");
        idle();
        assertEquals(1, FlashCodeApi.resetTokens.size());
        assertEquals(activity.getString(R.string.lost_password_success),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void lostPasswordAnsweredAfterTheScreenTurnedShowsNoDialogOnTheClosedOne() {
        FlashCodeApi.member("bob@mail.example", "secret1");
        MainActivity activity = launch();
        askNewPassword(activity, "bob@mail.example");
        // Posted, as Android relaunches a turned screen: the request starts first and its answer comes after.
        activity.recreate();
        idle();
        assertEquals(1, FlashCodeApi.resetTokens.size());
        assertEquals(activity.getString(R.string.lost_password_waiting),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void useWithoutAccountGoesOnAndIsRemembered() {
        MainActivity activity = launch();

        // The disconnected-mode link only goes on once the checkbox is ticked. It then starts
        // InterneAdActivity and finishes the login screen.
        activity.findViewById(R.id.appCompatCheckBoxDisconnectedMode).performClick();
        activity.findViewById(R.id.textViewDisconnectedMode).performClick();
        assertEquals(InterneAdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The next start goes past the login screen at once.
        MainActivity next = launch();
        assertEquals(InterneAdActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertTrue(next.isFinishing());
    }

    @Test
    public void withNoAdTheScanTutorialComesOnceThenHome() {
        // With the "adv" array set this way, going on without an account leads to the scan
        // tutorial instead of an ad.
        FlashCodeApi.regie.putArray("adv");

        Intent tutorial = withoutAccount();
        assertEquals(TutoScanActivity.class.getName(), tutorial.getComponent().getClassName());

        TutoScanActivity tutoScan = Robolectric.buildActivity(TutoScanActivity.class, tutorial).setup().get();
        // The tutorial's button opens Home and records on the app that the tutorial was shown,
        // which is what makes it appear only once.
        tutoScan.findViewById(R.id.buttonTutoScan).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(tutoScan).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.isScanTutorialShown());
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPage() {
        MainActivity activity = launch();
        // The terms and privacy links sit on the sign-up form, so that form is opened first.
        activity.findViewById(R.id.buttonSignup).performClick();

        activity.findViewById(R.id.cguTextView).performClick();
        // Each intent is read right after its own click because getNextStartedActivity hands out
        // started intents one at a time, in order.
        Intent terms = shadowOf(activity).getNextStartedActivity();
        activity.findViewById(R.id.privacyPolicyTextview).performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();

        // Each page is built from the intent its link started, which checks both the target and
        // that the intent is enough for the page to show its text.
        TextView termsText = Robolectric.buildActivity(CGUActivity.class, terms).setup().get().findViewById(R.id.textViewText);
        assertEquals(activity.getString(R.string.cgu_text), termsText.getText().toString());
        TextView privacyText = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get().findViewById(R.id.textViewText);
        assertEquals(activity.getString(R.string.privacy_policy_text), privacyText.getText().toString());
    }

    @Test
    public void firstLaunchAsksForARatingWhoseAcceptOpensTheStore() {
        MainActivity activity = launch();

        // The rating prompt appears on the first launch without any click.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rate_app_title), shadowOf(prompt).getTitle().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.garvofen.flashcode", store.getDataString());

        launch();
        // The second launch must not open a new prompt, so the latest alert dialog is still the
        // same object.
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
    }
}
