/*
 * Dagger producer node for the AnalyticsManager: collectDependencies waits on five upstream
 * producers, and callProducesMethod turns the resulting list into the manager. The fields hold
 * non-cancellation-propagating views of those producers, so cancelling this node leaves the shared
 * HTTP client, bus, logger, tracking parameters and config untouched for other consumers. The
 * manager is built synchronously and returned in an already-completed future.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.google.common.eventbus.EventBus;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.k.basemanager.Config;
import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.AnalyticsHTTPClient;
import com.k.basemanager.Privacy.TrackingParameters;

import dagger.producers.Producer;
import dagger.producers.internal.AbstractProducesMethodProducer;
import dagger.producers.internal.Producers;
import dagger.producers.monitoring.ProducerToken;

import java.util.List;

import javax.inject.Provider;

public final class ProducerAnalyticsManager_GetAnalyticsManagerFactory extends AbstractProducesMethodProducer {
  private final ProducerAnalyticsManager module;

  private final Producer httpClientProducer;

  private final Producer busProducer;

  private final Producer loggerProducer;

  private final Producer trackingParametersProducer;

  private final Producer configProducer;

  private ProducerAnalyticsManager_GetAnalyticsManagerFactory(ProducerAnalyticsManager module, Provider productionComponentMonitorProvider, Provider executorProvider, Producer httpClientProducer, Producer busProducer, Producer loggerProducer, Producer trackingParametersProducer, Producer configProducer) {
    super(executorProvider, ProducerToken.create(ProducerAnalyticsManager_GetAnalyticsManagerFactory.class), productionComponentMonitorProvider);
    this.module = module;
    this.httpClientProducer = Producers.nonCancellationPropagatingViewOf(httpClientProducer);
    this.busProducer = Producers.nonCancellationPropagatingViewOf(busProducer);
    this.loggerProducer = Producers.nonCancellationPropagatingViewOf(loggerProducer);
    this.trackingParametersProducer = Producers.nonCancellationPropagatingViewOf(trackingParametersProducer);
    this.configProducer = Producers.nonCancellationPropagatingViewOf(configProducer);
  }

  @Override
  public final ListenableFuture callProducesMethod(Object args) {
    // The base class hands over the list produced by collectDependencies as a plain Object; this
    // overload casts it and delegates.
    return callProducesMethod((List) args);
  }

  public final ListenableFuture callProducesMethod(List args) {
    // Positions 0 to 4 are the HTTP client, bus, logger, tracking parameters and config, in the
    // same order as in collectDependencies; both lists must change together.
    return Futures.immediateFuture(module.getAnalyticsManager((AnalyticsHTTPClient) args.get(0), (EventBus) args.get(1), (Logger) args.get(2), (TrackingParameters) args.get(3), (Config) args.get(4)));
  }

  @Override
  protected final ListenableFuture collectDependencies() {
    // Futures.allAsList succeeds only when every input succeeds and fails as soon as any one
    // fails, so a failed tracking-parameters lookup means no manager is produced.
    return Futures.allAsList(httpClientProducer.get(), busProducer.get(), loggerProducer.get(), trackingParametersProducer.get(), configProducer.get());
  }

  public static ProducerAnalyticsManager_GetAnalyticsManagerFactory create(ProducerAnalyticsManager module, Provider productionComponentMonitorProvider, Provider executorProvider, Producer httpClientProducer, Producer busProducer, Producer loggerProducer, Producer trackingParametersProducer, Producer configProducer) {
    return new ProducerAnalyticsManager_GetAnalyticsManagerFactory(module, productionComponentMonitorProvider, executorProvider, httpClientProducer, busProducer, loggerProducer, trackingParametersProducer, configProducer);
  }
}
