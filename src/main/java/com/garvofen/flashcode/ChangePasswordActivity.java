/*
 * Lets the user set a new password, using a token taken from the first path segment of the
 * launching intent's data URI. changeProcess checks both fields, and only when neither field shows
 * an error does it start ChangePasswordTask. The task shows a progress dialog, sends the token and
 * password through WsChangePassword off the UI thread, and on success shows a dialog whose button
 * closes the screen. If the intent has no data or no path segments, token stays null and is still
 * passed to the task.
 */
package com.garvofen.flashcode;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.garvofen.flashcode.ws.WsChangePassword;

public class ChangePasswordActivity extends AppCompatActivity {

    EditText password;
    EditText password2;
    Intent mainIntent;
    String token;
    AlertDialog successDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.title_activity_changepassword);

        password = (EditText) findViewById(R.id.password);
        password2 = (EditText) findViewById(R.id.password2);

        mainIntent = this.getIntent();

        if (mainIntent != null) {
            try {
                if (mainIntent.getData() != null) {
                    // A data path of /abc/def yields abc; an empty path makes get(0) throw, and
                    // the catch below swallows that, leaving token null.
                    token = mainIntent.getData().getPathSegments().get(0);
                }
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int i = item.getItemId();
        // The Up arrow closes the screen just as the cancel button does; super still handles the
        // item afterwards.
        if (i == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    public void cancelProcess(View view) {
        finish();
    }

    /**
     * Every check runs again, so both fields can show errors at once and an earlier error goes
     * once its field passes. A later check overwrites an earlier message on the same field, so an
     * empty first field ends up with the too-short message.
     */
    public void changeProcess(View view){

        Log.d("DEBUG_PP", "changeProcess");

        // The old errors are cleared first so that the getError checks below see only this pass's
        // results.
        password.setError(null);
        password2.setError(null);

        if(TextUtils.isEmpty(password.getText())){
            password.setError(getResources().getString(R.string.lost_password_field_error));
        }
        if(TextUtils.isEmpty(password2.getText())){
            password2.setError(getResources().getString(R.string.lost_password_field_error));
        }

        // The limit is 8 characters, so a 7-character entry gets this message and an 8-character
        // one passes.
        if(password.getText().toString().length() < 8){
            password.setError(getResources().getString(R.string.lost_password_field_error_too_small));
        }

        // Two empty fields are equal, so with both blank password2 keeps its empty-field message
        // and is not given this one.
        if(!password.getText().toString().equals(password2.getText().toString())){
            password2.setError(getResources().getString(R.string.lost_password_fields_not_equal_error));
        }

        if(password.getError() == null && password2.getError() == null){
            new ChangePasswordTask(token, password.getText().toString()).execute();
        }

    }

    /**
     * An inner, non-static class, so it can reach the activity's runOnUiThread, isDestroyed and
     * finish.
     */
    private class ChangePasswordTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * These fields hide the activity's EditText fields of the same names, so inside the task
         * password means the string captured when the task was built.
         */
        String password;
        String token;
        ProgressDialog progressDialog;

        ChangePasswordTask(String token, String password) {
            this.token = token;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            String waiting = getResources().getString(R.string.lost_password_waiting);
            progressDialog = ProgressDialog.show(ChangePasswordActivity.this, "", waiting, true);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // Success means only that no exception was thrown, since any value the call
                // returns is not used.
                WsChangePassword.getInstance().changePassword(token, password);
            }catch (Exception ex){
                // doInBackground is not on the UI thread, so the toast is posted to it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ChangePasswordActivity.this, R.string.lost_password_error, Toast.LENGTH_LONG).show();
                    }
                });
                // Returning false skips the success dialog; the progress dialog is dismissed on
                // either outcome while the screen is open.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // A screen closed or turned meanwhile has lost its window: no dialog is touched.
            if (isDestroyed()) {
                return;
            }
            progressDialog.dismiss();
            if (success) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ChangePasswordActivity.this);
                dialogBuilder.setTitle(R.string.change_password_success);
                dialogBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // successDialog is assigned before show(), so it is set by the time the
                        // button can be pressed.
                        successDialog.dismiss();
                        finish();
                    }
                });
                successDialog = dialogBuilder.create();
                successDialog.show();
            }
        }
    }
}
