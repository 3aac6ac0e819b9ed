package com.google.android.gms.ads;

/**
 * Stand-in for a Google Mobile Ads banner size (play-services-ads 20+ is not served).
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
