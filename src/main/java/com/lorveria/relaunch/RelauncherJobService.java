/*
 * Runs when the relaunch job scheduled by RelauncherReceiver fires. It fetches the relaunch
 * listener from ProximityKitController and lets that listener decide whether to relaunch. The
 * listener's answer goes straight back to JobScheduler; with no listener, the job reports that it
 * has no more work.
 */
package com.lorveria.relaunch;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.lorveria.ProximityKitController;
import com.lorveria.helper.LogManager;

public class RelauncherJobService extends JobService
{
    public interface RelaunchListener {
        boolean serviceRelauncherRelaunched();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    /**
     * Call the delegate
     * @param jobParameters JobParameters
     * @return boolean
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        RelaunchListener delegate = ProximityKitController.getProximityManager(this);
        LogManager.logInternal("RelauncherJobService", "onStartJob delegate " + ((delegate == null) ? "null" : "not null"), LogManager.Level.DEBUG);
        if (delegate != null) {
            // Returning true tells JobScheduler the work continues after this call; false ends the
            // job.
            return delegate.serviceRelauncherRelaunched();
        }
        return false;
    }

    /**
     * Does nothing.
     * @param jobParameters JobParameters
     * @return true
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks JobScheduler to reschedule the job if the system stops it early.
        return true;
    }
}
