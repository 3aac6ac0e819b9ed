package com.ralvenia.sdk.decoder;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * getDecodedTag returns the tag of the last SUCCESSFUL result passed to onDecodeComplete, and null
 * after any other result.
 */
public class DecoderInstance implements Decoder.DecodeResultCallback {
	private Decoder decoder;
	private Tag tag;

	public DecoderInstance() {
		decoder = new StandardDecoder();
	}

	public void decode(byte[] data, int width, int height) {
		if (!decoder.isInitialized()) {
			decoder.initialize();
		}
		decoder.decode(data, width, height);

		decoder.shutdown();
	}

	public void decode(Bitmap bitmap) {
		if (!decoder.isInitialized()) {
			decoder.initialize();
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument 0 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
		byte[] byteArray = baos.toByteArray();
		try {
			// Closing a ByteArrayOutputStream has no effect.
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		decoder.decode(byteArray, width, height);

		decoder.shutdown();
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
	}
}
