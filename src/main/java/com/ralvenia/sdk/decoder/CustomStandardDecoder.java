package com.ralvenia.sdk.decoder;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ralvenia.sdk.decoder.Tag.BarcodeType;
import com.ralvenia.sdk.premium.parser.CustomDataParser;
import com.ralvenia.sdk.premium.parser.CustomDataParser.ParseFlag;
import com.ralvenia.sdk.utils.SdkUtils;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * Asynchronous decoder. Frames go to a single DecoderThread and are decoded with the native
 * library, or with the Java decoder if that library cannot be linked. They are then parsed into a
 * Tag and reported through the callback.
 */
public class CustomStandardDecoder extends Decoder
{	
	/**
	 * Lock order is __SYNC then __SYNC_DATA, as in decode and isDecoding. __SYNC guards the thread
	 * reference, __SYNC_DATA guards geometry, flags, results and the callback, and __SYNC_PARSER
	 * serializes every use of mParser.
	 */
	private Object __SYNC_DATA = new Object();
	private Object __SYNC_PARSER = new Object();
	private Object __SYNC = new Object();
	
	// decoding results
	private Tag mLastDecodedTag = null;
	/**
	 * Stays FAILED until a frame completes, and is reset to FAILED by shutdown.
	 */
	private DecodeResult mLastDecodeResult = DecodeResult.FAILED;
	
	// decode callback
	private DecodeResultCallback mDecodeResultCallback = null;
	
	// actual decoding task states
	private Boolean mDecoding = false;
	
	// decoder thread
	private DecoderThread mDecoderThread = null;
	// tag parser
	private CustomDataParser mParser;
	// native decoder
	private NativeDecoder mNativeDecoder = null;
	// java decoder fallback
	private com.garvofen.decoder.Decoder mJavaDecoder = null;
	
	// regions
	private Rect mDecodeArea = null;
	private Rect mViewfinderArea = null;
	
	// decode flags
	private int mDecodeFlags = 0;
	
	public CustomStandardDecoder()
	{
		this.mParser = new CustomDataParser();
		this.mNativeDecoder = new NativeDecoder();
		
		// This mask is set only here, so the enabled content types are fixed for the life of the
		// decoder.
		ParseFlag parseFlag = new ParseFlag(ParseFlag.ParseFlag_Text.toInt()  
                | ParseFlag.ParseFlag_Web.toInt()
                | ParseFlag.ParseFlag_Contact.toInt()
                | ParseFlag.ParseFlag_Sms.toInt()
                | ParseFlag.ParseFlag_Mms.toInt()
                | ParseFlag.ParseFlag_Call.toInt()
                | ParseFlag.ParseFlag_IndirectWeb.toInt()
                | ParseFlag.ParseFlag_IndirectContact.toInt()
                | ParseFlag.ParseFlag_Product.toInt()
                | ParseFlag.ParseFlag_AndroidMarket.toInt()
                | ParseFlag.ParseFlag_Wifi.toInt()
               );
		
		mParser.SetParserMask(parseFlag);
	}
	
	/**
	 * Native decoder state, decided on the first decode attempt and then kept. Only the decoder
	 * thread reads or writes it, so it is not locked.
	 */
	private class NativeDecoderStatus
	{
		public static final int UNKNOWN 		= -1;
		public static final int AVAILABLE 		= 1;
		public static final int UNAVAILABLE 	= 2;
	}
	
	/* decoder thread class */
	private class DecoderThread extends Thread
	{
		/* message types for communication with decoder thread */
		public static final int MSG_QUIT 		= 0;
		public static final int MSG_DECODE 		= 1;
		
		/* holder class of decoding operation result */
		class DecodeResultHolder
		{
			public DecodeResult decodeResult;
			public Tag tag;
			public DecodeResultHolder(DecodeResult decodeResult, Tag tag)
			{
				this.decodeResult = decodeResult;
				this.tag = tag;
			}
		}
		
		/* handler creation sync primitive */
		private Object __SYNC = new Object();
		/* message loop handler */
		private Handler mHandler = null;
		
		/* native decoder status */
		private int mNativeDecoderStatus = NativeDecoderStatus.UNKNOWN;
		
		public DecoderThread()
		{
			super();
		}
		
		/**
		 * Runs a Looper on this thread so handler messages are processed here. Until the handler
		 * is created, decode() returns false.
		 */
		@Override
		public void run()
		{
			// prepare message loop
			try
			{
				// Looper.prepare() throws if this thread already has a Looper; that error is
				// ignored.
				Looper.prepare();
			}
			catch (Throwable t)
			{ }
			// create handler if not already created from main thread
			if (this.mHandler == null)
			{
				try
				{
					synchronized (this.__SYNC)
					{
						this.mHandler = this.createHandler();
					}
				}
				catch (Exception e)
				{
				}	
			}
			// a thread dropped by shutdown before its handler existed ends here
			synchronized (CustomStandardDecoder.this.__SYNC)
			{
				if (CustomStandardDecoder.this.mDecoderThread != this)
				{
					return;
				}
			}
			// run message loop
			try
			{
				// Blocks until MSG_QUIT quits the loop; the thread then ends and isInitialized()
				// turns false.
				Looper.loop();
			}
			catch (Throwable t)
			{ }
		}

		/* handler creation method */
		private Handler createHandler()
		{
			// Created on the decoder thread, so the handler binds to this thread's Looper.
			return new Handler()
			{
		        @Override
		        public void handleMessage(Message msg)
		        {
		        	switch (msg.what)
		        	{
		        		case MSG_QUIT:
		        			// quit message loop
		        			Looper.myLooper().quit();
		        			break;
		        		case MSG_DECODE:
		        			// decode passed frame
		        			// frame buffer is contained in msg.obj  
		        			// LOCK REQUESTED IMAGE GEOMETRY AND FLAGS
		        			int decodeFlags = 0;
		        			// frame geometry
		        			Rect decodeArea = null;
		        			Rect viewfinderArea = null;
		        			// arg1 and arg2 carry the width and height given to decode(frame,
		        			// width, height).
		        			int width = msg.arg1;
		        			int height = msg.arg2;
		        			// Geometry and flags are copied under the lock, so setter calls made
		        			// mid-decode only affect the next frame.
		        			synchronized (CustomStandardDecoder.this.__SYNC_DATA)
		        			{
		        				// set decoding flag
		        				CustomStandardDecoder.this.mDecoding = true;
		        				// extract decode flags
		        				decodeFlags = CustomStandardDecoder.this.mDecodeFlags;
		        				// copy decode area rectangle and adjust it to fit frame
		        				decodeArea = CustomStandardDecoder.this.mDecodeArea == null ? new Rect(0, 0, width, height) : new Rect(CustomStandardDecoder.this.mDecodeArea);
		        				// Clips to the frame, e.g. area (600,400,800,600) on a 640x480
		        				// frame becomes (600,400,640,480).
		        				decodeArea.intersect(new Rect(0, 0, width, height));
		        				// copy viewfinder area rectangle and adjust it to fit frame and decode area
		        		        viewfinderArea = CustomStandardDecoder.this.mViewfinderArea == null ? new Rect(0, 0, width, height) : new Rect(CustomStandardDecoder.this.mViewfinderArea);
		        		        // When the two overlap, the viewfinder is cut down to the already
		        		        // clipped decode area.
		        		        viewfinderArea.intersect(decodeArea);
		        			}
		        			// UNLOCK REQUESTED IMAGE GEOMETRY AND FLAGS
		        			// FRAME DECODING PROCEDURE
		        			// decode frame
			        		DecodeResultHolder decodeResultHolder = DecoderThread.this.decode((byte [])msg.obj, msg.arg1, msg.arg2, 
			        																decodeArea, viewfinderArea, decodeFlags);
			        		
			        		// report about decoding result
			        		// LOCK DECODING RESULTS STATE HOLDING OBJECTS
			        		synchronized (CustomStandardDecoder.this.__SYNC_DATA)
			        		{
			        			// reset decoding flag
			        			CustomStandardDecoder.this.mDecoding = false;
			        		}
			        		// UNLOCK DECODING RESULTS STATE HOLDING OBJECTS
			        		// report decoding result - pass decoding result
			        		CustomStandardDecoder.this.onDecodeComplete(decodeResultHolder.decodeResult, decodeResultHolder.tag);
		        			break;
		        	}
		        }
		    };
		}

		/* frame decoding core - implements native/java decoder invocation logic 
		 * and complete decoding result reporting logic for frame decoding procedure */
		private DecodeResultHolder decode(byte[] frameBuffer, int width, int height, Rect decodeArea, Rect viewfinderArea, int decodeFlags)
		{
			Tag 			tag 				= null;
			// Stays FAILED unless a branch below sets it, as on the first, probing frame.
			DecodeResult 	result 				= DecodeResult.FAILED;
			
			// check for correct arguments
			if (frameBuffer != null && width > 0 && height > 0 && 
					decodeArea != null && !decodeArea.isEmpty() && 
					viewfinderArea != null && !viewfinderArea.isEmpty() )
			{		
				// LAUNCH DECODING PROCEDURE
				// initialize decoder if necessary
				if (NativeDecoderStatus.UNKNOWN == this.mNativeDecoderStatus)
				{
					// native decoder status is unknown, launch the decoder first
					// time
					// try to initialize native decoder
					try
					{
						// transform buffer to direct byte buffer
						ByteBuffer frameBufferDirect = ByteBuffer.allocateDirect(frameBuffer.length);
						// Native code takes a direct buffer, so every frame is copied into newly
						// allocated direct memory.
						frameBufferDirect.put(frameBuffer);
						
						// The first call only probes the library and its return value is ignored,
						// so this frame reports FAILED. A link error switches later frames to the
						// Java decoder. Any other throwable leaves the status UNKNOWN, so the next
						// frame probes again.
						CustomStandardDecoder.this.mNativeDecoder.launchDecoder(frameBufferDirect, width, height,
	        					decodeArea.left, decodeArea.top, decodeArea.right, decodeArea.bottom,
	        					viewfinderArea.left, viewfinderArea.top, viewfinderArea.right, viewfinderArea.bottom,
	        					decodeFlags, SdkUtils.buildVersion);
						
						this.mNativeDecoderStatus = NativeDecoderStatus.AVAILABLE;
					}
					// catch native unsatisfied link error with switching to java decoder
					catch (UnsatisfiedLinkError ulinke)
					{
						this.mNativeDecoderStatus = NativeDecoderStatus.UNAVAILABLE;
					}
					catch (Throwable t)
					{}
				}
				else
				{
					// native decoder status is known
					BarcodeType barcodeType	= BarcodeType.UNKNOWN;
					String rawText = null;
					try
					{
						// Second copy path; an OutOfMemoryError here is reported as OUT_OF_MEMORY.
						ByteBuffer frameBufferDirect = ByteBuffer.allocateDirect(frameBuffer.length);
						frameBufferDirect.put(frameBuffer);
						// decode with native decoder
						// decode frame
						if (NativeDecoderStatus.AVAILABLE == this.mNativeDecoderStatus)
						{
							// native decoder is ready
							boolean decodeResult = CustomStandardDecoder.this.mNativeDecoder.launchDecoder(frameBufferDirect, width, height, 
							        												decodeArea.left, decodeArea.top, decodeArea.right, decodeArea.bottom,
							        												viewfinderArea.left, viewfinderArea.top, viewfinderArea.right, viewfinderArea.bottom,
							        												decodeFlags, SdkUtils.buildVersion);
							// check decode result
							if (decodeResult)
							{
								// # tag type
								int tagType = CustomStandardDecoder.this.mNativeDecoder.getTagType();
								// convert to barcode type
								barcodeType = BarcodeType.getBarcodeTypeFromInt(tagType);
								
								// # raw tag
								rawText =  CustomStandardDecoder.this.mNativeDecoder.getDecodedString();
							}
						}	
						// decode using java decoder
						else
						{
							// Created lazily and only on this thread, once native decoding is
							// known to be unavailable.
							if(CustomStandardDecoder.this.mJavaDecoder == null)
							{
								CustomStandardDecoder.this.mJavaDecoder = new com.garvofen.decoder.Decoder();
								CustomStandardDecoder.this.mJavaDecoder.setDecodersToUse(7);
							}
							// decode with java decoder
							if(CustomStandardDecoder.this.mJavaDecoder.decode(frameBuffer, width, height))
							{
								// The Java decoder gets the whole frame; decode area, viewfinder
								// and decode flags are not applied on this path.
								rawText = CustomStandardDecoder.this.mJavaDecoder.getDecodedString();
		        				switch (CustomStandardDecoder.this.mJavaDecoder.getCodeType()) 
		        				{
									// Code type 2 maps to DATAMATRIX, 4 to BARCODE_1D, and every
									// other value to QRCODE.
									case 2:
		        						barcodeType = BarcodeType.DATAMATRIX;
										break;
									case 4:
	        							barcodeType = BarcodeType.BARCODE_1D;
	        							break;
									default:
										barcodeType = BarcodeType.QRCODE;
										break;
		        				}
							}
						}
						/* Parse results into Tag instance */
						Tag parsedTag = null;
						// A native success whose tag type maps to UNKNOWN is never parsed and ends
						// as FAILED.
						if (rawText != null && BarcodeType.UNKNOWN != barcodeType)
						{
							// -- LOCK PARSER --
							synchronized (CustomStandardDecoder.this.__SYNC_PARSER)
							{
								CustomDataParser.Tag parserTag = new CustomDataParser.Tag();
								// Same lock as parse(), because callers on other threads share
								// this parser instance.
								if (CustomDataParser.ParseResult.PResult_Success == CustomStandardDecoder.this.mParser.Parse(CustomStandardDecoder.TagBarcodeTypeToParserBarcodeType(barcodeType), rawText, parserTag))
								{
									// Can return null when the parser tag has no content; that
									// also ends as FAILED.
									parsedTag = parserTagToDecoderTag(barcodeType, rawText, parserTag);
									
								}
							}
							// -- UNLOCK PARSER --
						}
						// Check if parsing was successful
						if (parsedTag != null)
						{
							result = DecodeResult.SUCCESSFUL;
							tag = parsedTag;
						}
						else
						{
							result = DecodeResult.FAILED;
						}
					}
					// DECODING PROCEDURE FAILED DUE TO OUT OF MEMORY ERROR
					catch (OutOfMemoryError oome)
					{
						result = DecodeResult.OUT_OF_MEMORY;
					}
					// DECODING PROCEDURE FAILED DUE TO OTHER ERROR
					catch (Throwable t)
					{
						result = DecodeResult.FAILED;
					}
				}
			}
			else
			{
				// incorrect arguments passed
				result = DecodeResult.INVALID_ARGUMENT;
			}
			// tag is non-null only when result is SUCCESSFUL.
			return new DecodeResultHolder(result, tag);
		}
		
		/* get handler method */
		public Handler getHandler()
		{
			// Read under the same lock that run() holds while creating the handler.
			synchronized (this.__SYNC)
			{
				return this.mHandler;
			}
		}
	}
	
	/*
	 * 		performs initialization of decoder. Starts decoder thread.
	 */
	public Boolean initialize()
	{
		// LOCK INITIALIZATION
		synchronized (this.__SYNC)
		{
			// A fresh start clears areas and flags, so set them after initialize(). A later call
			// with the thread already present only reports whether it is still alive.
			if (this.mDecoderThread == null)
			{
				this.mDecoderThread = new DecoderThread();
				// reset decode area and viewfinder area
				this.mDecodeArea = null;
				this.mViewfinderArea = null;
				// reset decode flags
				this.mDecodeFlags = 0;
				
				// start decoder thread
				this.mDecoderThread.start();
				
				// True means the thread was started, not that its handler is ready yet.
				return true;
			}
			else
			{
				return this.mDecoderThread.isAlive() ? true : false;
			}
		}
		// UNLOCK INITIALIZATION
	}
	
	/*
	 * 		shuts down decoder. Stops decoder thread.
	 */
	public void shutdown()
	{
		// LOCK SHUTDOWN
		synchronized (this.__SYNC)
		{
			// MSG_QUIT is only queued, so a decode already queued is still handled first. The
			// fields are reset at once, without waiting for the thread to end.
			if (this.mDecoderThread != null)
			{
				// quitting
				try
				{
					// Throws if the thread has not created its handler yet; that is ignored and
					// the fields are still reset.
					Message.obtain(this.mDecoderThread.getHandler(), DecoderThread.MSG_QUIT).sendToTarget();
				}
				catch (Throwable t)
				{
					
				}
				finally
				{
					synchronized (this.__SYNC_DATA)
					{
						// reset properties
						this.mDecoderThread = null;
						this.mLastDecodedTag = null;
						this.mLastDecodeResult = DecodeResult.FAILED;
						// Frames still queued at this point complete with no callback to report to.
						this.mDecodeResultCallback = null;
						// reset states
						this.mDecoding = false;
						// reset decode area
						this.mDecodeArea = null;
						this.mViewfinderArea = null;
					}
				}
			}
		}
		// UNLOCK SHUTDOWN
	}
	
	/*
	 * 		Performs frame decoding to search encoded tags.
	 * @param frame	: frame to process
	 * @param width	: frame's width
	 * @param height	: frame's height
	 * @return		: true if asynchronous decoding was launched, false if arguments are invalid,
	 * 			the decoder is not initialized or another decoding is being executed now
	 */
	public Boolean decode(byte[] frame, int width, int height)
	{
		// LOCK DECODING START
		synchronized (this.__SYNC)
		{
			// get handler
			Handler handler = this.mDecoderThread == null ? null : this.mDecoderThread.getHandler();
			
			// With no handler yet (not initialized, or run() not reached), the frame is refused.
			if (handler != null)
			{
				// start decoding
				synchronized (this.__SYNC_DATA)
				{
					// check if decoding performing
					if (frame != null && width > 0 && height > 0 && !this.mDecoding)
					{
						// launch decoding thread decode procedure
						Message.obtain(handler, DecoderThread.MSG_DECODE, width, height, frame).sendToTarget();
						// The array is not copied; the decoder thread reads it later, so the
						// caller must not reuse it before the callback. mDecoding is only set when
						// the thread takes the message, so calls made before that are still
						// accepted.
						return true;
					}
				}
			}
			return false;
		}
		// UNLOCK DECODING START
	}
	
	/*
	 * @tagString - string representation of tag code
	 * @barcodeType	- type of code, one from BarcodeType
	 * @return	type-specific tag's description, null if tag code is wrong or can not be parsed
	 */
	public Tag parse(String tagString, Tag.BarcodeType barcodeType)
	{
		// Runs on the caller's thread under the shared parser lock. Any exception, e.g. from a
		// null barcodeType in the switch, yields null.
		try
		{
			// INITIATE PARSING
			// -- LOCK PARSE OPERATION
			synchronized (CustomStandardDecoder.this.__SYNC_PARSER)
			{
				// parser tag
				CustomDataParser.Tag parserTag = new CustomDataParser.Tag();
				// tag categorization and parsing
				return (CustomDataParser.ParseResult.PResult_Success != CustomStandardDecoder.this.mParser.Parse(CustomStandardDecoder.TagBarcodeTypeToParserBarcodeType(barcodeType), tagString, parserTag)) ? 
						null : parserTagToDecoderTag(barcodeType, tagString, parserTag);
			}
			// -- UNLOCK PARSE OPERATION
		}
		catch (Exception e)
		{
			
		}
		return null;
	}
	
	/*
	 * @return	whether decoder is initialized or not  
	 */
	public Boolean isInitialized()
	{
		synchronized (this.__SYNC_DATA)
		{
			// False after shutdown, and once the thread's loop has ended.
			return (this.mDecoderThread == null || !this.mDecoderThread.isAlive()) ? false : true;
		}
	}
	
	/*
	 * @return	indicates whether decoding is currently performing or not
	 */
	public Boolean isDecoding()
	{
		synchronized (this.__SYNC)
		{
			synchronized (this.__SYNC_DATA)
			{
				// After shutdown this is false even while a queued frame is still being decoded.
				return this.mDecoderThread == null ? false : this.mDecoding;
			}
		}
	}
	
	/* 	returns decoded tag of currently loaded frame 
	 * @return	latest decoded tag
	 */
	public Tag getLastDecodedTag()
	{
		synchronized (this.__SYNC_DATA)
		{
			return mLastDecodedTag;
		}
	}
	
	/* 	returns the last decoding result code
	 * 	@return	result of latest decoding process
	 */
	public DecodeResult getLastDecodeResult()
	{
		synchronized (this.__SYNC_DATA)
		{
			return mLastDecodeResult;
		}
	}
	
	/* 	sets decode result callback. The method is thread safe. */
	public Boolean setDecodeResultCallback(DecodeResultCallback decodeResultCallback)
	{
		synchronized (this.__SYNC_DATA)
		{
			// Applies to the next completed frame; null stops reporting.
			this.mDecodeResultCallback = decodeResultCallback;
		}
		return true;
	}
	
	/* sets decode area: decode area represents the area within frame that will be actually decoded
	 * once frame has been processed. Located outside of the frame area, it will be cropped to fit
	 * frame.
	 */
	public void setDecodeArea(Rect rect)
	{
		synchronized (this.__SYNC_DATA)
		{
			// Copied so later changes to the caller's Rect do not move the area; null means the
			// whole frame.
			this.mDecodeArea = (rect == null) ? null : new Rect(rect);
		}
	}
	
	/* sets view finder area - the area of scanner viewfinder.
	 * It is cropped to fit the frame and the decode area before decoding.
	 */
	public void setViewfinderArea(Rect rect)
	{
		synchronized (this.__SYNC_DATA)
		{
			// Copied; null means the whole clipped decode area.
			this.mViewfinderArea = (rect == null) ? null : new Rect(rect);
		}
	}
	
	public void setDecodeFlags(int decodeFlags)
	{
		synchronized (this.__SYNC_DATA)
		{
			// Bits from DECODE_FLAGS, read at the start of each frame and passed only to the
			// native decoder.
			this.mDecodeFlags = decodeFlags;
		}
	}
	
	/* 	returns native decoder performance data, an empty array of two elements if unavailable */
	public Object[] getPerformanceData()
	{
		Object[] performanceData;
		synchronized (this.__SYNC_DATA)
		{
			try
			{
				// The Error catch also covers UnsatisfiedLinkError when the library did not load;
				// then two null entries are returned.
				performanceData = this.mNativeDecoder.getPerformanceData();
			}
			catch (Error e)
			{
				performanceData = new Object[2];
			}
			catch (Exception e)
			{
				performanceData = new Object[2];
			}
		}
		return performanceData;
	}
	
	/* 	performs decode completion procedure: calls decode result callback */
	private void onDecodeComplete(DecodeResult decodeResult, Tag tag)
	{
		DecodeResultCallback callback;
		// LOCK DECODING RESULTS STATE HOLDING OBJECTS
		synchronized (this.__SYNC_DATA)
		{
			// update decoding results
			this.mLastDecodeResult = decodeResult;
			this.mLastDecodedTag = tag;	
			callback = this.mDecodeResultCallback;
		}
		// The callback runs on the decoder thread after __SYNC_DATA is released, so it may call
		// any method of this decoder.
		if (callback != null)
		{
			callback.onDecodeComplete(decodeResult, tag);
		}
	}
	
	/** 
	 * Converts BarcodeType to BarcodeTypeInternal 
	 * @param Tag.BarcodeType
	 * @return CustomDataParser.BarcodeTypeInternal
	 */
	private static CustomDataParser.BarcodeTypeInternal TagBarcodeTypeToParserBarcodeType(Tag.BarcodeType barcodeType)
	{
		CustomDataParser.BarcodeTypeInternal barcodeTypeInternal = null;
		
		switch (barcodeType) 
		{
			case QRCODE:
				barcodeTypeInternal = CustomDataParser.BarcodeTypeInternal.BarcodeTypeQr;
				break;
			case DATAMATRIX:
				barcodeTypeInternal = CustomDataParser.BarcodeTypeInternal.BarcodeTypeDm;
				break;
			case BARCODE_1D:
				barcodeTypeInternal = CustomDataParser.BarcodeTypeInternal.BarcodeType1D;
				break;
			default:
				// Any other type, including UNKNOWN, is parsed as QR.
				barcodeTypeInternal = CustomDataParser.BarcodeTypeInternal.BarcodeTypeQr; // default value 
				break;
		}
		return barcodeTypeInternal;
	}
	
	/** 
	 * Converts CustomDataParser.Tag to com.ralvenia.sdk.decoder.Tag 
	 * @param Tag.BarcodeType
	 * @return Tag, or null if the parser tag has no content
	 */
	private static Tag parserTagToDecoderTag(Tag.BarcodeType barcodeType, String tagString, CustomDataParser.Tag parserTag)
	{
		Tag decoderTag = null;
		// Returns null when the parser found no content type or no fields.
		if (parserTag.contentType != CustomDataParser.ContentType.ContentType_None && 
			parserTag.pContentFields != null && 
			parserTag.pContentFields.length > 0)
		{
			// get content type and determine whether single text field is required
			boolean singleTextField = false;
			Tag.ContentType contentType = Tag.ContentType.TEXT;
			switch (parserTag.contentType)
			{
				case ContentType_Call:
					contentType = Tag.ContentType.CALL;
					break;
				case ContentType_Contact:
					contentType = Tag.ContentType.CONTACT;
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
					// SMS, and any content type not listed here, becomes one text field holding
					// the whole raw string.
					singleTextField = true;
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
				case ContentType_AndroidMarket: 
					contentType = Tag.ContentType.ANDROIDMARKET;
					break;
				case ContentType_None:
					break;
				default:
					contentType = Tag.ContentType.TEXT;
					singleTextField = true;
					break;
			}
			// START TAG CREATION
			decoderTag = new Tag(barcodeType,
					contentType,
					tagString,
					parserTag.pTitle == null ? "" : new String(parserTag.pTitle));
			// extract fields
			List<Tag.Field> decoderFields = decoderTag.getFields();
			if (singleTextField)
			{
				// single text field requested
				decoderFields.add(new Tag.Field(Tag.Field.FieldType.FieldType_Text, tagString));
			}
			else
			{
				// extract all fields available in parser tag
				for (CustomDataParser.ContentField contentField : parserTag.pContentFields)
				{
					// Fields of unknown type are dropped; a null field string becomes empty.
					if (Tag.Field.FieldType.FieldType_Unknown != contentField.fieldType)
					{
						decoderFields.add(new Tag.Field(contentField.fieldType, contentField.pFieldStr == null ? "" : new String(contentField.pFieldStr)));
					}
				}
			}
		}
		return decoderTag;
	}
	
	@Override
	public String getDecoderVersion() {
		return "";
	}
}
