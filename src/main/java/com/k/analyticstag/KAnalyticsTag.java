package com.k.analyticstag;

import android.app.Application;

import com.k.analyticstag.Injection.Component.AnalyticsComponent;
import com.k.analyticstag.Injection.Component.AnalyticsProductionComponent;
import com.k.analyticstag.Injection.Component.DaggerAnalyticsComponent;
import com.k.analyticstag.Injection.Component.DaggerAnalyticsProductionComponent;
import com.k.basemanager.BaseManager;
import com.k.basemanager.BaseManagerInterface.ManagerListener;
import com.k.basemanager.Injection.Async.Producer.ProducerConfig;
import com.k.basemanager.Injection.Async.Producer.ProducerEventBus;
import com.k.basemanager.Injection.Async.Producer.ProducerLogger;
import com.k.basemanager.Injection.Async.Producer.ProducerPrivacy;
import com.k.basemanager.Injection.Async.Producer.ProducerTrackingParameters;
import com.k.basemanager.Injection.Sync.Module.ModuleApp;
import com.k.basemanager.Injection.Sync.Module.ModuleConfig;

/**
 * Analytics manager kept as a single process-wide instance. Obtain it only through getInstance.
 */
public final class KAnalyticsTag extends BaseManager implements KAnalyticsTagInterface {
    /**
     * Kept after construction. Its Inject call is what fills the base-manager members used below.
     */
    AnalyticsComponent mAnalyticsComponent;

    //---------------------------------------------------------------------------------------------
    // region Methods

        private KAnalyticsTag(final Application app,
                              final String baseUrl,
                              final String trackingCode,
                              final ManagerListener listener) {
            super(app, baseUrl, trackingCode, listener);

            //---------------------------------------------------------------------------------------------

            mAnalyticsComponent = DaggerAnalyticsComponent.builder()
                .moduleConfig(new ModuleConfig(getClass().getSimpleName(), trackingCode, baseUrl))
                .moduleApp(new ModuleApp(app))
                .build();

            // This call must come before the production component is built. Inject sets the
            // config, logger, event bus, privacy and SDK parameter managers, and the builder below
            // reads config, mLogger, mEventBus and mPrivacyManager.
            mAnalyticsComponent.Inject(this);

            //---------------------------------------------------------------------------------------------

            AnalyticsProductionComponent analyticsProductionComponent =
                DaggerAnalyticsProductionComponent
                    .builder()
                    .producerTrackingParameters(
                        new ProducerTrackingParameters(app.getApplicationContext())
                    )
                    .producerConfig(new ProducerConfig(config))
                    .producerLogger(new ProducerLogger(mLogger))
                    .producerEventBus(new ProducerEventBus(mEventBus))
                    .producerPrivacy(new ProducerPrivacy(mPrivacyManager))
                    .build();

            // Both fields hold futures rather than ready objects. Their values arrive once the
            // producers finish, so callers must wait on them or listen to them.
            mAnalyticsManagerFuture = analyticsProductionComponent.getAnalyticsManager();

            mHistoryClientFuture = analyticsProductionComponent.getHistoryClient();

            //---------------------------------------------------------------------------------------------

            mEventBus.register(this);

            //---------------------------------------------------------------------------------------------

            mSdkParametersManager.update(mApp.getApplicationContext());

            //---------------------------------------------------------------------------------------------

            if (config.isDebugBuild()) {
                // Runs only for debug builds, and always after update has run with the same
                // application context.
                mSdkParametersManager.debug(mApp.getApplicationContext());
            }
        }

    // endregion --------------------------------------------------------------------------------
    //---------------------------------------------------------------------------------------------
    // region Singleton

        public static synchronized KAnalyticsTag getInstance(final Application app,
                                                             final String baseUrl,
                                                             final String trackingCode,
                                                             final ManagerListener listener) {
            // Only the first call constructs an instance. Later calls return it and ignore their
            // arguments, including a different listener. synchronized keeps concurrent first calls
            // from building two instances.
            if (mInstance == null) mInstance = new KAnalyticsTag(app, baseUrl, trackingCode, listener);
            return (KAnalyticsTag) mInstance;
        }

    // endregion --------------------------------------------------------------------------------
}
