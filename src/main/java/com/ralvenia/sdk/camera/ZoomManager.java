/*
 * Changes the camera's zoom index through Camera.Parameters on the camera held by CameraManager.
 * Every path ends in zoom(int), which checks CameraManager.hasZoom, pauses autofocus, clamps the
 * index to 0..getMaxZoom, applies it, records it in static state and restarts autofocus with
 * CameraManager's callback. The step, reset and max helpers only compute a target index for it.
 */
package com.ralvenia.sdk.camera;

import android.hardware.Camera;
import android.util.Log;

import java.lang.reflect.Method;

public class ZoomManager {

    public enum ZoomCode{
        ZOOM_IN(0), ZOOM_OUT(1);

        public int value;

        ZoomCode(int value){
            this.value = value;
        }

        public boolean equals(ZoomCode iZoomCode){
            return iZoomCode.value == this.value;
        }
    }

    private static ZoomManager mZoomManagerInstance = null;
    /**
     * Set before setZoom and setParameters run, so it holds the clamped request even when they
     * throw.
     */
    private static int lastZoomIndex;

    public int getLastRecordedZoomIndex(){
        return lastZoomIndex;
    }

    public static ZoomManager Instance(){
        if(mZoomManagerInstance == null)
            mZoomManagerInstance = new ZoomManager();
        return mZoomManagerInstance;
    }

    private ZoomManager(){}

    /**
     * Steps three indices from the current zoom and leaves range checks to zoom(int); if the
     * current zoom cannot be read it counts as 0, so ZOOM_IN then targets 3.
     */
    public void zoom(ZoomCode eZoomCode){
        if(eZoomCode.equals(ZoomCode.ZOOM_IN)){
            zoom(getCurrentZoom() + 3);
        }
        else if(eZoomCode.equals(ZoomCode.ZOOM_OUT)){
            zoom(getCurrentZoom() - 3);
        }
    }

    public void resetZoom(){
        try{
            zoom(0);
        }
        catch(Throwable t){
            Log.e("ralvenia", t.getMessage(), t);
        }
    }

    public void setZoomToMax(){
        try{
            // getMaxZoom runs inside the try, so a failure there, such as having no camera, is
            // logged instead of thrown.
            zoom(getMaxZoom());
        }
        catch(Throwable t){
            Log.e("ralvenia", t.getMessage(), t);
        }
    }

    /**
     *
     * @param zoomIndex from 0 to getMaxZoom
     */
    public void zoom(int zoomIndex){

        if(CameraManager.Instance().hasZoom() == false)
            return;
        Camera mCamera = CameraManager.Instance().getCamera();
        if(mCamera == null)
            return;
        
        try{
            Method mDeprecatedMethod = mCamera.getClass().getMethod("cancelAutoFocus");
            mDeprecatedMethod.invoke(mCamera);
        }
        catch (Throwable e) {
            Log.i("ralvenia", "failed in CameraManager " + e.getMessage(), e);
        }

        Camera.Parameters oParameters = CameraManager.Instance().getCamera().getParameters();
        int iMaxZoom = 0;
        try{
            // If the maximum cannot be read it stays 0, and the clamp below then forces every
            // index to 0.
            iMaxZoom = oParameters.getMaxZoom();
        }
        catch (Throwable e) {
            Log.i("ralvenia", "failed in CameraManager " + e.getMessage(), e);
        }

        // Example: with a maximum of 30 and a current zoom of 28, ZOOM_IN asks for 31 and gets 30;
        // ZOOM_OUT from 1 asks for -2 and gets 0.
        if(zoomIndex > iMaxZoom)
            zoomIndex = iMaxZoom;
        else if(zoomIndex < 0)
            zoomIndex = 0;
        try{
            lastZoomIndex = zoomIndex;
            oParameters.setZoom(zoomIndex);
        }
        catch (Throwable e) {
            Log.i("ralvenia", "failed in CameraManager " + e.getMessage(), e);
        }
        try{
            // A rejected parameter set is swallowed without logging.
            mCamera.setParameters(oParameters);
        }
        catch (Throwable e) {
            // ignored
        }
        try{
            // Autofocus restarts whether or not the zoom was applied.
            Method mDeprecatedMethod = mCamera.getClass().getMethod("autoFocus", Camera.AutoFocusCallback.class);
            mDeprecatedMethod.invoke(mCamera, CameraManager.Instance().getAutoFocusCallback());
        }
        catch (Throwable e) {
            Log.i("ralvenia", "failed in CameraManager " + e.getMessage(), e);
        }
    }

    public int getMaxZoom(){
        Camera.Parameters oParameters = CameraManager.Instance().getCamera().getParameters();
        int iMaxZoom = 0;
        try{
            iMaxZoom = oParameters.getMaxZoom();
        }
        catch (Throwable e) {
            Log.i("ralvenia", "failed in CameraManager " + e.getMessage(), e);
        }
        return iMaxZoom;
    }

    public int getCurrentZoom(){
        int iCurrentZoomIndex = 0;
        try{
            Camera.Parameters oParameters = CameraManager.Instance().getCamera().getParameters();
            iCurrentZoomIndex = oParameters.getZoom();
        }
        catch (Throwable e) {
            Log.i("ralvenia", "failed in CameraManager " + e.getMessage(), e);
        }
        return iCurrentZoomIndex;
    }
}
