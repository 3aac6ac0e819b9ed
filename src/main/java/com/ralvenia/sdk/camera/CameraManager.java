/*
 * Drives one shared camera session that feeds preview frames to a Decoder and can also take JPEG
 * pictures. Instance() returns the shared manager. prepareCamera opens the camera, picks the
 * preview and picture sizes closest to the surface, applies the parameters and hands the resulting
 * decode flags to the decoder. After startPreview, each decodeNextVideoFrame call arms a callback
 * that passes one frame to the decoder and may request a throttled auto-focus. shutdownCamera
 * stops and releases the camera and clears the session. Every method shares the camera, decoder,
 * sizes and previewing flag in the instance fields, so calls must run in the order prepare, start,
 * decode or take picture, then shutdown.
 */
package com.ralvenia.sdk.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.utils.SdkUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Pattern;

public class CameraManager {

    /**
     * Receives the JPEG bytes of each picture from takePicture, on a thread started for that
     * picture rather than on the camera's callback thread.
     */
    public static interface CameraPictureCallback {
        public void onPictureTaken(byte[] jpeg);
    }

    private static final String TAG = "RALVENIA CAMERA MANAGER";
    /**
     * Created on the first Instance() call and never replaced afterwards.
     */
    private static CameraManager mCameraManagerInstance = null;
    private Camera mCamera = null;
    /**
     * Preview size chosen in prepareCamera; its width and height go to the decoder with every
     * frame. It is null outside a prepared session, and the preview callback then skips decoding.
     */
    private Rect mCameraResolution = null;
    private Rect mPictureResolution = null;
    private Context mContext = null;
    private Decoder mDecoder = null;
    private boolean mPreviewing = false;

    /**
     * Time in ms of the last focus request or successful focus; requestAutoFocus asks again only
     * when more than AUTO_FOCUS_PERIOD_MS has passed since then.
     */
    private long mLastAutoFocusTime = 0;
    private static final int AUTO_FOCUS_PERIOD_MS = 1500;
    /**
     * True when SdkUtils.buildVersion is 4 through 7, which selects a one-shot preview callback;
     * otherwise a continuous callback is registered and removed on its first frame. Either way,
     * one decodeNextVideoFrame call leads to at most one decode.
     */
    private final boolean mUseSingleShotPreviewCallback;


    /**
     * This callback is called as soon as a frame from the camera is ready
     * It passes the frame to the decoder together with the preview resolution of the camera
     */
    private final PreviewCallback mCameraPreviewCallback = new PreviewCallback() {
        // Runs only for frames armed by decodeNextVideoFrame. Any Throwable, including one thrown
        // by the decoder, is logged and swallowed here, so it never reaches the camera's callback
        // delivery.
        public void onPreviewFrame( byte[] jpegData, Camera camera )
        {
            try
            {
                if( mUseSingleShotPreviewCallback == false ) // Unregister so that only one frame is delivered per request
                    camera.setPreviewCallback(null);

                // Both fields are null after shutdown or a failed prepare, so a frame that arrives
                // late is dropped.
                if( mDecoder != null && mCameraResolution != null )
                    mDecoder.decode( jpegData, mCameraResolution.width(), mCameraResolution.height() );
            }
            catch( Throwable t )
            {
                Log.e(TAG, "Camera.PreviewCallback throwed Throwable: " + t.getCause() );
            }
        }
    };


    private final AutoFocusCallback mCameraAutoFocusCallback = new AutoFocusCallback() {
        // A failed focus leaves the stored time unchanged; a successful one restarts the throttle
        // period from the moment focus finished rather than from when it was requested.
        public void onAutoFocus(boolean success, Camera camera) {
            if( success == false )
                return;

            mLastAutoFocusTime = System.currentTimeMillis();
        }
    };

    /**
     * The callback mode is fixed once, from the build version, when the singleton is created.
     */
    private CameraManager() {
        if (SdkUtils.buildVersion >= 4 && SdkUtils.buildVersion < 8)
            mUseSingleShotPreviewCallback = true;
        else
            mUseSingleShotPreviewCallback = false;
    }

    /**
     * Returns the same callback that requestAutoFocus uses, so a successful focus started
     * elsewhere also restarts the throttle.
     */
    public final AutoFocusCallback getAutoFocusCallback()
    {
        return mCameraAutoFocusCallback;
    }

    /**
     * Returns the CameraManager instance
     */
    public static CameraManager Instance()
    {
        // Every later call, from any class, returns this same object and therefore the same camera
        // session.
        if( mCameraManagerInstance == null )
            mCameraManagerInstance = new CameraManager();

        return mCameraManagerInstance;
    }


    /**
     * Initializes the camera for video mode and take a picture
     * @param context The current context
     * @param surface The surface where to render the preview
     * @param decoder The decoder to use for the current session
     * @return Returns false if anything goes wrong
     */
    public boolean prepareCamera( Context context, SurfaceHolder surface, Decoder decoder )
    {
        // Null arguments are rejected before any field changes, so the previous session's state is
        // left as it was.
        if( decoder == null )
            return false;

        boolean success = false;

        if( context == null || surface == null )
            return false;

        Log.i( TAG, "initializeCamera() called" );
        // mContext must be set before setCameraParameters runs, because it reads this field for
        // rotateOrientation on build 8 and later.
        mContext = context;
        mPreviewing = false;
        mDecoder = decoder;
        mLastAutoFocusTime = 0;
        mCameraResolution = null;
        mPictureResolution = null;
        try
        {
            // Opens the default camera; if the camera is unavailable this throws, and the catch
            // block below handles it.
            mCamera = Camera.open();

            Rect frame = surface.getSurfaceFrame();

            // Look for the best preview and photo size that fits with the current surface size
            mCameraResolution = getBestPreviewSize(mCamera, frame.width(), frame.height());
            mPictureResolution = getBestPictureSize(mCamera, frame.width(), frame.height());

            // Returns the rotation flag on build 8 and later, or 0 otherwise; the decoder needs
            // this value before any frame arrives.
            int decodeFlags = setCameraParameters(mCamera, mCameraResolution, mPictureResolution);

            mDecoder.setDecodeFlags(decodeFlags);

            // The preview is attached but not started, so the caller must call startPreview before
            // decodeNextVideoFrame does anything.
            mCamera.setPreviewDisplay( surface );
            // Backdating by one period lets the first requestAutoFocus fire immediately: once at
            // least 1 ms has passed, the difference exceeds 1500.
            mLastAutoFocusTime = System.currentTimeMillis() - AUTO_FOCUS_PERIOD_MS;

            success = true;

            Log.i( TAG, "initializeCamera() succeeded" );
        }
        catch( Throwable t )
        {
            Log.e( TAG, String.format("initializeCamera() failed: %s", t.toString()) );
            // Callbacks are cleared and the preview stopped before release, so after a failed
            // prepare the camera is freed and mCamera is null.
            if( mCamera != null )
            {
                stopPreview();
                mCamera.release();
                mCamera = null;
            }
        }

        // This also runs when Camera.open itself failed, resetting the fields that were set above.
        if( success == false )
            shutdownVariables();

        return success;
    }


    /**
     * Clears the session state but leaves mCamera alone; callers release the camera before calling
     * this.
     */
    private void shutdownVariables()
    {
        mDecoder = null;
        mContext = null;
        mPreviewing = false;
        mLastAutoFocusTime = 0;
        mCameraResolution = null;
        mPictureResolution = null;
    }


    /**
     * Shuts down the camera
     */
    public void shutdownCamera()
    {
            // With no open camera, this only resets the fields.
            if( mCamera != null )
            {
                    stopPreview();
                    mCamera.release();
                    mCamera = null;
            }

            shutdownVariables();

            Log.i( TAG, "shutdownCamera()" );
    }

    /**
     * Returns the decoder associated with the current photo session
     */
    public Decoder getDecoder()
    {
            return mDecoder;
    }

    /**
     * Decodes the next video frame using the decoder associated with this session
     * @return returns false if the preview is not running or no decoder is available
     */
    public boolean decodeNextVideoFrame()
    {
        // Returns false until startPreview has run and a decoder is set; mCamera is expected to be
        // open at that point.
        if( mPreviewing == false || mDecoder == null )
            return false;

        // In both modes at most one frame reaches the decoder per call, so the caller must call
        // again to get the next frame.
        if( mUseSingleShotPreviewCallback )
            mCamera.setOneShotPreviewCallback(mCameraPreviewCallback);
        else
            mCamera.setPreviewCallback(mCameraPreviewCallback);

        // Focus is requested only when the device reports an auto-focus feature, and
        // requestAutoFocus throttles it further.
        if( CameraManager.hasAutoFocus(mContext) )
            requestAutoFocus();

        return true;
    }


    public void startPreview()
    {
        try
        {
            // If starting the preview fails, the error is swallowed and mPreviewing is still set
            // to true.
            mCamera.startPreview();
        }
        catch( Throwable t )
        {
        }

        mPreviewing = true;
    }

    public void stopPreview()
    {
        // mCamera is used here outside any try, so the camera must be open. Only the continuous
        // callback needs removing; a one-shot callback removes itself.
        if( mUseSingleShotPreviewCallback == false )
            mCamera.setPreviewCallback(null);

        try
        {
            // cancelAutoFocus is looked up by reflection; where the method is missing, the
            // exception is ignored and the remaining steps still run.
            final Method meth = mCamera.getClass().getMethod("cancelAutoFocus");
            meth.invoke(mCamera);
        }
        catch( Throwable t )
        {
        }

        try
        {
            // A failure here is ignored too, so the flag always ends up false.
            mCamera.stopPreview();
        }
        catch( Throwable t )
        {
        }

        mPreviewing = false;
    }

    public boolean isPreviewing()
    {
        return mPreviewing;
    }


    /**
     * Returns false below build version 5 and on any lookup or reflection failure; otherwise it
     * calls the package manager's hasSystemFeature for the camera flash feature.
     */
    public static boolean hasFlashLight( Context context )
    {
        if( SdkUtils.buildVersion < 5 )
        {
            return false;
        }

        try
        {
            final Method meth = context.getPackageManager().getClass().getMethod("hasSystemFeature", String.class);
            return (Boolean)meth.invoke(context.getPackageManager(), "android.hardware.camera.flash");
        }
        catch( Throwable t )
        {
            return false;
        }
    }


    /**
     * Follows the same pattern as hasFlashLight, checking the auto-focus feature instead;
     * decodeNextVideoFrame calls it on every frame request.
     */
    public static boolean hasAutoFocus( Context context )
    {
        if( SdkUtils.buildVersion < 5 )
        {
            return false;
        }

        try
        {
            final Method meth = context.getPackageManager().getClass().getMethod("hasSystemFeature", String.class);
            return (Boolean)meth.invoke(context.getPackageManager(), "android.hardware.camera.autofocus");
        }
        catch( Throwable t )
        {
            return false;
        }
    }


    /*
     * Reapplies the current preview and picture sizes to the camera
     */
    public boolean refreshParameters()
    {
        // Re-applies the stored sizes along with the fixed flash, white balance, scene and
        // antibanding settings. The returned decode flags are ignored, so the decoder keeps the
        // flags set in prepareCamera. Any Throwable, such as one from null sizes outside a
        // session, makes this return false.
        try
        {
            final Camera camera = CameraManager.Instance().getCamera();

            setCameraParameters(camera, mCameraResolution, mPictureResolution);
            return true;
        }
        catch( Throwable e )
        {
        }

        return false;
    }


    public Rect getCameraResolution()
    {
        try
        {
            // Returns a new Rect, so callers cannot change the stored size; with no prepared
            // session, the null dereference is caught and null is returned.
            return new Rect(0, 0, mCameraResolution.width(), mCameraResolution.height());
        }
        catch( Throwable t )
        {
            return null;
        }
    }


    private void requestAutoFocus()
    {
        long newTime = System.currentTimeMillis();
        // Requires a running preview. Math.abs keeps the check working if the clock moves
        // backwards. For example, with a last time of 10000, a time of 11200 gives 1200 and no
        // request, while 11501 gives 1501 and triggers one.
        if( mPreviewing == true && Math.abs( mLastAutoFocusTime - newTime) > AUTO_FOCUS_PERIOD_MS )
        {
            // The time is stamped before the call, so repeated requests while a focus is pending
            // are suppressed even if success is never reported.
            mLastAutoFocusTime = newTime;
            try
            {
                mCamera.autoFocus(mCameraAutoFocusCallback);
            }
            catch( Throwable t )
            {
            }
        }
    }


    /**
     * Returns the decode flags: 0 by default, or the rotation flag from rotateOrientation on build
     * 8 and later when that flag isn't -1. Both rectangles must be non-null, because the logging
     * below dereferences them first. Flash is set through raw string keys.
     */
    private int setCameraParameters(Camera camera, Rect cameraResolution, Rect pictureResolution)
    {
        if(camera == null)
            return 0;

        int flags = 0;
        Camera.Parameters camParam = camera.getParameters();

        Log.i("ralvenia", "preview size: " + cameraResolution.width() + "x" + cameraResolution.height() );
        Log.i("ralvenia", "picture size: " + pictureResolution.width() + "x" + pictureResolution.height() );

        camParam.setPreviewSize(cameraResolution.width(), cameraResolution.height());
        camParam.setPictureSize(pictureResolution.width(), pictureResolution.height());
        camParam.set("flash-value", 2);
        camParam.set("flash-mode", Camera.Parameters.FLASH_MODE_OFF);

        // Each optional setting below has its own setParameters call, so if one fails, the
        // settings already applied stay in place.
        camera.setParameters(camParam);

        if( Build.MODEL.equals("Xoom") )
        {
            try
            {
                // Applies only when Build.MODEL is exactly "Xoom"; it sets exposure compensation
                // to 0 through reflection.
                final Method meth = camParam.getClass().getMethod("setExposureCompensation", int.class);
                meth.invoke(camParam, 0);
                camera.setParameters(camParam);
            }
            catch( Throwable t )
            {
                Log.e( "ralvenia", t.getMessage(), t );
            }
        }

        if( SdkUtils.buildVersion>=5 )
        {
            try
            {
                // Constant values and setters are looked up by reflection, so a missing field or
                // method is logged and only that one setting is skipped.
                Field field = Camera.Parameters.class.getField("WHITE_BALANCE_AUTO");
                field.setAccessible( true );
                String white = String.valueOf( field.get(Camera.Parameters.class) );
                Method method = camParam.getClass().getMethod("setWhiteBalance",String.class);
                method.invoke(camParam, white );
                camera.setParameters(camParam);
            }
            catch(Throwable e)
            {
                Log.e( "ralvenia", e.getMessage(), e );
            }
            try
            {
                Field field = Camera.Parameters.class.getField("SCENE_MODE_AUTO");
                field.setAccessible( true );
                String y = String.valueOf(field.get(Camera.Parameters.class));
                Method method = camParam.getClass().getMethod("setSceneMode",String.class);
                method.invoke(camParam, y);
                camera.setParameters(camParam);
            }
            catch( Throwable e )
            {
                Log.e("ralvenia", e.getMessage(), e);
            }
            try
            {
                Field field = Camera.Parameters.class.getField("ANTIBANDING_AUTO");
                field.setAccessible( true );
                String z = String.valueOf(field.get(Camera.Parameters.class));
                Method method = camParam.getClass().getMethod("setAntibanding",String.class);
                method.invoke(camParam, z);
                camera.setParameters(camParam);
            }
            catch(Throwable e)
            {
                Log.e( "ralvenia", e.getMessage(), e );
            }
        }

        if( SdkUtils.buildVersion>=8 )
        {
            // Uses mContext and mCamera rather than the camera argument, so a prepared session is
            // required; this call also sets the camera's display orientation.
            int orientFlag = CameraUtilsAPI8.rotateOrientation( mContext, mCamera );
            if(orientFlag  != -1 )
                flags = orientFlag;
        }

        return flags;
    }

    /**
     * Tries to get a preview resolution that is good enough for the decoding and display, but isn't too large
     * @return the prevew resolution
     */
    private static Rect getBestPreviewSize( Camera camera, int screenWidth, int screenHeight )
    {
        camera.getParameters().getPreviewSize();

        Rect rectToReturn = null;
        // The parameter value is a comma-separated list of WIDTHxHEIGHT entries; the singular key
        // is tried when the plural list is absent.
        String previewSizeList = camera.getParameters().get("preview-size-values");
        if( previewSizeList == null )
            previewSizeList = camera.getParameters().get("preview-size-value");

        if( previewSizeList != null )
            rectToReturn = findBestPreviewSizeValue( previewSizeList, screenWidth, screenHeight );

        // Fall back to the surface size rounded down to a multiple of 8
        if( rectToReturn == null )
            rectToReturn = new Rect(0, 0, ((screenWidth>>3)<<3), ((screenHeight>>3)<<3));

        // Worked fallback: a 479x801 surface with no usable size list yields 472x800.
        return rectToReturn;
    }


    /**
     * Look if photo resolutions is available in the camera, if not use the surface size
     * @return the picture resolution
     */
    private static Rect getBestPictureSize(Camera camera, int screenWidth, int screenHeight)
    {
        // Uses the same closest-distance rule as the preview size, so the chosen picture size is
        // the one nearest the surface size rather than the largest available.
        Rect rectToReturn = null;
        String previewSizeList = camera.getParameters().get("picture-size-values");
        if(previewSizeList == null)
            previewSizeList = camera.getParameters().get("picture-size");

        if( previewSizeList != null )
            rectToReturn = findBestPreviewSizeValue( previewSizeList, screenWidth, screenHeight );

        // Fall back to the surface size rounded down to a multiple of 8
        if(rectToReturn == null)
            rectToReturn = new Rect(0, 0, ((screenWidth>>3)<<3), ((screenHeight>>3)<<3));
        return rectToReturn;
    }

    /**
     * Prefers sizes whose aspect ratio is within 0.1 of w/h, and among those picks the height
     * closest to the smaller of w and h; if none qualify, it takes the closest height regardless
     * of ratio. Returns null for a null or empty list.
     */
    @Deprecated
    private static Rect getOptimalPreviewSize(String previewList, int w, int h)
    {
        if (previewList == null)
            return null;
        else if( previewList.equals("") )
            return null;

        final double ASPECT_TOLLERANCE = 0.1;
        double targetRatio = (double) w / h;

        int targetHeight;
        if( h > w )
            targetHeight = w;
        else
            targetHeight = h;

        // Try to find an size match aspect ratio and size
        String optimalSize = null;
        double minDiff = Double.MAX_VALUE;


        Pattern delim = Pattern.compile(",");
        String[] sizeList = delim.split(previewList);
        for( String s : sizeList )
        {
            s = s.trim();
            int indexOfX = s.indexOf('x');
            if( indexOfX < 0 )
                continue;

            int ws, hs;
            try
            {
                ws = Integer.parseInt(s.substring(0, indexOfX));
                hs = Integer.parseInt(s.substring(indexOfX+1));
            }
            catch( Throwable t )
            {
                continue;
            }

            // Example: with w=800 and h=480, the target ratio is 1.667 and the target height is
            // 480; "640x480" (ratio 1.333) is skipped, and "800x480" matches with a height
            // difference of 0.
            double ratio = (double) ws / hs;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLLERANCE)
                continue;

            if( Math.abs(hs-targetHeight) < minDiff )
            {
                optimalSize = s;
                minDiff = Math.abs(hs-targetHeight);
            }
        }

        // Cannot find the one match the aspect ratio. Ignore the requirement.
        if( optimalSize == null )
        {
            minDiff = Double.MAX_VALUE;
            sizeList = delim.split(previewList);
            for( String s : sizeList )
            {
                s = s.trim();

                int indexOfX = s.indexOf('x');
                if( indexOfX < 0 )
                    continue;

                int hs;
                try
                {
                    hs = Integer.parseInt(s.substring(indexOfX+1));

                }
                catch( Throwable t )
                {
                    continue;
                }

                if( Math.abs(hs-targetHeight) < minDiff )
                {
                    optimalSize = s;
                    minDiff = Math.abs(hs-targetHeight);
                }
            }
        }

        try
        {
            // optimalSize is still null when no entry parsed; the resulting exception is caught
            // here and null is returned.
            optimalSize = optimalSize.trim();

            int indexOfX = optimalSize.indexOf('x');
            if( indexOfX < 0 )
                return null;

            final int ws, hs;

            ws = Integer.parseInt(optimalSize.substring(0, indexOfX));
            hs = Integer.parseInt(optimalSize.substring(indexOfX+1));

            return new Rect( 0, 0, ws, hs );
        }
        catch( Throwable t )
        {
            return null;
        }
    }


    /*
     * Return the listed size closest to the requested one, with the longer side first.
     */
    private static Rect findBestPreviewSizeValue( String previewList, int w, int h )
    {
        // The request is ordered as (longer, shorter) so that a portrait surface matches the
        // listed sizes; the listed entries are compared as given, without reordering.
        Rect bestSize = null;
        Point requestedRes = null;
        if( h > w )
            requestedRes = new Point( h, w );
        else
            requestedRes = new Point( w, h );

        Pattern delim = Pattern.compile(",");
        String[] sizeList = delim.split(previewList);

        int bestInnerStretch = Integer.MAX_VALUE;
        int bestXRes = 0;
        int bestYRes = 0;
        for( String s : sizeList )
        {
            s = s.trim();
            int indexOfX = s.indexOf('x');

            if( indexOfX < 0 )
                continue;

            int ws, hs;
            try
            {
                ws = Integer.parseInt(s.substring(0, indexOfX));
                hs = Integer.parseInt(s.substring(indexOfX+1));
            }
            catch( Throwable t )
            {
                continue;
            }

            // Distance is the sum of the absolute width and height differences. An exact match
            // ends the search; otherwise the earliest entry with the smallest distance wins.
            // Example: a 480x800 surface becomes (800, 480), and for "640x480,800x480" the
            // distances are 160 and 0, so 800x480 is returned.
            int curInnerStretch = Math.abs(ws - requestedRes.x) + Math.abs(hs - requestedRes.y);
            if (curInnerStretch == 0)
            {
                bestXRes = ws;
                bestYRes = hs;
                break;
            }

            if (curInnerStretch < bestInnerStretch)
            {
                bestXRes = ws;
                bestYRes = hs;
                bestInnerStretch = curInnerStretch;
            }
        }

        // Returns null when no entry parsed, and callers then fall back to the surface size.
        if( bestXRes > 0 && bestYRes > 0 )
            bestSize = new Rect(0, 0, bestXRes, bestYRes);

        return bestSize;
    }

    /**
     * Requires an open camera and build 8 or later. isZoomSupported is called by reflection; if
     * that fails, zoom counts as supported when more than one zoom ratio is listed.
     */
    public boolean hasZoom()
    {
        if( mCamera == null )
            return false;

        if( SdkUtils.buildVersion < 8 )
        {
            return false;
        }

        try
        {
            final Method meth = mCamera.getParameters().getClass().getMethod("isZoomSupported");
            return (Boolean)meth.invoke(mCamera.getParameters());
        }
        catch( Throwable t )
        {
            List<Integer> zoomRatios = CameraUtilsAPI8.getZoomRatios( mCamera.getParameters() );

            if( zoomRatios == null )
                return false;

            return zoomRatios.size() > 1;
        }
    }

    /**
     * Returns true once the request is handed to the camera, not when the picture arrives; returns
     * false for a null callback, when not previewing, or if takePicture throws.
     */
    public boolean takePicture( final CameraPictureCallback callback )
    {
        if( callback == null )
            return false;

        boolean isTakingPhoto = false;

        if( mPreviewing )
        {
            final Method meth;
            try
            {
                // Any pending focus is cancelled before capture; a failure here is only logged.
                meth = CameraManager.Instance().getCamera().getClass().getMethod("cancelAutoFocus");
                meth.invoke(CameraManager.Instance().getCamera());
            }
            catch( Throwable t )
            {
                Log.e( "ralvenia", t.getMessage(), t );
            }
            try
            {
                // The shutter and raw callbacks do nothing; only the JPEG callback does any work.
                ShutterCallback shutterCallback = new ShutterCallback()
                {
                    public void onShutter()
                    {
                    }
                };
                PictureCallback rawCallback = new PictureCallback()
                {
                    public void onPictureTaken(byte[] data, Camera camera)
                    {

                    }
                };

                PictureCallback jpegCallback = new PictureCallback()
                {
                    public void onPictureTaken( final byte[] data, Camera camera )
                    {
                        try
                        {
                            // When the JPEG data is null, the client callback is not called for
                            // this picture.
                            if( data != null )
                            {
                                new Thread( new Runnable()
                                {
                                    public void run()
                                    {
                                        callback.onPictureTaken( data );
                                    }
                                } ).start();
                            }

                            try
                            {
                                // The camera stops its preview after taking a picture, so it is
                                // restarted here; this lets decodeNextVideoFrame and later
                                // pictures work again.
                                CameraManager.Instance().startPreview();
                            }
                            catch( Throwable t )
                            {
                                t.printStackTrace();
                            }
                        }
                        catch( Throwable t )
                        {
                            Log.e(TAG, "Camera.PictureCallback throwed Throwable: " + t.getCause() );
                        }
                    }
                };

                CameraManager.Instance().getCamera().takePicture( shutterCallback, rawCallback, jpegCallback );

                isTakingPhoto = true;
            }
            catch( Throwable t )
            {
                Log.e( "ralvenia", t.getMessage(), t );
                isTakingPhoto = false;
            }
        }

        return isTakingPhoto;
    }

    /**
     * Returns the live camera, or null when no session is open; changes made to it affect this
     * manager's session.
     */
    public Camera getCamera()
    {
            return mCamera;
    }
}
