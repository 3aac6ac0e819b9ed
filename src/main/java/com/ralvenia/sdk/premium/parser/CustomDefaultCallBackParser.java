/*
 * Reacts to each kind of decoded tag by building an Android Intent and handing it to an
 * ITagProcessed delegate on the UI thread. Indirect web and contact tags first go through
 * mParser.retrieveIndirectData. While that retrieval runs, the screen orientation is locked and a
 * cancelable progress dialog is shown; both are undone when retrieval finishes. Unknown or
 * incorrect tags and info messages pass a null intent to the delegate. Wifi tags go straight to
 * WifiUtils and never reach the delegate. initialize must run before any callback, and shutdown
 * clears the references so later results are dropped.
 */
package com.ralvenia.sdk.premium.parser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.util.Log;

import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.database.DatabaseUtils;
import com.ralvenia.sdk.premium.management.CustomSdkDataHolder;
import com.ralvenia.sdk.premium.management.CustomSdkIndirectVCardRetriever;
import com.ralvenia.sdk.premium.management.CustomSdkIndirectWebRetriever;
import com.ralvenia.sdk.utils.SdkUtils;
import com.ralvenia.sdk.utils.WifiUtils;

public class CustomDefaultCallBackParser extends CustomAbstractCallBackParser {

	public static final int	IDD_DIALOG_PROGRESS					= 100;
	public static final int	IDD_DIALOG_NO_INTERNET_CONNECTION	= 101;
	public static final int	IDD_DIALOG_ACCESS_CONFIRMATION		= 102;
	public static final int	IDD_DIALOG_FEATURE_NOT_FOUND		= 103;
	public static final int	IDD_DIALOG_ERROR					= 104;

	private Activity mActivity = null;
	private CustomParser mParser = null;
	private CustomParser.ParserCallback mParserCallback = null;
	private ITagProcessed mTagProcessedDelegate = null;
	private ProgressDialog mProgressDialog = null;

	/** Database utils used to set tag user viewed */
	private DatabaseUtils mDbUtils;

	private int previousOrientation;
	private boolean mOrientationSaved;

	/**
	 * Initializes the callback parser.
	 * 
	 * @param activity
	 *            the activity on which is running the application
	 * @param parser
	 *            the parser which has initialized
	 * @param parserCallback
	 *            the callback which the parser can be use.
	 * @param tagProcessedDelegate
	 *            the callback of tag processed.
	 */
	@Override
	public void initialize(Activity activity, CustomParser parser, CustomParser.ParserCallback parserCallback, ITagProcessed tagProcessedDelegate) {
		mActivity = activity;
		mParser = parser;
		// With no parserCallback supplied, this object also receives the retrieval events that
		// retrieveIndirectData produces.
		mParserCallback = parserCallback != null ? parserCallback : this;
		mTagProcessedDelegate = tagProcessedDelegate;
	}

	@Override
	public synchronized void shutdown() {
		// After this, onTagProcessed sees a null activity and delivers nothing.
		mActivity = null;
		mParser = null;
		mParserCallback = null;
		mTagProcessedDelegate = null;
	}

	@Override
	public void onTextTag(String data, Tag tag, Object param, int flags) {
		// The decoded text is not opened directly; the raw barcode and its type go into a WEB
		// redirect URL, which is opened with ACTION_VIEW.
		StringBuilder url = CustomSdkDataHolder.Instance().createRedirectUrl(tag.getRawBarcode(), tag.getBarcodeType().value, CustomSdkDataHolder.URL_PARAM_TYPE.WEB.value,
				true, false);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.toString()));
		// NEW_TASK lets the intent be started outside the current task stack.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		onTagProcessed(intent, -1L);
	}

	@Override
	public void onAndroidMarketTag(String data, Tag tag, Object param, int flags) {
		onTagProcessed(SdkUtils.prepare_web(mActivity, data), -1L);
	}

	@Override
	public void onSmsTag(String phoneNumber, String phoneBody, Tag tag, Object param, int flags) {
		onTagProcessed(SdkUtils.prepare_SMS_MMS(phoneNumber, phoneBody), -1L);
	}

	@Override
	public void onMmsTag(String phoneNumber, String phoneBody, Tag tag, Object param, int flags) {
		onTagProcessed(SdkUtils.prepare_SMS_MMS(phoneNumber, phoneBody), -1L);
	}

	@Override
	public void onCallTag(String phoneNumber, Tag tag, Object param, int flags) {
		onTagProcessed(SdkUtils.prepare_Call(phoneNumber), -1L);
	}

	@Override
	public void onWebTag(String data, Tag tag, Object param, int flags) {
		// Web tags are also opened through the redirect URL built from the raw barcode, not
		// through the decoded data.
		String url = CustomSdkDataHolder.Instance().createRedirectUrl(
				tag.getRawBarcode(),
				tag.getBarcodeType().value,
				CustomSdkDataHolder.URL_PARAM_TYPE.WEB.value, true, false).toString();
		onTagProcessed(SdkUtils.prepare_web(mActivity, url), -1L);
	}

	@Override
	public void onContactTag(String data, Tag tag, Object param, int flags) {
		onTagProcessed(SdkUtils.prepare_Contact(mActivity, data, "", null), -1L);
	}

	@Override
	public void onIndirectWebTag(String data, Tag tag, Object param, int flags) {
		// A flags value of 0 starts the download. A missing connection ends in onInfo, which
		// delivers a null intent. Any other flags value does nothing.
		if (flags == 0) {
			mParser.retrieveIndirectData(new CustomSdkIndirectWebRetriever(tag, data), mParserCallback, null);
		} else if (flags == Parser.ParserCallback.FLAGS.NO_INTERNET_CONNECTION) {
			onInfo(Parser.ParserCallback.INFO_MESSAGES.NO_INTERNET_CONNECTION, tag);
		}
	}

	@Override
	public void onIndirectContactTag(String data, Tag tag, Object param, int flags) {
		if (flags == 0) {
			mParser.retrieveIndirectData(new CustomSdkIndirectVCardRetriever(tag, data), mParserCallback, null);
		} else if (flags == Parser.ParserCallback.FLAGS.NO_INTERNET_CONNECTION) {
			onInfo(Parser.ParserCallback.INFO_MESSAGES.NO_INTERNET_CONNECTION, tag);
		}
	}

	@Override
	public void onIndirectRetrieverStarted(CustomParser.IndirectRetriever retriever, Object param) {
		// The current requested orientation is saved and then locked for the whole download;
		// onIndirectRetrieverFinished restores the saved value.
		previousOrientation = mActivity.getRequestedOrientation();
		mOrientationSaved = true;
		SdkUtils.setLockedOrientation(mActivity);
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setMessage("Downloading");
		mProgressDialog.setIndeterminate(true);
		// A cancelable dialog lets the user stop the download through FlurryOnCancelListener.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new FlurryOnCancelListener());
		mProgressDialog.show();
	}

	@Override
	public void onIndirectRetrieverFinished(CustomParser.IndirectRetriever retriever, Object param) {
		// The orientation saved at the start is reapplied once.
		if (mOrientationSaved) {
			try {
				mActivity.setRequestedOrientation(previousOrientation);
			} catch (Throwable e) {
				Log.e("ralvenia", e.getMessage(), e);
			}
			mOrientationSaved = false;
		}
		// Any failure to dismiss the dialog is ignored.
		try {
			mProgressDialog.dismiss();
		} catch (Throwable e) {
			// nothing here
		}
	}

	@Override
	public void onIndirectWebTagRetrieved(CustomParser.IndirectRetriever retriever, Object param, int flags) {
		// Both values are logged at error level on every retrieval.
		Log.e("ralvenia", "flags " + flags);
		Log.e("ralvenia", "retriever.getTag().getRawBarcode() " + retriever.getTag().getRawBarcode());
		// The URL is built from the retriever's tag exactly as in onWebTag; the retrieved data
		// itself is not used here.
		String url = CustomSdkDataHolder
				.Instance()
				.createRedirectUrl(retriever.getTag().getRawBarcode(),
						retriever.getTag().getBarcodeType().value,
						CustomSdkDataHolder.URL_PARAM_TYPE.WEB.value, true, false).toString();
		onTagProcessed(SdkUtils.prepare_web(mActivity, url), -1L);
	}

	@Override
	public void onIndirectContactTagRetrieved(CustomParser.IndirectRetriever retriever, Object param, int flags) {
		// Unlike the web case, the contact intent is built from the data the retriever downloaded.
		onTagProcessed(SdkUtils.prepare_Contact(mActivity, retriever.getData(), "", null), -1L);
	}

	@Override
	public void onUnknownTag(Tag tag, Object param) {
		// A null intent still reaches the delegate, so it learns that the tag was handled with
		// nothing to launch.
		onTagProcessed(null, -1L);
	}

	@Override
	public void onUnknownIndirectTagCompleted(CustomParser.IndirectRetriever retriever, Object param) {
		onTagProcessed(null, -1L);
	}

	@Override
	public void onIncorrectTag(Tag tag, Object param) {
		onTagProcessed(null, -1L);
	}

	@Override
	public void onInfo(String string, Object param) {
		onTagProcessed(null, -1L);
	}

	@Override
	public void on1DTag(String data, Tag tag, Object param, int flags) {
		// One-dimensional codes go through the same indirect web download path.
		onIndirectWebTag(data, tag, param, flags);
	}

	protected void onTagProcessed(final Intent intent, final long rowId) {
		// The activity is read once into a local, so a shutdown between the check and the post
		// does not null it under this call.
		Activity activity = mActivity;
		if (activity != null && mTagProcessedDelegate != null) {
			activity.runOnUiThread(
					new Runnable() {
						public void run() {
							try {
								// The intent may be null, and any Throwable from the delegate or
								// the history update is swallowed here on the UI thread. A rowId
								// of -1 skips the history update.
								mTagProcessedDelegate.onTagProcessed(intent);
								// after launch the callback, set the history item as user
								// viewed
								if (rowId >= 0)
									mDbUtils.setItemUserViewed(rowId, true);
							} catch (Throwable e) {
								// avoiding crashes because of strange intents.
							}
						}
					});
		}
	}

	/**
	 * Cancelling the progress dialog cancels the download that is in flight in mParser.
	 */
	private class FlurryOnCancelListener implements DialogInterface.OnCancelListener {
		@Override
		public void onCancel(DialogInterface dialog) {
			mParser.cancelIndirectRetriving();
		}
	}

	/**
	 * Implementations receive the built intent, or null, on the UI thread.
	 */
	public interface ITagProcessed {
		public void onTagProcessed(Intent intent);
	}

	@Override
	public void onWifiTag(String ssid, String password, Tag tag, Object param,
			int flags) {
		// Every scan and connect event is ignored, so the outcome of the Wifi connection is not
		// reported anywhere.
		WifiUtils.WifiCallback wifiCallback = new WifiUtils.WifiCallback() {
			
			@Override
			public void onSucessScanning() {
			}
			
			@Override
			public void onStartScanning() {
			}
			
			@Override
			public void onNumberOfTrialsExceed() {
			}
			
			@Override
			public void onNetWorkDetected(ScanResult scanResult) {
			}
			
			@Override
			public int getNumberOfTrials() {
				// Only a single trial is reported to WifiUtils.
				return 1;
			}
			
			@Override
			public void onFailedScanning() {
			}
		}; 
		
		WifiUtils.connectToWifiSpot(mActivity, ssid, password, wifiCallback);
	}

}
