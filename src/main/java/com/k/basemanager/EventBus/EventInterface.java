package com.k.basemanager.EventBus;

/**
 * Interface for the eventbus messages, assures that there is a common
 * event data method  for the eventbus messages.
 */
public interface EventInterface {
    /**
     * Returns the payload string that subscribers read from each bus message.
     */
    public String getEventData();
}
