package com.ralvenia.sdk.decoder;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.parser.Parser;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Decodes frames on its own looper thread. __SYNC guards the thread's lifecycle, __SYNC_DATA
 * guards decode state, settings and the callback, and __SYNC_PARSER serialises the parser shared
 * by parse() and the decoder thread. Where both of the first two are held, __SYNC is taken first.
 */
public class StandardDecoder extends Decoder {
	private Object __SYNC_DATA = new Object();
	private Object __SYNC_PARSER = new Object();
	private Object __SYNC = new Object();

// Decoder data
	private Tag mLastDecodedTag = null;
    private DecodeResult mLastDecodeResult = DecodeResult.FAILED;
	private DecodeResultCallback mDecodeResultCallback = null;
	private Boolean mDecoding = false;

// Internal classes and attrs
	private DecoderThread mDecoderThread = null;
	private Parser mParser = null;
	private NativeDecoder mNativeDecoder = null;
	private Rect mDecodeArea = null;
	private Rect mViewfinderArea = null;
	private int mDecodeFlags = 0;

// JAVA decoder
	private com.garvofen.decoder.Decoder mJavaDecoder = null;

	/**
	 * Constructor
	 */
    public StandardDecoder() {
        super();

		mParser = new Parser();
		mNativeDecoder = new NativeDecoder();

		mParser.SetParserMask(new Parser.ParseFlag(
				Parser.ParseFlag.ParseFlag_Text.toInt() |					// Basic text
				Parser.ParseFlag.ParseFlag_Web.toInt() |					// Basic web address
				Parser.ParseFlag.ParseFlag_Contact.toInt() | 					// Basic contact
				Parser.ParseFlag.ParseFlag_Sms.toInt() | 						// Basic SMS
				Parser.ParseFlag.ParseFlag_Mms.toInt() | 						// Basic MMS
				Parser.ParseFlag.ParseFlag_Call.toInt() | 						// Call tags
				Parser.ParseFlag.ParseFlag_IndirectWeb.toInt() | 				// Indirect tags
				Parser.ParseFlag.ParseFlag_IndirectContact.toInt() | 			// Indirect tags
				Parser.ParseFlag.ParseFlag_Product.toInt() | 					// Products
				Parser.ParseFlag.ParseFlag_AndroidMarket.toInt() |			// Android Market link
				Parser.ParseFlag.ParseFlag_Wifi.toInt()	));				// Wifi credentials
	}

	@Override
	public Boolean initialize() {
		Boolean result = false;

		synchronized (__SYNC) {
			// A thread is created only when none exists, and settings return to defaults then. If
			// an earlier thread has died, false is returned and no new thread starts until
			// shutdown() clears the reference.
			if (null == mDecoderThread) {
				mDecoderThread = new DecoderThread();
				mDecodeArea = null;
				mViewfinderArea = null;
				mDecodeFlags = 0;
				mDecoderThread.start();
				result = true;
			}
			else if (mDecoderThread.isAlive()) {
				result = true;
			}
		}

		return result;
	}

	@Override
	public void shutdown() {
		synchronized (__SYNC) {
			if (null != mDecoderThread) {
				try {
					// A failure to post the quit message, such as when the handler is not yet
					// created, is ignored: the thread then ends once it finds it was dropped. The
					// finally block still clears all state, so the next initialize() starts a new thread.
					Message.obtain(mDecoderThread.getHandler(), DecoderThread.MSG_QUIT).sendToTarget();
				}
				catch (Throwable thr) {
				}
				finally {
					mDecoderThread = null;
					mLastDecodedTag = null;
					mLastDecodeResult = DecodeResult.FAILED;
					mDecodeResultCallback = null;
					mDecoding = false;
					mDecodeArea = null;
					mViewfinderArea = null;
				}
			}
		}
	}

	@Override
	public Boolean decode(byte[] imageData, int imageWidth, int imageHeight) {
		Boolean result = false;

		synchronized (__SYNC) {
			if (null != mDecoderThread) {
				// The handler stays null until the new thread has created it, so a decode() right
				// after initialize() can return false.
				Handler mHandler = mDecoderThread.getHandler();
				if (null != mHandler) {
					synchronized (__SYNC_DATA) {
						// The array is queued by reference, not copied, so the caller must not
						// change it until the result arrives. Frames are refused while one is
						// being decoded.
						if (null != imageData && imageWidth > 0 && imageHeight > 0 && !mDecoding) {
							Message.obtain(mHandler, DecoderThread.MSG_DECODE, imageWidth, imageHeight, imageData).sendToTarget();
							result = true;
						}
					}
				}
			}
		}

		return result;
	}

	@Override
	public Tag parse(String codedString, Tag.BarcodeType barcodeType) {
		Tag result = null;

		// Any exception, including the one a null barcode type causes, yields null.
		try {
			synchronized (__SYNC_PARSER) {
				Parser.Tag parserTag = new Parser.Tag();
				Parser.ParseResult parseResult = mParser.Parse(TagBarcodeTypeToParserBarcodeType(barcodeType), codedString, parserTag);
				result = (Parser.ParseResult.PResult_Success == parseResult) ? parserTagToDecoderTag(barcodeType, codedString, parserTag) : null;
			}
		}
		catch (Exception e) {
		}

		return result;
	}

	@Override
	public Boolean isInitialized() {
		synchronized (__SYNC_DATA) {
		return (null != mDecoderThread && mDecoderThread.isAlive());
		}
	}

	@Override
    public Boolean isDecoding() {
		Boolean result = false;

		synchronized (__SYNC) {
			synchronized (__SYNC_DATA) {
				if (null != mDecoderThread) {
					result = mDecoding;
				}
			}
		}

		return result;
	}

	@Override
	public Tag getLastDecodedTag () {
		synchronized (__SYNC_DATA) {
			return mLastDecodedTag;
		}
	}

	@Override
	public DecodeResult getLastDecodeResult() {
		synchronized (__SYNC_DATA) {
			return mLastDecodeResult;
		}
	}

	@Override
	public Boolean setDecodeResultCallback(DecodeResultCallback decodeResultCallback) {
		synchronized (__SYNC_DATA) {
			mDecodeResultCallback = decodeResultCallback;
		}

		return true;
	}

	@Override
	public void setDecodeArea(Rect decodeArea) {
		synchronized (__SYNC_DATA) {
			mDecodeArea = (null == decodeArea) ? null : new Rect(decodeArea);
		}
	}

	@Override
	public void setViewfinderArea(Rect viewfinderArea) {
		synchronized (__SYNC_DATA) {
			mViewfinderArea = (null == viewfinderArea) ? null : new Rect(viewfinderArea);
		}
	}

	@Override
	public void setDecodeFlags(int decodeFlags) {
		synchronized (__SYNC_DATA) {
			mDecodeFlags = decodeFlags;
		}
	}

	/**
	 * Any Error or exception from the native call, such as a missing native library, leaves a
	 * two-element array of nulls.
	 */
	public Object[] getPerformanceData() {
		Object[] result = new Object[2];

		synchronized (__SYNC_DATA) {
			try {
				result = mNativeDecoder.getPerformanceData();
			}
			catch (Error e) {
			}
			catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * Runs on the decoder thread. The result is stored with __SYNC_DATA held, and the callback is
	 * called after the lock is released.
	 */
	private void onDecodeComplete(DecodeResult decodeResult, Tag tag) {
		DecodeResultCallback callback;
		synchronized (__SYNC_DATA) {
			mLastDecodeResult = decodeResult;
			mLastDecodedTag = tag;
			callback = mDecodeResultCallback;
		}

		if (null != callback) {
			callback.onDecodeComplete(decodeResult, tag);
		}
	}

	/////////////////////////////
	// Internal classes
	////////////////////////////
	// Thread used to decode
	private class DecoderThread extends Thread {
		public static final int MSG_QUIT = 0;
		public static final int MSG_DECODE = 1;

		// Internal class used to communicate when the native decoder is available or not
		class NativeDecoderStatus {
			public static final int UNKNOWN = -1;
			public static final int AVAILABLE = 1;
			public static final int UNAVAILABLE = 2;
		}

		class DecodeResultHolder {
			public DecodeResult decodeResult;
			public Tag tag;

			public DecodeResultHolder(DecodeResult decodeResult, Tag tag) {
				this.decodeResult = decodeResult;
				this.tag = tag;
			}
		}

		private Object __SYNC = new Object();
		private Handler mHandler = null;
		/**
		 * Touched only on the decoder thread. It leaves UNKNOWN at most once, for AVAILABLE or
		 * UNAVAILABLE, and then keeps that value.
		 */
		private int mNativeDecoderStatus = NativeDecoderStatus.UNKNOWN;

		public DecoderThread () {
		}

		@Override
		public void run() {
			try {
				Looper.prepare();
			}
			catch(Throwable thr) {
			}

			if (null == mHandler) {
				try {
					synchronized (__SYNC) {
						mHandler = createHandler();
					}
				}
				catch(Exception e) {
				}
			}
			// a thread dropped by shutdown before its handler existed ends here
			synchronized (StandardDecoder.this.__SYNC) {
				if (mDecoderThread != this) {
					return;
				}
			}

			try {
				// The call is blocking until Looper is quitted.
				Looper.loop();
			}
			catch(Throwable thr) {
			}
		}

		public Handler getHandler() {
			synchronized (__SYNC) {
				return mHandler;
			}
		}

		private Handler createHandler() {
			return new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_QUIT: {
						// Ends Looper.loop(), so run() returns, the thread dies and
						// isInitialized() turns false.
						Looper.myLooper().quit();
					}
					break;

				case MSG_DECODE: {
					int width = msg.arg1;
					int height = msg.arg2;
					int decodeFlags = 0;
					Rect decodeArea;
					Rect viewfinderArea;

				// Initialize
					synchronized (__SYNC_DATA) {
						// decode() refuses new frames while this flag is set. Settings are copied
						// here so that the decode itself runs without the lock.
						mDecoding = true;
						decodeFlags = mDecodeFlags;
						// The decode area is clipped to the frame and the viewfinder to the decode
						// area. For example, a 640x480 frame with a decode area of
						// (600,400,800,600) gives (600,400,640,480). Rect.intersect() leaves a
						// rectangle unchanged when there is no overlap.
						decodeArea = (null == mDecodeArea) ? new Rect(0, 0, width, height) : new Rect(mDecodeArea);
						decodeArea.intersect(new Rect(0, 0, width, height));
						viewfinderArea = (null == mViewfinderArea) ? new Rect(0, 0, width, height) : new Rect(mViewfinderArea);
						viewfinderArea.intersect(decodeArea);
					}

					// Runs outside __SYNC_DATA so that a long decode does not block getters and
					// setters.
					DecodeResultHolder decodeResultHolder = decode((byte[]) msg.obj, msg.arg1, msg.arg2, decodeArea, viewfinderArea, decodeFlags);

				// Finalize
					synchronized (__SYNC_DATA) {
						mDecoding = false;
					}
					onDecodeComplete(decodeResultHolder.decodeResult, decodeResultHolder.tag);
				}
				break;
					}
				}
			};
		}

		/**
		 *	Main decoding function.
		 */
		private DecodeResultHolder decode(byte[] imageData, int imageWidth, int imageHeight, Rect decodeArea, Rect viewfinderArea, int decodeFlags) {
			DecodeResult decodeResult = DecodeResult.FAILED;
			Tag tag = null;

		// There are two possibilities:
		// 1. Use the native decoder.
		// 2. If the native decoder is not available use the JAVA decoder implementation
			if (null == imageData || imageWidth <= 0 || imageHeight <= 0 || null == decodeArea || decodeArea.isEmpty() || null == viewfinderArea || viewfinderArea.isEmpty()) {
				// Also reached when a configured area is empty.
				decodeResult = DecodeResult.INVALID_ARGUMENT;
			}
			else if (NativeDecoderStatus.UNKNOWN == mNativeDecoderStatus) {
			// Try to use native decoder
				try {
					// Probe frame. Once the status is known, the same frame is decoded below. An
					// UnsatisfiedLinkError moves this and later frames to the Java decoder. Other
					// throwables keep the status UNKNOWN, so the next frame probes again.
					ByteBuffer byteBuffer = ByteBuffer.allocateDirect(imageData.length);
					byteBuffer.put(imageData, 0, imageData.length);
					mNativeDecoder.launchDecoder(byteBuffer, imageWidth, imageHeight,
							decodeArea.left, decodeArea.top, decodeArea.right, decodeArea.bottom,
							viewfinderArea.left, viewfinderArea.top, viewfinderArea.right, viewfinderArea.bottom,
							decodeFlags, SdkUtils.buildVersion);

					// If we had been able to decode until here it is clear that the NativeDecoder is available
					mNativeDecoderStatus = NativeDecoderStatus.AVAILABLE;
				}
				catch (UnsatisfiedLinkError e) {
					// If we reach here it is clear that NativeDecoder is unavailable
					mNativeDecoderStatus = NativeDecoderStatus.UNAVAILABLE;
					decodeResult = DecodeResult.FAILED;
				}
				catch (Throwable thr) {
					// If we reach here it is possible that the decode function has encountered a problem during the decode process.
					// To be safe we do not affirm anything about the NativeDecoder status therefore decoder failure is the result
					decodeResult = DecodeResult.FAILED;
				}
			}
			if (NativeDecoderStatus.UNKNOWN != mNativeDecoderStatus && DecodeResult.INVALID_ARGUMENT != decodeResult) {
				// Handle definitive native decoder statuses: AVAILABLE and UNAVAILABLE
				try {
					// A new direct buffer the size of the frame is allocated for every frame.
					// Running out of memory yields OUT_OF_MEMORY rather than FAILED.
					Tag.BarcodeType barcodeType = Tag.BarcodeType.UNKNOWN;
					String codedString = null;

				// Create buffer
					ByteBuffer byteBuffer = ByteBuffer.allocateDirect(imageData.length);
					byteBuffer.put(imageData, 0, imageData.length);

					if (NativeDecoderStatus.AVAILABLE == mNativeDecoderStatus) {
					// NativeDecoder is available
						boolean bResult = mNativeDecoder.launchDecoder(byteBuffer, imageWidth, imageHeight,
								decodeArea.left, decodeArea.top, decodeArea.right, decodeArea.bottom,
								viewfinderArea.left, viewfinderArea.top, viewfinderArea.right, viewfinderArea.bottom,
								decodeFlags, SdkUtils.buildVersion);

						if (bResult) {
							barcodeType = Tag.BarcodeType.getBarcodeTypeFromInt(mNativeDecoder.getTagType());
							codedString = mNativeDecoder.getDecodedString();
						}
					}
					else {
					// Java decoder is used because NativeDecoder is unavailable

						if (null == mJavaDecoder) {
							// Created on the first frame after the native decoder proves
							// unavailable, then reused.
							mJavaDecoder = new com.garvofen.decoder.Decoder();
							mJavaDecoder.setDecodersToUse(7);
						}

						if (mJavaDecoder.decode(imageData, imageWidth, imageHeight)) {
							codedString = mJavaDecoder.getDecodedString();

							// Code type 2 is Data Matrix, 4 is 1D, anything else is treated as QR code
							int codeType = mJavaDecoder.getCodeType();
							barcodeType = 	(2 == codeType) ?
											Tag.BarcodeType.DATAMATRIX :
											(4 == codeType) ?
											Tag.BarcodeType.BARCODE_1D :
											Tag.BarcodeType.QRCODE;
						}
					}

				// Post decoding process.
					if (null != codedString && Tag.BarcodeType.UNKNOWN != barcodeType) {
						// Try to parse result.
						synchronized (__SYNC_PARSER) {
								Parser.Tag parserTag = new Parser.Tag();
								Parser.ParseResult parseResult = mParser.Parse(
										TagBarcodeTypeToParserBarcodeType(barcodeType),
										codedString,
										parserTag);

								tag = (Parser.ParseResult.PResult_Success == parseResult) ? parserTagToDecoderTag(barcodeType, codedString, parserTag) : null;
						}

						// A decoded string that the parser rejects still gives FAILED.
						decodeResult = (null != tag) ? DecodeResult.SUCCESSFUL : DecodeResult.FAILED;
					}
					else {
						decodeResult = DecodeResult.FAILED;
					}
				}
				catch (OutOfMemoryError e) {
					decodeResult = DecodeResult.OUT_OF_MEMORY;
				}
				catch (Throwable thr) {
					decodeResult = DecodeResult.FAILED;
				}
			}

			return new DecodeResultHolder(decodeResult, tag);
		}
	}

	////////////////////////////////////////
	private static Parser.BarcodeTypeInternal TagBarcodeTypeToParserBarcodeType(Tag.BarcodeType decoderTagBarcodeType) {
		// A null type makes this switch throw NullPointerException. Any type not listed is parsed
		// as QR.
		switch (decoderTagBarcodeType) {
		case DATAMATRIX:
			return Parser.BarcodeTypeInternal.BarcodeTypeDm;

		case BARCODE_1D:
			return Parser.BarcodeTypeInternal.BarcodeType1D;

		case QRCODE:
		default:
			return Parser.BarcodeTypeInternal.BarcodeTypeQr;
		}
	}

	/**
	 * Returns null unless the parser found a content type and at least one field. Content types
	 * not listed become TEXT with the raw string as their only field. Fields of unknown type are
	 * dropped, and a null title becomes "".
	 */
	private static Tag parserTagToDecoderTag(Tag.BarcodeType decoderTagBarcodeType, String codedString, Parser.Tag parserTag) {
		Tag resultTag = null;

		// Parsing result must be successful.
		if (Parser.ContentType.ContentType_None != parserTag.contentType && null != parserTag.pContentFields && parserTag.pContentFields.length > 0) {
			/////////////////////////////
			// Parsing had been successful

			// Content type
			Tag.ContentType contentType = Tag.ContentType.TEXT;
			boolean isUnparsed = false;
			switch (parserTag.contentType) {
			case ContentType_AndroidMarket:
				contentType = Tag.ContentType.ANDROIDMARKET;
				break;

			case ContentType_Contact:
				contentType = Tag.ContentType.CONTACT;
				break;

			case ContentType_Call:
				contentType = Tag.ContentType.CALL;
				break;

			case ContentType_Email:
				contentType = Tag.ContentType.EMAIL;
				break;

			case ContentType_IndirectContact:
				contentType = Tag.ContentType.INDIRECTCONTACT;
				break;

			case ContentType_IndirectWeb:
				contentType = Tag.ContentType.INDIRECTWEB;
				break;

			case ContentType_Mms:
				contentType = Tag.ContentType.MMS;
				break;

			case ContentType_Product:
				contentType = Tag.ContentType.PRODUCT;
				break;

			case ContentType_Sms:
				contentType = Tag.ContentType.SMS;
				break;

			case ContentType_Text:
				contentType = Tag.ContentType.TEXT;
				break;

			case ContentType_Web:
				contentType = Tag.ContentType.WEB;
				break;

			case ContentType_Wifi:
				contentType = Tag.ContentType.WIFI;
				break;

			default:
				isUnparsed = true;
				break;
			}

			resultTag = new Tag(decoderTagBarcodeType, contentType, codedString, (null == parserTag.pTitle) ? "" : new String(parserTag.pTitle));
			List<Tag.Field> fieldList = resultTag.getFields();

			if (!isUnparsed) {
			////////////////////
			// Process fields
				for (Parser.ContentField contentField : parserTag.pContentFields) {
					if (Tag.Field.FieldType.FieldType_Unknown != contentField.fieldType) {
						fieldList.add(new Tag.Field(contentField.fieldType, (null == contentField.pFieldStr) ? "" : new String(contentField.pFieldStr)));
					}
				}
			}
			else {
				// Raw text
				fieldList.add(new Tag.Field(Tag.Field.FieldType.FieldType_Text, codedString));
			}
		}
		else {
			// Parsing failed
			resultTag = null;
		}

		return resultTag;
	}

    @Override
    public String getDecoderVersion() {
        return "";
    }

}
