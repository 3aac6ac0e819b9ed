package com.batch.android;

/**
 * Stand-in for the Batch SDK's configuration (its API key), which no registry serves.
 */
public class Config {

    public Config(String apiKey) {
    }
}
