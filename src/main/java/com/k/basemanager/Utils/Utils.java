/*
 * Static helpers for the SDK: beacon and region key strings, date formatting and offsets, device
 * checks for permissions, connectivity, Bluetooth and screen, and request signing. getHmacHeaders
 * builds a newline-joined canonical string from the verb, the MD5 of the body, the content type,
 * the date, the sorted header block from headerToString and the path, signs it with hash_hmac, and
 * returns x-date, Authorization and Content-Type headers. resetBluetooth disables an idle adapter
 * and polls on its own scheduler to turn it back on. The class holds no fields, so the helpers
 * share no state between calls.
 */
package com.k.basemanager.Utils;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.google.common.base.Charsets;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.k.basemanager.Logger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Region;

public class Utils {
    /*
     * Convert a Beacon object to a String
    */
    static public String beaconToString(Beacon beacon) {
        // Optional.of throws NullPointerException for a null beacon before any id is read.
        Optional<Beacon> beaconOptional = Optional.of(beacon);

        // Format is lowercase UUID, major and minor as decimal ints joined by dashes, e.g.
        // "<uuid>-100-7".
        return Joiner.on("-").join(new String[]{
                beaconOptional.get().getId1().toUuid().toString().toLowerCase(),
                String.valueOf(beaconOptional.get().getId2().toInt()),
                String.valueOf(beaconOptional.get().getId3().toInt())
        });
    }

    static public Date dateInFuture(int hours, int minutes, int seconds) {
        // Autoboxed ints are never null, so all three offsets are always applied.
        Optional<Integer> h = Optional.fromNullable(hours);
        Optional<Integer> m = Optional.fromNullable(minutes);
        Optional<Integer> s = Optional.fromNullable(seconds);
        Calendar cal = Calendar.getInstance();
        Date date = new Date();
        cal.setTime(date);
        // Offsets add to the current time and may be negative. Example: (1, 30, 0) at 10:00:00
        // gives 11:30:00.
        if (h.isPresent())
            cal.add(Calendar.HOUR, h.get());
        if (m.isPresent())
            cal.add(Calendar.MINUTE, m.get());
        if (s.isPresent())
            cal.add(Calendar.SECOND, s.get());
        return cal.getTime();
    }

    static public String dateToISO8601(Date dateToConvert) {
        // A fixed US English locale keeps ASCII digits whatever the device locale; the pattern's Z
        // writes the default time zone offset as +hhmm with no colon, e.g. +0200.
        Locale locale = new Locale("en", "US");
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", locale);
        return dt.format(Optional.of(dateToConvert).get());
    }

    static public String dateToTimestamp(Date dateToConvert) {
        // Whole seconds since the epoch, truncating the milliseconds, e.g. 1,500 ms gives "1".
        return Long.valueOf(dateToConvert.getTime() / 1000).toString();
    }

    static public String getCurrentDate() {
        return Utils.dateToISO8601(new Date());
    }

    static public String getCurrentTimestamp() {
        return Long.valueOf((System.currentTimeMillis() / 1000)).toString();
    }

    static public Optional<Map<String, String>> getHmacHeaders(String path, String organizationId,
                                                               String organizationKey,
                                                               String stringDate,
                                                               Optional<Map<String, String>> customHeaders,
                                                               Optional<String> payload) {
        // Shortcut for a GET request signed with the fixed server type string.
        return getHmacHeaders(path, "GET", organizationId,
                organizationKey, "kairos",
                stringDate, customHeaders, payload);
    }

    static public Optional<Map<String, String>> getHmacHeaders(String path, String verb, String organizationId,
                                                               String organizationKey,
                                                               String serverType,
                                                               String stringDate,
                                                               Optional<Map<String, String>> customHeaders,
                                                               Optional<String> payload) {
        // An absent payload is hashed as the empty string, so the MD5 line is present for every
        // request.
        String requestBody = payload.or("");
        String md5RequestBody = md5(requestBody);
        String contentType = "application/json; charset=utf-8";

        // The server must rebuild this exact order; an absent or empty header map leaves an empty
        // line between the date and the path.
        String[] strings = new String[]{
                verb,
                md5RequestBody,
                contentType,
                stringDate,
                headerToString(customHeaders),
                path
        };

        // Signed with HMAC-SHA1 via the two-argument hash_hmac and Base64-encoded.
        String signature = hash_hmac(TextUtils.join("\n", strings), organizationKey);
        // Header value has the form "<serverType> <organizationId>:<signature>".
        String authorizationString = serverType + " " + organizationId + ":" + signature;
        Map<String, String> headers = new HashMap<>();
        headers.put("x-date", stringDate);
        headers.put("Authorization", authorizationString);
        headers.put("Content-Type", contentType);

        return Optional.of(headers);
    }

    static public String getLang() {
        // A default locale such as en_US becomes "en-us" through parseLocale.
        String loc = Locale.getDefault().toString();
        return parseLocale(loc);
    }

    static public Optional<Location> getLocation(Context context) {
        Optional<Location> loc =  Optional.absent();

        try {
            LocationManager locationManager = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

            // Fine permission reads the passive provider and coarse permission the network
            // provider; with neither, the result stays absent.
            if (hasFineLocation(context)) {
                loc = Optional.fromNullable(locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER));
            }
            else if (hasCoarseLocation(context)) {
                loc = Optional.fromNullable(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
            }
        } catch (SecurityException e) {}

        // Integer seconds: a fix 299,999 ms old counts as 299 and is kept, while one 300,000 ms
        // old or more is dropped.
        if (loc.isPresent() && ((new Date().getTime() - loc.get().getTime()) / 1000) >= 300) {
            return Optional.absent();
        }
        return loc;
    }

    static public DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    static public Point getScreenRes(Context context) {
        Optional<WindowManager> wm = Optional.fromNullable((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));

        if (wm.isPresent()) {
            Display display = wm.get().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            return size;
        }
        // Returns (0, 0) when no window manager is available.
        return new Point(0,0);
    }

    static public boolean getWifiStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        Optional<NetworkInfo> networkInfo = Optional.fromNullable(manager.getActiveNetworkInfo());

        // True only when an active network exists and its type is Wi-Fi; whether it is connected
        // is not checked.
        if (!networkInfo.isPresent() || networkInfo.get().getType() != ConnectivityManager.TYPE_WIFI) {
            return false;
        }
        return true;
    }

    static public boolean hasBLE(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        return true;
    }

    static public boolean hasBackgroundLocation(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    static public boolean hasCoarseLocation(Context context)
    {
        if(ContextCompat.checkSelfPermission( context, Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    static public boolean hasFineLocation(Context context)
    {
        if(ContextCompat.checkSelfPermission( context, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    static public boolean hasLocationAllowed(Context context) {
        return hasFineLocation(context) || hasCoarseLocation(context);
    }

    static public String hash_hmac(String string, String secret) {
        // Defaults to HmacSHA1 through Hash.SHA1.
        return hash_hmac(Hash.SHA1, string, secret);
    }

    static public String hash_hmac(String algo, String string, String secret){
        try {
            // Get a MAC instance for the given algorithm and initialize it with the secret key.
            Mac mac = Mac.getInstance(algo);
            // The key uses UTF-8 bytes of the secret.
            mac.init(new SecretKeySpec(secret.getBytes("UTF-8"), mac.getAlgorithm()));
            // string.getBytes() uses the platform default charset, which is UTF-8 on Android; the
            // output is Base64 with no line breaks.
            return Base64.encodeToString(mac.doFinal(string.getBytes()), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException | InvalidKeyException e) {
            e.printStackTrace();
            // Any algorithm, encoding or key error returns null after printing the stack trace.
            return null;
        }
    }

    static public String headerToString(Optional<Map<String, String>> customHeaders) {
        if (!customHeaders.isPresent())
            return "";
        List<String> headersArray = new ArrayList<>();
        for (Map.Entry<String, String> stringStringEntry : customHeaders.get().entrySet()) {
            // Keys are lowercased while values keep their case, giving lines of the form "key:
            // value".
            headersArray.add(stringStringEntry.getKey().toLowerCase() + ": " + stringStringEntry.getValue().toString());
        }
        String[] headersArrayClean = headersArray.toArray(new String[headersArray.size()]);
        // Whole lines are sorted, so map iteration order does not change the signature. Example:
        // {"X-B":"2","x-a":"1"} becomes "x-a: 1" then "x-b: 2".
        Arrays.sort(headersArrayClean);
        return TextUtils.join("\n", headersArrayClean);
    }

    static public boolean isBluetoothEnabled(BluetoothAdapter bluetoothAdapter) {
        Optional<BluetoothAdapter> ba = Optional.fromNullable(bluetoothAdapter);
        return ba.isPresent() && ba.get().isEnabled();
    }

    static public boolean isConnected(Context context){
        ConnectivityManager manager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        Optional<NetworkInfo> networkInfo = Optional.fromNullable(manager.getActiveNetworkInfo());
        return networkInfo.isPresent() && networkInfo.get().isConnected();
    }

    static public boolean isNumeric(String str) {
        // Optional leading minus, digits, and an optional fraction with digits on both sides:
        // "-12.5" matches, while "+1", ".5" and "1." do not; null throws.
        return str.matches("-?\\d+(\\.\\d+)?");
    }

    static public boolean isSimulator() {
        return android.os.Build.FINGERPRINT.startsWith("generic");
    }

    static public String md5(String payload) {
        HashCode hash = Hashing.md5()
                .newHasher()
                .putString(payload, Charsets.UTF_8)
                .hash();
        // HashCode.toString gives 32 lowercase hex characters.
        return hash.toString();
    }

    // Strips diacritics from the string
    static public String normalizeString(String str) {
        // NFD splits an accented letter into the base letter plus a combining mark, which the
        // regex removes, so "café" becomes "cafe".
        return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    static public String parseLocale(String loc) {
        if (loc == null)
            throw new IllegalArgumentException("Locale cannot be null");
        // Example: "fr_FR" becomes "fr-fr".
        return loc.replace('_', '-').toLowerCase();
    }

    /*
     * Convert a Region to a string without minor and major
    */
    static public String regionToString(Region region) {
        // Only the UUID of the region's first identifier is used; a null region throws from
        // Optional.of.
        return Optional.of(region).get().getId1().toUuid().toString().toLowerCase();
    }

    static public void resetBluetooth(BluetoothAdapter bluetoothAdapter, final Logger logger) {
        final Optional<BluetoothAdapter> ba = Optional.fromNullable(bluetoothAdapter);

        // Acts only on a present, enabled adapter with no bonded devices; otherwise nothing
        // happens.
        if (ba.isPresent() && ba.get().isEnabled() && ba.get().getBondedDevices().isEmpty()) {
            logger.i("no Bluetooth bonded, can restart Bluetooth");
            ba.get().disable();
            final long start = System.currentTimeMillis();
            final ScheduledExecutorService service = Executors.newScheduledThreadPool(1);
            // Polls every 200 ms after a first 200 ms wait and re-enables the adapter once it
            // reports STATE_OFF; past 3 seconds it stops polling whether or not the adapter was
            // re-enabled.
            service.scheduleAtFixedRate(new Runnable() {
                @Override
                public final void run() {
                    if (ba.get().getState() == BluetoothAdapter.STATE_OFF) {
                        logger.i("Enable Bluetooth");
                        ba.get().enable();
                        service.shutdown();
                    }
                    if (System.currentTimeMillis() - start > 3 * 1000) {
                        service.shutdown();
                    }
                }
            }, 200, 200, TimeUnit.MILLISECONDS);
        }
    }

    static public String safeToString(Object o) {
        if (o == null)
            return "unknown";
        return o.toString();
    }

    static public boolean shouldResetBluetooth(int percentage) {
        // Draws a whole number from 0 to 99, so the chance is percentage percent: 25 hits on 0 to
        // 24; 0 or less never resets and 100 or more always does.
        return Long.valueOf((long) (Math.random() * 100.0)) < percentage;
    }
};
