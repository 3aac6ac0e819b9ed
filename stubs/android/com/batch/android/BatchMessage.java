package com.batch.android;

/**
 * Stand-in for a Batch SDK in-app message, which no registry serves.
 */
public class BatchMessage {
}
