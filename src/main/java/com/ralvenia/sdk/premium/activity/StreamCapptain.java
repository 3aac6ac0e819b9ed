/*
 * Runs a camera preview, feeds frames to a decoder, and reacts to each decoded tag with parsing,
 * vibration and a beep. onCreate stacks a full-screen SurfaceView at the bottom of a FrameLayout
 * and loads a decoder class by name, chosen from the static isSecured flag that setSDKSecurity
 * sets. Surface callbacks and onResume start the camera through CameraManager and set the decode
 * and viewfinder areas; window focus then switches decoding on or off through setDecodingStatus,
 * which asks the camera for the next frame and retries once a second while it refuses. Decoding
 * status, the parser, the retry timer and the audio and vibration flags are static, so all
 * instances share them.
 */
package com.ralvenia.sdk.premium.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvenia.sdk.activity.StreamInterface;
import com.ralvenia.sdk.camera.CameraManager;
import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.display.ViewfinderView;
import com.ralvenia.sdk.premium.parser.Parser;
import com.ralvenia.sdk.utils.SdkUtils;
import com.ubikod.capptain.android.sdk.activity.CapptainActivity;

import java.util.Timer;
import java.util.TimerTask;

public abstract class StreamCapptain extends CapptainActivity implements StreamInterface, SurfaceHolder.Callback, Decoder.DecodeResultCallback, Parser.ParserCallback, MediaPlayer.OnPreparedListener {

	/**
	 * The beep plays on the ring stream and playSound reads that stream's volume, so both follow
	 * the ringer settings.
	 */
	private static final int STREAM_USE = AudioManager.STREAM_RING;

	public static int screenWidth;
	public static int screenHeight;
	
	private boolean onPause;

	private FrameLayout mainLayout;
	private SurfaceView surfaceView;
	private ViewfinderView viewFinder;
	/**
	 * True from onCreate until surfaceCreated or surfaceChanged fires; onResume restarts the
	 * camera only when it is false.
	 */
	private boolean surfaceDestroyed;
	
	private Context mContext;

	private Decoder mDecoder = null;
	
	static private MediaPlayer mMediaPlayer;

	/** Number of views currently added to the main layout. */
	private int depth = 0;

	private static final String streamSecurity = "STREAM_SECURITY_PLACEHOLDER";
	/**
	 * Shared timer for the one-second ENABLED retries; pending retries are dropped by cancelling
	 * and replacing it, since a cancelled Timer cannot schedule again.
	 */
	private static Timer timerStatus = new Timer();
	/**
	 * decodingStatus records every requested state including LOCKED and UNLOCKED, while
	 * lastNotifiedDecodingStatus holds only the ENABLED or DISABLED value last passed to
	 * onDecodingChanged.
	 */
	private static Decoding_Status decodingStatus = Decoding_Status.DISABLED;
	private static Decoding_Status lastNotifiedDecodingStatus = Decoding_Status.DISABLED;

	private static Parser mParser = null;

	private static boolean audioEnabled = true;

	private static boolean mIsVibrating = false;

	private static boolean isSecured = false;

	/**
	 * Views go in at index depth on the UI thread, so each sits above the earlier ones; depth only
	 * changes inside these posted runnables.
	 */
	private void addView(final View view) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mainLayout.addView(view, depth);
				depth++;
			}
		});
	}

	private void removeView(final View view) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mainLayout.removeView(view);
				depth--;
			}
		});
	}

	/**
	 * Clears all added views.
	 */
	public void clearViews() {
		// Cleared at once, before the posted removal runs, so setSDKAddViewFromXml always builds a
		// fresh viewfinder.
		viewFinder = null;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removes from the top down to index 1, keeping the surface view at index 0; with
				// depth 3 it removes indices 2 and 1 and leaves depth at 1.
				int i = depth;
				while (i > 1) {
					mainLayout.removeViewAt(i - 1);
					i--;
				}
			    depth = i;
			}
		});
	}

	/** return true if SDK Vibrator enabled or false if not */
	public boolean getSDKVibrator() {
		return mIsVibrating;
	}
	
	/**
	 * Replaces the added views with the given layout, optionally preceded by a viewfinder.
	 * @param layoutId
	 * @param infos
	 */
	public void setSDKAddViewFromXml(int layoutId, Object... infos) {
		clearViews();

		// The first extra argument picks the viewfinder: a color string (white if it cannot be
		// parsed), a color int, or anything else for none; with no extra argument none is shown.
		if (infos.length > 0) {
			if (infos[0] instanceof String) {
				try {
					setSDKViewFinder(true, Color.parseColor((String) infos[0]));
				} catch (Exception e) {
					setSDKViewFinder(true, Color.parseColor("white"));
				}
			} else if (infos[0] instanceof Integer) {
				setSDKViewFinder(true, (Integer) infos[0]);
			} else {
				setSDKViewFinder(false, Color.parseColor("white"));
			}
		}

		// Added before the inflated layout so the layout sits above the viewfinder.
		if (viewFinder != null)
			addView(viewFinder);
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addView(inflater.inflate(layoutId, null));
	}

	/**
	 * Set the sdk vibrator
	 * @param b true if you want the SDK to vibrate each time a tag is scanned. By default this is set to false.
	 */
	public void setSDKVibrator(boolean b) {
        mIsVibrating = b;
	}

	public void setSDKSecurity(String md5, String decodingCode) {
		// Reset first, so a call with a non-matching package hash or decoding code revokes an
		// earlier success; onCreate reads this static flag to pick the decoder, so it governs that
		// choice only if set before then.
		isSecured = false;
	
	    if (SdkUtils.hashRequest(getPackageName()).equals(md5) && decodingCode.equals(streamSecurity)) {
			isSecured = true;
		}
	}

	/**
	 * Creates or removes the viewfinder.
	 * @param set
	 * @param color
	 * @return
	 */
	private boolean setSDKViewFinder(boolean set, int color) {
		// Returns false only when asked to remove a viewfinder that does not exist. A new
		// viewfinder is sized to the screen and fills its parent but is not added here; the caller
		// adds it.
		if (!set) {
			if (viewFinder == null)
				return false;
			else {
				removeView(viewFinder);
				viewFinder = null;
			}
		} else {
			if (viewFinder != null) {
				removeView(viewFinder);
				viewFinder = null;
			} else {
				viewFinder = new ViewfinderView(mContext, screenWidth, screenHeight);
				ViewGroup.LayoutParams matchLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				viewFinder.setLayoutParams(matchLayout);
			}
			try {
				viewFinder.setViewFinderColor(color);
			} catch (Exception e) {
				viewFinder.setViewFinderColor(Color.WHITE);
			}
			return true;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Below API level 8 the screen is forced to landscape; otherwise getSDKNoSensor lets the
		// subclass ignore the orientation sensor.
		if (SdkUtils.buildVersion < 8) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			if (getSDKNoSensor()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			}
		}

		try {
			mContext = this.getApplicationContext();
		} catch (Throwable th) {
			mContext = this;
		}

		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		// The notified status is static and may still hold ENABLED from an earlier instance;
		// resetting it lets this instance's first ENABLED reach onDecodingChanged.
		lastNotifiedDecodingStatus = Decoding_Status.DISABLED;

		mainLayout = new FrameLayout(this); // Instantiate
											// FrameLayout

		// Main Layout Parameters
		ViewGroup.LayoutParams mainParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		// Set Parameters
		mainLayout.setLayoutParams(mainParams);
		surfaceView = new SurfaceView(this);
		ViewGroup.LayoutParams matchLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		surfaceView.setLayoutParams(matchLayout);
		SurfaceHolder holder = surfaceView.getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceDestroyed = true;
		// The surface view is added first, at index 0, which clearViews never removes.
		addView(surfaceView);
		setContentView(mainLayout);

		// Init Decoder
		if (isSecured) {
			if (mDecoder == null) {
				try {
					mDecoder = Class.forName("com.ralvenia.sdk.decoder.StandardDecoder").asSubclass(Decoder.class).getConstructor().newInstance();
				} catch (Exception e) {
					mDecoder = null;
				}
				mDecoder.initialize();
			}
		} else {
			if (mDecoder == null) {
				try {
					mDecoder = Class.forName("com.ralvenia.sdk.decoder.SecurityDecoder").asSubclass(Decoder.class).getConstructor().newInstance();
				} catch (Exception e) {
					mDecoder = null;
				}
				mDecoder.initialize();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		onPause = false;

		if (mParser == null) {
			mParser = new Parser();
		}

		// The camera is started here only when the surface already exists; otherwise
		// surfaceChanged starts it. rect[0] becomes the decode area and rect[1] the viewfinder
		// area.
		if (!surfaceDestroyed) {
			try {
				CameraManager.Instance().prepareCamera(mContext, surfaceView.getHolder(), mDecoder);
				CameraManager.Instance().startPreview();

				Rect[] rect = SdkUtils.getAreas(this, true, 3);
				getDecoder().setDecodeArea(rect[0]);
				getDecoder().setViewfinderArea(rect[1]);
			} catch (Exception e) {
				// Do nothing
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		onPause = true;
		// UNLOCKED goes first because the DISABLED branch does nothing while LOCKED, so a pause in
		// a locked state would otherwise skip the timer reset and decoder shutdown.
		setDecodingStatus(Decoding_Status.UNLOCKED);
		setDecodingStatus(Decoding_Status.DISABLED);
		CameraManager.Instance().shutdownCamera();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			setDecodingStatus(Decoding_Status.ENABLED);
		} else {
			setDecodingStatus(Decoding_Status.DISABLED);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceDestroyed = false;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceDestroyed = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Any running camera is shut down before preparing on the changed surface; on an exception
		// onCameraInitialized is skipped, so onUICreated runs only after a successful start, and
		// again on each later successful change.
		surfaceDestroyed = false;
		try {
			CameraManager.Instance().shutdownCamera();
		} catch (Throwable th) {
			// Nothing
		}

		try {
			CameraManager.Instance().prepareCamera(mContext, holder, mDecoder);
			CameraManager.Instance().startPreview();

			final Rect[] rect = SdkUtils.getAreas(this, true, 3);
			getDecoder().setDecodeArea(rect[0]);
			getDecoder().setViewfinderArea(rect[1]);
			
			onCameraInitialized(true);
		} catch (Exception e) {}
	}

	
	/**
	 * {@inheritDoc}
	 */
	public abstract void onUICreated();
	
	
	/**
	 * {@inheritDoc}
	 */
	public abstract boolean getSDKNoSensor();
	
	public void onCameraInitialized(boolean success) {
		if (success)
			onUICreated();
	}

	/**
	 * Returns the parser singleton.
	 * 
	 * @see {@link Parser}
	 * @return
	 */
	public Parser getParser() {
		return mParser;
	}

	/**
	 * Sets the decoder.
	 */
	public void setDecoder(Decoder d) {
		// Ignored unless setSDKSecurity succeeded.
		if(isSecured)
			this.mDecoder = d;
	}
	
	/**
	 * Returns the decoder.
	 */
	public Decoder getDecoder() {
		return this.mDecoder;
	}

	@Override
	public void setSDKAudioEnabled(boolean enabled) {
		audioEnabled = enabled;
	}

	/**
	 * Builds a player for the raw sound resource; onPrepared starts playback and mBeepListener
	 * stops and releases it when done. If the data source cannot be set, mMediaPlayer is left
	 * null.
	 */
	private void initSound(int soundId) {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(STREAM_USE);
		mMediaPlayer.setOnCompletionListener(mBeepListener);
		AssetFileDescriptor file = mContext.getResources().openRawResourceFd(soundId);
		try {
			mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			file.close();
			mMediaPlayer.setOnPreparedListener(this);
		} catch (Throwable th) {
			mMediaPlayer = null;
		}
	}

	/**
	 * Work runs on a new thread so the synchronous prepare does not block onDecodeComplete. Each
	 * beep releases the previous player and builds a new one.
	 */
	private void playSound() {
		if (!audioEnabled)
			return;

		(new Thread(new Runnable() {
			@Override
			public void run() {
				if (mMediaPlayer != null) {
					mMediaPlayer.release();
					mMediaPlayer = null;
				}

				initSound(SdkUtils.getRessourceId(mContext, "beep", "raw"));

				// Only beep when the ringer is neither silent nor on vibrate
				if (((AudioManager)getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_SILENT && ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_VIBRATE) {
					try {
						float vol = ((AudioManager)getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(STREAM_USE);
						mMediaPlayer.setVolume(vol, vol);
					} catch (Throwable th) {
						Log.e("ralvenia", th.getMessage(), th);
					}

					try {
						mMediaPlayer.prepare();
					} catch (Throwable e) {
						Log.e("ralvenia", e.getMessage(), e);
					}
				}
			}
		})).start();
	}

	private final MediaPlayer.OnCompletionListener mBeepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			if (mediaPlayer != null) {
				try {
					mediaPlayer.stop();
					mediaPlayer.release();
				} catch (Throwable th) {
					th.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		if (mediaPlayer != null) {
			try {
				mediaPlayer.start();
			} catch (Throwable e) {
				// Nothing
			}
		}
	}

	@Override
	public synchronized void onDecodeComplete(Decoder.DecodeResult result, Tag messageResult) {
		// Results are ignored entirely unless the security check succeeded.
		if (isSecured) {
			// Three outcomes: a failed decode unlocks and re-enables to request the next frame,
			// with no sound and no info; a successful decode the parser accepts vibrates for 100
			// ms if enabled and beeps; a successful decode the parser rejects keeps notPlaySound
			// true and is reported through onInfo with the NATIVE_CODE_INVOCATION_ERROR name.
			boolean backSound = false;
			boolean notPlaySound = true;
			if (Decoder.DecodeResult.SUCCESSFUL != result) {
				setDecodingStatus(Decoding_Status.UNLOCKED);
				setDecodingStatus(Decoding_Status.ENABLED);
				notPlaySound = false;
			} else if (Decoder.DecodeResult.SUCCESSFUL == result && mParser.parse(messageResult, this, null, mContext)) {
				backSound = true;
				notPlaySound = false;
			}
	
			if (notPlaySound) {
				onInfo(Decoder.DecodeResult.NATIVE_CODE_INVOCATION_ERROR.toString(), null);
			}
	
	
			if (backSound) {
				if (mIsVibrating) {
					Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
					vib.vibrate(100);
				}
				playSound();
			}
			// Every handled result ends by clearing any LOCKED state, so later ENABLED and
			// DISABLED requests take effect again.
			setDecodingStatus(Decoding_Status.UNLOCKED);
		}
	}

	/**
	 * Returns the last notified decoding status.
	 * @return status
	 */
	public Decoding_Status getDecodingStatus() {
		return lastNotifiedDecodingStatus;
	}

	/**
	 * Every status is stored, but only a change to ENABLED or DISABLED reaches onDecodingChanged:
	 * ENABLED, ENABLED, DISABLED notifies twice, and LOCKED or UNLOCKED never notifies.
	 */
	private void setDecodingChanged(Decoding_Status status) {
		decodingStatus = status;

		// Notify onDecodingStatusChanged only for enabled and disabled status
		if ((Decoding_Status.ENABLED == status || Decoding_Status.DISABLED == status) && lastNotifiedDecodingStatus != status) {
			lastNotifiedDecodingStatus = status;
			onDecodingChanged(status);
		}
	}

	/** Changes the decoding status.
	 * @param decodingStatus the requested status
	 */
	public void setDecodingStatus(Decoding_Status decodingStatus) {

		// LOCKED and UNLOCKED only record the state; ENABLED and every other value are ignored
		// while LOCKED, which is how a lock holds decoding where it is.
		if (decodingStatus.compareTo(Decoding_Status.LOCKED) == 0) {
			setDecodingChanged(decodingStatus);
		} else if (decodingStatus.compareTo(Decoding_Status.UNLOCKED) == 0) {
			setDecodingChanged(decodingStatus);
		} else if (decodingStatus.compareTo(Decoding_Status.ENABLED) == 0) {
			if (StreamCapptain.decodingStatus.compareTo(Decoding_Status.LOCKED) != 0) {
				if (mDecoder != null) {
					mDecoder.initialize();
					mDecoder.setDecodeResultCallback(this);
				}
				// If the camera refuses the request, DISABLED is reported and ENABLED is retried
				// after 1000 ms on the UI thread.
				if (!CameraManager.Instance().decodeNextVideoFrame()) {
					setDecodingChanged(Decoding_Status.DISABLED);
					// The timer is captured so the retry can tell whether timerStatus was replaced
					// meanwhile by a DISABLED request, in which case it does nothing; while paused
					// it resets the timer instead of re-enabling.
					final Timer retryTimer = timerStatus;
					retryTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (retryTimer != timerStatus) {
										return;
									}
									if (onPause) {
										timerStatus.purge();
										timerStatus.cancel();
										timerStatus = new Timer();
									} else {
										setDecodingStatus(Decoding_Status.ENABLED);
									}
								}
							});
						}
					}, 1000);
				} else {
					setDecodingChanged(Decoding_Status.ENABLED);
				}
			}
		} else {
			if (StreamCapptain.decodingStatus.compareTo(Decoding_Status.LOCKED) != 0) {
				// Replacing the timer drops any pending ENABLED retry, and the decoder is shut
				// down and detached from this activity's callback.
				timerStatus.purge();
				timerStatus.cancel();
				timerStatus = new Timer();
				setDecodingChanged(Decoding_Status.DISABLED);
				if (mDecoder != null) {
					mDecoder.shutdown();
					mDecoder.setDecodeResultCallback(null);
				}
			}
		}
	}

	/**
	 * Notifies when the decoding state has changed.
	 * <p>
	 * Notification is done only when the new state is Decoding_Status.Enabled or Decoding_Status.Disabled and occurs every first change (inactive to active or active to inactive) after a call of one of the setDecodingStatus(Decoding_Status.ENABLED) or setDecodingStatus(Decoding_Status.DISABLED).
	 * <p>
	 * Optional callback to override in main application.
	 */
	protected void onDecodingChanged(Decoding_Status status) {
	}
}
