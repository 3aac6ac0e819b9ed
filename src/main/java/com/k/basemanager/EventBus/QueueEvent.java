package com.k.basemanager.EventBus;

/**
 * Message class used for Queue Status messages to the EventBus
 */
public class QueueEvent implements EventInterface {
    final String _mQueueStatus;

    /**
     * A bare event always carries "cancel"; pass a status to report anything else.
     */
    public QueueEvent() {
        _mQueueStatus = "cancel";
    }

    public QueueEvent(String queueStatus) {
        _mQueueStatus = queueStatus;
    }

    @Override
    public String getEventData() {
        return _mQueueStatus;
    }
}
