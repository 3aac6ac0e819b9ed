/*
 * Coalesces bursts of calls: each debounceRunnable call raises a lock-guarded counter and
 * schedules a delayed check on a single-thread scheduler. Each check lowers the counter, and only
 * the check that finds it at 1 or below runs its own runnable and resets it to 0, so the runnable
 * of the last call in a burst runs once.
 */
package com.k.basemanager.Utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DebouncerTask {
	private long mDebounceDelay;
	
	private ScheduledExecutorService mSchedulerExecutor;
	
	Integer mDebounceCounter;
	ReentrantLock mLock;
	
	public DebouncerTask(long debounceTime) {
		mDebounceDelay = debounceTime;
		mDebounceCounter = 0;
		mLock = new ReentrantLock();
		mSchedulerExecutor = Executors.newScheduledThreadPool(1);
	}
	
	public void debounceRunnable(final Runnable runnable) {
		mLock.lock();
		mDebounceCounter += 1;
		mLock.unlock();

		mSchedulerExecutor.schedule(new Runnable() {
			@Override
			public void run() {
				mLock.lock();
				// Example: three calls within the delay raise the counter to 3; the first two
				// checks lower it to 2 and then 1, and the third runs.
				if (mDebounceCounter <= 1) {
					runnable.run();
					mDebounceCounter = 0;
				} else {
					mDebounceCounter = mDebounceCounter - 1;
				}
				mLock.unlock();
			}
		}, mDebounceDelay, TimeUnit.MILLISECONDS);
	}
}
