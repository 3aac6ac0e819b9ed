/*
 * Base camera-scanning activity: onCreate builds a full-screen FrameLayout with a camera
 * SurfaceView at the bottom, and creates a decoder by reflection according to the static secured
 * flag. Subclasses stack overlays above the surface through setSDKAddViewFromXml. The surface
 * callbacks set surfaceDestroyed, and launchCamera only prepares the shared CameraManager once a
 * surface exists; it then starts the preview, gives the decoder its areas and calls
 * onCameraInitialized. Focus and pause events drive setDecodingStatus, which retries frame
 * decoding each second through a static Handler. Sounds play on worker threads that rebuild one
 * static MediaPlayer, which is started from onPrepared.
 */
package com.ralvenia.sdk.activity;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvenia.sdk.camera.CameraManager;
import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.display.ViewfinderView;
import com.ralvenia.sdk.utils.SdkUtils;
import com.ubikod.capptain.android.sdk.activity.CapptainActivity;

public abstract class StreamCapptainLight extends CapptainActivity implements StreamInterface, SurfaceHolder.Callback, Decoder.DecodeResultCallback, MediaPlayer.OnPreparedListener {

    /**
     * setSDKSecurity compares the caller's key with this constant; the match is one of the two
     * conditions for isSecured.
     */
    private static final String streamSecurity = "STREAM_SECURITY_KEY_PLACEHOLDER";
    /**
     * Both playback and the volume lookup use the ring stream, so the beep follows the ring
     * volume.
     */
    private static final int STREAM_USE = AudioManager.STREAM_RING;

    /**
     * Static and written in onCreate from the default display, so the values belong to the most
     * recently created instance; the ViewfinderView constructor reads them.
     */
    public static int screenHeight, screenWidth;

    // MediaPlayer : Outils permettant le lecture d'un son
    protected static MediaPlayer mMediaPlayer;

    /**
     * Static Handler built with the no-argument constructor when the class initialises, so it
     * posts to that thread's looper; it carries the one-second retries of statusRunnable.
     */
    protected static Handler timerStatus = new Handler();

    // FrameLayout correspondant au Layout entier
    protected FrameLayout mainLayout;

    // Surface servant de support d'affichage a la camera
    protected SurfaceView surfaceView;

    /**
     * Holds every requested state, including LOCKED and UNLOCKED, and gates the ENABLED and
     * DISABLED branches of setDecodingStatus; lastNotifiedDecodingStatus only ever holds ENABLED
     * or DISABLED and is what getDecodingStatus returns.
     */
    protected static StreamInterface.Decoding_Status decodingStatus = StreamInterface.Decoding_Status.DISABLED;
    protected static StreamInterface.Decoding_Status lastNotifiedDecodingStatus = StreamInterface.Decoding_Status.DISABLED;

    /**
     * Static switches shared by all instances: playSound does nothing while audioEnabled is false,
     * while mIsVibrating is only stored and returned and is not consulted by vibrate().
     */
    protected  static boolean audioEnabled = false;
    protected static boolean mIsVibrating = false;
    // Le decodeur de codes
    private Decoder mDecoder = null;

    /** Gestion des vues ajoutees en overlay **/
    private int depth = 0;

    /**
     * True from onCreate until surfaceCreated or surfaceChanged, and again after surfaceDestroyed;
     * while it is true, launchCamera does nothing.
     */
    private boolean surfaceDestroyed = false;
    /**
     * Set in onPause and cleared in onResume; statusRunnable reads it to end the retry loop once
     * the activity is paused.
     */
    private boolean onPause;

    /**
     * Posted one second after decodeNextVideoFrame refuses a frame; it re-enters
     * setDecodingStatus(ENABLED), which may post it again, so retries repeat each second until a
     * frame is accepted, decoding is locked or the activity pauses.
     */
    private Runnable statusRunnable = new Runnable() {
        @Override
        public void run() {
            if(onPause) {
                timerStatus.removeCallbacks(this);
            } else {
                setDecodingStatus(Decoding_Status.ENABLED);
            }
        }
    };

    private ViewfinderView viewFinder = null;

    /**
     * Static, so the outcome of setSDKSecurity outlives the instance; onCreate reads it only while
     * mDecoder is null, so a later change affects isSecured() but not the decoder already built.
     */
    private static boolean isSecured = false;

    public boolean isSecured() {
        return isSecured;
    }

    /**
     * Vibrates for 100 ms each time it is called, whatever setSDKVibrator stored.
     */
    public void vibrate() {
        ((Vibrator)StreamCapptainLight.this.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
    }

    /**
     * When called on the UI thread, runOnUiThread runs the insertion at once, so the view goes in
     * at the current depth before it is bumped: the surface from onCreate lands at index 0 and
     * depth becomes 1.
     */
    private void addView(final View v) {
        runOnUiThread(new Runnable() {
            public void run() {
                mainLayout.addView(v, depth);
            }
        });
        ++depth;
    }

    /**
     * Decrements depth so that it keeps counting the children above which the next overlay is
     * inserted.
     */
    private void removeView(final View v) {
        runOnUiThread(new Runnable() {
            public void run() {
                mainLayout.removeView(v);
            }
        });
        --depth;
    }

    /**
     * Removes overlays from the top down to index 1 and leaves index 0, the camera surface; from
     * depth 3 it removes index 2, then index 1, and ends at depth 1.
     */
    private void clearViews() {
        viewFinder = null;
        while(depth > 1) {
            --depth;
            runOnUiThread(new Runnable() {
                public void run() {
                    mainLayout.removeViewAt(depth);
                }
            });
        }
    }

    @Override
    public boolean getSDKVibrator() {
        return mIsVibrating;
    }

    /**
     * Clears existing overlays, then reads attributes[0] as the viewfinder colour: a String is
     * parsed and falls back to white if parsing fails, an Integer is used as is, and any other
     * type hides the viewfinder. The viewfinder goes in below the inflated layout, so ("#FF0000")
     * gives a red viewfinder at index 1 and the layout at index 2. With no attributes, viewFinder
     * is still null after clearViews, so only the layout is added.
     */
    @Override
    public void setSDKAddViewFromXml(int resource, Object... attributes) {
        clearViews();
        if(attributes.length > 0) {
            if(attributes[0] instanceof String) {
                try {
                    setSDKViewFinder(true, Color.parseColor((String)attributes[0]));
                } catch (Exception e) {
                    setSDKViewFinder(true, Color.parseColor("white"));
                }
            } else if(attributes[0] instanceof Integer) {
                setSDKViewFinder(true, ((Integer)attributes[0]).intValue());
            } else {
                setSDKViewFinder(false, Color.parseColor("white"));
            }
        }
        if(viewFinder != null) {
            addView(viewFinder);
        }
        addView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null));
    }

    @Override
    public void setSDKVibrator(boolean vibration) {
        mIsVibrating = vibration;
    }

    @Override
    public void setSDKSecurity(String hash, String securityKey) {
        isSecured = SdkUtils.hashRequest(getPackageName()).equals(hash) &&
                securityKey.equals(streamSecurity);
    }

    /**
     * Only creates or drops the view and never adds it; setSDKAddViewFromXml adds it. A new
     * viewfinder fills the parent and is sized from the static screen dimensions, and its colour
     * setter falls back to white on error. Returns true when a view was created or removed, and
     * false when hiding with none present.
     */
    private boolean setSDKViewFinder(boolean visible, int viewFinderColor) {
        if(visible) {
            if(viewFinder != null) {
                removeView(viewFinder);
                viewFinder = null;
            } else {
                viewFinder = new ViewfinderView(this, StreamCapptainLight.screenWidth, StreamCapptainLight.screenHeight);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                viewFinder.setLayoutParams(params);
            }
            try {
                viewFinder.setViewFinderColor(viewFinderColor);
            } catch(Exception e) {
                viewFinder.setViewFinderColor(Color.WHITE);
            }
            return true;
        } else if(viewFinder != null) {
            removeView(viewFinder);
            viewFinder = null;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Methode appelee a la creation de l'Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Builds below 8 are forced to landscape; later builds get NOSENSOR only when
        // getSDKNoSensor returns true, which is the default here.
        if(SdkUtils.buildVersion < 8) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            if(getSDKNoSensor()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
        }

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        // Valeur par defaut du statut de decodage notifie
        StreamCapptainLight.lastNotifiedDecodingStatus =  Decoding_Status.DISABLED;

        // Initialisation de la root Layout
        mainLayout = new FrameLayout(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(layoutParams);

        // Initialisation de la surface permettant l'affichage de la camera
        surfaceView = new SurfaceView(this);
        ViewGroup.LayoutParams surfaceParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        surfaceView.setLayoutParams(surfaceParams);
        // The activity receives the surface lifecycle callbacks; PUSH_BUFFERS is the surface type
        // the camera preview needs on older platforms and is ignored on newer ones.
        final SurfaceHolder surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Set to true so that the launchCamera call in onResume is skipped until the surface
        // actually exists; surfaceChanged then starts the camera.
        surfaceDestroyed = true;

        // Ajout de la surface à la zone d'affichage
        addView(surfaceView);
        // onCreate runs on the UI thread, so the surface is already at index 0 of mainLayout when
        // it becomes the content view.
        setContentView(mainLayout);

        // Initialisation du decodeur
        if(isSecured) {
            // The decoder class is looked up by name and built through its public no-argument
            // constructor, then initialized; isSecured chooses which of the two class names is
            // loaded.
            if (mDecoder == null) {
                try {
                    mDecoder = (Decoder) Class.forName("com.ralvenia.sdk.decoder.StandardDecoder").asSubclass(Decoder.class).getConstructor().newInstance();
                } catch (Exception e) {
                    mDecoder = null;
                }

                mDecoder.initialize();
            }
        } else {
            if (mDecoder == null) {
                try {
                    mDecoder = (Decoder) Class.forName("com.ralvenia.sdk.decoder.SecurityDecoder").asSubclass(Decoder.class).getConstructor().newInstance();
                } catch (Exception e) {
                    mDecoder = null;
                }

                mDecoder.initialize();
            }
        }


    }

    /**
     * Same sequence as the private overload, but it uses surfaceView's own holder and swallows any
     * exception without logging.
     */
    public void launchCamera() {
        // Initialisation de la camera
        // Si la preview n'a pas ete detruite
        if (!surfaceDestroyed) {
            try {
                CameraManager.Instance().prepareCamera(this.getApplicationContext(), this.surfaceView.getHolder(), mDecoder);

                // Lancement de la preview
                CameraManager.Instance().startPreview();
                Rect[] areas = SdkUtils.getAreas(this, true, 3);
                this.getDecoder().setDecodeArea(areas[0]);
                this.getDecoder().setViewfinderArea(areas[1]);
                this.onCameraInitialized();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Demarre la preview et cree l'instance de Camera si l'instance est a nulle.
     */
    private void launchCamera(SurfaceHolder holder) {
        // Initialisation de la camera
        // Si la preview n'a pas ete detruite
        if (!surfaceDestroyed) {
            try {
                // The order matters: the camera receives the decoder, the preview starts, then
                // index 0 of the areas becomes the decode area and index 1 the viewfinder area,
                // and only then does the subclass hook run. An exception at any step logs and
                // skips the remaining steps, including onCameraInitialized.
                CameraManager.Instance().prepareCamera(this.getApplicationContext(), holder, mDecoder);

                // Lancement de la preview
                CameraManager.Instance().startPreview();
                Rect[] areas = SdkUtils.getAreas(this, true, 3);
                this.getDecoder().setDecodeArea(areas[0]);
                this.getDecoder().setViewfinderArea(areas[1]);
                this.onCameraInitialized();
            } catch (Exception e) {
                Log.e("ralvenia", e.getMessage(), e);
            }
        }
    }

    /**
     * Methode appelee a la reprise de l'Activity
     */
    @Override
    protected void onResume() {
        super.onResume();
        onPause = false;
        // Does nothing on the first resume, because surfaceDestroyed is still true; after a pause,
        // if the surface survived, this relaunches the camera.
        launchCamera(surfaceView.getHolder());
    }

    /**
     * Methode appelee a la mise en arriere-plan de l'Application
     */
    @Override
    protected void onPause() {
        super.onPause();
        onPause = true;

        // UNLOCKED first overwrites any LOCKED state so that the DISABLED request is not ignored:
        // LOCKED, then UNLOCKED, then DISABLED cancels retries, shuts the decoder down and
        // notifies DISABLED.
        setDecodingStatus(Decoding_Status.UNLOCKED);
        setDecodingStatus(Decoding_Status.DISABLED);

        // Arret de la camera
        CameraManager.Instance().shutdownCamera();
    }

    /**
     * Methode appelee au changement de focus de la fenetre
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus requests ENABLED, which setDecodingStatus ignores while decoding is
        // LOCKED.
        if (hasFocus) {
            setDecodingStatus(Decoding_Status.ENABLED);
        }else{
            setDecodingStatus(Decoding_Status.DISABLED);
        }
    }

    /**
     * Methode appelee a la creation de la vue
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceDestroyed = false;
    }

    /**
     * Methode appelee a la destruction de la vue
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceDestroyed = true;
    }

    /**
     * Methode appelee au changement de la vue
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        // Any running camera is shut down before relaunching, so the preview restarts on the
        // changed surface; shutdown errors are logged, not thrown.
        if(surfaceView == null) {
            return;
        }
        surfaceDestroyed = false;
        try {
            CameraManager.Instance().shutdownCamera();
        } catch(Throwable e) {
            Log.e("ralvenia", e.getMessage(), e);
        }
        launchCamera(this.surfaceView.getHolder());
    }

    public Decoder getDecoder() {
        return this.mDecoder;
    }

    @Override
    public void setSDKAudioEnabled(boolean activated) {
        audioEnabled = activated;
    }

    /**
     * The new player uses the ring stream and releases itself on completion; the descriptor is
     * closed once setDataSource has read its offset and length. Playback is not started here: the
     * onPrepared listener is only registered on success, and on failure the static player is left
     * null.
     */
    protected void initSound(int id) {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(STREAM_USE);
        mMediaPlayer.setOnCompletionListener(mBeepListener);

        AssetFileDescriptor file = getResources().openRawResourceFd(id);
        try {
            mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            file.close();
            mMediaPlayer.setOnPreparedListener(this);
        } catch (Throwable ioe) {
            mMediaPlayer = null;
        }
    }

    /**
     * On a worker thread, this releases any previous player and builds a new one for the raw
     * "beep" resource. It returns if the lookup throws, or if the ringer is silent or vibrate. It
     * passes the ring stream's volume index to both channels, then calls prepare() synchronously,
     * which triggers onPrepared to start playback. If initSound left the player null, the later
     * calls throw and are logged by their catch blocks.
     */
    protected void playSound()
    {
        if(audioEnabled) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(mMediaPlayer != null) {
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                    try {
                        int id = SdkUtils.getRessourceId(StreamCapptainLight.this, "beep", "raw");
                        initSound(id);
                    } catch(Throwable t) {
                        return;
                    }
                    if((((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_SILENT) ||
                            (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) {
                        return;
                    }
                    try {
                        int volume = ((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamVolume(STREAM_USE);
                        mMediaPlayer.setVolume(volume, volume);
                    } catch (Throwable e) {
                        Log.e("ralvenia", e.getMessage(), e);
                    }
                    try {
                        mMediaPlayer.prepare();
                    } catch (Throwable e) {
                        Log.e("ralvenia", e.getMessage(), e);
                    }
                }
            }).start();
        }
    }

    /**
     * Same path as playSound() but with a named raw resource; here an exception from the resource
     * lookup is not caught and ends the worker thread.
     */
    public void playSound(final String nameOfSound) {
        if(audioEnabled) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if(mMediaPlayer != null) {
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                    int id = SdkUtils.getRessourceId(StreamCapptainLight.this, nameOfSound, "raw");
                    initSound(id);
                    if((((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_SILENT) ||
                            (((AudioManager) getSystemService(AUDIO_SERVICE)).getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) {
                        return;
                    }

                    try {
                        int volume = ((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamVolume(STREAM_USE);
                        mMediaPlayer.setVolume(volume, volume);
                    } catch (Throwable e) {
                        Log.e("ralvenia", e.getMessage(), e);
                    }
                    try {
                        mMediaPlayer.prepare();
                    } catch (Throwable e) {
                        Log.e("ralvenia", e.getMessage(), e);
                    }
                }
            }).start();
        }
    }

    /**
     * Listener mis en place sur le MediaPlayer pour le liberer a la fin de la lecture du son
     */
    private final MediaPlayer.OnCompletionListener mBeepListener = new MediaPlayer.OnCompletionListener() {
        // Stops and releases the finished player off the calling thread; errors are printed and
        // ignored.
        @Override
        public void onCompletion(final MediaPlayer mediaPlayer) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mediaPlayer != null) {
                            mediaPlayer.stop();
                            mediaPlayer.release();
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }

            });
            t.start();
        }
    };

    @Override
    public void onPrepared(final MediaPlayer mp) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mp != null) {
                    try {
                        mp.start();
                    } catch (Throwable t) { }
                }
            }
        });
        t.start();
    }

    /**
     * Never returns LOCKED or UNLOCKED, because only ENABLED and DISABLED are ever stored in
     * lastNotifiedDecodingStatus.
     */
    public Decoding_Status getDecodingStatus() {
        return lastNotifiedDecodingStatus;
    }

    /**
     * Records every status, but calls the hook only for ENABLED or DISABLED and only when it
     * differs from the last one notified; DISABLED, then LOCKED, then DISABLED produces no
     * callback.
     */
    protected void setDecodingChanged(final Decoding_Status status) {
        decodingStatus = status;
        if((Decoding_Status.ENABLED == status) || (Decoding_Status.DISABLED == status)) {
            if(lastNotifiedDecodingStatus != status) {
                lastNotifiedDecodingStatus = status;
                onDecodingChanged(status);
            }
        }
    }

    /**
     * LOCKED and UNLOCKED are only recorded. ENABLED, unless locked, re-initializes the decoder,
     * registers this activity for results and asks the camera for the next frame. Any other
     * status, unless locked, cancels pending retries, notifies DISABLED and shuts the decoder
     * down. For example, ENABLED after LOCKED does nothing, while ENABLED after UNLOCKED runs.
     */
    public void setDecodingStatus(final Decoding_Status status) {
        // Changement du status
        if (status.compareTo(Decoding_Status.LOCKED) == 0) {
            setDecodingChanged(status);
        } else if (status.compareTo(Decoding_Status.UNLOCKED) == 0) {
            setDecodingChanged(status);
        } else if (status.compareTo(Decoding_Status.ENABLED) == 0) {
            if ((decodingStatus.compareTo(Decoding_Status.LOCKED) != 0)) {
                if (mDecoder != null) {
                    // Initialisation du decodeur
                    mDecoder.initialize();
                    mDecoder.setDecodeResultCallback(StreamCapptainLight.this);
                }
                // A refused frame reports DISABLED and schedules statusRunnable for another
                // attempt in 1000 ms.
                if(CameraManager.Instance().decodeNextVideoFrame() == false)
                {
                    setDecodingChanged(Decoding_Status.DISABLED);
                    // Nouvelle tentative dans une seconde
                    timerStatus.postDelayed(statusRunnable, 1000);
                } else {
                    setDecodingChanged(Decoding_Status.ENABLED);
                }
            }
        }
        else {
            if ((decodingStatus.compareTo(Decoding_Status.LOCKED) != 0)) {
                timerStatus.removeCallbacks(statusRunnable);
                setDecodingChanged(Decoding_Status.DISABLED);
                // Arret du decodeur
                if (mDecoder != null) {
                    mDecoder.shutdown();
                    mDecoder.setDecodeResultCallback(null);
                }
            }
        }
    }

    /**
     * Called only after the preview has started and both decoder areas are set.
     */
    public abstract void onCameraInitialized();

    /**
     * Defaults to true, so onCreate pins the orientation on build 8 and later; subclasses return
     * false to let the sensor rotate the screen.
     */
    @Override
    public boolean getSDKNoSensor() {
        return true;
    }

    /**
     * Receives only ENABLED or DISABLED, and only when the value changes.
     */
    protected void onDecodingChanged(Decoding_Status decodingStatus) {
        // overridable
    }
}
