/*
 * Builds a chooser that offers each matching gallery picker and camera activity, then turns the
 * activity result back into a Bitmap. getPickImageIntent points camera intents at a fixed temp
 * file in the external cache through a FileProvider URI. getImageFromResult reads that same file
 * when the result has no URI or has the temp file's URI; otherwise it loads the URI the gallery
 * returned. Both sides rely on getTempFile naming the same file, so each camera capture overwrites
 * the last one. Further helpers decode a downsampled bitmap, read EXIF or media-store orientation
 * and rotate a bitmap.
 */
package com.garvofen.flashcode.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.garvofen.flashcode.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {

    private static final String TAG = "ImagePicker";
    /**
     * Width in pixels that getImageResized tries to reach, set to 400 by the static block. Being
     * public and static, a change applies to every later call in the process.
     */
    public static int minWidthQuality;
    private static String mCurrentPhotoPath;
    File photoFile;
    /**
     * Fixed file name inside the external cache; the picker and the result reader must agree on
     * it.
     */
    private static final String TEMP_IMAGE_NAME = "tempImage";

    private static final int DEFAULT_MIN_WIDTH_QUALITY = 400;

    static {
        minWidthQuality = DEFAULT_MIN_WIDTH_QUALITY;
    }

    /**
     * Create a new intent to pick an image from the camera or gallery.
     *
     * @param context Context
     * @return Intent
     */
    public static Intent getPickImageIntent(Context context) {
        Intent chooserIntent = null;

        List<Intent> intentList = new ArrayList<>();

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The extra is passed through to the camera activity as is; the image itself is expected
        // in the file named by EXTRA_OUTPUT.
        takePhotoIntent.putExtra("return-data", true);
        // The authority must match the app's declared FileProvider, or getUriForFile throws
        // IllegalArgumentException. The resulting URI names the temp file that getImageFromResult
        // reads back.
        Uri forFile = FileProvider.getUriForFile(context, "com.garvofen.flashcode.fileprovider", getTempFile(context));
        // Lets the camera activity use the content URI it is handed.
        takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, forFile);


        // Gallery entries go first and camera entries last. With one gallery app and one camera
        // app the list is [gallery, camera].
        intentList = addIntentsToList(context, intentList, pickIntent);
        intentList = addIntentsToList(context, intentList, takePhotoIntent);

        if (intentList.size() > 0) {
            // The last entry becomes the chooser's main target and the rest are passed as extra
            // initial intents, so each found activity appears once. With no entries the method
            // returns null, which callers must handle.
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1),
                    context.getString(R.string.addPicture));

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
        }

        return chooserIntent;
    }

    /**
     * Adds one copy of the intent for each resolving activity, pinned to that activity's package,
     * and returns the same list it was given. Two activities in one package add two entries.
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent intentCpy = new Intent(intent);
            intentCpy.setPackage(packageName);

            list.add(intentCpy);
            Log.d(TAG, "Intent: " + intent.getAction() + " package: " + packageName);
        }

        return list;
    }

    public static Bitmap getImageFromResult(Context context, int resultCode, Intent imageReturnedIntent) {
        Log.d(TAG, "getImageFromResult, resultCode: " + resultCode);
        Bitmap bitmap = null;
        File imageFile = getTempFile(context);

        if (resultCode == Activity.RESULT_OK) {
            Uri selectedImage;
            // Counts as a camera result when the returned intent or its data is null, or when the
            // data equals the temp file's file URI.
            boolean isFromCamera = (imageReturnedIntent == null ||
                    imageReturnedIntent.getData() == null ||
                    imageReturnedIntent.getData().equals(Uri.fromFile(imageFile)));
            if (isFromCamera) { /** CAMERA **/
                // Reads the temp file through a file URI, not the FileProvider URI given to the
                // camera.
                selectedImage = Uri.fromFile(imageFile);
            } else { /** ALBUM **/
                selectedImage = imageReturnedIntent.getData();

            }
            Log.d(TAG, "selectedImage: " + selectedImage);

            // Loads the full-size image. On IOException the stack trace is printed and null is
            // returned; a resultCode other than RESULT_OK also gives null.
            try {
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), selectedImage);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    private static File getTempFile(Context context) {
        // Builds the same path on every call and creates the cache directory if needed; the file
        // itself is not created here.
        File imageFile = new File(context.getExternalCacheDir(), TEMP_IMAGE_NAME);
        imageFile.getParentFile().mkdirs();
        return imageFile;
    }

    private static Bitmap decodeBitmap(Context context, Uri theUri, int sampleSize) {
        Bitmap actuallyUsableBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize decodes a reduced image; for example 2 on a 4000 px wide picture gives
        // about 2000 px.
        options.inSampleSize = sampleSize;

        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor =
                    context.getContentResolver().openAssetFileDescriptor(theUri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        actuallyUsableBitmap = BitmapFactory.decodeFileDescriptor(
                fileDescriptor.getFileDescriptor(), null, options);

        Log.d(TAG, options.inSampleSize + " sample method bitmap ... " +
                actuallyUsableBitmap.getWidth() + " " + actuallyUsableBitmap.getHeight());

        return actuallyUsableBitmap;
    }

    /**
     * Decodes with sample sizes 5, 3, 2 and 1, coarsest first, and stops at the first bitmap at
     * least minWidthQuality wide. If none reaches it, the sample-size-1 decode is returned, so at
     * most four decodes run.
     */
    private static Bitmap getImageResized(Context context, Uri selectedImage) {
        Bitmap bm;
        int[] mSampleSizes = new int[]{5, 3, 2, 1};
        int i = 0;
        do {
            bm = decodeBitmap(context, selectedImage, mSampleSizes[i]);
            Log.d(TAG, "resizer: new bitmap width = " + bm.getWidth());
            i++;
        } while (bm.getWidth() < minWidthQuality && i < mSampleSizes.length);
        return bm;
    }

    /**
     * Chooses the EXIF route for camera files and the media-store route for gallery URIs; both
     * return degrees.
     */
    private static int getRotation(Context context, Uri imageUri, boolean isCamera) {
        int rotation;
        if (isCamera) {
            rotation = getRotationFromCamera(context, imageUri);
        } else {
            rotation = getRotationFromGallery(context, imageUri);
        }
        Log.d(TAG, "Image rotation: " + rotation);
        return rotation;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees. Other tag values and any exception
     * give 0. ExifInterface reads imageFile.getPath(), so the URI must be a file URI naming a real
     * path.
     */
    private static int getRotationFromCamera(Context context, Uri imageFile) {
        int rotate = 0;
        try {

            context.getContentResolver().notifyChange(imageFile, null);
            ExifInterface exif = new ExifInterface(imageFile.getPath());

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * Returns the ORIENTATION column of the first row. A null cursor gives 0, and the finally
     * block closes the cursor even when getInt throws.
     */
    public static int getRotationFromGallery(Context context, Uri imageUri) {
        String[] columns = {MediaStore.Images.Media.ORIENTATION};
        Cursor cursor = context.getContentResolver().query(imageUri, columns, null, null, null);
        if (cursor == null) return 0;

        cursor.moveToFirst();

        int orientationColumnIndex = cursor.getColumnIndex(columns[0]);
        try {
            return cursor.getInt(orientationColumnIndex);
        } finally {
            cursor.close();
        }
    }

    /**
     * A rotation of 0 returns the same bitmap object; any other angle returns a new filtered
     * bitmap. For example 90 degrees turns a 400x300 bitmap into 300x400.
     */
    private static Bitmap rotate(Bitmap bm, int rotation) {
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap bmOut = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
            return bmOut;
        }
        return bm;
    }

}
