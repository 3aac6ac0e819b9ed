/*
 * Dagger producer node that exposes the Config held by a ProducerConfig module. It has no upstream
 * producers, so it reports its dependencies as an already-completed null future.
 * callProducesMethod then returns the module's config in a completed future.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import dagger.producers.internal.AbstractProducesMethodProducer;
import dagger.producers.monitoring.ProducerToken;

import javax.inject.Provider;

public final class ProducerConfig_GetConfigFactory extends AbstractProducesMethodProducer {
  private final ProducerConfig module;

  private ProducerConfig_GetConfigFactory(ProducerConfig module, Provider productionComponentMonitorProvider, Provider executorProvider) {
    super(executorProvider, ProducerToken.create(ProducerConfig_GetConfigFactory.class), productionComponentMonitorProvider);
    this.module = module;
  }

  @Override
  public final ListenableFuture callProducesMethod(Object args) {
    return callProducesMethod((Void) args);
  }

  public final ListenableFuture callProducesMethod(Void args) {
    return Futures.immediateFuture(module.getConfig());
  }

  @Override
  protected final ListenableFuture collectDependencies() {
    // The Void result lets the base class go straight to callProducesMethod, whose argument is
    // then null and unused.
    return Futures.<Void>immediateFuture(null);
  }

  public static ProducerConfig_GetConfigFactory create(ProducerConfig module, Provider productionComponentMonitorProvider, Provider executorProvider) {
    return new ProducerConfig_GetConfigFactory(module, productionComponentMonitorProvider, executorProvider);
  }
}
