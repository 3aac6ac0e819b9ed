package com.garvofen.flashcode;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import server.FlashCodeApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reset password from the mail link: two equal passwords of 8 or more characters are sent with the
 * link's token.
 */
public class ChangePasswordActivityTest extends FlashCodeTestBase {

    /**
     * Set by each test before change is called, since change reads its views.
     */
    private ChangePasswordActivity activity;

    /**
     * A null second password leaves that field as it was, so the text from the previous call stays
     * in it.
     */
    private void change(String password, String password2) {
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        if (password2 != null) {
            ((EditText) activity.findViewById(R.id.password2)).setText(password2);
        }
        ArrayList<View> buttons = new ArrayList<>();
        // The button is found by its shown label, not an id; get(0) takes the first match and
        // throws if no view has the label.
        activity.getWindow().getDecorView().findViewsWithText(buttons, activity.getString(R.string.action_change_password), View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
    }

    @Test
    public void mailLinkSendsTheNewPasswordWithItsToken() {
        String idMember = FlashCodeApi.member("bob@mail.example", "secret1").get("idmember").asText();
        // Maps the link's token to the new member, so the server knows whose password to change.
        FlashCodeApi.resetTokens.put("reset-5", idMember);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("flashcode://password/reset-5"));
        assertEquals(ChangePasswordActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        activity = Robolectric.buildActivity(ChangePasswordActivity.class, link).setup().get();

        // "short" has 5 characters, under the 8 needed, and differs from the second field, so both
        // fields get an error and the server keeps the old password, as checked below.
        change("short", "longer-secret");
        idle();
        assertEquals(activity.getString(R.string.lost_password_field_error_too_small),
                ((EditText) activity.findViewById(R.id.password)).getError().toString());
        assertEquals(activity.getString(R.string.lost_password_fields_not_equal_error),
                ((EditText) activity.findViewById(R.id.password2)).getError().toString());
        assertEquals("secret1", FlashCodeApi.members.get(idMember).get("password").asText());

        // The second field still holds "longer-secret" from the call above, so both match at 13
        // characters.
        change("longer-secret", null);
        idle();
        assertEquals("longer-secret", FlashCodeApi.members.get(idMember).get("password").asText());
        // The token is removed once used.
        assertNull(FlashCodeApi.resetTokens.get("reset-5"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.change_password_success), shadowOf(done).getTitle().toString());
    }

    @Test
    public void screenTurnedWhileSendingShowsNoDialogOnTheClosedOne() {
        String idMember = FlashCodeApi.member("bob@mail.example", "secret1").get("idmember").asText();
        FlashCodeApi.resetTokens.put("reset-6", idMember);
        ActivityController<ChangePasswordActivity> screen = Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("flashcode://password/reset-6"))).setup();
        activity = screen.get();
        change("longer-secret", "longer-secret");
        // Recreating before idle destroys the screen that sent the request while the request is
        // still queued, so its answer comes with only the new screen alive.
        screen.recreate();
        idle();
        assertEquals("longer-secret", FlashCodeApi.members.get(idMember).get("password").asText());
        // The latest dialog has an empty title, not the success title.
        assertEquals("", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
