/*
 * Hosts a camera scanning screen. It builds a full-screen FrameLayout whose first child is a
 * SurfaceView, creates and initializes a Decoder once the activity exists, and starts the preview
 * through CustomCameraManager only after both onResume and a live surface have occurred. Decoding
 * is switched on and off through setDecodingStatus, which the lifecycle and window-focus callbacks
 * drive; only ENABLED and DISABLED changes reach the onDecodingChanged hook. Overlay views, a
 * viewfinder and an inflated layout, are stacked above the preview using a depth counter, and
 * optional beep and vibration feedback are provided. Decoding status, the security flag, the
 * screen size and the media player are static, so every instance shares them.
 */
package com.garvofen.flashcode.ws;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.ralvenia.sdk.activity.StreamInterface;
import com.ralvenia.sdk.decoder.CustomStandardDecoder;
import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.display.ViewfinderView;
import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.flashcode.BaseFragment;
import com.garvofen.flashcode.camera.CustomCameraManager;
import com.garvofen.flashcode.utils.SystemUtils;

import java.lang.reflect.Constructor;

public abstract class FCScanBaseFragment extends BaseFragment implements StreamInterface, SurfaceHolder.Callback, Decoder.DecodeResultCallback,
                                                                         MediaPlayer.OnPreparedListener {

    /**
     * Filled from the display metrics in onCreateView and passed to each new ViewfinderView, so
     * both are zero until the first onCreateView has run.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * Raw last requested status, including LOCKED and UNLOCKED; while it is LOCKED, ENABLED and
     * DISABLED requests are dropped.
     */
    protected static StreamInterface.Decoding_Status decodingStatus = StreamInterface.Decoding_Status.DISABLED;
    /**
     * Last status handed to onDecodingChanged, so it only ever holds ENABLED or DISABLED;
     * getDecodingStatus returns it.
     */
    protected static StreamInterface.Decoding_Status lastNotifiedDecodingStatus = StreamInterface.Decoding_Status.DISABLED;

    /**
     * Posts the one-second retry of statusRunnable when the camera cannot yet deliver a frame.
     */
    protected static Handler timerStatus = new Handler();

    /**
     * Beep player; playSound replaces it on each call, and mBeepListener releases it when playback
     * completes.
     */
    protected static MediaPlayer mMediaPlayer;
    protected static boolean audioEnabled = false;

    protected static boolean mIsVibrating = false;

    /**
     * Chooses which decoder onActivityCreated builds; setSDKSecurity sets it and nothing clears
     * it, so it only has an effect if set before the decoder is created.
     */
    private static boolean isSecured = false;

    /**
     * True between onPause and onResume; it stops statusRunnable from re-enabling decoding while
     * paused.
     */
    boolean onPause;
    protected FrameLayout mainLayout;
    private boolean isVisible = true;
    private ViewfinderView viewFinder;
    private FragmentActivity activity;
    /**
     * Stops and releases the finished player on a background thread, so each beep needs a fresh
     * player from initSound.
     */
    private final MediaPlayer.OnCompletionListener mBeepListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(final MediaPlayer mediaPlayer) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    };
    /**
     * While this is true, launchCamera does nothing, so whichever of onResume or surfaceChanged
     * comes last is the one that actually starts the camera.
     */
    private boolean surfaceDestroyed;
    private Decoder mDecoder = null;

    protected SurfaceView surfaceView;
    /**
     * Counts children added through addView; the SurfaceView added in onCreateView sits at index 0
     * and overlays go above it.
     */
    private int depth = 0;
    /**
     * Retry posted when decodeNextVideoFrame fails: it re-requests ENABLED, which may post it
     * again, until a frame succeeds, the fragment pauses, or a DISABLED request cancels it.
     */
    private Runnable statusRunnable = new Runnable() {

        public void run() {
            if (onPause) {
                timerStatus.removeCallbacks(this);
            } else {
                setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
            }
        }
    };
    private static String TAG = FCScanBaseFragment.class.getSimpleName();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        activity = getActivity();
        // lock the screen to landscape mode on platforms older than api 8
        if (SdkUtils.buildVersion < 8) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (getSDKNoSensor()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Kept statically for sizing the ViewfinderView in setSDKViewFinder.
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Reset so that the first ENABLED request after view creation always reaches
        // onDecodingChanged.
        lastNotifiedDecodingStatus = Decoding_Status.DISABLED;

        mainLayout = new FrameLayout(activity);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        surfaceView = new SurfaceView(activity);
        surfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
        // Marked destroyed until surfaceCreated or surfaceChanged runs, so an onResume that comes
        // first does not launch the camera on a surface that is not ready.
        surfaceDestroyed = true;

        addView(surfaceView);

        return mainLayout;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        activity = getActivity();
        super.onActivityCreated(savedInstanceState);

        // The decoder is built only once. When isSecured is set, CustomStandardDecoder is created
        // directly; otherwise the class is loaded by name and its no-argument constructor is made
        // accessible and called. On failure mDecoder stays null and initialize is skipped, and
        // setDecodingStatus then skips its decoder calls.
        if (isSecured) {
            if (mDecoder == null) {
                try {
                    mDecoder = new CustomStandardDecoder();
                } catch (Exception e) {
                    mDecoder = null;
                    e.printStackTrace();
                    return;
                }

                mDecoder.initialize();
            }
        } else {
            if (mDecoder == null) {
                try {
                    Class<Decoder> cls = (Class<Decoder>) Class.forName("com.ralvenia.sdk.decoder.SecurityDecoder");
                    Constructor<Decoder> c = cls.getDeclaredConstructor();
                    c.setAccessible(true);
                    mDecoder = c.newInstance();
                } catch (Exception e) {
                    mDecoder = null;
                    e.printStackTrace();
                    return;
                }

                mDecoder.initialize();
            }
        }
    }

    public boolean isSecured() {
        return isSecured;
    }

    public void vibrate() {
        // Vibrates for 100 ms and needs the activity captured in onCreateView or
        // onActivityCreated.
        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(100);
    }

    /**
     * The UI-thread runnable inserts at index depth, putting each added view above the earlier
     * ones.
     */
    private void addView(final View view) {
        this.getActivity().runOnUiThread(new Runnable() {

            public void run() {
                mainLayout.addView(view, depth);
            }
        });
        depth++;
    }

    private void removeView(final View view) {
        this.getActivity().runOnUiThread(new Runnable() {

            public void run() {
                mainLayout.removeView(view);
            }
        });
        depth--;
    }

    /**
     * Removes overlay children down to the SurfaceView at index 0 and drops the viewFinder
     * reference, so the next setSDKViewFinder call builds a fresh one.
     */
    private void clearViews() {
        viewFinder = null;

        while (depth > 1) {
            depth--;
            activity.runOnUiThread(new Runnable() {

                public void run() {
                    mainLayout.removeViewAt(depth);
                }
            });
        }
    }

    /**
     * SDK getter used to obtain vibrate state.
     *
     * @return boolean : vibrate state
     */
    public boolean getSDKVibrator() {
        return mIsVibrating;
    }

    /**
     * SDK setter used to add a custom view on top of the camera preview.
     *
     * @param customViewResId (R.layout.[LAYOUT_ID]) : custom view location
     * @param args            if args length >= 1 and args[0] is a String or an Integer color, the view finder is
     *                        displayed with that color, otherwise it is hidden
     */
    @Override
    public void setSDKAddViewFromXml(final int customViewResId, final Object... args) {
        clearViews();
        // With no args the view finder stays absent. A String goes through Color.parseColor, e.g.
        // "#FF0000" gives red, and an unparseable string falls back to white. An Integer is used
        // as the color, and any other type hides the finder. Because clearViews has just nulled
        // viewFinder, a show request here always creates a new one.
        if (args.length > 0) {

            if (args[0] instanceof String) {
                try {
                    final int color = Color.parseColor((String) args[0]);
                    this.setSDKViewFinder(true, color);
                } catch (Exception e) {
                    this.setSDKViewFinder(true, Color.WHITE);
                }
            } else if (args[0] instanceof Integer) {
                this.setSDKViewFinder(true, (Integer) args[0]);
            } else {
                this.setSDKViewFinder(false, Color.WHITE);
            }
        }

        // Added before the custom layer, so the inflated layout below sits on top of the view
        // finder.
        if (viewFinder != null) {
            addView(viewFinder);
        }

        if (activity != null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null root, so the layout_ attributes of the XML root are not applied
            // and addView supplies default params.
            View customLayer = inflater.inflate(customViewResId, null);
            addView(customLayer);
        }
    }

    /**
     * SDK setter used to set vibrate state.
     *
     * @param state boolean : vibrate state
     */
    public void setSDKVibrator(final boolean state) {
        mIsVibrating = state;
    }

    /**
     * SDK setter used to mark the scanner as secured. The arguments are ignored.
     *
     * @param key   String : key
     * @param value String : value
     */
    public void setSDKSecurity(final String key, final String value) {
        isSecured = true;
    }

    /**
     * Abstract method designed to find views used in activity layout.
     */
    @Override
    public abstract void findViews();

    /**
     * SDK setter used to toggle or hide the view finder.
     *
     * @param showView : when true, an existing viewFinder is removed, otherwise a new one is created;
     *                 when false, the viewFinder is removed
     * @param newColor : color applied to the viewFinder
     * @return boolean : true unless there was no viewFinder to hide
     */
    private boolean setSDKViewFinder(final boolean showView, final int newColor) {
        boolean ret = false;

        // Showing acts as a toggle. An existing viewFinder is removed, the color step is then
        // skipped, and the result is still true. Otherwise a new one is built at screenWidth by
        // screenHeight. It is not added to the layout here; setSDKAddViewFromXml adds it.
        if (showView) {
            if (viewFinder != null) {
                removeView(viewFinder);
                viewFinder = null;
            } else {
                activity = getActivity();
                if (activity != null) {
                    viewFinder = new ViewfinderView(getActivity(), screenWidth, screenHeight);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    viewFinder.setLayoutParams(layoutParams);
                }

            }
            // If applying the requested color throws, white is applied instead.
            try {
                ret = true;
                if (viewFinder != null) {
                    viewFinder.setViewFinderColor(newColor);
                }
            } catch (Exception e) {
                if (viewFinder != null) {
                    viewFinder.setViewFinderColor(Color.WHITE);
                }
            }
        } else {
            ret = false;
            if (viewFinder == null) {
                return ret;
            }

            removeView(viewFinder);
            viewFinder = null;
            ret = true;
        }

        return ret;
    }

    /**
     * Abstract method used to get the title resource id.
     */
    @Override
    public abstract int getTitleResId();

    /**
     * Abstract method designed to set up views used in activity layout.
     */
    @Override
    public abstract void setupViews();

    /**
     * Tells whether the screen orientation must be locked (no sensor).
     */
    @Override
    public boolean getSDKNoSensor() {
        return true;
    }

    /**
     * Starts the camera preview in the calling activity onResume and
     * onSurfaceChanged which ever happens first. Whichever one occurs second
     * will result in a valid launch.
     */
    private void launchCamera(final SurfaceHolder holder) {
        // The order matters. The camera is prepared with the decoder and previewing before the
        // first frame is requested, then the decode and viewfinder rectangles from
        // SystemUtils.getAreas are applied, and only then is onCameraInitialized called. Any
        // exception is only logged, and onCameraInitialized is then skipped.
        if (!surfaceDestroyed) {
            // perform the camera launch action, use global class variables
            try {
                CustomCameraManager.Instance().prepareCamera(activity.getApplicationContext(), holder, mDecoder);
                CustomCameraManager.Instance().startPreview();
                CustomCameraManager.Instance().decodeNextVideoFrame();

                Rect decodingAreaRect, viewfinderAreaRect;
                Rect[] areas = SystemUtils.getAreas(activity, false, 5);
                decodingAreaRect = areas[0];
                viewfinderAreaRect = areas[1];
                getDecoder().setDecodeArea(decodingAreaRect);
                getDecoder().setViewfinderArea(viewfinderAreaRect);

                onCameraInitialized();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        onPause = false;

        // isVisible, set by setVisibility, lets a hidden fragment resume without enabling
        // decoding; the camera still launches.
        if (isVisible) {
            setDecodingStatus(Decoding_Status.ENABLED);
        }

        launchCamera(surfaceView.getHolder());
    }

    @Override
    public void onPause() {
        super.onPause();
        onPause = true;
        // UNLOCKED first clears a LOCKED state; otherwise the DISABLED request below would be
        // ignored and the decoder left running while the camera shuts down.
        setDecodingStatus(Decoding_Status.UNLOCKED);
        setDecodingStatus(Decoding_Status.DISABLED);
        CustomCameraManager.Instance().shutdownCamera();
    }

    public void onWindowFocusChanged(boolean hasFocus) {

        // Forwards the event to the activity, then ties decoding to focus: gaining focus enables
        // it and losing focus disables it.
        activity.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            setDecodingStatus(Decoding_Status.ENABLED);
        } else {
            setDecodingStatus(Decoding_Status.DISABLED);
        }
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        surfaceDestroyed = false;
    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        surfaceDestroyed = true;
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
        if (surfaceView == null) {
            return;
        }

        // A size or format change restarts the camera: the old session is shut down and a new one
        // launched on the same holder. Shutdown errors are logged and do not stop the relaunch.
        surfaceDestroyed = false;
        try {
            CustomCameraManager.Instance().shutdownCamera();
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        }
        launchCamera(surfaceView.getHolder());
    }

    /** Abstract Method **/

    /**
     * Method that should be called after camera initialization when all stuff should be initialized.
     */
    public abstract void onCameraInitialized();

    public Decoder getDecoder() {
        return mDecoder;
    }

    /**
     * SDK setter used to enable or disable audio feedback.
     * Default beep sound is set
     *
     * @param state boolean : audio feedback state
     */
    public void setSDKAudioEnabled(final boolean state) {
        audioEnabled = state;
    }

    /**
     * Initialization of audio feedback.
     *
     * @param resourceId resource id of the sound
     */
    protected void initSound(final int resourceId) {
        // Builds a player on the ring stream for the given raw resource and registers onPrepared,
        // which starts playback. The player is not prepared here. If the data source cannot be
        // set, mMediaPlayer is left null.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        mMediaPlayer.setOnCompletionListener(mBeepListener);

        AssetFileDescriptor file = getResources().openRawResourceFd(resourceId);
        try {
            mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            file.close();
            mMediaPlayer.setOnPreparedListener(this);
        } catch (Throwable e) {
            mMediaPlayer = null;
        }

    }

    /**
     * Play sound feedback.
     * Reloads the "beep" raw resource and plays it once prepared.
     */
    protected void playSound() {
        if (audioEnabled) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Locked on the class because mMediaPlayer is static and shared by all
                    // instances; the previous player is released before initSound builds a new
                    // one.
                    synchronized (FCScanBaseFragment.class) {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                    try {
                        initSound(SdkUtils.getRessourceId(activity, "beep", "raw"));
                    } catch (Throwable e) {
                        return;
                    }

                    // In silent or vibrate ringer mode the new player is left unprepared, so no
                    // sound plays.
                    if ((((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_SILENT)
                            || (((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) {
                        return;
                    }
                    try {
                        int volume = ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_RING);
                        mMediaPlayer.setVolume(volume, volume);
                    } catch (Throwable e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    try {
                        // Playback itself is started only in onPrepared, the listener registered
                        // by initSound.
                        mMediaPlayer.prepare();
                    } catch (Throwable e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    }

                }
            }).start();
        }
    }

    /*
     * SDK Interface Implementation
     */

    public void onPrepared(final MediaPlayer mp) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (mp != null) {
                    try {
                        mp.start();
                    } catch (Throwable e) {
                    }
                }
            }
        }).start();

    }

    /**
     * Returns the last notified value, so it reads ENABLED or DISABLED even while the raw status
     * is LOCKED or UNLOCKED.
     */
    public StreamInterface.Decoding_Status getDecodingStatus() {
        return lastNotifiedDecodingStatus;
    }

    protected void setDecodingChanged(final Decoding_Status decodingStatus) {

        // The raw status is always stored, but onDecodingChanged runs only for an ENABLED or
        // DISABLED value that differs from the last notified one. For example, ENABLED, LOCKED,
        // ENABLED notifies once, since LOCKED is never notified.
        FCScanBaseFragment.decodingStatus = decodingStatus;

        if (Decoding_Status.ENABLED == decodingStatus || Decoding_Status.DISABLED == decodingStatus) {
            if (lastNotifiedDecodingStatus != decodingStatus) {
                lastNotifiedDecodingStatus = decodingStatus;
                onDecodingChanged(decodingStatus);
            }
        }
    }

    /**
     * Hook notified when the decoding status of the SDK changes.
     *
     * @param status : curent decoding Status.
     */
    protected void onDecodingChanged(final Decoding_Status status) {

    }

    /**
     * Method to set the Decoding status of the SDK. While LOCKED, ENABLED and
     * DISABLED requests are ignored.
     */
    public void setDecodingStatus(final Decoding_Status status) {
        // LOCKED and UNLOCKED are only stored; no decoder or camera work is done for them.
        if (status.compareTo(Decoding_Status.LOCKED) == 0) {
            setDecodingChanged(status);
        } else if (status.compareTo(Decoding_Status.UNLOCKED) == 0) {
            setDecodingChanged(status);
        } else if (status.compareTo(Decoding_Status.ENABLED) == 0) {
            // While LOCKED, ENABLED is ignored. Otherwise the decoder is re-initialized and
            // rebound to this callback before a frame is requested. If the camera cannot deliver
            // one, DISABLED is reported and a retry is posted one second later.
            if (decodingStatus.compareTo(Decoding_Status.LOCKED) == 0) {
                // do nothing
            } else {
                if (mDecoder != null) {
                    mDecoder.initialize();
                    mDecoder.setDecodeResultCallback(this);
                }

                if (!CustomCameraManager.Instance().decodeNextVideoFrame()) {
                    setDecodingChanged(Decoding_Status.DISABLED);
                    timerStatus.postDelayed(statusRunnable, 1000);
                } else {
                    setDecodingChanged(Decoding_Status.ENABLED);
                }
            }

        } else { // DISABLED
            // While LOCKED, DISABLED is ignored. Otherwise any pending retry is cancelled before
            // the decoder is shut down and unbound.
            if (decodingStatus.compareTo(Decoding_Status.LOCKED) == 0) {
                // do nothing
            } else {
                timerStatus.removeCallbacks(statusRunnable);
                setDecodingChanged(Decoding_Status.DISABLED);
                if (mDecoder != null) {
                    mDecoder.shutdown();
                    mDecoder.setDecodeResultCallback(null);
                }

            }
        }
    }

    public void setVisibility(boolean visibility) {
        this.isVisible = visibility;
    }

    @Override
    public void onPreDisplay() {
        super.onPreDisplay();
    }
}
