/*
 * Dagger producer module that assembles the AnalyticsManager from the analytics HTTP client, the
 * event bus, the logger, the tracking parameters and the config. The included modules supply each
 * of those inputs. The manager can therefore be produced only after the tracking parameters, which
 * ProducerTrackingParameters computes on its own thread, are ready.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.google.common.eventbus.EventBus;
import com.k.basemanager.Analytics.AnalyticsManager;
import com.k.basemanager.Config;
import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.AnalyticsHTTPClient;
import com.k.basemanager.Privacy.TrackingParameters;

import dagger.producers.ProducerModule;
import dagger.producers.Produces;

/**
 * Analytics manager Dagger producer module
 */
@ProducerModule(
        includes = {
                ProducerAnalyticsHttpClient.class,
                ProducerEventBus.class,
                ProducerLogger.class,
                ProducerTrackingParameters.class,
                ProducerConfig.class
        }
)
public class ProducerAnalyticsManager {

    public ProducerAnalyticsManager() { }

    @Produces
    AnalyticsManager getAnalyticsManager(AnalyticsHTTPClient analyticsHTTPClient, EventBus bus, Logger logger, TrackingParameters trackingParams, Config config) {
        return new AnalyticsManager(analyticsHTTPClient, bus, logger, trackingParams, config);
    }
}
