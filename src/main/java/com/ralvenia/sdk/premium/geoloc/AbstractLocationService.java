package com.ralvenia.sdk.premium.geoloc;

import android.app.ActivityManager.RunningAppProcessInfo;

import java.util.List;

/**
 * Location service built on MouldLocationService which stops itself once the
 * application has stayed in background for a whole sleeping period.
 * 
 */
public abstract class AbstractLocationService extends MouldLocationService {

	/**
	 * Static, so shared by every instance. It is true once the background check has been posted,
	 * so the status check posts it only once per background stay.
	 */
	private static boolean processCheckingLaunched = false;

	/**
	 * Sets the inherited backgroundCheckingLaunched and processCheckingLaunched together, so both
	 * always hold the same value after this call.
	 */
	private static void setCheckers(boolean isAppInBackground) {
		backgroundCheckingLaunched = isAppInBackground;
		processCheckingLaunched = isAppInBackground;
	}

	@Override
	public Runnable getRunnableCheckingBackground() {

		return new Runnable() {
			@Override
			public void run() {
				// Runlist contains the ordered list of runned process with the
				// most importants at the first.
				List<RunningAppProcessInfo> runningProcess = activityManager.getRunningAppProcesses();
				String procName = getNameOfProcess();
				for (RunningAppProcessInfo runningAppProcess : runningProcess) {
					if (runningAppProcess.processName.equals(procName)) {
						// Two-step rule: the first background sighting sleeps and re-checks after
						// getTime_StopService(). A second sighting in a row stops the service.
						if (runningAppProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND
								|| runningAppProcess.importance == RunningAppProcessInfo.IMPORTANCE_SERVICE) {
							// If app should be in background (because isn't
							// visible), then service is stopped and will be
							// checked again after getTime_StopService().
							if (!backgroundCheckingLaunched) {
								setCheckers(true);
								clearService();
								mHandlerBackGround.postDelayed(getRunnableCheckingBackground(), getTime_StopService());
								return;
							} else {
								// service was sleeping, that's why it is
								// stopped and will be destroyed
								setCheckers(false);
								stopSelf();
								return;
							}
						}
						// The own process is in the foreground. Leave the loop and fall through to
						// the reset below, which also runs when the process is not listed.
						break;
					}
				}
				// Service will wake up if app is not in background.
				setCheckers(false);
				clearService();
				mHandlerMain.post(getRunnableCheckingStatus());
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
				List<RunningAppProcessInfo> runningProcess = activityManager.getRunningAppProcesses();
				String procName = getNameOfProcess();
				// We go on the runlist of all processes to find our own one
				for (RunningAppProcessInfo runningAppProcess : runningProcess) {
					if (runningAppProcess.processName.equals(procName)) {
						// A foreground finding resets both flags, so the next background stay
						// sleeps once before stopping.
						if (runningAppProcess.importance != RunningAppProcessInfo.IMPORTANCE_BACKGROUND
								&& runningAppProcess.importance != RunningAppProcessInfo.IMPORTANCE_SERVICE) {
							// App is visible: background checking is reset.
							clearService();
							setCheckers(false);
							continue;
						}
						// App is in background: start the background checking
						// once.
						if (!processCheckingLaunched) {
							processCheckingLaunched = true;
							mHandlerBackGround.post(getRunnableCheckingBackground());
						}
					}
				}
				// Whatever the case, we're requesting for localization
				requestLocalization();
			}

		};
		return runnableCheckingStatus;
	}

	@Override
	public void clearService() {
		super.clearService();
		// Also removes the status check from the background handler, which the base clearService
		// does not touch.
		mHandlerBackGround.removeCallbacks(getRunnableCheckingStatus());
	}

}
