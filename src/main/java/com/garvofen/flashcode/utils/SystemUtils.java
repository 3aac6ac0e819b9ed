/*
 * Static helpers for the app: location lookup, network and permission checks, bitmap decoding,
 * encoding and cropping, saving images to external storage, barcode rendering with ZXing, camera
 * focus and metering geometry, and a database export. Location lookup registers the caller's
 * listener and returns a cached fix, trying the network provider first and falling back to GPS.
 * saveBitmap takes its target path from getMediaStorageFile. encodeAsBitmap calls
 * guessAppropriateEncoding to decide whether to add a character-set hint. getAreas converts a
 * viewfinder rectangle between screen and camera preview coordinates.
 */
package com.garvofen.flashcode.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.flashcode.camera.CustomCameraManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

public class SystemUtils {
    private static final String TAG = SystemUtils.class.getSimpleName();
    /**
     * Opaque colors that encodeAsBitmap writes for set and unset cells of the barcode matrix.
     */
    private static final int BLACK = 0xFF000000;
    private static final int WHITE = 0xFFFFFFFF;
    /**
     * Minimum movement in meters passed to every requestLocationUpdates call; together with the
     * time threshold below it limits how often the listener is called.
     */
    private static float MIN_DISTANCE_CHANGE_FOR_LOCATION_UPDATES = 1;

    // The minimum time between updates in milliseconds
    private static long MIN_TIME_BW_LOCATION_UPDATES = 2000;
    /**
     * Three labels meant to be looked up by an integer status from 0 to 2, in the order shown.
     */
    public static final String[] LOCATION_STATUSES = { "Out of Service",
            "Temporarily Unavailable", "Available" };

    /**
     * Returns the last known fix after registering the listener, or null if no provider is
     * enabled, no fix is cached, or an exception occurs. The returned fix can be old; fresh
     * positions reach only the listener.
     */
    public static Location getCurrentLocation(LocationManager locationManager, LocationListener locationListener) {
        Location result = null;

        try {
            // requestLocationUpdates without an explicit looper needs a Looper on the calling
            // thread, so a background thread gets one here; Looper.prepare throws if the thread
            // already has one, hence the check.
            if(Looper.myLooper()==null) {
                Looper.prepare();
            }
            // getting GPS status
            boolean isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            // getting network status
            boolean isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // With both providers disabled, nothing is registered and null is returned.
            if (isGPSEnabled || isNetworkEnabled) {

                if (isNetworkEnabled) {
                    locationManager
                            .requestLocationUpdates(
                                    LocationManager.NETWORK_PROVIDER,
                                    MIN_TIME_BW_LOCATION_UPDATES,
                                    MIN_DISTANCE_CHANGE_FOR_LOCATION_UPDATES,
                                    locationListener);
                    Log.d("Network", "Network Enabled");
                    if (locationManager != null) {
                        result = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (result != null) {
                            DebugLog.d(TAG, "Location lat" + result.getLatitude());
                            DebugLog.d(TAG,"Location lng" + result.getLongitude());
                        }
                    }
                }

                // If GPS enabled, get latitude/longitude using GPS Services
                if (isGPSEnabled) {
                    // GPS is registered and queried only when the network provider was disabled or
                    // had no cached fix. Example: network enabled with no cached fix leaves result
                    // null, so GPS is tried too; a cached network fix skips GPS entirely.
                    if (result == null) {
                        locationManager
                                .requestLocationUpdates(
                                        LocationManager.GPS_PROVIDER,
                                        MIN_TIME_BW_LOCATION_UPDATES,
                                        MIN_DISTANCE_CHANGE_FOR_LOCATION_UPDATES,
                                        locationListener);
                        Log.d("GPS", "GPS Enabled");
                        if (locationManager != null) {
                            result = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (result != null) {
                                DebugLog.d(TAG,"Location lat" + result.getLatitude());
                                DebugLog.d(TAG,"Location lng" + result.getLongitude());
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            // Exceptions such as a SecurityException when location permission is missing end here,
            // and the caller gets whatever result held at that point, usually null.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Checks only that an active network entry exists, not that it is connected; a null context
     * gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null;
        }
    }



    /**
     * Malformed Base64 throws IllegalArgumentException out of this method; bytes BitmapFactory
     * cannot decode give null.
     */
    public static Bitmap getBitmapFromBase64(String __pImageBase64) {
        Bitmap _lBitmapObj = null;
        try {
            byte[] _lDecodedString = Base64.decode(__pImageBase64, Base64.DEFAULT);
            _lBitmapObj = BitmapFactory.decodeByteArray(_lDecodedString, 0, _lDecodedString.length);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, e.getMessage(), e);
            // After an OutOfMemoryError it requests garbage collection and repeats the whole
            // decode once; a second failure is logged and null is returned.
            System.gc();
            try {
                byte[] _lDecodedString = Base64.decode(__pImageBase64, Base64.DEFAULT);
                _lBitmapObj = BitmapFactory.decodeByteArray(_lDecodedString, 0, _lDecodedString.length);
            } catch (OutOfMemoryError e2) {
                Log.e(TAG, e2.getMessage(), e2);
            }
        }
        return _lBitmapObj;
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect; Base64.DEFAULT inserts line breaks
     * into the returned text.
     */
    public static String getBase64Image(Bitmap __pBitmapObj) {
        ByteArrayOutputStream _lByteArrayObj = new ByteArrayOutputStream();
        __pBitmapObj.compress(Bitmap.CompressFormat.PNG, 100, _lByteArrayObj);
        byte[] _lByteArray = _lByteArrayObj.toByteArray();
        String _lEncodedImage = Base64.encodeToString(_lByteArray, Base64.DEFAULT);
        return _lEncodedImage;
    }

    /**
     * Returns null if the asset cannot be opened or read, and also if decodeStream cannot decode
     * it; try-with-resources closes the stream in every case.
     */
    public static Bitmap getAssetsBitmap(Context context, String imageName) {
        AssetManager assMan = context.getAssets();
        Bitmap bitmap;
        try (InputStream is = assMan.open(imageName, AssetManager.ACCESS_RANDOM)) {
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Crops the largest centered square and masks it to a circle. For a 300x200 bitmap the radius
     * is 100 and the x offset 50, so the output is 200x200 with the source drawn 50 pixels to the
     * left.
     */
    public static Bitmap getCircularBitmap(Bitmap __pBitmapObj) {
        Bitmap _lOutputBitmapObj;
        Point _lPointObj = new Point();
        int _lRadius;
        if (__pBitmapObj.getWidth() > __pBitmapObj.getHeight()) {
            _lRadius = __pBitmapObj.getHeight() / 2;
            _lPointObj.x = (__pBitmapObj.getWidth() - __pBitmapObj.getHeight()) / 2;
            _lPointObj.y = 0;
        } else {
            _lRadius = __pBitmapObj.getWidth() / 2;
            _lPointObj.y = (__pBitmapObj.getHeight() - __pBitmapObj.getWidth()) / 2;
            _lPointObj.x = 0;
        }
        _lOutputBitmapObj = Bitmap.createBitmap(_lRadius * 2, _lRadius * 2, Bitmap.Config.ARGB_8888);

        Bitmap _pBorderBitmapObj = Bitmap.createBitmap(_lOutputBitmapObj.getWidth() + 5, _lOutputBitmapObj.getHeight() + 5, _lOutputBitmapObj.getConfig());
        Canvas _lCanvasObj = new Canvas(_lOutputBitmapObj);
        Paint _lPaintObj = new Paint();
        // Smooth the circle edge
        _lPaintObj.setAntiAlias(true);
        // Make interior transparent
        _lCanvasObj.drawARGB(0, 0, 0, 0);
        // Color for the circle (arbitrary)
        _lPaintObj.setColor(0xff424242);
        // The mask circle is 20 pixels smaller than the square's half-width, e.g. radius 80 for a
        // 200x200 output, so a transparent ring surrounds the image.
        _lCanvasObj.drawCircle(_lRadius, _lRadius, _lRadius-20, _lPaintObj);
        // Set up the paint. Use Porter Diff mode so only the intersection gets
        // drawn
        _lPaintObj.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Draw bitmap
        _lCanvasObj.drawBitmap(__pBitmapObj, -_lPointObj.x, -_lPointObj.y, _lPaintObj);
        return _lOutputBitmapObj;
    }

    /**
     * Produces a square of side min(width, height) with corners rounded by __pRadius pixels. The
     * crop is taken from the top-left corner, not the center: a 300x200 bitmap gives 200x200 from
     * source columns 0 to 199.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap __pBitmapObj, int __pRadius) {
        int _lWidth = 0;
        if (__pBitmapObj.getWidth() > __pBitmapObj.getHeight()) {
            _lWidth = __pBitmapObj.getHeight();
        } else {
            _lWidth = __pBitmapObj.getWidth();
        }
        Bitmap _lRoundBitmapObj = Bitmap.createBitmap(_lWidth, _lWidth, Bitmap.Config.ARGB_8888);
        Canvas _lCanvasObj = new Canvas(_lRoundBitmapObj);
        final Paint _lPaintObj = new Paint();
        final Rect _lRect = new Rect(0, 0, _lWidth, _lWidth);
        final RectF _lRectFObj = new RectF(_lRect);
        final float roundPx = __pRadius;
        _lPaintObj.setAntiAlias(true);
        _lCanvasObj.drawARGB(0, 0, 0, 0);
        _lPaintObj.setColor(0xff424242);
        // This rounded rectangle is the mask; the SRC_IN draw that follows keeps bitmap pixels
        // only where it is opaque.
        _lCanvasObj.drawRoundRect(_lRectFObj, roundPx, roundPx, _lPaintObj);
        _lPaintObj.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Using one rect for both source and destination copies without scaling, starting at the
        // source origin.
        _lCanvasObj.drawBitmap(__pBitmapObj, _lRect, _lRect, _lPaintObj);
        return _lRoundBitmapObj;
    }

    /**
     * Create a File for saving an image
     *
     */
    public static File getMediaStorageFile() {
        File fileObj = null;
        // Returns null when external storage is not mounted or the directory cannot be created;
        // otherwise it returns a path whose file has not been created yet.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            fileObj = new File(Constants.FILE_SAVE_DIR_PATH);

            if (!fileObj.exists()) {
                if (!fileObj.mkdirs()) {
                    return null;
                }
            }

            // Create a media file name
            String _lTimeStamp = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
            File _lMediaFile;
            // The millisecond timestamp separates calls made in different milliseconds; two calls
            // in the same millisecond get the same name.
            _lMediaFile = new File(fileObj.getPath() + File.separator + _lTimeStamp + "_picture.jpg");

            return _lMediaFile;
        } else {
            return fileObj;
        }
    }

    /**
     * Returns an empty string when getMediaStorageFile gives null. I/O exceptions during the write
     * are only logged, and the path is returned in that case too.
     */
    public static String saveBitmap(Bitmap photo) {
        File pictureFile = SystemUtils.getMediaStorageFile();
        if (pictureFile == null) {
            Log.d(TAG, "Error creating media file, check storage permissions ");
            return "";
        }
        try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
            photo.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());

        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }
        return pictureFile.getPath();
    }

    /**
     * Returns null for null contents or when ZXing rejects the format or size with
     * IllegalArgumentException; a WriterException goes to the caller. A null format is encoded as
     * EAN-13.
     */
    public static Bitmap encodeAsBitmap(String contents,
                                        BarcodeFormat format, int img_width, int img_height) throws WriterException {

        if (contents == null) {
            return null;
        }

        // A 12-character UPC-A or EAN-13 request becomes EAN-13 with a leading 0, the form that
        // carries a UPC-A code; e.g. 123456789012 becomes 0123456789012.
        if(format != null && !TextUtils.isEmpty(contents) && contents.length() == 12
                && (format == BarcodeFormat.UPC_A || format == BarcodeFormat.EAN_13)) {
            contents = '0' + contents;
            format = BarcodeFormat.EAN_13;
        }

        Map<EncodeHintType, Object> hints = null;
        // A character-set hint is added only when some character needs UTF-8; otherwise hints
        // stays null and ZXing uses its default.
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }

        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;
        try {
            if(format!=null) {
                result = writer.encode(contents, format, img_width,
                        img_height, hints);
            }else{
                result = writer.encode(contents, BarcodeFormat.EAN_13, img_width,
                        img_height, hints);
            }
        } catch (IllegalArgumentException e) {
            // Unsupported format
            e.printStackTrace();
            return null;
        }

        // The bitmap follows the matrix size, which ZXing may make larger than img_width and
        // img_height so the symbol fits.
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Row-major layout: pixel (x, y) sits at y * width + x, matching the stride passed to
            // setPixels.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns "UTF-8" if any char is above 0xFF, otherwise null; e.g. "café" stays null because é
     * is 0xE9.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Any character beyond Latin-1 requires UTF-8
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * @param context context used to read the display size
     * @param isMetering whether to enlarge the metering area around the viewfinder
     * @param meteringPercentage divisor applied to the viewfinder size when enlarging
     * @return
     * Returns on position 0 the metering area rect with regard to the preview resolution
     * Returns on position 1 the viewfinder rect with regard to the preview resolution
     * Returns on position 2 the metering area rect with regard to the screen resolution
     * Returns on position 3 the metering area rect with regard to the preview resolution, axes swapped in portrait mode
     */
    public static Rect[] getAreas(Context context, boolean isMetering, int meteringPercentage){
        // All four slots are assigned only at the end, so if any step throws, the caught exception
        // leaves every slot null.
        Rect[] cameraAreas = new Rect[4];
        Rect cameraFocusArea = null;
        Rect meteringArea;
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int screen_width = display.getWidth();
            int screen_height = display.getHeight();

            // The viewfinder is computed for the screen width and half the height plus 100, e.g.
            // 1080 by 1060 on a 1080x1920 screen, in screen coordinates.
            Rect square = SdkUtils.getViewFinder(screen_width, screen_height / 2 + 100);
            boolean portraitMode = screen_width < screen_height;
            Rect rect = new Rect(0, 0, screen_width, screen_height);

            Rect previewCameraRes = CustomCameraManager.Instance().getCameraResolution();
            meteringArea = new Rect(previewCameraRes);
            cameraFocusArea = new Rect(rect);
            // In portrait, x and y are swapped on the viewfinder and screen rect before scaling,
            // e.g. the 1080x1920 screen rect becomes 1920 wide and 1080 high.
            if (portraitMode) {
                square = new Rect(square.top, square.left, square.bottom,
                        square.right);
                rect = new Rect(rect.top, rect.left, rect.bottom, rect.right);
            }
            // Scales each edge from screen to preview pixels with integer arithmetic: with a
            // 1920-wide swapped screen and a 1280-wide preview, a left edge of 300 maps to
            // 300*1280/1920 = 200.
            Rect cameraSquare = new Rect(square.left
                    * previewCameraRes.width() / rect.width(),
                    square.top * previewCameraRes.height() / rect.height(),
                    square.right * previewCameraRes.width() / rect.width(),
                    square.bottom * previewCameraRes.height() / rect.height());

            // Without metering, meteringArea stays the full preview. With metering, the square
            // grows by width/meteringPercentage and height/meteringPercentage on each side, then
            // is clipped to the preview: a 200-wide square with value 4 grows 50 per side to 300.
            // A value of 0 throws ArithmeticException, which leaves every slot null.
            if (isMetering) {
                meteringArea = new Rect(
                        cameraSquare.left - cameraSquare.width() / meteringPercentage,
                        cameraSquare.top - cameraSquare.height() / meteringPercentage,
                        cameraSquare.right + cameraSquare.width() / meteringPercentage,
                        cameraSquare.bottom + cameraSquare.height() / meteringPercentage);
                meteringArea.intersect(new Rect(0, 0,
                        previewCameraRes.width(), previewCameraRes.height()));
            }

            // Maps the metering area back to screen pixels, minus 1 on right and bottom so they
            // are inclusive, then swaps back in portrait so slot 2 uses the screen's own
            // orientation.
            Rect test = new Rect(meteringArea);
            cameraFocusArea = new Rect(test.left * rect.width() / previewCameraRes.width(), test.top
                    * rect.height() / previewCameraRes.height(), test.right
                    * rect.width() / previewCameraRes.width() - 1,
                    test.bottom * rect.height() / previewCameraRes.height() - 1);
            if (portraitMode)
                cameraFocusArea = new Rect(cameraFocusArea.top, cameraFocusArea.left, cameraFocusArea.bottom,
                        cameraFocusArea.right);
            Rect focusAreaForCamera;
            // Slot 3 is the preview-space metering area, transposed in portrait.
            if (portraitMode)
                focusAreaForCamera = new Rect(
                        meteringArea.top, meteringArea.left, meteringArea.bottom,
                        meteringArea.right);
            else
                focusAreaForCamera = new Rect(meteringArea);



            cameraAreas[0] = meteringArea;
            cameraAreas[1] = cameraSquare;
            cameraAreas[2] = cameraFocusArea;
            cameraAreas[3] = focusAreaForCamera;
        }catch (Exception e){
            e.printStackTrace();
        }

        return cameraAreas;

    }


    /**
     * An exception from either provider query counts as that provider being disabled.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch(Exception ex) {}

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch(Exception ex) {}

        return gps_enabled || network_enabled;
    }

    /**
     * Either coarse or fine location permission is enough to return true.
     */
    public static boolean isLocationPermissionEnabled(Context context){
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Copies the app's SQLite file to the public Downloads directory under the same name and shows
     * a toast. It does nothing if Downloads is not writable or the file is missing, and any
     * exception is dropped silently.
     */
    public static void extractDB(Activity activity){
        try {
            File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File data = Environment.getDataDirectory();

            String currentDBPath = "/data/com.garvofen.flashcode/databases/flashcodeV2.sqlite";
            String backupDBPath = "flashcodeV2.sqlite";
            File currentDB = new File(data, currentDBPath);
            File backupDB = new File(sd, backupDBPath);
            if (sd.canWrite()) {
                if (currentDB.exists()) {
                    try (FileChannel source = new FileInputStream(currentDB).getChannel();
                         FileChannel destination = new FileOutputStream(backupDB).getChannel()) {
                        destination.transferFrom(source, 0, source.size());
                    }
                    Toast.makeText(activity, "DB Exported!", Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {
        }
    }
}
