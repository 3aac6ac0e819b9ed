package com.google.android.gms.ads;

/**
 * Stand-in for a Google Mobile Ads load error (play-services-ads 20+ is not served).
 */
public class LoadAdError {

    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
