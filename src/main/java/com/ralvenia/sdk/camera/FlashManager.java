/*
 * Reads and sets the camera flash mode through the Camera.Parameters "flash-mode" key on the
 * camera held by CameraManager. setFlash pauses autofocus, writes the mode, records it in static
 * state and restarts autofocus with CameraManager's callback. getFlashStatus reads the mode back
 * and maps the string to a FlashStatus. Both return early when SdkUtils.buildVersion is below 5.
 */
package com.ralvenia.sdk.camera;

import android.hardware.Camera;
import android.util.Log;

import com.ralvenia.sdk.utils.SdkUtils;

import java.lang.reflect.Method;

public class FlashManager {


    private static FlashManager mflashmManagerInstance = null;
    /**
     * Null until a setFlash call applies its parameters without throwing; getFlashStatus never
     * updates it.
     */
    private static FlashStatus lastFlashStatus;

    /**
     * Each constant holds the flash-mode string sent to the camera, so ON is "torch" and SNAPSHOT
     * is "on".
     */
    public enum FlashStatus{
        ON("torch"),
        OFF("off"),
        AUTO("auto"),
        SNAPSHOT("on");

        public String value;

        private FlashStatus(String value){
            this.value = value;
        }

        public boolean equals(FlashStatus oFlashStatus){
            if(oFlashStatus.value.equals(value))
                return true;
            return false;
        }

        /**
         * Searches the constants in order, and any unmatched string, such as "red-eye" or null,
         * falls back to OFF.
         */
        public static FlashStatus getFlashStatutFromString(String sFlashStatus){
            FlashStatus[] lFlashStatuses = FlashStatus.values();
            for(FlashStatus oFlashStatus : lFlashStatuses){
                if(oFlashStatus.value.equals(sFlashStatus))
                    return oFlashStatus;
            }
            return FlashStatus.OFF;//default case
        }
    }

    public static FlashManager Instance(){
        if(mflashmManagerInstance == null)
            mflashmManagerInstance = new FlashManager();
        return mflashmManagerInstance;
    }

    private FlashManager(){}

    public FlashStatus getLastRecordedFlashStatus(){
        return lastFlashStatus;
    }

    /**
     * A missing camera or a failed read ends in the catch and leaves status at "off", so the
     * result is OFF rather than an error.
     */
    public FlashStatus getFlashStatus() {
        if(SdkUtils.buildVersion < 5)
            return FlashStatus.OFF;
        Camera mCamera = CameraManager.Instance().getCamera();
        Camera.Parameters oParameters = null;
        String status = "off";
        try{
            oParameters = mCamera.getParameters();
            String sFlashMode = oParameters.get("flash-mode");
            if(sFlashMode != null){
                status = sFlashMode;
            }
        }
        catch(Throwable t){
            //consume
        }
        return FlashStatus.getFlashStatutFromString(status);
    }

    /**
     * Returns false only for the build check, a missing camera, or a throwing parameter update;
     * autofocus failures are just logged and do not change the result.
     */
    public boolean setFlash(FlashStatus eFlashStatus) {
        if(SdkUtils.buildVersion < 5){
            return false;
        }
            
        boolean bIsSuccess = true;
        Camera mCamera = CameraManager.Instance().getCamera();
        if(mCamera == null)
            return false;
        Camera.Parameters parameters = null;
        try{
            Method mDeprecatedMethod = mCamera.getClass().getMethod("cancelAutoFocus");
            mDeprecatedMethod.invoke(mCamera);
        }
        catch (Throwable e) {
            Log.i("ralvenia", "failed in CameraManager " + e.getMessage(), e);
        }
        parameters = mCamera.getParameters();
        try{
            parameters.set("flash-mode", eFlashStatus.value);
            mCamera.setParameters(parameters);
            // Recorded after setParameters returns, so it holds only a mode the camera accepted.
            lastFlashStatus = eFlashStatus;
        }
        catch (Throwable e) {
            Log.i("ralvenia", "failed in CameraManager " + e.getMessage(), e);
            bIsSuccess = false;
        }
        try{
            // Autofocus restarts even when the flash change failed.
            Method mDeprecatedMethod = mCamera.getClass().getMethod("autoFocus", Camera.AutoFocusCallback.class);
            mDeprecatedMethod.invoke(mCamera, CameraManager.Instance().getAutoFocusCallback());
        }
        catch (Throwable e) {
            Log.i("ralvenia", "failed in CameraManager " + e.getMessage(), e);
        }
        return bIsSuccess;
    }
}
