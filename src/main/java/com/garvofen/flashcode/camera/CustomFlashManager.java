/*
 * Reads and changes the flash mode of the camera held by CustomCameraManager through the
 * "flash-mode" parameter. FlashStatus maps each state to its parameter string and back. setFlash
 * cancels autofocus, writes the mode, records it in a static field, then restarts autofocus using
 * the camera manager's callback. Both reading and setting do nothing below build 5.
 */
package com.garvofen.flashcode.camera;

import android.hardware.Camera;
import android.util.Log;

import com.ralvenia.sdk.utils.SdkUtils;

public class CustomFlashManager {
	
	
	private static CustomFlashManager mflashmManagerInstance = null;
	
	public enum FlashStatus {
		ON("torch"), OFF("off"), AUTO("auto"), SNAPSHOT("on");
		public String value;

		FlashStatus(String value) {
			this.value = value;
		}

		/**
		 * Overloads rather than overrides Object.equals, comparing the parameter strings; a null
		 * argument throws.
		 */
		public boolean equals(FlashStatus otherStatus) {
			return otherStatus.value.equals(this.value);
		}
		
		/**
		 * Any unknown or null string maps to OFF.
		 */
		public static FlashStatus getFlashStatutFromString(String value){
			for (FlashStatus statut : FlashStatus.values()) {
				if(statut.value.equals(value))
					return statut;
			}
			return OFF;
		}
	};
	
	/**
	 * Static, and stays null until a setFlash call succeeds.
	 */
	private static FlashStatus lastFlashStatus;
	
	
	public static CustomFlashManager Instance()  {
		if(mflashmManagerInstance == null){
			mflashmManagerInstance = new CustomFlashManager();
		}
		return mflashmManagerInstance;
	}
	
	private CustomFlashManager() {
	}
	
	public FlashStatus getLastRecordedFlashStatus(){
		return lastFlashStatus;
	}
	
	/**
	 * Returns OFF below build 5, or when the camera is missing or the key is absent, since both
	 * cases leave "off" in place.
	 */
	public FlashStatus getFlashStatus() {

		String statusString = "off";
		if (SdkUtils.buildVersion < 5) {
			return FlashStatus.OFF;
		}
		Camera camera = CustomCameraManager.Instance().getCamera();

		try {
			String tmpFlashStatusString = (String) camera.getParameters().get("flash-mode");
			if (tmpFlashStatusString != null) {
				statusString = tmpFlashStatusString;
			}
		} catch (Throwable t) {
		}

		return FlashStatus.getFlashStatutFromString(statusString);
	}

	public boolean setFlash(FlashStatus flashStatus) {

		if (SdkUtils.buildVersion < 5) {
			return false;
		}

		
		
		Camera camera = CustomCameraManager.Instance().getCamera();
		if (camera == null) {
			return false;
		}
		
		try {
			camera.getClass().getMethod("cancelAutoFocus").invoke(camera);
		} catch (Throwable t) {
			Log.i("ralvenia", "failed in CameraManager " + t.getMessage(), t);
		}
		
		Camera.Parameters parameters = camera.getParameters();
		
		boolean returnValue = false;
		
		try {
			parameters.set("flash-mode", flashStatus.value);
			camera.setParameters(parameters);
			// Recorded only after the camera accepts the parameters.
			lastFlashStatus = flashStatus;
			returnValue = true;
			
		} catch (Throwable t) {
			Log.i("ralvenia", "failed in CameraManager " + t.getMessage(), t);
			returnValue = false;
		}

		// Autofocus is restarted whether or not the mode change worked, and its success updates
		// CustomCameraManager's focus timestamp.
		try {
			camera.getClass().getMethod("autoFocus", new Class[] { Camera.AutoFocusCallback.class }).invoke(camera,
					CustomCameraManager.Instance().getAutoFocusCallback());
		} catch (Throwable t) {
			Log.i("ralvenia", "failed in CameraManager " + t.getMessage(), t);
		}

		return returnValue;
	}
}
