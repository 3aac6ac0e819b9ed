/*
 * Turns strings into lowercase hex SHA-1 and SHA-256 digests and reads the app's package name with
 * a length cap. A missing algorithm yields an empty string instead of an exception.
 */
package com.lorveria.helper;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringHelper {

    /**
     * Encode String into a hexadecimal SHA1.
     *
     * @return Sha1 encoded version of the @param
     */
    public static String sha1Hex(String toHash) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] hashedBytes = digest.digest(toHash.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : hashedBytes) {
                // Adding 0x100 forces a three-digit hex string whose first digit is then dropped,
                // which keeps leading zeros. For example, byte 0x0a becomes 0x10a, then "10a",
                // then "0a".
                stringBuilder.append(Integer.toString((b & 0xff) + 0x100, 16).substring(1));
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            LogManager.logError("StringHelper", "Couldn't encode into Sha1: " + e);
            return "";
        }
    }

    /**
     * Encode String into a hexadecimal SHA256.
     *
     * @return Sha256 encoded version of the @param
     */
    public static String sha256Hex(String toHash) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA256");
            byte[] hashedBytes = digest.digest(toHash.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : hashedBytes) {
                // Produces the same two-digit lowercase pairs as sha1Hex, using format padding
                // instead.
                stringBuilder.append(String.format("%02x", b & 0xff));
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            LogManager.logError("StringHelper", "Couldn't encode into Sha256: " + e);
            return "";
        }
    }

    public static String getSafePackageName(Context context) {
        String packageName = getPackageName(context);
        // Names of up to 256 characters are kept whole; longer ones are cut to their first 255. A
        // null context gives "".
        if (packageName.length() <= 256) {
            return packageName;
        }
        return getPackageName(context).substring(0, 255);
    }

    private static String getPackageName(Context context) {
        return (context != null) ? context.getPackageName() : "";
    }
}
