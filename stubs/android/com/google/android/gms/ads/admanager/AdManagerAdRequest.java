package com.google.android.gms.ads.admanager;

/**
 * Stand-in for a Google Ad Manager request (play-services-ads 20+ is not served).
 */
public class AdManagerAdRequest {

    public static class Builder {

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
