/*
 * Lets the current member request a refund for a deal by attaching one photo, taken with the
 * camera or picked from the gallery, and choosing one refund method with radio buttons, then sends
 * both to a web service. onCreate resolves the deal from the intent extras, either as a serialized
 * object or as an id looked up in the local database. The radio handler and the image-result
 * handler both update fields that enableSubmitButton reads, so the send button turns on once a
 * method flag is set and bitmap1 is non-null. Tapping send shows a blocking dialog and runs
 * SetUseDealTask, which scales and Base64-encodes the photo, fills the bank fields for the chosen
 * method, calls the service and then opens HomeActivity.
 */
package com.garvofen.flashcode;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.batch.android.Batch;
import com.garvofen.flashcode.db.DatabaseManager;
import com.garvofen.flashcode.entity.db.DealItem;
import com.garvofen.flashcode.entity.db.MemberItem;
import com.garvofen.flashcode.utils.SystemUtils;
import com.garvofen.flashcode.ws.WsSetUseOffer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;

public class DealRefundActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private static final String TAG = DealRefundActivity.class.getSimpleName();

    /**
     * Request code for the single photo slot; chooseImage passes it to startActivityForResult, and
     * onActivityResult, showPicture and deletePicture switch on it.
     */
    private static final int PICK_IMAGE_CODE_1 = 1;

    static final int REQUEST_IMAGE_CAPTURE = 1;

    /**
     * Deal being refunded; the background task reads its id, and a null deal makes the task return
     * false without calling the service.
     */
    private DealItem                deal;

    /**
     * Reference to the running upload task; onCancelled sets it back to null.
     */
    private SetUseDealTask          setUseDealTask;
    private ScrollView              scrollViewMain                              = null;

    private Button                  buttonSend                                  = null;

    private RelativeLayout          relativeLayoutPicture1                      = null;

    private RadioButton             radiobuttonPaypal;
    private RadioButton             radiobuttonBicIban;
    private RadioButton             radiobuttonRib;

    /**
     * Decoded photo; a non-null value is one of the two conditions enableSubmitButton checks, and
     * the task replaces it with the scaled copy before encoding.
     */
    private Bitmap                  bitmap1                                     = null;

    private ImageView               imageView1                                  = null;
    private ImageView               imageViewDelete1                            = null;

    private ProgressBar             progressBarLoading;
    public AlertDialog dialog;

    /**
     * checkSubmissionFromRadio overwrites all three flags together, so at most one is true; the
     * task tests them in the order paypal, rib, iban.
     */
    private boolean isPaypalSelected = false;
    private boolean isRibSelected = false;
    private boolean isBicIbanSelected = false;

    /**
     * Absolute path of the temp file from createImageFile; onActivityResult decodes it when the
     * result carries no data URI, as after a camera capture.
     */
    String mCurrentPhotoPath;
    static final int REQUEST_TAKE_PHOTO = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog must exist before the send button can call dialog.show().
        initializeBuilderDialog();
        setContentView(R.layout.activity_deal_refund);
        Bundle extras = getIntent().getExtras();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        extras = getIntent().getExtras();
        if (extras != null) {
            // A serialized deal under "promotion" is used first; otherwise the int
            // "promotionIdDeal" is looked up after initialising the DatabaseManager singleton, and
            // if both fail the activity finishes before any view is set up.
            deal = (DealItem) extras.getSerializable("promotion");
            if (deal == null) {
                int idDeal = extras.getInt("promotionIdDeal");
                DatabaseManager.init(getApplicationContext());
                deal = DatabaseManager.getInstance().getDealByIdDeal(idDeal);
            }
            if (deal == null) {
                finish();
                return;
            }
        }

        findViews();
        setUpViews();

    }

    /**
     * Number of photos on screen; showPicture sets it to 1 and deletePicture resets the views only
     * while it is 1, then decrements it.
     */
    int nbImage = 0;

    private void initializeBuilderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so the user cannot dismiss it during the upload; onPostExecute dismisses
        // it.
        builder.setView(getLayoutInflater().inflate(R.layout.loading_refund_pop_up, null)).setCancelable(false);
        dialog = builder.create();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    public void findViews() {
        buttonSend = (Button) findViewById(R.id.buttonSend);
        relativeLayoutPicture1 = (RelativeLayout) findViewById(R.id.relativeLayoutPicture1);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageViewDelete1 = (ImageView) findViewById(R.id.imageViewDelete1);
        radiobuttonPaypal = (RadioButton) findViewById(R.id.radiobuttonPaypal);
        radiobuttonBicIban = (RadioButton) findViewById(R.id.radiobuttonBicIban);
        radiobuttonRib = (RadioButton) findViewById(R.id.radiobuttonRib);
        scrollViewMain  = (ScrollView) findViewById(R.id.scrollViewMain);
        progressBarLoading = (ProgressBar)  findViewById(R.id.progressBarLoading);
    }

    /**
     * A refund option is enabled only when the member has all of its details: a PayPal account,
     * both BIC and IBAN (this option is also made visible), or all four RIB parts; with no current
     * member every option keeps its layout state.
     */
    public void setUpViews() {
        buttonSend.setOnClickListener(this);

        relativeLayoutPicture1.setOnClickListener(this);
        imageViewDelete1.setOnClickListener(this);

        MemberItem member = FlashCodeApp.getInstance().getCurrentMember();
        if (member != null) {
            if ( ! TextUtils.isEmpty(member.getPaypalAccount()) ) {
                radiobuttonPaypal.setEnabled(true);
            }
            if ( ! TextUtils.isEmpty(member.getBic()) && ! TextUtils.isEmpty(member.getIban()) ) {
                radiobuttonBicIban.setVisibility(View.VISIBLE);
                radiobuttonBicIban.setEnabled(true);
            }
            if ( ! TextUtils.isEmpty(member.getRibAccount()) && ! TextUtils.isEmpty(member.getRibBank()) && ! TextUtils.isEmpty(member.getRibBranch()) && ! TextUtils.isEmpty(member.getRibKey())) {
                radiobuttonRib.setEnabled(true);
            }

        }

    }



    /**
     * Example: PayPal selected but no photo yet gives a gray, disabled button; adding a photo
     * recomputes and turns it green and enabled.
     */
    public void enableSubmitButton() {
        if( ( isBicIbanSelected || isRibSelected || isPaypalSelected) && bitmap1 != null ) {
            buttonSend.setBackgroundColor(getResources().getColor(R.color.colorMainGreen));
            buttonSend.setEnabled(true);
        }
        else {
            buttonSend.setBackgroundColor(getResources().getColor(R.color.colorGrayInactive));
            buttonSend.setEnabled(false);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Submit
            case R.id.buttonSend : {
                // The dialog is shown before the task starts so the form cannot be used while the
                // upload runs.
                dialog.show();

                setUseDealTask = new SetUseDealTask();
                setUseDealTask.execute((Void) null);
                break;
            }

            // Picture
            case R.id.relativeLayoutPicture1 : {
                chooseImage(PICK_IMAGE_CODE_1);

                break;
            }

            // Delete picture
            case R.id.imageViewDelete1: {
                deletePicture(PICK_IMAGE_CODE_1, bitmap1, imageView1, relativeLayoutPicture1);

                break;
            }
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Maps each radio button to one flag; the argument order of checkSubmissionFromRadio is
     * bicIban, paypal, rib.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radiobuttonPaypal:
                // PayPal is the second flag, hence (false, true, false).
                checkSubmissionFromRadio(checked, false, true, false);
                break;
            case R.id.radiobuttonBicIban:
                checkSubmissionFromRadio(checked, true,false,false);
                break;
            case R.id.radiobuttonRib:
                checkSubmissionFromRadio(checked, false, false, true);
                break;
        }
    }

    /**
     * Assigns every flag at once, so selecting one method clears the others, then refreshes the
     * send button.
     */
    public void checkSubmissionFromRadio(boolean checked, boolean bicibanBoolean, boolean paypalBoolean, boolean ribBoolean) {

        isBicIbanSelected = bicibanBoolean;
        isPaypalSelected = paypalBoolean;
        isRibSelected = ribBoolean;

        enableSubmitButton();
    }

    /**
     * Builds a chooser whose main intent is the gallery picker, with the camera capture added as
     * an extra option that writes into a temp file shared through the FileProvider authority. If
     * creating the file throws, the field keeps its previous value, and the chooser opens only
     * when that value is non-null.
     */
    private void chooseImage(int pictureIndex) {
        Intent photoCaptureIntent =  new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            this.photoFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        File photoFile = this.photoFile;
        if (photoFile != null) {
            photoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                    "com.garvofen.flashcode.provider", photoFile));

            Intent pickIntent = new Intent();
            pickIntent.setType("image/*");
            pickIntent.setAction(Intent.ACTION_GET_CONTENT);

            Intent chooserIntent = Intent.createChooser(pickIntent, "Select or take a new Picture");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{photoCaptureIntent});
            startActivityForResult(chooserIntent, pictureIndex);
        }
    }

    /**
     * createTempFile adds a generated unique part between the "JPEG_" plus yyyyMMdd_HHmmss prefix
     * and the ".jpg" suffix, creating an empty file in the app's external Pictures directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Keep the file path to decode the captured picture later
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    File photoFile;

    // Gère le résultat de l'image choisie dans la galerie ou prise avec l'appareil photo
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PICK_IMAGE_CODE_1:
                try {
                    if(data != null && data.getData() != null)
                    {
                        Uri imageUri = data.getData();
                        // Try-with-resources closes the stream once decoding ends.
                        try (InputStream inputStream = this.getContentResolver().openInputStream(imageUri)) {
                            bitmap1 = BitmapFactory.decodeStream(inputStream);
                        }
                    }
                    else {
                        bitmap1 = BitmapFactory.decodeFile(mCurrentPhotoPath);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "picLoadingError", e);
                }
                showPicture(PICK_IMAGE_CODE_1, bitmap1, imageView1, relativeLayoutPicture1);
                enableSubmitButton();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Scales so the longer side becomes 1500 px, keeping the aspect ratio with integer math.
     * Example: 4000x3000 gives height 3000*1500/4000 = 1125, so 1500x1125; 3000x4000 gives
     * 1125x1500; a square takes the else branch and becomes 1500x1500. Smaller images are enlarged
     * the same way, e.g. 1000x500 becomes 1500x750. Filtering is off.
     */
    public Bitmap changeSizePicture(Bitmap bitmap) {
        int heightBitmap = bitmap.getHeight();
        int widthBitmap = bitmap.getWidth();
        Bitmap bitmapToByte = null;
        int sizeImage = 1500;
        if (widthBitmap > heightBitmap) {
            int fixHeigth = heightBitmap * sizeImage / widthBitmap;
            bitmapToByte = Bitmap.createScaledBitmap(bitmap, sizeImage, fixHeigth, false);
        } else {
            int fixWidth = widthBitmap * sizeImage / heightBitmap;
            bitmapToByte = Bitmap.createScaledBitmap(bitmap, fixWidth, sizeImage, false);
        }

        if (bitmapToByte != null) {
            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            bitmapToByte.compress(Bitmap.CompressFormat.PNG, 100, stream1);
        }

        return bitmapToByte;
    }

    /**
     * Shows the photo in slot 1, hides the add-photo area and shows the delete icon. For the only
     * caller iv is imageView1, so the radius-11 image set last replaces the radius-20 one.
     */
    private void showPicture(int pictureIndex, Bitmap bitmap, ImageView iv, RelativeLayout rl) {
        if( bitmap != null) {
            switch(pictureIndex) {
                case PICK_IMAGE_CODE_1:
                    imageView1.setImageBitmap(SystemUtils.getRoundedCornerBitmap(bitmap, 20));
                    imageView1.setVisibility(View.VISIBLE);
                    imageViewDelete1.setVisibility(View.VISIBLE);
                    relativeLayoutPicture1.setVisibility(View.GONE);
                    nbImage = 1;
                    break;
            }
            iv.setImageBitmap(SystemUtils.getRoundedCornerBitmap(bitmap, 11));
        }
        else Log.e(TAG, "picLoadingError");
    }

    /**
     * Works only when a photo is present; it clears bitmap1 and, while nbImage is 1, swaps the
     * add-photo area back in and disables sending. Example: one photo, nbImage 1, views reset,
     * nbImage becomes 0.
     */
    private void deletePicture(int pictureIndex, Bitmap bitmap, ImageView iv, RelativeLayout rl) {
        if( bitmap != null) {
            iv.setImageBitmap(null);
            switch(pictureIndex) {
                case PICK_IMAGE_CODE_1:
                    bitmap1 = null;

                    if(nbImage == 1) {
                        imageView1.setVisibility(View.GONE);
                        imageViewDelete1.setVisibility(View.GONE);
                        relativeLayoutPicture1.setVisibility(View.VISIBLE);
                        enableSubmitButton();
                    }
            }
            nbImage--;
        }
        else Log.e(TAG, "picLoadingError");
    }

    /**
     * Cross-fades the form and the progress bar over the system short animation time; each end
     * listener sets the final visibility again. Before API 13 it only toggles visibility.
     */
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            scrollViewMain.setVisibility(show ? View.GONE : View.VISIBLE);
            scrollViewMain .animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    scrollViewMain .setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            progressBarLoading.setVisibility(show ? View.VISIBLE : View.GONE);
            progressBarLoading.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    progressBarLoading.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            progressBarLoading.setVisibility(show ? View.VISIBLE : View.GONE);
            scrollViewMain .setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Runs the upload on a worker thread; onPostExecute and onCancelled run on the UI thread.
     */
    public class SetUseDealTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            // Reassigns the field, so the scaled bitmap replaces the original from this point on.
            bitmap1 = changeSizePicture(bitmap1);

            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            // Compress image as JPEG, quality scale 1 - 100
            bitmap1.compress(Bitmap.CompressFormat.JPEG, 100, stream1);
            byte[] imageByte1 = stream1.toByteArray();

            // Flag 0 is Base64.DEFAULT, which inserts a line break every 76 output characters.
            String base64Image1 = Base64.encodeToString(imageByte1, 0);

            // Refund type
            String refundType = null;
            String bankName = null;
            String accountName = null;
            String bankCode = null;
            String bankBranch = null;
            String key = null;
            String iban = null;
            String bic = null;
            // Only the fields of the chosen method are filled; the others stay null and reach the
            // service as nulls.
            MemberItem member = FlashCodeApp.getInstance().getCurrentMember();

            if (isPaypalSelected) {
                refundType = "paypal";
                accountName = member.getPaypalAccount();
            } else if (isRibSelected) {
                refundType = "rib";
                bankName = member.getRibBank();
                bankCode = member.getRibBranch();
                // As coded, bankCode takes the RIB branch and bankBranch takes the RIB account.
                bankBranch = member.getRibAccount();
                key = member.getRibKey();
            } else if (isBicIbanSelected) {
                refundType = "iban";
                // Removes every non-alphanumeric character, e.g. "AB12 34-56" becomes "AB123456".
                iban = member.getIban().replaceAll("[^a-zA-Z0-9]", "");
                bic = member.getBic().replaceAll("[^a-zA-Z0-9]", "");
            }

            try {
                if (deal != null) {
                    // The deal id is sent as a string by concatenating it with an empty string.
                    WsSetUseOffer.getInstance().setUseOffer("" + deal.getIdDeal(), base64Image1, refundType,accountName, bankName, bankCode, bankBranch, key, iban, bic, null);
                }
                else {
                    return false;
                }
            } catch (JSONException e) {
                // Toasts must run on the UI thread because this code runs on the worker; JSON
                // errors show the exception message, any other failure shows a generic error
                // string.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DealRefundActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
                return false;
            }
            catch (Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DealRefundActivity.this, R.string.promotion_refund_error, Toast.LENGTH_LONG).show();
                    }
                });
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean setUseSuccess) {
            super.onPostExecute(setUseSuccess);

            // Both outcomes open HomeActivity with current_fragment 1; only success tracks the
            // Batch event and shows the success toast.
            if (setUseSuccess) {

                Batch.User.trackEvent("nb_promo_complete");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DealRefundActivity.this, R.string.promotion_refund_success, Toast.LENGTH_LONG).show();
                    }
                });

                Intent intent = new Intent(DealRefundActivity.this, HomeActivity.class);
                intent.putExtra("current_fragment", 1);
                startActivity(intent);
            } else {
                Intent intent = new Intent(DealRefundActivity.this, HomeActivity.class);
                intent.putExtra("current_fragment", 1);
                startActivity(intent);
            }

            finish();

            // The check keeps dismiss from being called on a dialog that is not showing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {
            // Clears the task reference and brings the form back in place of the progress bar.
            setUseDealTask = null;
            showProgress(false);
        }
    }

}
