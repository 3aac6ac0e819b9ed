/*
 * Picks a decoder implementation at runtime: the caller's secret is compared with a hash of the
 * app's package name, and the matching concrete class is loaded by name and built through its
 * no-argument constructor.
 */
package com.ralvenia.sdk;

import android.content.Context;

import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.utils.SdkUtils;

public class SdkManager {
    public static Decoder getDecoder(Context context, String secret) {
        // A secret matching the hashed package name selects the standard decoder
        boolean normalVersion = secret.equals(SdkUtils.hashRequest(context.getPackageName()));
        Decoder d = null;
        try {
            if (normalVersion) {
                d = (Decoder) Class.forName("com.ralvenia.sdk.decoder.StandardDecoder").asSubclass(Decoder.class).getConstructor(new Class[0]).newInstance(new Object[0]);
            } else {
                d = (Decoder) Class.forName("com.ralvenia.sdk.decoder.SecurityDecoder").asSubclass(Decoder.class).getConstructor(new Class[0]).newInstance(new Object[0]);
            }
        } catch (Exception e) {
        }
        // Null when loading or constructing the chosen class threw, because the catch swallows
        // every exception.
        return d;
    }
}
