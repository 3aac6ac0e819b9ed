package com.batch.android;

/**
 * Stand-in for the Batch SDK's user profile editor, which no registry serves. It takes the
 * identifier and attributes and sends nothing on save.
 */
public class BatchUserDataEditor {

    public BatchUserDataEditor setIdentifier(String identifier) {
        return this;
    }

    public BatchUserDataEditor setAttribute(String key, String value) {
        return this;
    }

    public BatchUserDataEditor setAttribute(String key, long value) {
        return this;
    }

    public void save() {
    }
}
