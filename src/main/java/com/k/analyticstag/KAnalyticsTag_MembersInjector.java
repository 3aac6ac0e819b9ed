package com.k.analyticstag;

import com.google.common.eventbus.EventBus;
import com.k.basemanager.BaseManager_MembersInjector;
import com.k.basemanager.Config;
import com.k.basemanager.Logger;
import com.k.basemanager.Privacy.PrivacyManagerV2;
import com.k.basemanager.SdkParameter.SdkParametersManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Fills a KAnalyticsTag's inherited base-manager members through the base class's injector
 * helpers, using one provider per member.
 */
public final class KAnalyticsTag_MembersInjector implements MembersInjector<KAnalyticsTag> {
    private final Provider<Config> cfgProvider;
    private final Provider<PrivacyManagerV2> pmProvider;
    private final Provider<Logger> loggerProvider;
    private final Provider<EventBus> busProvider;
    private final Provider<SdkParametersManager> mSdkParametersManagerProvider;

    //---------------------------------------------------------------------------------------------

    public KAnalyticsTag_MembersInjector(final Provider<Config> cfgProvider,
                                         final Provider<PrivacyManagerV2> pmProvider,
                                         final Provider<Logger> loggerProvider,
                                         final Provider<EventBus> busProvider,
                                         final Provider<SdkParametersManager> mSdkParametersManagerProvider) {
        this.cfgProvider = cfgProvider;
        this.pmProvider = pmProvider;
        this.loggerProvider = loggerProvider;
        this.busProvider = busProvider;
        this.mSdkParametersManagerProvider = mSdkParametersManagerProvider;
    }

    //---------------------------------------------------------------------------------------------

    public static MembersInjector<KAnalyticsTag> create(final Provider<Config> cfgProvider,
                                                        final Provider<PrivacyManagerV2> pmProvider,
                                                        final Provider<Logger> loggerProvider,
                                                        final Provider<EventBus> busProvider,
                                                        final Provider<SdkParametersManager> mSdkParametersManagerProvider) {
        // Equivalent to the constructor. Providers are stored, not resolved, so nothing is created
        // until injectMembers runs.
        return new KAnalyticsTag_MembersInjector(
            cfgProvider,
            pmProvider,
            loggerProvider,
            busProvider,
            mSdkParametersManagerProvider
        );
    }

    //---------------------------------------------------------------------------------------------

    @Override
    public final void injectMembers(final KAnalyticsTag manager) {
        // Each get() runs on every injection. Whether the same object comes back depends on the
        // binding's scope in the component that supplies these providers.
        BaseManager_MembersInjector.injectSetConfig(manager, cfgProvider.get());
        BaseManager_MembersInjector.injectSetPrivacyManager(manager, pmProvider.get());
        BaseManager_MembersInjector.injectSetLogger(manager, loggerProvider.get());
        BaseManager_MembersInjector.injectSetEventBus(manager, busProvider.get());
        // If any provider throws, injection stops at that call and the members after it stay
        // unset.
        BaseManager_MembersInjector.injectSetSdkParametersManager(
            manager, mSdkParametersManagerProvider.get()
        );
    }

    //---------------------------------------------------------------------------------------------
}
