/*
 * Producer module that computes the device tracking parameters by submitting a
 * DeviceTrackingParametersTask to its own thread and returning the pending future. The task is
 * built from the stored Android context, the logger and the privacy manager.
 */
package com.k.basemanager.Injection.Async.Producer;

import android.content.Context;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.k.basemanager.Logger;
import com.k.basemanager.Privacy.DeviceTrackingParametersTask;
import com.k.basemanager.Privacy.PrivacyManagerV2;

import dagger.producers.ProducerModule;
import dagger.producers.Produces;

import java.util.concurrent.Executors;

@ProducerModule(
        includes = {
                ProducerLogger.class,
                ProducerPrivacy.class,
        }
)
public class ProducerTrackingParameters {

    protected Context mContext;

    public ProducerTrackingParameters(Context context) {
        mContext = context;
    }

    /**
     * Returns a future containing the device tracking parameters
     */
    @Produces
    ListenableFuture getTrackingParameters(Logger logger, PrivacyManagerV2 privacyManager) {
        // A fresh single-thread executor for each call keeps the task off the production executor.
        ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());
        ListenableFuture future = executor.submit(new DeviceTrackingParametersTask(mContext, logger, privacyManager));
        // shutdown lets the submitted task finish and then releases the thread; it does not cancel
        // the future.
        executor.shutdown();
        return future;
    }
}
