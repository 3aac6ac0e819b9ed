/*
 * Names of JCA HMAC algorithms for Mac.getInstance, as used by Utils.hash_hmac.
 */
package com.k.basemanager.Utils;

public class Hash {
	public static String SHA1   = "HmacSHA1";
	public static String SHA256 = "HmacSHA256";
	public static String SHA384 = "HmacSHA384";
	public static String SHA512 = "HmacSHA512";
}
