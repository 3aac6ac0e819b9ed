/*
 * JNI bridge to the ralvenia-decoder library loaded in the constructor; CustomStandardDecoder
 * passes a direct ByteBuffer frame to launchDecoder, then reads getTagType and getDecodedString.
 */
package com.ralvenia.sdk.decoder;

import android.util.Log;

import java.nio.ByteBuffer;

final class NativeDecoder 
{
	public NativeDecoder()
	{
		// Load failures are only logged; native calls then throw UnsatisfiedLinkError.
		try { System.loadLibrary("ralvenia-decoder");}
		catch (Throwable t) { Log.e("ralvenia",t.getMessage(), t); }
	}
	
	public native boolean launchDecoder(ByteBuffer frame, 
										  int width, 
										  int height, 
										  int decodeAreaLeft, int decodeAreaTop, int decodeAreaRight, int decodeAreaBottom,
										  int viewFinderAreaLeft, int viewFinderAreaTop, int viewFinderAreaRight, int viewFinderAreaBottom,
										  int flags,
										  int buildVersion);
	
	public native int getTagType();	// goes after launch call
	public native String getDecodedString();	// goes after launch call if succeed
	
	public native Object [] getPerformanceData();
}
