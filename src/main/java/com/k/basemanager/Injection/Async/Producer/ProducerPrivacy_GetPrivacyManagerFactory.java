/*
 * Dagger producer node that publishes the PrivacyManagerV2 held by a ProducerPrivacy module. It
 * has no upstream inputs, so collectDependencies returns a completed null future.
 * callProducesMethod ignores its Void argument and wraps the module's manager in a completed
 * future.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import dagger.producers.internal.AbstractProducesMethodProducer;
import dagger.producers.monitoring.ProducerToken;

import javax.inject.Provider;

public final class ProducerPrivacy_GetPrivacyManagerFactory extends AbstractProducesMethodProducer {
  private final ProducerPrivacy module;

  private ProducerPrivacy_GetPrivacyManagerFactory(ProducerPrivacy module, Provider productionComponentMonitorProvider, Provider executorProvider) {
    super(executorProvider, ProducerToken.create(ProducerPrivacy_GetPrivacyManagerFactory.class), productionComponentMonitorProvider);
    this.module = module;
  }

  @Override
  public final ListenableFuture callProducesMethod(Object args) {
    return callProducesMethod((Void) args);
  }

  public final ListenableFuture callProducesMethod(Void args) {
    // Every consumer receives the one manager instance supplied to ProducerPrivacy; no copy is
    // made here.
    return Futures.immediateFuture(module.getPrivacyManager());
  }

  @Override
  protected final ListenableFuture collectDependencies() {
    return Futures.<Void>immediateFuture(null);
  }

  public static ProducerPrivacy_GetPrivacyManagerFactory create(ProducerPrivacy module, Provider productionComponentMonitorProvider, Provider executorProvider) {
    return new ProducerPrivacy_GetPrivacyManagerFactory(module, productionComponentMonitorProvider, executorProvider);
  }
}
