/*
 * Reads the device's advertising id from Google Play services on a background thread and passes it
 * back on the main thread. The listener receives the id, or null on failure, together with whether
 * ad tracking is allowed. The context is held weakly so the pending task does not keep it alive.
 */
package com.lorveria.device;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lorveria.helper.LogManager;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Task to fetch the advertising id of the device
 */
public class GaidFetchTask extends AsyncTask<String, Integer, String>
{
    private GaidResultListener listener;
    private WeakReference<Context> contextRef;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible to the main-thread read.
     */
    private boolean adTrackingEnabled = false;

    public interface GaidResultListener
    {
        void onGaidFetched(String result, boolean isAdTrackingEnabled);
    }

    GaidFetchTask(Context context, GaidResultListener listener)
    {
        super();
        this.listener = listener;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected String doInBackground(String... params)
    {
        try {
            // This blocking Play services call is why the lookup runs in doInBackground and not on
            // the main thread.
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(contextRef.get().getApplicationContext());
            if (info != null) {
                // Inverts the limit-ad-tracking flag: limited tracking means tracking is reported
                // as disabled.
                adTrackingEnabled = !info.isLimitAdTrackingEnabled();
                return info.getId();
            }
        } catch (IOException e){
            LogManager.logInternal("FetchGAIDTask", "Internal Exception while fetching Gaid", LogManager.Level.WARNING);
        } catch (GooglePlayServicesNotAvailableException e){
            LogManager.logInternal("FetchGAIDTask", "GPServices not Available while fetching Gaid", LogManager.Level.WARNING);
        } catch (GooglePlayServicesRepairableException e){
            LogManager.logInternal("FetchGAIDTask", "Internal Exception while fetching Gaid", LogManager.Level.WARNING);
        }

        // A null info object or any of the caught Play services errors results in a null id, and
        // adTrackingEnabled keeps its default of false.
        return null;
    }

    @Override
    protected void onPostExecute(String gaid) {
        // AsyncTask calls onPostExecute only for tasks that were not cancelled, so a cancelled
        // fetch never reaches the listener.
        listener.onGaidFetched(gaid, adTrackingEnabled);
    }
}
