package com.k.basemanager.Analytics;

import android.location.Location;

import com.google.common.base.Optional;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.k.basemanager.Config;
import com.k.basemanager.EventBus.NetworkEvent;
import com.k.basemanager.Logger;
import com.k.basemanager.OkHttp.Client.AnalyticsHTTPClient;
import com.k.basemanager.Privacy.TrackingParameters;
import com.k.basemanager.Utils.DebouncerTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

/**
 * Collects events in a set and posts them in batches after a debounce delay. Events are kept while
 * the network is down and re-queued when a post fails.
 */
public class AnalyticsManager {

    /**
     * Delay used by the debouncer before queued analytics events are sent
     */
    public static long DEBOUNCER_DELAY;

    AnalyticsHTTPClient mClient;
    Logger mLogger;
    boolean mNetwork;

    /**
     * Uses KEvent equality, so events with the same data whose timestamps round to the same 3000
     * ms slot are stored once.
     */
    HashSet mEventSet;
    public TrackingParameters mTrackingParameters;
    private DebouncerTask mDebouncer;
    private Config mConfig;
    EventBus mEventBus;

    /**
     * True for 100 ms after each send request. Events added in that window stay in the set and go
     * out with the already scheduled batch.
     */
    volatile boolean mThrottle;
    private ScheduledExecutorService mSchedulerExecutor;


    public AnalyticsManager(AnalyticsHTTPClient client, EventBus eventBus, Logger logger, TrackingParameters trackingParameters, Config config) {
        this.mClient = client;
        mLogger = logger;
        this.mConfig = config;
        // The static delay is overwritten by every new instance, so the last constructed manager
        // decides the value.
        DEBOUNCER_DELAY = config.getDebouncerDelay();
        this.mTrackingParameters = trackingParameters;
        mEventBus = eventBus;
        // Registering makes this instance receive network events, including the network_down it
        // posts itself when a post fails.
        mEventBus.register(this);
        // The network is assumed up until a network event says otherwise.
        mNetwork = true;
        mEventSet = new HashSet();
        mDebouncer = new DebouncerTask(DEBOUNCER_DELAY);
        mThrottle = false;
        // A single thread is enough because it only clears the throttle flag.
        mSchedulerExecutor = Executors.newScheduledThreadPool(1);
    }

    private synchronized void sendAnalytics() {
        // if we're already processing, bail out and wait
        if (mThrottle) {
            if (mConfig.isDebugBuild()) mLogger.i("throttling");
            return;
        }

        // lock for 100ms
        mThrottle = true;
        mSchedulerExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                mThrottle = false;
            }
        }, 100, TimeUnit.MILLISECONDS);

        /*
         * Events may be added in quick succession. Use a debouncer so that
         * the queued events are sent together after a delay instead of
         * posting to the server on each request.
         */
        mDebouncer.debounceRunnable(new Runnable() {
            @Override
            public void run() {
                // don't bother if we don't have network
                if (!mNetwork) return;
                // don't bother if we have no events to send
                if (mEventSet.isEmpty()) return;
                // otherwise, send data
                final HashSet set;
                synchronized (mEventSet) {
                    set = (HashSet) mEventSet.clone();
                    mEventSet.clear();
                }
                mClient.postAnalytics(set, new AnalyticsHTTPClient.AnalyticsHttpClientListener() {
                    @Override
                    public void onError(Map error) {
                        // we failed, put the events back so they are sent on a later attempt
                        synchronized (mEventSet) {
                            mEventSet.addAll(set);
                        }
                        // unpack error
                        String errorDescription = (String) error.get("error");
                        Integer statusCode = (Integer) error.get("status_code");
                        mLogger.e("Post Analytics failed with status code " + statusCode);
                        mLogger.e("ERROR: " + errorDescription);

                        // status code 0 means a network error: notify that the network is down
                        if (statusCode == 0) {
                            mLogger.i("Sending network down notification");
                            mEventBus.post(new NetworkEvent("network_down"));
                        }
                    }

                    @Override
                    public void onResponse(Integer statusCode) {
                        // success? nothing to do
                        mLogger.i("Post Analytics success with status code " + statusCode.toString());
                    }
                });
            }
        });
    }

    /**
     * Process data from the network stack:
     * 1. if the network goes down, stall sending analytics to the server
     * 2. if the network goes up, retry to send analytics to the server
     *
     * @param event containing network state: UP or DOWN
     */
    @Subscribe
    public void NetworkChangeEvent(NetworkEvent event) {
        mLogger.i("AnalyticsManager Received network event: " + event.getEventData());
        // Any event data other than "network_up" counts as network down.
        mNetwork = event.getEventData().equals("network_up");
        // Going back up flushes whatever was kept or re-queued while the network was down.
        if (mNetwork) sendAnalytics();
    }

    public int getEventSetLength() {
        return mEventSet.size();
    }

    /**
     * Send analytics event to server
     *
     * @param event to serialise and send to server
     */
    public void sendAnalyticsEvent(KEvent event) {
        // Without consent the event is dropped and never queued, so granting consent later does
        // not send it.
        if (!mTrackingParameters.getPrivacyManager().hasConsent()) {
            mLogger.w("no consent: cannot send event");
            return;
        }

        // A null event is ignored and triggers no send.
        if (event != null) {
            if (mConfig.isDebugBuild())
                mLogger.i("Add event: " + event.toString());
            synchronized (mEventSet) {
                mEventSet.add(event);
            }
            sendAnalytics();
        }
    }

    /**
     * Explicitly send analytics event to server
     *
     * @param action    the user action
     * @param label     label of widget
     * @param value     event value
     * @param location  current location of event
     */
    public void sendAnalyticsEvent(String action, String label, String value, Location location) {
        // build node of data
        KEvent event = new KEvent(
                mConfig,
                mTrackingParameters,
                action,
                Optional.fromNullable(label),
                Optional.fromNullable(value),
                Optional.absent(),
                Optional.fromNullable(location));
        sendAnalyticsEvent(event);
    }

    /**
     * Explicitly send analytics event to server
     *
     * @param action    the user action
     * @param label     label of widget
     * @param value     event value
     * @param beacon    beacon data
     * @param location  current location of event
     */
    public void sendAnalyticsEvent(String action, String label, String value, Beacon beacon, Location location) {
        // build node for beacon data
        HashMap beaconData = null;
        if (beacon != null) {
            beaconData = new HashMap();
            // id3 is sent as minor and id2 as major. The uuid is lowercased so the same beacon
            // always yields the same string.
            beaconData.put("minor", beacon.getId3().toString());
            beaconData.put("major", beacon.getId2().toString());
            beaconData.put("uuid", beacon.getId1().toUuid().toString().toLowerCase());
        }

        // build node of data
        KEvent event = new KEvent(
                mConfig,
                mTrackingParameters,
                action,
                Optional.fromNullable(label),
                Optional.fromNullable(value),
                Optional.fromNullable(beaconData),
                Optional.fromNullable(location));
        sendAnalyticsEvent(event);
    }


    /**
     * Explicitly send analytics event to server
     *
     * @param action    the user action
     * @param label     label of widget
     * @param value     event value
     * @param region    beacon region data
     * @param location  current location of event
     */
    public void sendAnalyticsEvent(String action, String label, String value, Region region, Location location) {
        // build node for beacon data
        HashMap beaconData = null;
        if (region != null) {
            beaconData = new HashMap();
            // A region has no single major or minor, so both are sent as "0" and only the uuid
            // identifies it.
            beaconData.put("minor", "0");
            beaconData.put("major", "0");
            beaconData.put("uuid", region.getId1().toUuid().toString().toLowerCase());
        }

        KEvent event = new KEvent(
                mConfig,
                mTrackingParameters,
                action,
                Optional.fromNullable(label),
                Optional.fromNullable(value),
                Optional.fromNullable(beaconData),
                Optional.fromNullable(location));
        sendAnalyticsEvent(event);
    }
}
