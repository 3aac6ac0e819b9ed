package com.ralvenia.sdk.decoder;

import android.graphics.Rect;

/** 
 * This class represents the basic decoder that forms methods for decoding CameraView frame byte array.
 *
 */
public abstract class Decoder 
{
	/**
	 * This enum contains all possible decode results
	 *
	 */
	public static enum DecodeResult
	{
		/** Decoder successfully decoded passed frame content to parsed tag object */
		SUCCESSFUL,
		/** Decoder failed to decode content of passed frame or parsing error occurred */
		FAILED,
		/** Decoder failed due to limited RAM (out of enough memory space) */
		OUT_OF_MEMORY,
		/** Some argument was invalid (like null array or insufficient array boundaries) */
		INVALID_ARGUMENT,
		/** @deprecated frame decoding core procedure was invoked correctly and function call was successful, but some error occurred within called function */
		@Deprecated
		NATIVE_CODE_INVOCATION_ERROR
	}
	
	/**
	 * Bit values to OR together for setDecodeFlags.
	 */
	public static final class DECODE_FLAGS
	{
		/** 90 degree rotation required to properly process image frame */
		public static int ROTATE_90		= 0x0001;
	}
	
	/** 
	 * Defines the callback for adding to the Decoder class to handle the decoding completion 
	 * 
	 */
	public interface DecodeResultCallback
	{
		/** Sent back when decoding of the frame was completed */
		public void onDecodeComplete(DecodeResult decodeResult, Tag resultTag);
	}
	
	/**
	 * Call before decode. CustomStandardDecoder also clears decode areas and flags here.
	 */
	public abstract Boolean initialize();
	public abstract void shutdown();
	
	/**
	 * Asynchronous: true only means the frame was queued. The outcome arrives through
	 * DecodeResultCallback and getLastDecodeResult/getLastDecodedTag.
	 */
	public abstract Boolean decode(byte[] frame, int width, int height);
	/**
	 * Synchronous: parses an already decoded string and returns null if it cannot be parsed.
	 */
	public abstract Tag parse(String tagString, Tag.BarcodeType barcodeType);
	
	public abstract Boolean isInitialized();
	public abstract Boolean isDecoding();
	
	public abstract Tag getLastDecodedTag();
	public abstract DecodeResult getLastDecodeResult();
	
	public abstract Boolean setDecodeResultCallback(DecodeResultCallback decodeResultCallback);
	
	public abstract void setDecodeArea(Rect decodeArea);
	public abstract void setViewfinderArea(Rect viewfinderArea);
	public abstract void setDecodeFlags(int decodeFlags);
	
	public abstract String getDecoderVersion();
}
