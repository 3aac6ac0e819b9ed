package com.ralvenia.sdk.premium.parser;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.decoder.Tag.ContentType;
import com.ralvenia.sdk.decoder.Tag.Field;
import com.ralvenia.sdk.decoder.Tag.Field.FieldType;
import com.ralvenia.sdk.premium.management.SdkDataHolder;
import com.ralvenia.sdk.utils.SdkUtils;

import java.util.List;

import org.apache.http.HttpResponse;

public final class Parser {
	/**
	 * Guards the handler checks and the queuing or thread start in parse and retrieveIndirectData.
	 */
	private Object __SYNC = new Object();
	private Handler mHandler = null;
	
	/**
	 * The handler dispatches on these codes alone, so they must stay distinct from one another.
	 */
	private static final int MSG_PARSE_TAG = 74565;
	private static final int MSG_NOTIFY_INDIRECT_RETRIEVER_STARTED = 74566;
	private static final int MSG_NOTIFY_INDIRECT_RETRIEVER_FINISHED = 74567;
	
	private IndirectRetrieverThread irt;

	/**
	 * Bundles one parse request into a single object, since a Message carries only one obj.
	 */
	private static class ParseDataHolder {
		private Tag         mTag;
		private Object      mParam;
		private Context		mContext;
		private ParserCallback mCallback;
		
		public ParseDataHolder(Tag tag, ParserCallback callback, Object param, Context context) {
			mTag			= tag;
			mParam			= param;
			mContext		= context;
			mCallback		= callback;
		}
		
		public Tag getTag() {
			return mTag;
		}
		
		public ParserCallback getCallback() {
			return mCallback;
		}
		
		public Object getParam() {
			return mParam;
		}
		
		public Context getContext() {
			return mContext;
		}
	}

	public Parser() {
		// A Handler created without a Looper binds to the constructing thread's Looper and throws
		// if that thread has none. So a Parser must be built on a Looper thread, and every client
		// callback runs on that thread.
		mHandler = getHandler();
	}
	
	/**
	 * Puts the Tag into queue.
	 * @param tag Tag to parse. Maybe null (in this case the method has no effect)
	 * @param callback Callback to invoke. Maybe null (in this case the method has no effect)
	 * @param param Param RalveNia API client to deliver to ParserCallback.
	 * @param context Android context object.
	 * @return true if Tag has been put into queue. Otherwise false.
	 */
	public boolean parse(Tag tag, ParserCallback callback, Object param, Context context) {
		boolean result = false;
		
		synchronized (__SYNC)
		{
			if (mHandler != null && tag != null && callback != null) {
				ParseDataHolder parseDataHolder = new ParseDataHolder(tag, callback, param, context);
				// Parsing happens later on the handler's thread. true means only that the request
				// was queued, not that any callback has run.
				Message.obtain(mHandler, MSG_PARSE_TAG, parseDataHolder).sendToTarget();
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Stop indirect processing thread.
	 */
	public boolean cancelIndirectRetriving() {
		boolean result;
		
		// If no retrieval has been started, irt is null and the call throws. That case is reported
		// as false, like any other failure from stopThread.
		try {
			irt.stopThread();
			result = true;
		} catch (Throwable t) {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Starts a thread retrieving the data of the IndirectRetriever.
	 * @param retriever IndirectRetriever to retrieve.  Maybe null (in this case the method has no effect)
	 * @param callback Callback. Maybe null (in this case the method has no effect)
	 * @param param Param RalveNia API client to deliver to ParserCallback.
	 * @return true if the retrieving thread has been started. Otherwise false.
	 */
	public boolean retrieveIndirectData(IndirectRetriever retriever, ParserCallback callback, Object param) {
		synchronized (__SYNC)
		{
			if (mHandler != null && retriever != null && retriever.getTag() != null && callback != null) {
				// Only the most recently started thread is kept in irt, so cancelIndirectRetriving
				// reaches only that one. The handler treats STARTED and FINISHED messages as
				// carrying an IndirectRetrieverParamsHolder and ignores any other payload.
				irt = new IndirectRetrieverThread(retriever, callback, param, mHandler, 
						MSG_NOTIFY_INDIRECT_RETRIEVER_STARTED, MSG_NOTIFY_INDIRECT_RETRIEVER_FINISHED);
				if(irt != null) {
					irt.start();
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * This method checks status of Internet connection on the device.
	 * @param context Android Context
	 * @return true if Internet connection is available, otherwise false.
	 */
	private boolean checkInternetConnection(Context context) {
		return SdkUtils.haveInternet(context);
	}
	
	/**
	 * Returns true whenever tag and callback are non-null, whichever callback fired, including
	 * onIncorrectTag and onUnknownTag. The handler ignores the result.
	 */
	private boolean parseInternal(Tag tag, ParserCallback callback, Object param, Context context) {
		boolean result = false;
		
		if (tag != null && callback != null) {
			List<Field> fields = tag.getFields();
			
			if (ContentType.TEXT == tag.getContentType()) {
				//
				//	TEXT MESSAGE
				//
				//	Contains:
				//		[text]
				//
				String text = "";
				
				// With no text field, the empty default still goes to onTextTag. onIncorrectTag
				// fires only when a text field exists but its data is null.
				for (Field field : fields) {
					//	[text]
					if (FieldType.FieldType_Text == field.getFieldType()) {
						text = field.fieldData;
						break;
					}
				}
				
				if (text != null) {
					callback.onTextTag(text, tag, param, 0);
				} else {
					callback.onIncorrectTag(tag, param);
				}
		    } else if (ContentType.WIFI == tag.getContentType()) {
		    	//
		    	//	WIFI CONNECTION
		    	//
		    	//	Contains:
		    	//		[Wi-fi SSID]
		    	//		[password]
		    	//
		    	String ssid 	 = null;
		    	String password  = null;
	    		
	    		// There is no break, so a repeated field type keeps its last value. Both SSID and
	    		// password must be present, so a tag without a password field is reported as
	    		// incorrect.
	    		for (Field field : fields) {
	    			//	[Wi-fi SSID]
	    			if (FieldType.FieldType_Wifi_SSID == field.getFieldType()) {
	    				ssid = field.fieldData;
	    			} else {
	    				//	[password]
	    				if (FieldType.FieldType_Password == field.getFieldType()) {
	    					password = field.fieldData;
	    				}
	    			}
				}
	    		
	    		if (ssid != null && password != null) {
	    			callback.onWifiTag(ssid, password, tag, param, 0);
	    		} else {
	    			callback.onIncorrectTag(tag, param);
	    		}
		    } else if (ContentType.ANDROIDMARKET == tag.getContentType()) {
		    	//	ANDROID MARKET
		    	//
		    	//	Contains:
		    	//		[Market URI]
		    	//
		    	int flags =
	    			 checkInternetConnection(context) ? 0 : ParserCallback.FLAGS.NO_INTERNET_CONNECTION;
		    	
    			String uri = null;
	    		
	    		for (Field field : fields) {
	    			if (FieldType.FieldType_Uri == field.getFieldType()) {
	    				uri = field.fieldData;
	    				break;
	    			}
				}
	    		
	    		// Missing connectivity is only flagged: the URI is still delivered, with
	    		// NO_INTERNET_CONNECTION set in flags.
	    		if (uri != null) {
	    			callback.onAndroidMarketTag(uri, tag, param, flags);
	    		} else {
	    			callback.onIncorrectTag(tag, param);
	    		}
		    } else if (ContentType.SMS == tag.getContentType() ||
		    		   ContentType.MMS == tag.getContentType()) {
		    	//	SMS MESSAGE
		    	//	MMS MESSAGE
		    	//
		    	//	Contains:
		    	//		[RECIPIENT]
		    	//		[BODY]
		    	//
		    	int flags = SdkUtils.hasPhoneAvailable(context) ? 0 : ParserCallback.FLAGS.UNSUPPORTED_FEATURE;
		    	
		    	String to = null;
    			String body = null;
	    		
	    		// There is no break, so the last recipient or body field wins.
	    		for (Field field : fields) {
	    			if (FieldType.FieldType_MsgTo == field.getFieldType()) {
	    				to = field.fieldData;
	    			} else {
	    				if (FieldType.FieldType_MsgBody == field.getFieldType()) {
	    					body = field.fieldData;
	    				}
	    			}	    				
				}
	    		
	    		// If either part is present, the missing one becomes "", so onSmsTag and onMmsTag
	    		// receive non-null strings in this branch.
	    		if (to != null || body != null) {
	    			if (to 		== null) { to 	  = ""; }
	    			if (body	== null) { body	  = ""; }
	    			
	    			if (ContentType.SMS == tag.getContentType()) {
	    	    		callback.onSmsTag(to, body, tag, param, flags);
	    			} else {
	    				callback.onMmsTag(to, body, tag, param, flags);
	    			}
	    		} else {
    				callback.onIncorrectTag(tag, param);
	    		}
		    } else if (ContentType.CALL == tag.getContentType()) {
		    	//	CALL
		    	//	Contains:
		    	//		[PHONE NUMBER]
		    	//
		    	int flags = SdkUtils.hasPhoneAvailable(context) ? 0 : ParserCallback.FLAGS.UNSUPPORTED_FEATURE;
		    	
		    	String phoneNumber = "";
	    		
	    		for (Field field : fields) {
	    			if (FieldType.FieldType_PhoneNumber == field.getFieldType()) {
	    				phoneNumber = field.fieldData;
	    				break;
	    			}
				}
	    		
	    		// Call tags never go to onIncorrectTag: the number is "" when the tag holds none
	    		// or its data is null.
	    		callback.onCallTag(phoneNumber != null ? phoneNumber : "", tag, param, flags);
		    } else if (ContentType.WEB == tag.getContentType()) {
	    		//	WEB PAGE
	    		//	Contains:
	    		//		[uri]
	    		//
		    	int flags =
		    			 checkInternetConnection(context) ? 0 : ParserCallback.FLAGS.NO_INTERNET_CONNECTION;
	    		
	    		String uri = null;
	    		
	    		for (Field field : fields) {
	    			if (FieldType.FieldType_Uri == field.getFieldType()) {
	    				uri = field.fieldData;
	    				break;
	    			}
				}
	    		
	    		// uri stays null when the tag has no URI field, and onWebTag is still called, so
	    		// the callback must accept null.
	    		callback.onWebTag(uri, tag, param, flags);
		    } else if (ContentType.CONTACT == tag.getContentType()) {
	    		//	CONTACT
	    		//	Contains:
	    		//		[vCard]
	    		//
	    		String vcard = null;
	    		
	    		for (Field field : fields) {
	    			if (FieldType.FieldType_VCard == field.getFieldType()) {
	    				vcard = field.fieldData;
	    				break;
	    			}
				}
	    		
	    		// Contact tags always carry flags 0; no connectivity or phone check is made.
	    		if (vcard != null) {
	    			callback.onContactTag(vcard, tag, param, 0);
	    		} else {
	    			callback.onIncorrectTag(tag, param);
	    		}
		    } else if (ContentType.PRODUCT == tag.getContentType()) {
	    		//	PRODUCT
	    		//	Contains:
	    		//		[product id]
	    		//
		    	int flags =
		    			 checkInternetConnection(context) ? 0 : ParserCallback.FLAGS.NO_INTERNET_CONNECTION;
	    		
	    		String productId = null;
	    		
	    		for (Field field : fields) {
	    			if (FieldType.FieldType_ProductId == field.getFieldType()) {
	    				productId = field.fieldData;
	    				break;
	    			}
				}
	    		
	    		if (productId != null) {
	    			callback.on1DTag(productId, tag, param, flags);
	    		} else {
	    			callback.onIncorrectTag(tag, param);
	    		}
		    } else if (ContentType.INDIRECTWEB == tag.getContentType()) {
	    		//	INDIRECT WEB PAGE
	    		//	Contains:
	    		//		[indirect data id]
	    		//
		    	int flags =
		    			 checkInternetConnection(context) ? 0 : ParserCallback.FLAGS.NO_INTERNET_CONNECTION;
	    		
	    		String indirectId = null;
	    		
	    		for (Field field : fields) {
	    			if (FieldType.FieldType_IndirectId == field.getFieldType()) {
	    				indirectId = field.fieldData;
	    				break;
	    			}
				}
	    		
	    		if (indirectId != null) {
	    			callback.onIndirectWebTag(indirectId, tag, param, flags);
	    		} else {
	    			callback.onIncorrectTag(tag, param);
	    		}
		    } else if (ContentType.INDIRECTCONTACT == tag.getContentType()) {
	    		//	INDIRECT CONTACT
	    		//	Contains:
	    		//		[indirect data id]
	    		//
		    	int flags =
		    			 checkInternetConnection(context) ? 0 : ParserCallback.FLAGS.NO_INTERNET_CONNECTION;
	    		
	    		String indirectId = null;
	    		
	    		for (Field field : fields) {
	    			if (FieldType.FieldType_IndirectId == field.getFieldType()) {
	    				indirectId = field.fieldData;
	    				break;
	    			}
				}
	    		
	    		if (indirectId != null) {
	    			callback.onIndirectContactTag(indirectId, tag, param, flags);
	    		} else {
	    			callback.onIncorrectTag(tag, param);
	    		}
		    } else {
				callback.onUnknownTag(tag, param);
			}
				
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Always returns false. PRODUCT tags share onIndirectWebTagRetrieved with INDIRECTWEB tags,
	 * flags are always 0, and a null tag produces no callback at all.
	 */
	private boolean parseIndirectRetrieverInternal(IndirectRetriever indirectRetriever,
			ParserCallback callback,
			Object param) {
		if (indirectRetriever != null && callback != null) {
			Tag tag = indirectRetriever.getTag();
			if (tag != null) {
				if (ContentType.INDIRECTWEB == tag.getContentType()) {
					// Indirect tag with Web content
					callback.onIndirectWebTagRetrieved(indirectRetriever, param, 0);
				}
				else if (ContentType.PRODUCT == tag.getContentType()) {
					callback.onIndirectWebTagRetrieved(indirectRetriever, param, 0);
				}
				else if (ContentType.INDIRECTCONTACT == tag.getContentType()) {
					callback.onIndirectContactTagRetrieved(indirectRetriever, param, 0);
				} else {
					callback.onUnknownIndirectTagCompleted(indirectRetriever, param);
				}
			}
		}
		return false;
	}

	private Handler getHandler() {
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				//
				//	Parsing the Tag.
				//
				if (MSG_PARSE_TAG == msg.what) {
					if (msg.obj != null && msg.obj instanceof ParseDataHolder) {
						ParseDataHolder parseDataHolder = (ParseDataHolder) msg.obj;
						
						if (parseDataHolder != null) {
							// Unlike the indirect notifications, this path does not catch
							// exceptions thrown by client callbacks.
							parseInternal(parseDataHolder.getTag(),
									      parseDataHolder.getCallback(),
									      parseDataHolder.getParam(),
									      parseDataHolder.getContext());
						}
					}
				}
				else if (MSG_NOTIFY_INDIRECT_RETRIEVER_STARTED == msg.what)
				{
					if (msg.obj != null && msg.obj instanceof IndirectRetrieverParamsHolder) {
						IndirectRetrieverParamsHolder indirectRetrieverParamsHolder = (IndirectRetrieverParamsHolder) msg.obj;
						
						
						if (indirectRetrieverParamsHolder != null) {
							// Exceptions from client callbacks are swallowed here and for
							// FINISHED, so they never reach the Looper.
							try{
								indirectRetrieverParamsHolder.getParserCallback().onIndirectRetrieverStarted(indirectRetrieverParamsHolder.getIndirectRetriever(),
										indirectRetrieverParamsHolder.getParam());
							}catch(Exception e){
							}
						}
					}
				}
				// This starts a new if chain rather than continuing the one above. Every message
				// other than FINISHED, including the PARSE_TAG and STARTED messages already
				// handled, also reaches super.handleMessage, which does nothing in the base
				// Handler.
				if (MSG_NOTIFY_INDIRECT_RETRIEVER_FINISHED == msg.what) {
					if (msg.obj != null && msg.obj instanceof IndirectRetrieverParamsHolder) {
						IndirectRetrieverParamsHolder indirectRetrieverParamsHolder = (IndirectRetrieverParamsHolder) msg.obj;
						
						
						if (indirectRetrieverParamsHolder != null) {
							try
							{
							// If onIndirectRetrieverFinished throws, the catch below also skips
							// parseIndirectRetrieverInternal, so no retrieved or completed
							// callback follows for that retriever.
							indirectRetrieverParamsHolder.getParserCallback().onIndirectRetrieverFinished(indirectRetrieverParamsHolder.getIndirectRetriever(),
									indirectRetrieverParamsHolder.getParam());
							
							parseIndirectRetrieverInternal(indirectRetrieverParamsHolder.getIndirectRetriever(),
									                       indirectRetrieverParamsHolder.getParserCallback(),
									                       indirectRetrieverParamsHolder.getParam());
							}
							catch(Exception e){}
						}
						
					}
				} else {
					super.handleMessage(msg);
				}
			}
		};
		
		return handler;
	}
	

	
	
	public interface ParserCallback {
		/**
		 * <p>Info Messages may be: on Internet Connection or on Unsupported Feature</p>
		 * @param message  Info message. May be one of INFO_MESSAGES values
		 * @param param    Param RalveNia API client delivered to Parser.
		 */
		public void onInfo(String message, Object param);
		/**
		 * <p>Called on TEXT_TAG</p>
		 * @param text  Text to deliver to the user.
		 * @param tag   Tag decoded to the text.
		 * @param param Parameter RalveNia API client delivered to Parser.
		 * @param flags Flags, may be one of FLAGS values.
		 */
		public void onTextTag(String text, Tag tag, Object param, int flags);
		/**
		 * <p>Called on WIFI_TAG</p>
		 * @param SSID  SSID of the Access Point.
		 * @param password password of the Access Point.
		 * @param tag Tag with the Wi-Fi credentials.
		 * @param param Parameter RalveNia API client delivered to Parser.
		 * @param flags Flags may be one of FLAGS values.
		 */
		public void onWifiTag(String SSID, String password, Tag tag, Object param, int flags);
		/**
		 * <p>Called on ANDROID_MARKET TAG</p>
		 * @param androidMarketUri Android market URI.
		 * @param tag Tag with the Android market URI.
		 * @param param Parameter RalveNia API client delivered to Parser.
		 * @param flags Flags may be one of FLAGS values.
		 */
		public void onAndroidMarketTag(String androidMarketUri, Tag tag, Object param, int flags);
		/**
		 * <p>Called on SMS_TAG</p>
		 * @param phoneNumber Phone number of send to.
		 * @param text Message text.
		 * @param tag Tag with the SMS message.
		 * @param param Parameter RalveNia API client delivered to Parser.
		 * @param flags Flags may be one of FLAGS values.
		 */
		public void onSmsTag(String phoneNumber, String text, Tag tag, Object param, int flags);
		/**
		 * <p>Called on CALL_TAG</p>
		 * @param phoneNumber Phone number to call.
		 * @param tag Tag with the phone number.
		 * @param param Parameter RalveNia API client delivered to Parser.
		 * @param flags Flags may be one of FLAGS values.
		 */
		public void onCallTag(String phoneNumber, Tag tag, Object param, int flags);
		public void onContactTag(String vcard, Tag tag, Object param, int flags);
		/**
		 * <p>Called on WEB_TAG</p>
		 * @param uri Uri of the web page to open.
		 * @param tag Tag with the URI.
		 * @param param Parameter RalveNia API client delivered to Parser.
		 * @param flags Flags may be one of FLAGS values.
		 */
		public void onWebTag(String uri, Tag tag, Object param, int flags);
		public void onMmsTag(String uri, String body, Tag tag, Object param, int flags);
		/**
		 * <p>Called on unknown tag type</p>
		 * @param tag Tag with the unknown data.
		 * @param param Parameter RalveNia API client delivered to Parser.
		 */
		public void onUnknownTag(Tag tag, Object param);
		/**
		 * <p>Called on incorrect(messed) tag</p>
		 * @param tag Incorrect tag.
		 * @param param Parameter RalveNia API client delivered to Parser.
		 */
		public void onIncorrectTag(Tag tag, Object param);
		/**
		 * <p>Called on 1D_TAG</p>
		 */
		public void on1DTag(String productId, Tag tag, Object param, int flags);
		
		/**
		 * <p>Called on INDIRECTWEB_TAG</p>
		 */
		public void onIndirectWebTag(String indirectId, Tag tag, Object param, int flags);
		/**
		 * <p>Called on INDIRECTCONTACT_TAG</p>
		 */
		public void onIndirectContactTag(String indirectId, Tag tag, Object param, int flags);
		
		
		public void onIndirectWebTagRetrieved(IndirectRetriever indirectDataRetriever, Object param, int flags);
		
		public void onIndirectRetrieverStarted(IndirectRetriever indirectDataRetriever, Object param);

		public void onIndirectRetrieverFinished(IndirectRetriever indirectDataRetriever, Object param);
		
		public void onUnknownIndirectTagCompleted(IndirectRetriever indirectDataRetriever, Object param);
		
		public void onIndirectContactTagRetrieved(IndirectRetriever indirectDataRetriever, Object param, int flags);
		
		final class INFO_MESSAGES {
			public static String UNSUPPORTED_FEATURE = "UNKNOWN_FEATURE";
			public static String NO_INTERNET_CONNECTION = "NO_INET_CONN";
		}
		
		/**
		 * The values are distinct bits (1 and 2), but the parser passes at most one of them per
		 * call, or 0 when no condition applies.
		 */
		final class FLAGS {
			public static int UNSUPPORTED_FEATURE = 1;
			public static int NO_INTERNET_CONNECTION = 2;
		}
	}

	/**
	 * Payload of the STARTED and FINISHED messages. It pairs a retriever with the callback and
	 * client param it is reported to.
	 */
	static final class IndirectRetrieverParamsHolder {
		private IndirectRetriever mRetriever;
		private ParserCallback    mCallback;
		private Object            mParam;
		
		public IndirectRetrieverParamsHolder(IndirectRetriever retriever, ParserCallback callback, Object param) {
			mRetriever = retriever;
			mCallback  = callback;
			mParam     = param;
		}
		
		public IndirectRetriever getIndirectRetriever() {
			return mRetriever;
		}
		
		public ParserCallback    getParserCallback() {
			return mCallback;
		}
		
		public Object            getParam() {
			return mParam;
		}
	}
	
	/**
	 * Base for an indirect-data retrieval. After retrieval, its tag's content type selects the
	 * completion callback, and retrieveIndirectData refuses a retriever whose tag is null.
	 */
	public static abstract class IndirectRetriever {
		public static enum INDIRECT_RETRIEVER_RESULT { DATA_OK, DATA_FAILED, DATA_NONE };
		
		private String mIndirectDataId;
		private Tag    mTag;
		/**
		 * Stays DATA_FAILED until a subclass calls setRetrieverResult.
		 */
		private INDIRECT_RETRIEVER_RESULT mRetrieverResult = INDIRECT_RETRIEVER_RESULT.DATA_FAILED;
		
		public IndirectRetriever(Tag tag, String indirectDataId) {
			mIndirectDataId = indirectDataId;
			mTag = tag;
		}
		
		public SdkDataHolder getSdkDataHolder() {
			return SdkDataHolder.Instance();
		}
		
		protected void setRetrieverResult(INDIRECT_RETRIEVER_RESULT retrieverResult) {
			mRetrieverResult = retrieverResult;
		}
		
		public INDIRECT_RETRIEVER_RESULT getRetrieverResult() {
			return mRetrieverResult;
		}
		
		public Tag getTag() {
			return mTag;
		}
		
		public String getIndirectDataId() {
			return mIndirectDataId;
		}
		
		public abstract boolean isRedirectionAllowed();
		public abstract String getUrl();
		public abstract void processWebRespond(HttpResponse webRespond);
		public abstract String getData();
	}
}
