/*
 * Producer module that places the PrivacyManagerV2 passed to its constructor into the production
 * graph, where ProducerTrackingParameters uses it to build the device tracking parameters.
 */
package com.k.basemanager.Injection.Async.Producer;

import com.k.basemanager.Privacy.PrivacyManagerV2;

import dagger.producers.ProducerModule;
import dagger.producers.Produces;

@ProducerModule
public class ProducerPrivacy {

    private PrivacyManagerV2 mPrivacyManager;

    public ProducerPrivacy(PrivacyManagerV2 privacyManager) {
        mPrivacyManager = privacyManager;
    }

    @Produces
    PrivacyManagerV2 getPrivacyManager() {
        return mPrivacyManager;
    }

}
