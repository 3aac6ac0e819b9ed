package com.google.android.gms.ads;

/**
 * Stand-in for a Google Mobile Ads load error (play-services-ads 20+ is not served).
 */
public class LoadAdError {
}
