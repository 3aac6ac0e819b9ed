/*
 * Wraps display and camera calls that CameraManager uses only when SdkUtils.buildVersion is 8 or
 * higher. rotateOrientation reads the display rotation and screen shape, sets the camera's display
 * orientation and returns the decoder rotation flag, which setCameraParameters passes on to the
 * Decoder. getZoomRatios backs hasZoom's fallback. setLockedOrientation pins an activity to the
 * orientation it is currently showing. The orientation methods log failures instead of throwing
 * them.
 */
package com.ralvenia.sdk.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.utils.SdkUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class CameraUtilsAPI8 {

	/**
	 * There is no guard here, so exceptions propagate to the caller.
	 */
	public static List<Integer> getZoomRatios( Camera.Parameters cameraParameters )
	{
		return cameraParameters.getZoomRatios();
	}

	@Deprecated
	public static int getBufferBitsForResolution( int width, int height, Camera.Parameters cameraParameters )
	{
		// Returns a byte count: pixels times bits per pixel, divided by 8. Example: 640x480 at 12
		// bits per pixel gives 307200*12/8 = 460800. Any exception yields 0.
		final int nbParams = width*height;
		try
		{
			final int pixelBits = ImageFormat.getBitsPerPixel( cameraParameters.getPreviewFormat() );
			return (nbParams*pixelBits)/8;
		}
		catch( Throwable t ){}
		
		return 0;
	}
	
	@Deprecated
	public static void addCallbackBuffer( Camera camera, byte[] buffer )
	{
		try
		{
			// Exceptions are logged and swallowed, so a failure to queue the buffer is not
			// reported to the caller.
			camera.addCallbackBuffer( buffer );
		}
		catch( Throwable t )
		{
			Log.e( "ralvenia", t.getMessage(), t );
		}
	}

    /**
     * Locks the activity to the orientation it is showing now and returns the requested
     * orientation it had before, which a caller can use to restore it. The orientation is inferred
     * from the rotation and from whether the screen is wider than tall. For example, rotation 0 on
     * a wide screen locks landscape, and rotation 90 on a tall screen locks reverse portrait.
     */
    public static int setLockedOrientation( Activity activity )
    {
        int orientationToReturn = activity.getRequestedOrientation();

        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        try
        {
            // getRotation is called by reflection; if that fails, the error is logged and the
            // orientation is left unchanged.
            final Method meth = display.getClass().getMethod("getRotation");
            final int rotation = (Integer)meth.invoke(display);
            if( rotation == Surface.ROTATION_0 && screenWidth > screenHeight )
                activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
            else if( rotation == Surface.ROTATION_90 && screenHeight > screenWidth )
            {
                // On build 9 and later the reverse orientation constant is read by reflection,
                // falling back to the plain orientation if the field cannot be read; below 9 the
                // plain orientation is used.
                if (SdkUtils.buildVersion >= 9) {
                    int value = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    try {
                        Field field = ActivityInfo.class.getField("SCREEN_ORIENTATION_REVERSE_PORTRAIT");
                        field.setAccessible(true);
                        value = field.getInt(ActivityInfo.class);
                    }
                    catch( Throwable t )
                    {
                        Log.e( "ralvenia", " t : " + t.getMessage(), t );
                    }

                    activity.setRequestedOrientation( (value) );
                } else {
                    activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
                }
            }
            else if( rotation == Surface.ROTATION_270 && screenHeight > screenWidth )
                activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
            else if( rotation == Surface.ROTATION_180 && screenWidth > screenHeight )
            {
                if (SdkUtils.buildVersion >= 9) {
                    int value = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    try {
                        Field field = ActivityInfo.class.getDeclaredField("SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
                        field.setAccessible(true);
                        value = field.getInt(ActivityInfo.class);
                    } catch( Throwable t ) {}

                    activity.setRequestedOrientation( (value) );
                }
                else
                    activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
            }
            else if( rotation == Surface.ROTATION_0 && screenWidth <= screenHeight )
                activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
            else if( rotation == Surface.ROTATION_180 && screenWidth <= screenHeight )
            {
                if( SdkUtils.buildVersion >= 9) {
                    int value = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    try {
                        Field field = ActivityInfo.class.getDeclaredField("SCREEN_ORIENTATION_REVERSE_PORTRAIT");
                        field.setAccessible(true);
                        value = field.getInt(ActivityInfo.class);
                    } catch( Throwable t ) {}
                    activity.setRequestedOrientation( (value) );
                }
                else
                    activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
            }
            else if( rotation == Surface.ROTATION_270 && screenWidth > screenHeight )
            {
                if( SdkUtils.buildVersion >= 9)
                {
                    int value = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    try
                    {
                        Field field = ActivityInfo.class.getDeclaredField("SCREEN_ORIENTATION_REVERSE_LANDSCAPE");
                        field.setAccessible(true);
                        value = field.getInt(ActivityInfo.class);
                    }
                    catch( Throwable t ) {}
                    activity.setRequestedOrientation( (value) );
                }
                else
                    activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
            }
            else if( rotation == Surface.ROTATION_90 && screenWidth > screenHeight )
                activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
            else
                activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED );
        }
        catch( Throwable t )
        {
            Log.e( "ralvenia", t.getMessage(), t );
        }

        return orientationToReturn;
    }

    /**
     * Exceptions propagate to the caller; rotateOrientation catches them.
     */
    public static void setDisplayOrientation( Camera camera, int angle )
    {
        camera.setDisplayOrientation(angle);
    }


    /**
     * Returns Decoder.DECODE_FLAGS.ROTATE_90 when the screen is taller than wide (or square at
     * rotation 0 or 180), and -1 otherwise, after setting the matching camera display orientation.
     * Example: at rotation 0 with a 480x800 screen, the display orientation is 90 and ROTATE_90 is
     * returned; at rotation 90 with an 800x480 screen, the result is 0 and -1.
     */
    public static int rotateOrientation( Context context, Camera camera )
    {
        int rotateFlag = -1;
        int displayOrientation = 0;
		
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        try
        {
            int rotation = display.getRotation();
            if( rotation == Surface.ROTATION_0 && screenWidth > screenHeight )
            {
                rotateFlag = -1;
                displayOrientation = 0;
            }
            else if( rotation == Surface.ROTATION_90 && screenHeight > screenWidth )
            {
                rotateFlag = Decoder.DECODE_FLAGS.ROTATE_90;
                displayOrientation = 270;
            }
            else if( rotation == Surface.ROTATION_270 && screenHeight > screenWidth )
            {
                rotateFlag = Decoder.DECODE_FLAGS.ROTATE_90;
                displayOrientation = 90;
            }
            else if( rotation == Surface.ROTATION_180 && screenWidth > screenHeight )
            {
                rotateFlag = -1;
                displayOrientation = 180;
            }
            else if( rotation == Surface.ROTATION_0 && screenWidth <= screenHeight )
            {
                rotateFlag = Decoder.DECODE_FLAGS.ROTATE_90;
                displayOrientation = 90;
            }
            else if( rotation == Surface.ROTATION_180 && screenWidth <= screenHeight )
            {
                rotateFlag = Decoder.DECODE_FLAGS.ROTATE_90;
                displayOrientation = 270;
            }
            else if( rotation == Surface.ROTATION_270 && screenWidth > screenHeight )
            {
                rotateFlag = -1;
                displayOrientation = 180;
            }
            else if( rotation == Surface.ROTATION_90 && screenWidth > screenHeight )
            {
                rotateFlag = -1;
                displayOrientation = 0;
            }
            else
            {
                rotateFlag = -1;
                displayOrientation = 0;
            }

            try
            {
                // A failure to set the display orientation is logged, and the rotation flag is
                // still returned.
                setDisplayOrientation(camera, displayOrientation);
            }
            catch( Throwable t )
            {
                Log.e("ralvenia", t.getMessage(), t);
            }
        }
        catch( Throwable t )
        {
            // If the rotation cannot be read, -1 is returned and the display orientation is left
            // untouched.
            Log.e("ralvenia", t.getMessage(), t);
        }

        return rotateFlag;
    }

}
