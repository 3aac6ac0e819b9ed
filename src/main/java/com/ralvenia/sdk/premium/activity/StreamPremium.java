package com.ralvenia.sdk.premium.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.ralvenia.sdk.activity.StreamInterface;
import com.ralvenia.sdk.activity.StreamLight;
import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.management.SdkDataHolder;
import com.ralvenia.sdk.premium.parser.AbstractCallBackParser;
import com.ralvenia.sdk.premium.parser.DefaultCallBackParser;
import com.ralvenia.sdk.premium.parser.Parser;
import com.garvofen.flashcode.utils.Utils;

/**
 * <p>Enhanced version of the Stream class.<br/>
 * 
 */
public abstract class StreamPremium extends StreamLight implements Parser.ParserCallback, DefaultCallBackParser.ITagProcessed
{
	  
    /**
     * Static per class: one Parser is shared by every StreamPremium. It is created on first
     * onResume and never cleared.
     */
    private static Parser mParser; 

    
    /** 
     * Represents the class extending {@code AbstractCallBackParser} that handles the different 
     * events triggered by the parser.
     */
    private AbstractCallBackParser parserCallback;

  
    /** {@link SdkDataHolder} holding all the resources shared by the different 
     * widgets within the RalveNia SDK
     */
    private SdkDataHolder dataHolder;     
    
    /**
     * Hash security
     */
    private String hashSecurity = "YOUR_HASH_SECURITY_KEY";
    
    /**
     * Activity of the parent fragment, recorded when the activity is created
     */
    private FragmentActivity activity;
  
    /**
     * The parent fragment's activity is recorded first, before the base-class call. A parent
     * fragment attached to an activity is required here. This activity is the context later passed
     * to the callback, the holder and parse().
     */
    @Override
	public void onActivityCreated(Bundle savedInstanceState)
  	{   
  		activity = getParentFragment().getActivity();
  		super.onActivityCreated(savedInstanceState);
  		
  		if(isSecured())
  		{
  	    	// Only defaulted when isSecured() is true; null checks keep values already set through
  	    	// the setters.
  	    	if(this.parserCallback == null)
  	    		this.parserCallback = new DefaultCallBackParser();
  	    	
  	    	if(this.dataHolder == null)
  	    		this.dataHolder = SdkDataHolder.Instance();
  		}		
  	}
  	 
     /**
     * Return the data Holder.
     * 
     * @return the SDK data Holder
     */
    public SdkDataHolder getDataHolder()
    {
    	return this.dataHolder;
    }
    
    /**
     * Set the data Holder.
     * 
     * @param dataHolder data holder
     * @param keyHash hash security
     */
    public void setDataHolder(SdkDataHolder dataHolder, String keyHash)
    {
    	// Applied only if keyHash equals hashSecurity ignoring case; a mismatch or null leaves the
    	// holder unchanged.
    	if(this.hashSecurity.equalsIgnoreCase(keyHash))
    		this.dataHolder = dataHolder;
    }
    
    /**
     * Return the parser callback object.
     * 
     * @return the parser callback object
     */
    public AbstractCallBackParser getParserCallback()
    {
    	return this.parserCallback;
    }
    
    /**
     * Set the parser callback object.<br>
     * The parser callback object is responsible to handle the different events fired by the parser and so decide which processing to execute.
     * 
     * @param callback the callback object that will handle the events fired by the Parser.
     * @param keyHash hash security
     */
    public void setParserCallback(AbstractCallBackParser callback, String keyHash)
    {
    	// Same key check: a mismatched or null keyHash leaves the current callback in place.
    	if(this.hashSecurity.equalsIgnoreCase(keyHash))
    		this.parserCallback = callback;
    }
    
    /** 
     * Default implementation of the ITagProcessed interface method that will start an new activity after a code has been processed.<br>
     * If no intent is given or the activity can not be started, decoding is unlocked and enabled again.
     */
    @Override
    public void onTagProcessed(Intent intent)
    {
    	// With nothing to launch, decoding is unlocked and then enabled so scanning resumes. The
    	// catch branch does the same when startActivity fails.
    	if(intent == null)
    	{
    		this.setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
    		this.setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
    	}
    	else
    		try{this.startActivity(intent);}catch(Throwable t){Log.e("ralvenia", t.getMessage(), t);this.setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);this.setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);}
    }

    
    @Override
	public void onResume()
	{
		super.onResume();
		
		if(mParser == null)
		{
			mParser = new Parser();
		}
		
    	// The recorded parent activity serves as the context, while this object remains the parser
    	// and ITagProcessed callback. This runs on every resume because onPause shuts the callback
    	// down.
    	if(this.parserCallback != null)
    		this.parserCallback.initialize(activity, this.getParser(), this, this);
    	
    	// The holder is initialized once; isInitialized() skips it on later resumes.
    	if(this.dataHolder != null && !this.dataHolder.isInitialized())
    		this.dataHolder.initialize(activity);     		
	}
	
    @Override
   	public void onPause()
   	{		
   		super.onPause();
   		// Any Throwable is swallowed, including the one raised when parserCallback is null.
   		try{this.parserCallback.shutdown();}catch(Throwable t){}
   	}
    
    @Override
  	public void onDestroy()
  	{		
  		super.onDestroy(); 
  		// Only the callback reference is dropped; the static parser is kept.
  		this.parserCallback = null;
  	}
      
	/**
	 * Return the Parser currently used
	 * @return the Parser currently used
	 */
	public Parser getParser()
	{
		return mParser;
	}
   
    /**
	 * Called once an image buffer has been analyzed by the {@link Decoder}.
	 * <br>A successfully decoded tag is handed to the {@link Parser} and saved; on success the vibration and sound effects are played
	 * according to the SDK parameters.
	 * 
	 * @param resultDecode the return code of the decoding
	 * @param tag The {@link Tag} object constructed as a result of the successful decoding of the barcode   
	 * 
	 * @see Decoder
	 * @see Decoder.DecodeResult
	 * @see Tag 
	 */	
    public void onDecodeComplete(Decoder.DecodeResult resultDecode, Tag tag)
	{
    	// When not secured, decode results are ignored and the decoding status stays as it was.
    	if(!isSecured())
    		return;
    	
    	boolean hasToPlayEffect = false;
    	// An error is reported only when decoding succeeded but parse() returned false; a failed
    	// decode restarts scanning silently.
    	boolean hasToReportError = true;
    	if(Decoder.DecodeResult.SUCCESSFUL != resultDecode)
    	{
    		this.setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
    		this.setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
    		hasToReportError = false;
    	}
    	else
    		if(Decoder.DecodeResult.SUCCESSFUL == resultDecode && mParser.parse(tag, this, null, activity.getApplicationContext()))
    		{
    			// save the scanned code with its format
    			String barcodeType = tag.getBarcodeType().toString().trim();
    			// Saving happens only after parse() accepted the tag, and before any effect plays.
    			String rawBarcode = tag.getRawBarcode();
    			// The trimmed barcode type name is mapped to the format stored with the raw value.
    			String format = Utils.parseFormat(barcodeType);
    			Utils.saveCode(getSherlockActivity(), format, rawBarcode);
    			hasToReportError = false;
    			hasToPlayEffect = true;
    		}
    	
    	if(hasToReportError)
    		this.onInfo(Decoder.DecodeResult.NATIVE_CODE_INVOCATION_ERROR.toString(), null);
    	
    	if(hasToPlayEffect)
    	{
    		// Effects read the shared SdkDataHolder singleton's parameters, not this.dataHolder. A
    		// holder set through setDataHolder does not change them.
    		if(SdkDataHolder.Instance().getParameters().isVibrateOn())
    			this.vibrate();
    		
    		if(SdkDataHolder.Instance().getParameters().isSoundOn())
    			this.playSound();
    	}
    	
    	// Reached on every secured path. After a successful parse only UNLOCKED is set; ENABLED
    	// comes back through onTagProcessed when no activity is started.
    	this.setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
	}
	
    
    
    /**
     * Tag events are final and forward to parserCallback, so handling is changed by swapping the
     * callback.
     */
    @Override
	public final void onWifiTag(final String ssid, final String password, final Tag tag, final Object userData, final int nbCodes)
	{
		this.parserCallback.onWifiTag(ssid, password, tag, userData, nbCodes);
	}
    
    @Override
	public final void onTextTag(final String text, final Tag tag, final Object userData, final int nbCodes)
	{
		this.parserCallback.onTextTag(text, tag, userData, nbCodes);
	}
    
	@Override
	public final void onAndroidMarketTag(final String value, final Tag tag, final Object userData, final int nbCodes)
	{
		this.parserCallback.onAndroidMarketTag(value, tag, userData, nbCodes);
	}
	
	@Override
	public final void onSmsTag(final String number, final String text, final Tag tag, final Object userData, final int nbCodes)
	{
		this.parserCallback.onSmsTag(number, text, tag, userData, nbCodes);
	}
	
	@Override
	public final void onMmsTag(final String number, final String subject, final Tag tag, final Object userData, final int nbCodes)
	{		
		this.parserCallback.onMmsTag(number, subject, tag, userData, nbCodes);
	}
	
	@Override
	public final void onCallTag(final String number, final Tag tag, final Object userData, final int nbCodes)
	{
		this.parserCallback.onCallTag(number, tag, userData, nbCodes);
	}
	
	@Override
	public final void onWebTag(final String url, final Tag tag, final Object userData, final int nbCodes)	
	{
		this.parserCallback.onWebTag(url, tag, userData, nbCodes);
	}

	@Override
	public final void onContactTag(final String contact, final Tag tag, final Object userData, final int nbCodes)
	{
		this.parserCallback.onContactTag(contact, tag, userData, nbCodes);
	}

	@Override
	public final void onIndirectWebTag(final String url, final Tag tag, final Object userData, final int nbCodes)
	{
		this.parserCallback.onIndirectWebTag(url, tag, userData, nbCodes);
	}
	
    @Override
	public final void onIndirectContactTag(final String url, final Tag tag, final Object userData, final int nbCodes)
    {
    	this.parserCallback.onIndirectContactTag(url, tag, userData, nbCodes);
    }
    
    @Override
	public final void onIndirectRetrieverStarted(final Parser.IndirectRetriever retriever, final Object userData)
	{
    	this.parserCallback.onIndirectRetrieverStarted(retriever, userData);
	}

	@Override
	public final void onIndirectRetrieverFinished(final Parser.IndirectRetriever retriever, final Object userData)
	{
		this.parserCallback.onIndirectRetrieverFinished(retriever, userData);
	}

	@Override
	public final void onIndirectWebTagRetrieved(final Parser.IndirectRetriever retriever, final Object result, final int nbFinishes)
	{
		this.parserCallback.onIndirectWebTagRetrieved(retriever, result, nbFinishes);
	}
	
	@Override
	public final void onIndirectContactTagRetrieved(final Parser.IndirectRetriever retriever, final Object result, final int nbFinishes)
	{
		this.parserCallback.onIndirectContactTagRetrieved(retriever, result, nbFinishes);
	}
	
	@Override
	public final void onUnknownTag(final Tag tag, final Object result)
	{
		this.parserCallback.onUnknownTag(tag, result);
	}

	@Override
	public final void onUnknownIndirectTagCompleted(final Parser.IndirectRetriever retriever, final Object result)
	{
		this.parserCallback.onUnknownIndirectTagCompleted(retriever, result);
	}
	
	@Override
	public final void on1DTag(String text, Tag tag, Object userData, int nbCodes) {
		this.parserCallback.on1DTag(text, tag, userData, nbCodes);
	}

	@Override
	public void onIncorrectTag(Tag tag, Object userData)
	{
		this.parserCallback.onIncorrectTag(tag, userData);
	}
    
	/**
	 * Not final. onDecodeComplete also sends its parse-failure report through here.
	 */
	@Override
	public void onInfo(final String info, final Object result)
	{
		this.parserCallback.onInfo(info, result);
	}

	/**
	 * Subclasses define how the history list is refreshed; nothing in this class calls it.
	 */
	public abstract void updateHistoryList();
 }
