package com.ralvenia.sdk.activity;

/**
 * Scanning activity of the SDK without Capptain: the camera preview, the decoding status machine,
 * the beep and the vibration of {@link StreamCapptainLight}. Subclasses implement onCameraInitialized
 * and onDecodeComplete.
 */
public abstract class StreamLight extends StreamCapptainLight {
}
