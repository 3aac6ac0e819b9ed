package com.batch.android;

/**
 * Stand-in for a Batch SDK in-app message, which no registry serves: a title and a text.
 */
public class BatchMessage {

    private final String title;
    private final String body;

    public BatchMessage(String title, String body) {
        this.title = title;
        this.body = body;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
