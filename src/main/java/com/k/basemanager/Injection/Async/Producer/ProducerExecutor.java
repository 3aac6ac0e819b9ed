/*
 * Dagger module giving the production graph its @Production executor, a cached thread pool that
 * reuses idle threads and creates new ones on demand.
 */
package com.k.basemanager.Injection.Async.Producer;

import dagger.Provides;
import dagger.producers.Production;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@dagger.Module
public final class ProducerExecutor {

    @Provides @Production
    static Executor executor() {
        return Executors.newCachedThreadPool();
    }
}
