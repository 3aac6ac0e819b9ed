package com.ralvenia.sdk.premium.geoloc;

import android.app.ActivityManager.RunningAppProcessInfo;

import java.util.List;

/**
 * Abstract class cutted which override on basic class
 * MouldLocationService.java.
 * 
 */
public abstract class AbstractLocationServiceCutted extends MouldLocationService {

	// TRUE while the app was found in background by the last
	// getRunnableCheckingBackground() run.
	private static boolean backgroundCheckingLaunched = false;

	// TRUE once this service has been destroyed; pending checks then do nothing.
	private volatile boolean destroyed = false;

	/**
	 * Refers to this class's own backgroundCheckingLaunched, which hides the protected static of
	 * the same name inherited from MouldLocationService.
	 */
	@Override
	public Runnable getRunnableCheckingBackground() {

		return new Runnable() {
			@Override
			public void run() {
				// Runlist contains the ordered list of runned process with the
				// most importants at the first.
				if (destroyed) {
					return;
				}
				List<RunningAppProcessInfo> runningProcess = activityManager.getRunningAppProcesses();
				String procName = getNameOfProcess();
				for (RunningAppProcessInfo runningAppProcess : runningProcess) {
					if (runningAppProcess.processName.equals(procName)) {
						if (runningAppProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND
								|| runningAppProcess.importance == RunningAppProcessInfo.IMPORTANCE_SERVICE) {
							// If app should be in background (because isn't
							// visible), then service is stopped and will be
							// checked again after getTime_StopService(). Then,
							// if the next checking finds it in foreground,
							// localization will start.
							if (!backgroundCheckingLaunched) {
								backgroundCheckingLaunched = true;
								clearService();
								mHandlerBackGround.postDelayed(getRunnableCheckingBackground(), getTime_StopService());
							} else {
								// service was sleeping, that's why it is
								// stopped and will be destroyed
								clearService();
								stopSelf();
							}
							// Both background branches return here, so the rescheduling at the end
							// never runs for them.
							return;
						}
						break;
					}
				}
				if (backgroundCheckingLaunched) {
					// if last try was when app was in background running...
					requestLocalization();
				}
				// Service will wake up in order for checking is foreground
				backgroundCheckingLaunched = false;
				// In the foreground the loop stays alive: the same check runs again every
				// getTime_StopService() until a second background sighting stops it.
				mHandlerBackGround.postDelayed(getRunnableCheckingBackground(), getTime_StopService());
			}
		};
	}

	/** One status check per service, so that removeCallbacks finds the one that was posted. */
	private Runnable runnableCheckingStatus;

	@Override
	public Runnable getRunnableCheckingStatus() {

		if (runnableCheckingStatus == null) runnableCheckingStatus = new Runnable() {

			@Override
			public void run() {
				if (!backgroundCheckingLaunched) {
					// App is in foreground: localization can be requested.
					requestLocalization();
				}
			}

		};
		return runnableCheckingStatus;
	}

	@Override
	public void onCreate() {
		// super.onCreate() posts the status check first on the same looper, so it runs before this
		// check and sees the flag still false.
		super.onCreate();
		// Start the periodic background checking.
		mHandlerBackGround.post(getRunnableCheckingBackground());
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

}
