package com.ralvenia.sdk.decoder;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Decodes one frame or bitmap and waits for the result. getDecodedTag returns the tag of the last
 * SUCCESSFUL result passed to onDecodeComplete, and null after any other result.
 */
public class DecoderInstance implements Decoder.DecodeResultCallback {
	private Decoder decoder;
	private Tag tag;
	private CountDownLatch decoded;

	public DecoderInstance() {
		decoder = new StandardDecoder();
	}

	public void decode(byte[] data, int width, int height) {
		if (!decoder.isInitialized()) {
			decoder.initialize();
		}
		decoder.setDecodeResultCallback(this);
		// The first frame of a new decoder thread only probes the native decoder and reports
		// FAILED, so a failed frame is decoded a second time.
		int attempts = 0;
		try {
			do {
				tag = null;
				decoded = new CountDownLatch(1);
				// decode() refuses the frame until the decoder thread has its handler.
				while (!decoder.decode(data, width, height)) {
					Thread.sleep(10);
				}
				decoded.await(10, TimeUnit.SECONDS);
			} while (tag == null && ++attempts < 2);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}

		decoder.shutdown();
	}

	public void decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// The decoder reads 8-bit luminance, one byte per pixel.
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] luminance = new byte[width * height];
		for (int i = 0; i < pixels.length; i++) {
			luminance[i] = (byte) ((Color.red(pixels[i]) * 299 + Color.green(pixels[i]) * 587 + Color.blue(pixels[i]) * 114) / 1000);
		}

		decode(luminance, width, height);
	}

	public Tag getDecodedTag() {
		return tag;
	}

	@Override
	public void onDecodeComplete(Decoder.DecodeResult decodeResult, Tag resultTag) {
		if (decodeResult == Decoder.DecodeResult.SUCCESSFUL) {
			tag = resultTag;
		} else {
			tag = null;
		}
		decoded.countDown();
	}
}
