package com.k.analyticstag.Injection.Component;

import dagger.Provides;
import dagger.multibindings.Multibinds;
import dagger.producers.ProductionScope;
import dagger.producers.monitoring.ProductionComponentMonitor;
import dagger.producers.monitoring.internal.Monitors;

import java.util.Set;

import javax.inject.Provider;

@dagger.Module
abstract class AnalyticsProductionComponent_MonitoringModule {
  private AnalyticsProductionComponent_MonitoringModule() {}

  /**
   * ProductionScope gives one monitor per production component instance.
   */
  @ProductionScope
  @Provides
  static ProductionComponentMonitor monitor(
      Provider<AnalyticsProductionComponent> componentProvider,
      Provider<Set<ProductionComponentMonitor.Factory>> factoriesProvider) {
    return Monitors.createMonitorForComponent(componentProvider, factoriesProvider);
  }

  /**
   * Declares the set so that it is bound, possibly empty, even when no monitor factory is
   * contributed.
   */
  @Multibinds
  abstract Set<ProductionComponentMonitor.Factory> setOfFactories();
}
