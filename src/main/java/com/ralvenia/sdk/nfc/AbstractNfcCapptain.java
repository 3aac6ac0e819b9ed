/*
 * Same NFC intent flow as the plain variant, except that the decoded Tag goes to a Parser with
 * this activity as its ParserCallback instead of to an abstract hook. setSDKSecurity only stores
 * the client id and stream, and onCreate checks them through isCheckSecurity against a cached hash
 * of the package name and the fixed constant. The result picks which decoder class is loaded by
 * reflection, and onCreate always replaces mDecoder and initializes it. Text extraction, the
 * one-second delay and the malformed-tag path work as in resolveIntent and buildTagViews below.
 */
package com.ralvenia.sdk.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.ralvenia.sdk.decoder.Decoder;
import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.parser.Parser;
import com.ralvenia.sdk.utils.SdkUtils;

import java.lang.reflect.Constructor;

/**
 * 		RalveNia NFC class - To use, extend this class and implement onMalformedTag() and the parser callbacks
 */
public abstract class AbstractNfcCapptain extends Activity implements Parser.ParserCallback {
	
	private static final String streamSecurity = "SDK_SECURITY_STREAM_PLACEHOLDER";
	/**
	 * Caches the package-name hash; an empty value means it is not yet computed.
	 */
	private String mClientId = "";
	private String mCalculateId = "";
    /**
     * Has no initial value, so setSDKSecurity must run before onCreate here reaches
     * isCheckSecurity.
     */
    private String mSecureStream;
	private Decoder mDecoder;
	/**
	 * Built in onCreate, so getParser returns null before then.
	 */
	private Parser mParser = null;
    
    private static final int STOPSPLASH = 0;
    private static final int CONTINUE   = 1;
    private static final long SPLASHTIME = 1000;
    protected static final int TOASTTIME = 2000;
    private Handler splashHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
    		case STOPSPLASH:
    			finish();
    			break;
    		case CONTINUE:
    			Tag tag = mDecoder.parse((String)msg.obj, Tag.BarcodeType.NFC);
    			// The activity is passed as the first and last argument with null in between, so
    			// results come back through its ParserCallback methods.
    			mParser.parse(tag, AbstractNfcCapptain.this, null, AbstractNfcCapptain.this);
    			break;
    		}
    		super.handleMessage(msg);
    	}
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      
        this.mParser = new Parser();
        // A true result loads StandardDecoder and false loads SecurityDecoder. There is no null
        // check, so any decoder set earlier is replaced.
        if (isCheckSecurity()) {
    			try {
            		Class<? extends Decoder> clazz = Class.forName("com.ralvenia.sdk.decoder.StandardDecoder").asSubclass(Decoder.class);
            		Constructor<? extends Decoder> ctor = clazz.getConstructor();
    				mDecoder = ctor.newInstance();
    			} catch (Exception e) {
    				// A failed lookup or construction leaves mDecoder null; initialize below runs
    				// after either branch.
    				mDecoder = null;
    			}
        } else {
        	try {
        		Class<? extends Decoder> clazz = Class.forName("com.ralvenia.sdk.decoder.SecurityDecoder").asSubclass(Decoder.class);
        		Constructor<? extends Decoder> ctor = clazz.getConstructor();
				mDecoder = ctor.newInstance();
			} catch (Exception e) {
				mDecoder = null;
			}
        }
    	mDecoder.initialize();
    }
    
    public void launchDecodingParsing() {
    	resolveIntent(getIntent());
    }
    
    @Override
    protected void onResume() {
        super.onResume();       
    }

    /**
     * Only records the values; nothing is checked until onCreate calls isCheckSecurity.
     */
    public void setSDKSecurity(String id, String stream) {
    	this.mClientId = id;
    	this.mSecureStream = stream;
    }
    
    private boolean isCheckSecurity() {
    	boolean isIdOk;
    	boolean isStreamOk;

    	// The hash is computed once and reused on later calls.
    	if (this.mCalculateId.equals("")) {
    		this.mCalculateId = SdkUtils.hashRequest(getPackageName());
        }
    	
    	isIdOk = this.mCalculateId.equals(this.mClientId);
    	isStreamOk = this.mSecureStream.equals(streamSecurity);
    	
    	// For example, an id equal to the hash with a different stream still returns false, which
    	// selects SecurityDecoder.
    	return isIdOk && isStreamOk;
    }
    
    /**
     * Parses the NDEF messages from the intent
     */
    void resolveIntent(Intent intent) {

        // Parse the intent
        String action = intent.getAction();
        // Only tag and tech discovery actions are handled; any other intent is logged and ends the
        // activity.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            Parcelable[] msgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
            NdefMessage[] ndefMessages = null;
            if (msgs != null) {
                ndefMessages = new NdefMessage[msgs.length];
                for (int i = 0; i < msgs.length; i++) {
                    ndefMessages[i] = (NdefMessage) msgs[i];
                }
            } else {
                // Unknown tag type
                byte[] empty = new byte[] {};
                // Without NDEF extras, one message holding a single empty record of unknown type
                // is used so the parse path still runs.
                NdefRecord record = new NdefRecord(NdefRecord.TNF_UNKNOWN, empty, empty, empty);
                NdefMessage msg = new NdefMessage(new NdefRecord[] {
                    record
                });
                ndefMessages = new NdefMessage[] {
                    msg
                };
            }
            buildTagViews(ndefMessages);
        } else {
            Log.e("ralvenia", "Unknown intent " + intent);
            finish();
            return;
        }
    }

    void buildTagViews(NdefMessage[] msgs) {
    	
        // Only the first message is used. A null or empty array returns with no callback and no
        // finish.
        if (msgs == null || msgs.length == 0) return;
        String text = null;

        try {

        	// An IllegalArgumentException from a record parser is swallowed, which leaves text
        	// null and takes the malformed path.
        	text = NdefMessageParser.parse(msgs[0]);
        } catch (IllegalArgumentException e) {
        }
        if (text != null) {
        	Message message = new Message();
          	message.what = CONTINUE;
        	message.obj = text;
        	// The decoded Tag reaches the Parser one second later on the handler's thread.
        	splashHandler.sendMessageDelayed(message, SPLASHTIME);
        } else {
            onMalformedTag();
        	Message message = new Message();
            message.what = STOPSPLASH;
            splashHandler.sendMessageDelayed(message, SPLASHTIME);
        }
    }
    
	public Parser getParser() {
		return mParser;
	}
    
    /**
     * Called synchronously, before the delayed finish.
     */
    public abstract void onMalformedTag();
}
