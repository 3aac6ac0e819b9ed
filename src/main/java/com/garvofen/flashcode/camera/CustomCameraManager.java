/*
 * A single shared manager drives the legacy android.hardware.Camera for barcode decoding.
 * prepareCamera has to run first: it opens the camera, picks preview and picture sizes from the
 * surface frame, applies parameters, hands the display orientation to the Decoder as flags and
 * binds the surface. After startPreview, each decodeNextVideoFrame call arms delivery of one
 * preview frame to Decoder.decode and asks for a throttled autofocus, and shutdownCamera releases
 * everything. Camera, sizes, the previewing flag and the last-autofocus time are shared by all
 * these paths, and several version-gated APIs are reached through reflection with their failures
 * swallowed.
 */
package com.garvofen.flashcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.ralvenia.sdk.camera.CameraUtilsAPI8;
import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.utils.SdkUtils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.regex.Pattern;

public class CustomCameraManager {

	public interface CameraPictureCallback {
		public void onPictureTaken(byte[] data);
	}

	private static final String TAG = "CustomCameraManager";
	/**
	 * Minimum spacing between autofocus requests made by requestAutoFocus.
	 */
	private static final long AUTO_FOCUS_PERIOD_MS = 1500L;

	private Camera mCamera = null;
	/**
	 * The chosen preview size, whose width and height are passed to the decoder with every frame.
	 */
	private Rect mCameraResolution = null;
	private Rect mPictureResolution = null;
	private Decoder mDecoder = null;
	private Context mContext = null;
	private boolean mPreviewing = false;
	private static CustomCameraManager mCameraManagerInstance = null;
	private boolean mUseSingleShotPreviewCallback = false;
	private long mLastAutoFocusTime = 0L;

	/**
	 * Builds 4 to 7 use the one-shot preview callback. Other builds register a continuous
	 * callback, which the callback itself removes after the first frame.
	 */
	private CustomCameraManager() {
		if (SdkUtils.buildVersion >= 4 && SdkUtils.buildVersion < 8) {
			mUseSingleShotPreviewCallback = true;
		} else {
			mUseSingleShotPreviewCallback = false;
		}
	}

	private final Camera.PreviewCallback mCameraPreviewCallback = new Camera.PreviewCallback() {

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			try {
				if (!mUseSingleShotPreviewCallback) {
					// Unregistering here makes the continuous mode deliver only one frame per
					// decodeNextVideoFrame call, the same as the one-shot mode.
					camera.setPreviewCallback(null);
				}

				if (mDecoder != null) {
					// Frames are dropped while no preview size is set, for example after
					// shutdownVariables.
					if (mCameraResolution != null) {
						mDecoder.decode(data, mCameraResolution.width(), mCameraResolution.height());
					}
				}
			} catch (Throwable t) {
				Log.e(TAG, "Camera.PreviewCallback throwed Throwable: " + t.getCause());
			}
		}
	};

	private final Camera.AutoFocusCallback mCameraAutoFocusCallback = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Only a successful focus moves the throttle timestamp; requestAutoFocus has already
			// stamped the time when it sent the request.
			if (success) {
				mLastAutoFocusTime = System.currentTimeMillis();
			}

		}
	};

	public final Camera.AutoFocusCallback getAutoFocusCallback() {
		return mCameraAutoFocusCallback;
	}

	private final Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {

		@Override
		public void onShutter() {
		}
	};

	private final Camera.PictureCallback mRawCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	/**
	 * Creates the instance lazily on the first call; every later call returns that same object.
	 */
	public static CustomCameraManager Instance() {
		if (mCameraManagerInstance == null) {
			mCameraManagerInstance = new CustomCameraManager();
		}
		return mCameraManagerInstance;
	}

	/**
	 * Returns false without touching any state when an argument is null. On any failure after the
	 * camera opens, it stops and releases the camera and clears all fields, so a false return
	 * leaves nothing held.
	 */
	public boolean prepareCamera(Context context, SurfaceHolder surfaceHolder, Decoder decoder) {

		if (decoder == null) {
			return false;
		}

		if (context == null) {
			return false;
		}

		if (surfaceHolder == null) {
			return false;
		}

		Log.i(TAG, "initializeCamera() called");

		mContext = context;
		mPreviewing = false;
		mDecoder = decoder;

		mLastAutoFocusTime = 0L;

		mCameraResolution = null;
		mPictureResolution = null;

		try {
			mCamera = Camera.open();
			Rect sr = surfaceHolder.getSurfaceFrame();
			mCameraResolution = getBestPreviewSize(mCamera, sr.width(), sr.height());
			mPictureResolution = getBestPictureSize(mCamera, sr.width(), sr.height());

			int cameraDisplayOrientation = setCameraParameters(mCamera, mCameraResolution, mPictureResolution);
			mDecoder.setDecodeFlags(cameraDisplayOrientation);
			mCamera.setPreviewDisplay(surfaceHolder);

			// Backdating by one period lets the first requestAutoFocus fire at once: with the time
			// set to T - 1500, a call at T + 1 sees a gap of 1501 > 1500.
			mLastAutoFocusTime = System.currentTimeMillis() - AUTO_FOCUS_PERIOD_MS;

			Log.i(TAG, "initializeCamera() succeeded");
			return true;
		} catch (Throwable t) {
			Log.e(TAG, String.format("initializeCamera() failed: %s", t.toString()));

			// stopPreview dereferences mCamera, so it is only called when the camera actually
			// opened.
			if (mCamera != null) {
				stopPreview();
				mCamera.release();
				mCamera = null;
			}
			shutdownVariables();
			return false;
		}
	}

	/**
	 * Leaves mCamera alone; callers release and null it themselves.
	 */
	private void shutdownVariables() {
		mDecoder = null;
		mContext = null;
		mPreviewing = false;
		mLastAutoFocusTime = 0L;
		mCameraResolution = null;
		mPictureResolution = null;
	}

	public void shutdownCamera() {
		if ((mCamera != null)) {

			stopPreview();

			mCamera.release();
			mCamera = null;
		}
		shutdownVariables();
		Log.i(TAG, "shutdownCamera()");
	}

	public Decoder getDecoder() {
		return mDecoder;
	}

	/**
	 * Returns false when not previewing or when no decoder is set; otherwise it arms exactly one
	 * frame for the decoder.
	 */
	public boolean decodeNextVideoFrame() {
		if ((mPreviewing == false) || (mDecoder == null)) {
			return false;
		}
		if (mUseSingleShotPreviewCallback) {
			mCamera.setOneShotPreviewCallback(mCameraPreviewCallback);
		} else {
			mCamera.setPreviewCallback(mCameraPreviewCallback);
		}
		if (hasAutoFocus(mContext)) {
			requestAutoFocus();
		}

		return true;
	}

	/**
	 * mPreviewing becomes true even when the camera call throws, since the exception is discarded.
	 */
	public void startPreview() {
		try {
			mCamera.startPreview();
		} catch (Throwable t) {
		}

		mPreviewing = true;
	}

	/**
	 * Needs a non-null mCamera. Each camera call has its own try, so a failure in cancelAutoFocus
	 * still lets stopPreview run, and the flag is cleared at the end either way.
	 */
	public void stopPreview() {
		if (!mUseSingleShotPreviewCallback) {
			mCamera.setPreviewCallback(null);
		}

		try {
			mCamera.getClass().getMethod("cancelAutoFocus").invoke(mCamera);
		} catch (Throwable t) {
		}

		try {
			mCamera.stopPreview();
		} catch (Throwable t) {
		}

		mPreviewing = false;

	}

	public boolean isPreviewing() {
		return mPreviewing;
	}

	public static boolean hasFlashLight(Context context) {
		return hasFeature(context, "android.hardware.camera.flash", 5);
	}

	public static boolean hasAutoFocus(Context context) {
		return hasFeature(context, "android.hardware.camera.autofocus", 5);
	}

	/**
	 * Returns false below minBuildVersion, and also when the reflective
	 * PackageManager.hasSystemFeature call fails for any reason.
	 */
	private static boolean hasFeature(Context context, String featureName, int minBuildVersion) {
		boolean hasFeature = false;

		if (SdkUtils.buildVersion < minBuildVersion)
			return false;

		try {
			hasFeature = (Boolean) context.getPackageManager().getClass()
					.getMethod("hasSystemFeature", new Class[] { String.class })
					.invoke(context.getPackageManager(), new Object[] { featureName });
		} catch (Throwable t) {
		}

		return hasFeature;
	}

	/**
	 * Reapplies the stored sizes to the shared camera. With no camera, setCameraParameters returns
	 * early and this still reports true; false comes only from a thrown error, such as unset
	 * sizes.
	 */
	public boolean refreshParameters() {
		try {
			setCameraParameters(CustomCameraManager.Instance().getCamera(),
					mCameraResolution, mPictureResolution);
			return true;
		} catch (Throwable e) {
		}
		return false;
	}

	/**
	 * Returns a fresh rectangle at the origin, or null when no preview size is set (the null
	 * dereference is caught).
	 */
	public Rect getCameraResolution() {
		try {
			return new Rect(0, 0, mCameraResolution.width(), mCameraResolution.height());
		} catch (Throwable e) {
			return null;
		}
	}

	public void requestAutoFocus() {

		long currTime = System.currentTimeMillis();

		if (mPreviewing) {
			// The absolute difference also keeps requests spaced when the stored time lies ahead
			// of the clock.
			if (Math.abs(mLastAutoFocusTime - currTime) > AUTO_FOCUS_PERIOD_MS) {
				mLastAutoFocusTime = currTime;
				try {
					mCamera.autoFocus(mCameraAutoFocusCallback);
				} catch (Throwable t) {
				}
			}
		}
	}

	/**
	 * Returns 0 when the camera is null. Otherwise it commits the sizes and flash settings, then
	 * applies each optional setting (Xoom exposure, then auto white balance, scene and antibanding
	 * from build 5) in its own try and commits it right away, so one unsupported setting does not
	 * block the others. From build 8 the orientation comes from CameraUtilsAPI8 using mCamera and
	 * mContext, not the camera argument, and a result of -1 keeps 0.
	 */
	private int setCameraParameters(Camera camera, Rect cameraResolution, Rect pictureResolution) {

		int cameraDisplayOrientation = 0;
		if (camera == null) {
			return cameraDisplayOrientation;
		}
		Camera.Parameters parameters = camera.getParameters();

		Log.i("ralvenia", "preview size: " + cameraResolution.width() + "x" + cameraResolution.height());
		Log.i("ralvenia", "picture size: " + pictureResolution.width() + "x" + pictureResolution.height());

		parameters.setPreviewSize(cameraResolution.width(), cameraResolution.height());
		parameters.setPictureSize(pictureResolution.width(), pictureResolution.height());

		// Flash is forced off through raw parameter keys; CustomFlashManager changes "flash-mode"
		// later.
		parameters.set("flash-value", 2);
		parameters.set("flash-mode", "off");
		camera.setParameters(parameters);

		// Xoom-specific exposure setting

		if (Build.MODEL.equals("Xoom")) {
			try {
				parameters.getClass().getMethod("setExposureCompensation", new Class[] { int.class })
						.invoke(parameters, new Object[] { 0 });
				camera.setParameters(parameters);
			} catch (Throwable t) {
				Log.e("ralvenia", t.getMessage(), t);
			}
		}

		if (SdkUtils.buildVersion >= 5) {

			try {
				Field field = Camera.Parameters.class.getField("WHITE_BALANCE_AUTO");
				field.setAccessible(true);
				// The constant is read by reflection from the Parameters class and passed to its
				// setter as a string.
				String wbValue = String.valueOf(field.get(Camera.Parameters.class));
				parameters.getClass().getMethod("setWhiteBalance", new Class[] { String.class })
						.invoke(parameters, new Object[] { wbValue });
				camera.setParameters(parameters);
			} catch (Throwable t) {
				Log.e("ralvenia", t.getMessage(), t);
			}

			try {
				Field field = Camera.Parameters.class.getField("SCENE_MODE_AUTO");
				field.setAccessible(true);
				String wbValue = String.valueOf(field.get(Camera.Parameters.class));
				parameters.getClass().getMethod("setSceneMode", new Class[] { String.class })
						.invoke(parameters, new Object[] { wbValue });
				camera.setParameters(parameters);
			} catch (Throwable t) {
				Log.e("ralvenia", t.getMessage(), t);
			}

			try {
				Field field = Camera.Parameters.class.getField("ANTIBANDING_AUTO");
				field.setAccessible(true);
				String wbValue = String.valueOf(field.get(Camera.Parameters.class));
				parameters.getClass().getMethod("setAntibanding", new Class[] { String.class })
						.invoke(parameters, new Object[] { wbValue });
				camera.setParameters(parameters);
			} catch (Throwable t) {
				Log.e("ralvenia", t.getMessage(), t);
			}

		}

		if (SdkUtils.buildVersion >= 8) {
			int rotation = CameraUtilsAPI8.rotateOrientation(mContext, mCamera);
			if (rotation != -1) {
				cameraDisplayOrientation = rotation;
			}
		}

		return cameraDisplayOrientation;
	}

	/**
	 * Reads the supported list from "preview-size-values", falling back to "preview-size-value".
	 * If nothing parses, the view size is rounded down to multiples of 8: a 1085x723 view gives
	 * 1080x720.
	 */
	private static Rect getBestPreviewSize(Camera camera, int viewWidth, int viewHeight) {

		Rect previewResolution = null;
		camera.getParameters().getPreviewSize();
		String previewSizeValueString = camera.getParameters().get("preview-size-values");
		if (previewSizeValueString == null) {
			previewSizeValueString = camera.getParameters().get("preview-size-value");
		}

		if (previewSizeValueString != null) {
			previewResolution = findBestPreviewSizeValue(previewSizeValueString, viewWidth, viewHeight);
		}

		if (previewResolution == null) {
			previewResolution = new Rect(0, 0, (viewWidth >> 3) << 3, (viewHeight >> 3) << 3);
		}
		return previewResolution;
	}

	private static Rect getBestPictureSize(Camera camera, int viewWidth, int viewHeight) {

		Rect pictureResolution = null;
		// Picture sizes are read from "picture-size-values", then the current "picture-size", and
		// chosen with the preview-size rule.
		String pictureSizeValueString = camera.getParameters().get("picture-size-values");
		if (pictureSizeValueString == null) {
			pictureSizeValueString = camera.getParameters().get("picture-size");
		}

		if (pictureSizeValueString != null) {
			// The picture list is scored with the same closest-size rule as the preview list.
			pictureResolution = findBestPreviewSizeValue(pictureSizeValueString, viewWidth, viewHeight);
		}

		if (pictureResolution == null) {
			pictureResolution = new Rect(0, 0, (viewWidth >> 3) << 3, (viewHeight >> 3) << 3);
		}
		return pictureResolution;
	}

	/**
	 * Uses an aspect-ratio rule. The first pass keeps "WxH" entries within 0.1 of width/height and
	 * takes the height closest to the target height; if none match, a second pass ignores the
	 * ratio. For 1280x720 (ratio 1.778) and "1280x720,640x480", the 640x480 entry (1.333) is
	 * rejected and 1280x720 wins. Null or empty input returns null.
	 */
	@Deprecated
	private static Rect getOptimalPreviewSize(String previewSizeValueString, int width, int height) {

		if (previewSizeValueString == null) {
			return null;
		}

		if (previewSizeValueString.equals("")) {
			return null;
		}

		final double ASPECT_TOLERANCE = 0.1;
		double targetRatio = (double) width / height;
		// The target ratio is computed before this cap, so a portrait request compares heights
		// against the width.
		if (height > width) {
			height = width;
		}

		Pattern comma = Pattern.compile(",");
		String[] sizeString = comma.split(previewSizeValueString);

		String optimalSizeString = null;
		double minDiff = Double.MAX_VALUE;
		for (String sizeStringEntry : sizeString) {
			sizeStringEntry = sizeStringEntry.trim();

			int dimPosition = sizeStringEntry.indexOf('x');
			if (dimPosition >= 0) {
				int newWidth = 0;
				int newHeight = 0;
				try {
					newWidth = Integer.parseInt(sizeStringEntry.substring(0, dimPosition));
					newHeight = Integer.parseInt(sizeStringEntry.substring(dimPosition + 1));
				} catch (Throwable nfe) {
					continue;
				}

				double ratio = (double) newWidth / newHeight;
				if (!(Math.abs(ratio - targetRatio) <= ASPECT_TOLERANCE)) {
					continue;
				}
				if (Math.abs(newHeight - height) < minDiff) {
					optimalSizeString = sizeStringEntry;
					minDiff = Math.abs(newHeight - height);
				}
			}
		}

		if (optimalSizeString == null) {
			minDiff = Double.MAX_VALUE;
			String[] sizeStrings2 = comma.split(previewSizeValueString);
			for (String sizeStringEntry2 : sizeStrings2) {
				sizeStringEntry2 = sizeStringEntry2.trim();

				int dimPosition2 = sizeStringEntry2.indexOf('x');
				if (dimPosition2 >= 0) {
					int newHeight2 = 0;
					try {
						newHeight2 = Integer.parseInt(sizeStringEntry2.substring(dimPosition2 + 1));
					} catch (Throwable nfe) {
						continue;
					}
					if (Math.abs(newHeight2 - height) < minDiff) {
						optimalSizeString = sizeStringEntry2;
						minDiff = Math.abs(newHeight2 - height);
					}
				}
			}
		}

		// Returns null if no entry was chosen (the trim throws and is caught) or if the chosen
		// entry has no 'x'.
		try {
			String sizeStringEntry = optimalSizeString.trim();
			int dimPosition = sizeStringEntry.indexOf('x');
			if (dimPosition < 0) {
				return null;
			}
			int newWidth = Integer.parseInt(sizeStringEntry.substring(0, dimPosition));
			int newHeight = Integer.parseInt(sizeStringEntry.substring(dimPosition + 1));
			return new Rect(0, 0, newWidth, newHeight);
		} catch (Throwable t) {
		}
		return null;
	}

	/**
	 * Turns the view size to landscape, then scores each parsable "WxH" entry by |dw| + |dh| and
	 * stops early on an exact match. For a 720x1280 view the target is 1280x720;
	 * "1920x1080,1280x768,640x480" scores 1000, 48 and 880, so 1280x768 wins. Ties keep the
	 * earlier entry.
	 */
	private static Rect findBestPreviewSizeValue(String previewSizeValueString, int viewWidth, int viewHeight) {
		Point defaultResolution = new Point(viewWidth, viewHeight);
		if (viewHeight > viewWidth) {
			defaultResolution = new Point(viewHeight, viewWidth);
		}

		Pattern comma = Pattern.compile(",");
		String[] sizeString = comma.split(previewSizeValueString);
		int minDiff = Integer.MAX_VALUE;
		Point bestSupportedSize = new Point(0, 0);

		for (String sizeStringEntry : sizeString) {
			sizeStringEntry = sizeStringEntry.trim();
			int dimPosition = sizeStringEntry.indexOf('x');
			if (dimPosition >= 0) {
				int newWidth = 0;
				int newHeight = 0;
				try {
					newWidth = Integer.parseInt(sizeStringEntry.substring(0, dimPosition));
					newHeight = Integer.parseInt(sizeStringEntry.substring(dimPosition + 1));
				} catch (Throwable nfe) {
					continue;
				}
				int newDiff = Math.abs(newWidth - defaultResolution.x) + Math.abs(newHeight - defaultResolution.y);
				if (newDiff == 0) {
					bestSupportedSize = new Point(newWidth, newHeight);
					minDiff = 0;
					break;
				}

				if (newDiff < minDiff) {
					bestSupportedSize = new Point(newWidth, newHeight);
					minDiff = newDiff;
				}
			}
		}

		// Null means no entry parsed to positive dimensions, and callers then fall back to the
		// rounded view size.
		if (bestSupportedSize.x > 0 && bestSupportedSize.y > 0) {
			return new Rect(0, 0, bestSupportedSize.x, bestSupportedSize.y);
		}
		return null;
	}

	/**
	 * False without a camera or below build 8. If the reflective isZoomSupported call fails, zoom
	 * counts as present when there is more than one zoom ratio.
	 */
	public boolean hasZoom() {
		if (this.mCamera == null) {
			return false;
		}

		if (SdkUtils.buildVersion >= 8) {

			try {
				return (Boolean) this.mCamera.getParameters().getClass().getMethod("isZoomSupported")
						.invoke(this.mCamera.getParameters());
			} catch (Throwable e) {
				List<Integer> zoomRatios = CameraUtilsAPI8.getZoomRatios(this.mCamera.getParameters());
				if ((zoomRatios != null) && (zoomRatios.size() > 1)) {
					return true;
				}
			}

		}

		return false;
	}

	/**
	 * Returns false for a null callback or when not previewing. True means only that the capture
	 * request was accepted; the image arrives later through the JPEG callback.
	 */
	public boolean takePicture(final CameraPictureCallback callback) {

		if (callback == null)
			return false;

		if (mPreviewing) {

			try {
				CustomCameraManager.Instance().getCamera().getClass().getMethod("cancelAutoFocus").invoke(
						CustomCameraManager.Instance().getCamera());
			} catch (Throwable e) {
				Log.e("ralvenia", e.getMessage(), e);
			}

			try {
				CustomCameraManager.Instance().getCamera()
						.takePicture(this.mShutterCallback, mRawCallback, new Camera.PictureCallback() {

							// The JPEG bytes go to the caller on a new thread, so the callback
							// does not block the camera callback. The preview is restarted even
							// when data is null, because the camera stops its preview after a
							// capture.
							public void onPictureTaken(final byte[] data, Camera camera) {
								try {
									if (data != null) {
										new Thread(new Runnable() {
											public void run() {
												callback.onPictureTaken(data);
											}
										}).start();

									}

									try {
										startPreview();
									} catch (Throwable e) {
										e.printStackTrace();
									}
								} catch (Throwable t) {
									Log.e(TAG, "Camera.PictureCallback throwed Throwable: " + t.getCause());
								}
							}

						});

				return true;
			} catch (Throwable e) {
				Log.e("ralvenia", e.getMessage(), e);
			}
		} else {
			return false;
		}
		return false;
	}

	public Camera getCamera() {
		return mCamera;
	}
}
