package com.k.basemanager.EventBus;

/**
 *  Message class used for Network event messages to the EventBus
 */
public class NetworkEvent implements EventInterface {
    final String _mNetworkStatus;

    /**
     * A bare event always carries "network_down"; pass a status to report anything else.
     */
    public NetworkEvent() {
        _mNetworkStatus = "network_down";
    }

    public NetworkEvent(String networkStatus) {
        _mNetworkStatus = networkStatus;
    }

    @Override
    public String getEventData() {
        return _mNetworkStatus;
    }
}
