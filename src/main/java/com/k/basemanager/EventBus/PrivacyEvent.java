package com.k.basemanager.EventBus;

/**
 * Message class used for Privacy event messages to the EventBus
 */

public class PrivacyEvent implements EventInterface {
    final String _mConsentEnabled;

    /**
     * A bare event always carries "no"; pass a value to report any other consent state.
     */
    public PrivacyEvent() {
        _mConsentEnabled = "no";
    }

    public PrivacyEvent(String value) {
        _mConsentEnabled = value;
    }

    @Override
    public String getEventData() {
        return _mConsentEnabled;
    }
}
