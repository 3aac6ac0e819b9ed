package com.k.analyticstag.Injection.Component;

import com.google.common.util.concurrent.ListenableFuture;
import com.k.basemanager.Injection.Async.Producer.ProducerAnalyticsManager;
import com.k.basemanager.Injection.Async.Producer.ProducerConfig;
import com.k.basemanager.Injection.Async.Producer.ProducerEventBus;
import com.k.basemanager.Injection.Async.Producer.ProducerExecutor;
import com.k.basemanager.Injection.Async.Producer.ProducerHistoryHttpClient;
import com.k.basemanager.Injection.Async.Producer.ProducerPrivacy;
import com.k.basemanager.Injection.Async.Producer.ProducerTrackingParameters;

import dagger.producers.ProductionComponent;

/**
 * Asynchronous graph. ProducerConfig and the other producer modules that hold state are passed in
 * through the builder.
 */
@ProductionComponent(
    modules = {
        ProducerHistoryHttpClient.class,
        ProducerAnalyticsManager.class,
        ProducerTrackingParameters.class,
        ProducerPrivacy.class,
        ProducerConfig.class,
        ProducerEventBus.class,
        ProducerExecutor.class
    }
)
public interface AnalyticsProductionComponent {
    // Returns a raw ListenableFuture, so the result is untyped and callers must cast it. A failed
    // producer surfaces as a failed future.
    ListenableFuture getHistoryClient();

    ListenableFuture getAnalyticsManager();
}
