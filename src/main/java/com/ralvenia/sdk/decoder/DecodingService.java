/*
 * Deprecated service shell that builds a StandardDecoder and a Parser at construction; onBind
 * returns null, so binding clients receive no IBinder.
 */
package com.ralvenia.sdk.decoder;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralvenia.sdk.premium.parser.AbstractCallBackParser;
import com.garvofen.parser.Parser;

/* service class represents Decoding Service */
@Deprecated
public class DecodingService extends Service {
	private Decoder decoder;
	private AbstractCallBackParser currentCallBackParser;
	private Parser parser;

	public DecodingService() {
		super();
		decoder = new StandardDecoder();
		parser = new Parser();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
