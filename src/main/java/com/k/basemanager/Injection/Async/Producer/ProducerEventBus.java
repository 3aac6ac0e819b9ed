/*
 * Producer module that offers the EventBus given to its constructor to the production graph,
 * returning that same instance every time.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.google.common.eventbus.EventBus;

import dagger.producers.ProducerModule;
import dagger.producers.Produces;

@ProducerModule
public class ProducerEventBus {

    EventBus mBus;

    public ProducerEventBus(EventBus bus) {
        mBus = bus;
    }

    @Produces
    EventBus getEventBus() {
        return mBus;
    }

}
