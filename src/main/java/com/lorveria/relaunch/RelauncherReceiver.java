/*
 * Keeps the relaunch hook alive across boot and charger events. onReceive calls init, then asks
 * the ProximityKitController listener to relaunch, and calls disable when the listener declines.
 * Below API 26 the receiver component itself stays enabled. From API 26, init disables the
 * component and instead schedules a persisted job (id 4096) that runs RelauncherJobService. The
 * static flag stops init from repeating its work in the process until disable clears it.
 */
package com.lorveria.relaunch;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lorveria.ProximityKitController;
import com.lorveria.helper.LogManager;

/**
 * Receiver called when :
 * <ul>
 * <li>BOOT is completed
 * <li> POWER is connected
 * <li> POWER DISCONNECTED
 * </ul>
 *
 * API 26 and higher use JobScheduler, simple call otherwise
 */

public class RelauncherReceiver extends BroadcastReceiver
{
    /**
     * Set true by init once it has run and reset by disable, so init acts only on its first call
     * after start-up or after disable.
     */
    static private boolean disabled = false;
    /**
     * Fixed at class load: true from Android 8.0 (API 26) onward, where the job replaces the
     * receiver.
     */
    static private boolean jobSchedulerMandatory = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O;

    /**
     * Disable the receiver
     *
     * @param context application context
     */
    public static void disable(Context context) {
        disabled =  false;
        final ComponentName component = new ComponentName(context, RelauncherReceiver.class);
        // DONT_KILL_APP keeps the running process alive while the component state changes.
        context.getPackageManager().setComponentEnabledSetting(component,PackageManager.COMPONENT_ENABLED_STATE_DISABLED,PackageManager.DONT_KILL_APP);

        if(jobSchedulerMandatory) {
            // Cancelling by the same id 4096 that schedule uses removes the persisted job too.
            RelauncherJobScheduler.cancel(context);
        }
    }


    /**
     * Initialize the receiver
     *
     * @param context application context
     */
    public static void init(Context context) {
        LogManager.logInternal("RelauncherReceiver", "********** Init RelauncherReceiver **************", LogManager.Level.DEBUG);
        LogManager.logInternal("RelauncherReceiver", "  - mIsInit                  : " + disabled, LogManager.Level.DEBUG);
        LogManager.logInternal("RelauncherReceiver", "  - mIsJobSchedulerMandatory : " + jobSchedulerMandatory, LogManager.Level.DEBUG);

        if (!disabled) {
            disabled = true;
            final ComponentName component = new ComponentName(context, RelauncherReceiver.class);

            int state = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;


            // On API 26+ the component is switched off and the job takes over; otherwise it is
            // enabled so broadcasts keep arriving.
            if(jobSchedulerMandatory) {
                state = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                RelauncherJobScheduler.schedule(context);
            }

            context.getPackageManager().setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP);

        }
    }

    private static void relaunchIfNeeded(Context context) {
        RelauncherJobService.RelaunchListener delegate = ProximityKitController.getProximityManager(context);
        // With no listener nothing changes; only an explicit false from the listener turns the
        // relaunch machinery off.
        if(delegate != null) {
            boolean relaunched = delegate.serviceRelauncherRelaunched();
            if (!relaunched) {
                disable(context);
            }
        }
    }

    /**
     * On boot or power changes, initialize the receiver and
     * ask the delegate to relaunch; disable the receiver if it did not.
     *
     * @param context
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        LogManager.logInternal("RelauncherReceiver", "onReceive : " + intent.getAction(), LogManager.Level.DEBUG);

        // Guards the equals calls below against a null action.
        if(intent.getAction() == null) return;

        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
                || intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)
                || intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)){
            // init runs before the listener is asked, so if the listener declines, disable then
            // undoes what init just set up.
            init(context);
            relaunchIfNeeded(context);
        }
    }

    /**
     * JobScheduler use in API 26 and higher
     */
    static class RelauncherJobScheduler
    {
        /**
         * Schedule the Job.
         *
         * @param context Context
         */
        static void schedule(Context context) {
            final ComponentName component = new ComponentName(context.getApplicationContext(), RelauncherJobService.class);
            // NETWORK_TYPE_ANY makes the job wait for some network connection; setPersisted keeps
            // it scheduled across reboots.
            JobInfo job = new JobInfo.Builder(4096, component)
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                    .setPersisted(true)
                    .build();

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            if(jobScheduler != null) {
                // Cancelling the same id first means repeated calls leave a single pending job
                // with this id.
                jobScheduler.cancel(4096);
                jobScheduler.schedule(job); // Schedule the job
            }
            LogManager.logInternal("RelauncherReceiver", "       - job                  : " + job, LogManager.Level.DEBUG);
            LogManager.logInternal("RelauncherReceiver", "       - mJobService          : " + jobScheduler, LogManager.Level.DEBUG);
        }

        /**
         * Cancel the JobScheduler
         *
         * @param context Context
         */
        static void cancel(Context context) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // getSystemService may return null; in that case there is nothing to cancel.
            if(jobScheduler != null) {
                jobScheduler.cancel(4096);
            }
        }
    }
}
