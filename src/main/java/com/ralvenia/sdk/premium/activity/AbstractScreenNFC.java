/*
 * Receives decoded NFC tags and routes them through a Parser to a DefaultCallBackParser, which
 * decides what screen comes next. When isSecured() holds at creation, onCreate builds the parser
 * and the callback and passes this activity to the callback in three roles. onDecodingComplete
 * hands each tag to the parser with this activity as its callback, and every per-type parser
 * callback is forwarded unchanged to mDefParserCallback. The callback is shut down in onPause and
 * initialized again in onResume, and onTagProcessed finishes the activity, optionally after
 * starting the returned intent.
 */
package com.ralvenia.sdk.premium.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.nfc.AbstractNfc;
import com.ralvenia.sdk.premium.parser.AbstractCallBackParser;
import com.ralvenia.sdk.premium.parser.DefaultCallBackParser;
import com.ralvenia.sdk.premium.management.SdkDataHolder;
import com.ralvenia.sdk.premium.parser.Parser;

/**
 * An abstract activity that handles both {@link Parser} and {@link AbstractNfc}
 * 
 */
public abstract class AbstractScreenNFC extends AbstractNfc implements Parser.ParserCallback, DefaultCallBackParser.ITagProcessed {
	
	/**
	 * Null unless isSecured() was true in onCreate, and null again after onDestroy; every
	 * forwarding method below dereferences it, so they depend on the parser only calling back
	 * while it is set.
	 */
	protected AbstractCallBackParser mDefParserCallback;
    private Parser mParser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	if (isSecured()) {
            mParser = new Parser();
            mDefParserCallback = new DefaultCallBackParser();
            mDefParserCallback.initialize(this, mParser, this, this);
            // The default callback builds its redirect URLs from the data holder.
            SdkDataHolder.Instance().initialize(this);
    	}
    }

    @Override
    protected void onResume() {
        // Creates a parser even when onCreate skipped it, so getParser is non-null after the first
        // resume; the callback is only re-initialized if onCreate created it.
        if (mParser == null) {
            mParser = new Parser();
        }
        // Re-initialized before super.onResume runs, undoing the shutdown done in onPause.
        if (mDefParserCallback != null)
            mDefParserCallback.initialize(this, mParser, this, this);
    	super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any failure here, including the null callback of an unsecured screen, is swallowed so
        // onPause always completes.
        try {
            mDefParserCallback.shutdown();
        } catch (Throwable e) {
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDefParserCallback = null;
    }

    public Parser getParser() {
        return mParser;
    }

    @Override
    public void onDecodingComplete(Tag tag) {
        if (isSecured()) {
            // Tags decoded while not secured are dropped; otherwise the per-type results come back
            // through the forwarding methods below.
            mParser.parse(tag, this, null, this);
        }
    }

    @Override
    public void onTagProcessed(Intent startNextActivity) {
        // Both branches end the activity: a null intent just finishes, and a failure to start the
        // intent still finishes.
        if (startNextActivity == null) {
        	finish();
        } else {
            try {
                startActivity(startNextActivity);
                finish();
            } catch (Throwable th) {
                finish();
            }
        }	
    }

    @Override
    public void onWifiTag(String substring, String substring2, Tag tag,  Object infos, int index) {
        // From here down each parser callback is passed through with the same arguments, so all
        // tag handling lives in mDefParserCallback.
        mDefParserCallback.onWifiTag(substring, substring2, tag, infos, index);
    }

    @Override
    public void onTextTag(String text, Tag tag, Object infos, int index) {
        mDefParserCallback.onTextTag(text, tag, infos, index);
    }
    
    @Override
    public void onAndroidMarketTag(String substring, Tag tag,  Object infos, int index) {
        mDefParserCallback.onAndroidMarketTag(substring, tag, infos, index);
    }
 
    @Override
    public void onSmsTag(String number, String sms, Tag tag, Object infos, int index) {  
        mDefParserCallback.onSmsTag(number, sms, tag, infos, index);
    }
    
    @Override
    public void onMmsTag(String string, String title, Tag tag, Object infos, int index) {
        mDefParserCallback.onMmsTag(string, title, tag, infos, index);
    }

    @Override
    public void onCallTag(String string, Tag tag, Object infos, int index) {
        mDefParserCallback.onCallTag(string, tag, infos, index);
    }

    @Override
    public void onWebTag(String url, Tag tag, Object infos, int index) {
        mDefParserCallback.onWebTag(url, tag, infos, index);
    }

    @Override
    public void onContactTag(String string, Tag tag, Object infos, int index) {
        mDefParserCallback.onContactTag(string, tag, infos, index);
    }

    @Override
    public void onIndirectWebTag(String format, Tag tag, Object infos, int index) {
        mDefParserCallback.onIndirectWebTag(format, tag, infos, index);
    }

    @Override
    public void onIndirectContactTag(String format, Tag tag, Object infos, int index) {
        mDefParserCallback.onIndirectContactTag(format, tag, infos, index);
    }

    @Override
    public void onIndirectRetrieverStarted(Parser.IndirectRetriever iRetriever, Object infos) {
        mDefParserCallback.onIndirectRetrieverStarted(iRetriever, infos);
    }

    @Override
    public void onIndirectRetrieverFinished(Parser.IndirectRetriever iRetriever, Object infos) {
        mDefParserCallback.onIndirectRetrieverFinished(iRetriever, infos);
    }

    @Override
    public void onIndirectWebTagRetrieved(Parser.IndirectRetriever iRetriever, Object infos, int index) {
        mDefParserCallback.onIndirectWebTagRetrieved(iRetriever, infos, index);
    }

    @Override
    public void onIndirectContactTagRetrieved(Parser.IndirectRetriever iRetriever,  Object infos, int index) {
        mDefParserCallback.onIndirectContactTagRetrieved(iRetriever, infos, index);
    }

    @Override
    public void onUnknownTag(Tag tag, Object infos) {
        mDefParserCallback.onUnknownTag(tag, infos);
    }

    @Override
    public void onUnknownIndirectTagCompleted(Parser.IndirectRetriever iRetriever, Object infos) {
        mDefParserCallback.onUnknownIndirectTagCompleted(iRetriever, infos);
    }

	@Override
    public void on1DTag(String text, Tag tag, Object infos, int index) {
        mDefParserCallback.on1DTag(text, tag, infos, index);
    }
}
