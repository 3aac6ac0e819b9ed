/*
 * Collects producer module instances for the asynchronous analytics production component and
 * passes them to its package-private constructor. Each setter rejects null and returns the builder
 * for chaining. build fills in new defaults for the history HTTP client, analytics manager and
 * analytics HTTP client modules when they are absent. It requires the config, logger, tracking
 * parameters, privacy and event bus modules. The executor setter takes an instance only to
 * null-check it, since the component gets its executor from a static factory.
 */
package com.k.analyticstag.Injection.Component;

import com.k.basemanager.Injection.Async.Producer.ProducerAnalyticsHttpClient;
import com.k.basemanager.Injection.Async.Producer.ProducerAnalyticsManager;
import com.k.basemanager.Injection.Async.Producer.ProducerConfig;
import com.k.basemanager.Injection.Async.Producer.ProducerEventBus;
import com.k.basemanager.Injection.Async.Producer.ProducerExecutor;
import com.k.basemanager.Injection.Async.Producer.ProducerHistoryHttpClient;
import com.k.basemanager.Injection.Async.Producer.ProducerLogger;
import com.k.basemanager.Injection.Async.Producer.ProducerPrivacy;
import com.k.basemanager.Injection.Async.Producer.ProducerTrackingParameters;

import dagger.internal.Preconditions;

/**
 * Builder for AnalyticsProductionComponent.
 */
public final class DaggerAnalyticsProductionComponent$Builder {
  /**
   * Three of these fields get defaults in build. The other five must be set before build, or it
   * throws.
   */
  private ProducerAnalyticsHttpClient producerAnalyticsHttpClient;

  private ProducerAnalyticsManager producerAnalyticsManager;

  private ProducerConfig producerConfig;

  private ProducerEventBus producerEventBus;

  private ProducerHistoryHttpClient producerHistoryHttpClient;

  private ProducerLogger producerLogger;

  private ProducerPrivacy producerPrivacy;

  private ProducerTrackingParameters producerTrackingParameters;

  /**
   * Reached through DaggerAnalyticsProductionComponent.builder().
   */
  DaggerAnalyticsProductionComponent$Builder() {
  }

  /**
   * Creates a new AnalyticsProductionComponent.
   */
  public final AnalyticsProductionComponent build() {
    // This default is assigned before the requirement checks. If a later check throws, the builder
    // still keeps the new history client module for the next build attempt.
    if (producerHistoryHttpClient == null) {
      this.producerHistoryHttpClient = new ProducerHistoryHttpClient();
    }
    // checkBuilderRequirement throws IllegalStateException naming the first missing class. The
    // checks run config, logger, tracking parameters, privacy, then the event bus after the
    // defaults. So if config and event bus are both missing, the error names ProducerConfig.
    Preconditions.checkBuilderRequirement(producerConfig, ProducerConfig.class);
    Preconditions.checkBuilderRequirement(producerLogger, ProducerLogger.class);
    Preconditions.checkBuilderRequirement(producerTrackingParameters, ProducerTrackingParameters.class);
    Preconditions.checkBuilderRequirement(producerPrivacy, ProducerPrivacy.class);
    // Because the defaults are stored, repeated build calls share the same analytics manager and
    // HTTP client modules.
    if (producerAnalyticsManager == null) {
      this.producerAnalyticsManager = new ProducerAnalyticsManager();
    }
    if (producerAnalyticsHttpClient == null) {
      this.producerAnalyticsHttpClient = new ProducerAnalyticsHttpClient();
    }
    Preconditions.checkBuilderRequirement(producerEventBus, ProducerEventBus.class);
    // The positional arguments must line up with the component constructor, history HTTP client
    // first and event bus last.
    return new DaggerAnalyticsProductionComponent(
        producerHistoryHttpClient, producerConfig, producerLogger, producerTrackingParameters, producerPrivacy, producerAnalyticsManager, producerAnalyticsHttpClient, producerEventBus);
  }

  /**
   * Sets a value for producerAnalyticsHttpClient.
   */
  public final DaggerAnalyticsProductionComponent$Builder producerAnalyticsHttpClient(ProducerAnalyticsHttpClient producerAnalyticsHttpClient) {
    // Each setter overwrites any earlier value, so the last call before build wins.
    this.producerAnalyticsHttpClient = Preconditions.checkNotNull(producerAnalyticsHttpClient);
    return this;
  }

  /**
   * Sets a value for producerAnalyticsManager.
   */
  public final DaggerAnalyticsProductionComponent$Builder producerAnalyticsManager(ProducerAnalyticsManager producerAnalyticsManager) {
    this.producerAnalyticsManager = Preconditions.checkNotNull(producerAnalyticsManager);
    return this;
  }

  /**
   * Sets a value for producerConfig.
   */
  public final DaggerAnalyticsProductionComponent$Builder producerConfig(ProducerConfig producerConfig) {
    this.producerConfig = Preconditions.checkNotNull(producerConfig);
    return this;
  }

  /**
   * Sets a value for producerEventBus.
   */
  public final DaggerAnalyticsProductionComponent$Builder producerEventBus(ProducerEventBus producerEventBus) {
    this.producerEventBus = Preconditions.checkNotNull(producerEventBus);
    return this;
  }

  /**
   * Only checks the value for null; it is not used.
   * @deprecated the value is ignored
   */
  @Deprecated
  public final DaggerAnalyticsProductionComponent$Builder producerExecutor(ProducerExecutor producerExecutor) {
    Preconditions.checkNotNull(producerExecutor);
    return this;
  }

  /**
   * Sets a value for producerHistoryHttpClient.
   */
  public final DaggerAnalyticsProductionComponent$Builder producerHistoryHttpClient(ProducerHistoryHttpClient producerHistoryHttpClient) {
    this.producerHistoryHttpClient = Preconditions.checkNotNull(producerHistoryHttpClient);
    return this;
  }

  /**
   * Sets a value for producerLogger.
   */
  public final DaggerAnalyticsProductionComponent$Builder producerLogger(ProducerLogger producerLogger) {
    this.producerLogger = Preconditions.checkNotNull(producerLogger);
    return this;
  }

  /**
   * Sets a value for producerPrivacy.
   */
  public final DaggerAnalyticsProductionComponent$Builder producerPrivacy(ProducerPrivacy producerPrivacy) {
    this.producerPrivacy = Preconditions.checkNotNull(producerPrivacy);
    return this;
  }

  /**
   * Sets a value for producerTrackingParameters.
   */
  public final DaggerAnalyticsProductionComponent$Builder producerTrackingParameters(ProducerTrackingParameters producerTrackingParameters) {
    this.producerTrackingParameters = Preconditions.checkNotNull(producerTrackingParameters);
    return this;
  }
}
