package com.google.android.gms.ads;

/**
 * Stand-in for a Google Mobile Ads request (play-services-ads 20+ is not served).
 */
public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
