package com.ralvenia.sdk.premium.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralvenia.sdk.activity.StreamInterface;
import com.ralvenia.sdk.activity.StreamLight;
import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.management.SdkDataHolder;
import com.ralvenia.sdk.premium.parser.AbstractCallBackParser;
import com.ralvenia.sdk.premium.parser.DefaultCallBackParser;
import com.ralvenia.sdk.premium.parser.Parser;

/**
 * <p>Enhanced version of the Stream class.<br/>
 * 
 */
public abstract class StreamCapptainPremium extends StreamLight implements Parser.ParserCallback, DefaultCallBackParser.ITagProcessed
{
	  
   
    /**
     * Static, so all instances of this class share one Parser. It is created on the first onResume
     * and never cleared, so getParser() returns null before any instance has resumed.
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
     * The callback and holder are only defaulted when isSecured() is true; otherwise they stay
     * null unless a setter supplied them. The null checks keep values set before onCreate.
     */
    @Override
  	protected void onCreate(Bundle savedInstanceState)
  	{   
  		super.onCreate(savedInstanceState);
  		
  		if(isSecured())
  		{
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
    	// The holder is replaced only if keyHash matches hashSecurity, ignoring case. Otherwise
    	// the call is silently ignored, and a null keyHash never matches.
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
    	// Same key check as setDataHolder: a mismatched or null keyHash leaves the current
    	// callback in place.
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
    	// With nothing to launch, scanning is resumed by unlocking and then enabling decoding. A
    	// failed startActivity ends in the same two steps.
    	if(intent == null)
    	{
    		this.setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
    		this.setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
    	}
    	else
    		try{this.startActivity(intent);}catch(Throwable t){Log.e("ralvenia", t.getMessage(), t);this.setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);this.setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);}
    }

    
    @Override
	protected void onResume()
	{
		super.onResume();
		
		// Lazily created here, so the parser outlives activity recreation.
		if(mParser == null)
		{
			mParser = new Parser();
		}
		
    	// This activity serves as the context, the parser callback and the ITagProcessed target.
    	// This runs on every resume because onPause shuts the callback down.
    	if(this.parserCallback != null)
    		this.parserCallback.initialize(this, this.getParser(), this, this);
    	
    	// The holder is initialized once only; later resumes skip it through isInitialized().
    	if(this.dataHolder != null && !this.dataHolder.isInitialized())
    		this.dataHolder.initialize(this);     		
	}
	
    @Override
   	protected void onPause()
   	{		
   		super.onPause();
   		// Any Throwable from shutdown is swallowed, including the one raised when parserCallback
   		// is null.
   		try{this.parserCallback.shutdown();}catch(Throwable t){}
   	}
    
    @Override
  	protected void onDestroy()
  	{		
  		super.onDestroy(); 
  		// Only the per-instance callback is dropped; the static parser survives.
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
	 * <br>A successfully decoded tag is handed to the {@link Parser}; on success the vibration and sound effects are played.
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
    	
    	// When not secured, decode results are ignored and the decoding status is left unchanged.
    	if(!isSecured())
    		return;
    		
    	// An error is reported only when decoding succeeded but parse() returned false.
    	boolean hasToPlayEffect = false;
    	boolean hasToReportError = true;
    	// A failed decode restarts scanning at once with no error report.
    	if(Decoder.DecodeResult.SUCCESSFUL != resultDecode)
    	{
    		this.setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
    		this.setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
    		hasToReportError = false;
    	}
    	else    	
    		if(Decoder.DecodeResult.SUCCESSFUL == resultDecode && mParser.parse(tag, this, null, getApplicationContext()))
    		{
    			hasToReportError = false;
    			hasToPlayEffect = true;
    		}
    	
    	if(hasToReportError)
    		this.onInfo(Decoder.DecodeResult.NATIVE_CODE_INVOCATION_ERROR.toString(), null);
    	
    	if(hasToPlayEffect)
    	{
    		// Effects follow the base-class mIsVibrating and audioEnabled flags.
    		if(this.mIsVibrating)
    			this.vibrate();
    		
    		if(this.audioEnabled)
    			this.playSound();
    	}
    	
    	// Runs on every secured path. After a successful parse only UNLOCKED is set here;
    	// onTagProcessed sets ENABLED again when no activity is started.
    	this.setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
	}
	
    
    
    /**
     * All tag events are final and forward to parserCallback. Behaviour is changed by supplying a
     * different callback, not by overriding.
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
	 * Not final. onDecodeComplete also routes its parse-failure report through here.
	 */
	@Override
	public void onInfo(final String info, final Object result)
	{
		this.parserCallback.onInfo(info, result);
	}
 }
