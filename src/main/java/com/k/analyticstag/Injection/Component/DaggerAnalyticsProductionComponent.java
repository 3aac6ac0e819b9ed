/*
 * An asynchronous Dagger producers component that builds the analytics manager and the history
 * HTTP client as ListenableFutures. initialize wires one producer per module, each running on a
 * shared executor and reporting to a shared monitor. Earlier producers are passed into later ones,
 * so logger, config, tracking parameters and others are shared between the two results. The two
 * public getters read from entry-point views that register this component as the cancellation
 * listener. Cancelling a returned future makes onProducerFutureCancelled cancel every producer in
 * the graph.
 */
package com.k.analyticstag.Injection.Component;

import com.google.common.util.concurrent.ListenableFuture;
import com.k.basemanager.Injection.Async.Producer.ProducerAnalyticsHttpClient;
import com.k.basemanager.Injection.Async.Producer.ProducerAnalyticsHttpClient_GetAnalyticsHTTPClientFactory;
import com.k.basemanager.Injection.Async.Producer.ProducerAnalyticsManager;
import com.k.basemanager.Injection.Async.Producer.ProducerAnalyticsManager_GetAnalyticsManagerFactory;
import com.k.basemanager.Injection.Async.Producer.ProducerConfig;
import com.k.basemanager.Injection.Async.Producer.ProducerConfig_GetConfigFactory;
import com.k.basemanager.Injection.Async.Producer.ProducerEventBus;
import com.k.basemanager.Injection.Async.Producer.ProducerEventBus_GetEventBusFactory;
import com.k.basemanager.Injection.Async.Producer.ProducerExecutor_ExecutorFactory;
import com.k.basemanager.Injection.Async.Producer.ProducerHistoryHttpClient;
import com.k.basemanager.Injection.Async.Producer.ProducerHistoryHttpClient_GetHistoryHTTPClientFactory;
import com.k.basemanager.Injection.Async.Producer.ProducerLogger;
import com.k.basemanager.Injection.Async.Producer.ProducerLogger_GetLoggerFactory;
import com.k.basemanager.Injection.Async.Producer.ProducerPrivacy;
import com.k.basemanager.Injection.Async.Producer.ProducerPrivacy_GetPrivacyManagerFactory;
import com.k.basemanager.Injection.Async.Producer.ProducerTrackingParameters;
import com.k.basemanager.Injection.Async.Producer.ProducerTrackingParameters_GetTrackingParametersFactory;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.SetFactory;
import dagger.producers.Producer;
import dagger.producers.internal.CancellationListener;
import dagger.producers.internal.Producers;

import javax.inject.Provider;

public final class DaggerAnalyticsProductionComponent implements AnalyticsProductionComponent,
    CancellationListener {
  /**
   * These three providers are infrastructure: the component itself, its production monitor and its
   * executor.
   */
  private Provider analyticsProductionComponentProvider;

  private Provider monitorProvider;

  private Provider productionImplementationExecutorProvider;

  /**
   * Each producer field holds one node per module output. The two EntryPoint fields are views over
   * the manager and history client producers.
   */
  private Producer getAnalyticsHTTPClientProducer;

  private Producer getAnalyticsManagerEntryPoint;

  private Producer getAnalyticsManagerProducer;

  private Producer getConfigProducer;

  private Producer getEventBusProducer;

  private Producer getHistoryClientEntryPoint;

  private Producer getHistoryHTTPClientProducer;

  private Producer getLoggerProducer;

  private Producer getPrivacyManagerProducer;

  private Producer getTrackingParametersProducer;

  DaggerAnalyticsProductionComponent(
      ProducerHistoryHttpClient producerHistoryHttpClient,
      ProducerConfig producerConfig,
      ProducerLogger producerLogger,
      ProducerTrackingParameters producerTrackingParameters,
      ProducerPrivacy producerPrivacy,
      ProducerAnalyticsManager producerAnalyticsManager,
      ProducerAnalyticsHttpClient producerAnalyticsHttpClient,
      ProducerEventBus producerEventBus) {
    // The constructor keeps no module references. All modules are captured by the producers
    // created in initialize.
    initialize(producerHistoryHttpClient, producerConfig, producerLogger, producerTrackingParameters, producerPrivacy, producerAnalyticsManager, producerAnalyticsHttpClient, producerEventBus);
  }

  public static DaggerAnalyticsProductionComponent$Builder builder() {
    return new DaggerAnalyticsProductionComponent$Builder();
  }

  private void initialize(final ProducerHistoryHttpClient producerHistoryHttpClient,
      final ProducerConfig producerConfig, final ProducerLogger producerLogger,
      final ProducerTrackingParameters producerTrackingParameters,
      final ProducerPrivacy producerPrivacy,
      final ProducerAnalyticsManager producerAnalyticsManager,
      final ProducerAnalyticsHttpClient producerAnalyticsHttpClient,
      final ProducerEventBus producerEventBus) {
    // DoubleCheck creates the executor once, and every producer of this component reuses it.
    this.productionImplementationExecutorProvider = DoubleCheck.provider(ProducerExecutor_ExecutorFactory.create());
    // InstanceFactory wraps this component so the monitoring module can receive it. It must come
    // before the monitor provider that uses it.
    this.analyticsProductionComponentProvider = InstanceFactory.create(this);
    // The monitor is built from the component and an empty set factory. It is memoized so all
    // producers report to one monitor.
    this.monitorProvider = DoubleCheck.provider(AnalyticsProductionComponent_MonitoringModule_MonitorFactory.create(analyticsProductionComponentProvider, SetFactory.empty()));
    // The logger and config producers take no producer inputs, so they are made first. The HTTP
    // client, tracking, manager and history producers all take them as inputs.
    this.getLoggerProducer = ProducerLogger_GetLoggerFactory.create(producerLogger, productionImplementationExecutorProvider, monitorProvider);
    this.getConfigProducer = ProducerConfig_GetConfigFactory.create(producerConfig, productionImplementationExecutorProvider, monitorProvider);
    this.getAnalyticsHTTPClientProducer = ProducerAnalyticsHttpClient_GetAnalyticsHTTPClientFactory.create(producerAnalyticsHttpClient, productionImplementationExecutorProvider, monitorProvider, getLoggerProducer, getConfigProducer);
    this.getEventBusProducer = ProducerEventBus_GetEventBusFactory.create(producerEventBus, productionImplementationExecutorProvider, monitorProvider);
    this.getPrivacyManagerProducer = ProducerPrivacy_GetPrivacyManagerFactory.create(producerPrivacy, productionImplementationExecutorProvider, monitorProvider);
    // Tracking parameters depend on logger and privacy, so this follows both. The manager on the
    // next line then needs the HTTP client, event bus, logger, tracking and config producers.
    this.getTrackingParametersProducer = ProducerTrackingParameters_GetTrackingParametersFactory.create(producerTrackingParameters, productionImplementationExecutorProvider, monitorProvider, getLoggerProducer, getPrivacyManagerProducer);
    this.getAnalyticsManagerProducer = ProducerAnalyticsManager_GetAnalyticsManagerFactory.create(producerAnalyticsManager, productionImplementationExecutorProvider, monitorProvider, getAnalyticsHTTPClientProducer, getEventBusProducer, getLoggerProducer, getTrackingParametersProducer, getConfigProducer);
    // entryPointViewOf passes this component as the listener, so cancelling a future from this
    // view reaches onProducerFutureCancelled.
    this.getAnalyticsManagerEntryPoint = Producers.entryPointViewOf(getAnalyticsManagerProducer, this);
    // The history client reuses the manager's logger, config and tracking producers instead of
    // building its own.
    this.getHistoryHTTPClientProducer = ProducerHistoryHttpClient_GetHistoryHTTPClientFactory.create(producerHistoryHttpClient, productionImplementationExecutorProvider, monitorProvider, getLoggerProducer, getConfigProducer, getTrackingParametersProducer);
    this.getHistoryClientEntryPoint = Producers.entryPointViewOf(getHistoryHTTPClientProducer, this);
  }

  @Override
  public final ListenableFuture getAnalyticsManager() {
    // Returns a raw ListenableFuture, so the caller must cast the completed value.
    return getAnalyticsManagerEntryPoint.get();
  }

  @Override
  public final ListenableFuture getHistoryClient() {
    return getHistoryClientEntryPoint.get();
  }

  @Override
  public final void onProducerFutureCancelled(boolean mayInterruptIfRunning) {
    // Cancels every producer in exact reverse of creation order, so dependents go before their
    // inputs. Cancelling either entry future therefore also cancels the other result's producers.
    Producers.cancel(getHistoryHTTPClientProducer, mayInterruptIfRunning);
    Producers.cancel(getAnalyticsManagerProducer, mayInterruptIfRunning);
    Producers.cancel(getTrackingParametersProducer, mayInterruptIfRunning);
    Producers.cancel(getPrivacyManagerProducer, mayInterruptIfRunning);
    Producers.cancel(getEventBusProducer, mayInterruptIfRunning);
    Producers.cancel(getAnalyticsHTTPClientProducer, mayInterruptIfRunning);
    Producers.cancel(getConfigProducer, mayInterruptIfRunning);
    Producers.cancel(getLoggerProducer, mayInterruptIfRunning);
  }
}
