/*
 * Builds API URIs by appending path segments to a caller-supplied base URI: an API version,
 * defaulting to v1 when null, then an endpoint name, then request-specific values. Each getFull
 * method starts from its shorter counterpart and adds segments, and the beacon-based ones add the
 * beacon's three identifiers as strings. Uri.Builder.appendPath encodes each segment, so a value
 * containing a slash or a space stays a single segment.
 */
package com.k.basemanager.Utils;

import android.net.Uri;

import org.altbeacon.beacon.Beacon;

public class UriGenerator {

    public static final String SDK_PARAMETERS = "sdk_parameter";
    public static final String TRANSACTION_ENDPOINT = "start_transaction";
    public static final String BEST_NOTIFICATION_ENDPOINT = "notification";
    public static final String MULTI_ANALYTICS_ENDPOINT = "analytics";
    public static final String ERASE_HISTORY_ENPOINT = "erase_client_history";

    static public Uri getMultiAnalyticsUri(Uri base, String version) {
        String v = version == null ? "v1" : version;
        return base.buildUpon()
                .appendPath(v)
                .appendPath(MULTI_ANALYTICS_ENDPOINT).build();
    }

    static public Uri getFullMultiAnalyticsUri(String version, Uri baseUri) {
        // Example: a null version gives base/v1/analytics/multi; note that the parameter order
        // here is version then base, the reverse of getMultiAnalyticsUri.
        return getMultiAnalyticsUri(baseUri, version).buildUpon().appendPath("multi").build();
    }

    static public Uri getTransactionUri(Uri base, String version) {
        String v = version == null ? "v1" : version;
        return base.buildUpon()
                .appendPath(v)
                .appendPath(TRANSACTION_ENDPOINT).build();
    }

    static public Uri getFullTransactionUri(String version, String transaction_id, Beacon beacon, Uri base) {
        // Yields base/version/start_transaction/transaction_id/id1/id2/id3, in that order.
        return getTransactionUri(base, version).buildUpon()
                .appendPath(transaction_id)
                .appendPath(beacon.getId1().toString())
                .appendPath(beacon.getId2().toString())
                .appendPath(beacon.getId3().toString())
                .build();
    }

    static public Uri getNotificationUri(Uri base, String version) {
        String v = version == null ? "v1" : version;
        return base.buildUpon()
                .appendPath(v)
                .appendPath(BEST_NOTIFICATION_ENDPOINT).build();
    }

    static public Uri getFullNotificationUri(String version, String source, String campaign, Beacon beacon, String mobileDeviceId, String adsId, Uri base) {
        // Segment order: source, campaign, the three beacon ids, the device id, then the
        // advertising id, e.g. base/v1/notification/s/c/id1/id2/id3/dev/ads.
        return getNotificationUri(base, version).buildUpon()
                .appendPath(source)
                .appendPath(campaign)
                .appendPath(beacon.getId1().toString())
                .appendPath(beacon.getId2().toString())
                .appendPath(beacon.getId3().toString())
                .appendPath(mobileDeviceId)
                .appendPath(adsId)
                .build();
    }

    static public Uri getSdkParametersUri(String api_version, Uri base) {
        String version = api_version == null ? "v1" : api_version;
        return base.buildUpon()
                .appendPath(version)
                .appendPath(SDK_PARAMETERS).build();
    }

    static public Uri getEraseClientHistoryUri(String api_version, String clientId, Uri base) {
        // The client id goes last, as in base/v1/erase_client_history/clientId.
        String version = api_version == null ? "v1" : api_version;
        return base.buildUpon()
                .appendPath(version)
                .appendPath(ERASE_HISTORY_ENPOINT)
                .appendPath(clientId)
                .build();
    }
}
