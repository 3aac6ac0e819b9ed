/*
 * Turns each kind of decoded tag reported by the parser into an Android Intent and hands it, on
 * the UI thread, to the ITagProcessed delegate given to initialize. Direct tags (text, web,
 * market, SMS, MMS, call, contact) build their intent at once. Indirect web and contact tags, and
 * 1D tags, first ask the parser to download data. onIndirectRetrieverStarted locks orientation and
 * shows a cancelable progress dialog, onIndirectRetrieverFinished restores both, and the matching
 * Retrieved callback then builds the intent. initialize must run before any callback; after
 * shutdown, onTagProcessed delivers nothing.
 */
package com.ralvenia.sdk.premium.parser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.util.Log;

import com.ralvenia.sdk.activity.StreamInterface;
import com.ralvenia.sdk.activity.StreamLight;
import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.activity.StreamCapptain;
import com.ralvenia.sdk.premium.database.DatabaseUtils;
import com.ralvenia.sdk.premium.management.SdkDataHolder;
import com.ralvenia.sdk.premium.management.SdkIndirectVCardRetriever;
import com.ralvenia.sdk.premium.management.SdkIndirectWebRetriever;
import com.ralvenia.sdk.utils.SdkUtils;
import com.ralvenia.sdk.utils.WifiUtils;

/** class DefaultCallBackParser setup the Parser for a new tag */
public class DefaultCallBackParser extends AbstractCallBackParser {
   /**
    * define Callback used for when parser has finish with the current tag
    * 
    */
   public static interface ITagProcessed {
      /**
       * called when parser has finished with the current tag
       * 
       * @param intent
       *           Intent send with this message
       */
      public void onTagProcessed(Intent intent);
   }

   /**
    * Created in onIndirectRetrieverStarted and dismissed in onIndirectRetrieverFinished.
    */
   private ProgressDialog mProgressDialog;
   /**
    * Receives every intent built here; unknown, incorrect and info cases pass it null.
    */
   private ITagProcessed mTagProcessedDelegate;

   /**
    * Read only in onTagProcessed when rowID is zero or more, and every caller in this class passes
    * -1.
    */
   private DatabaseUtils mDbUtils;
   public static final int IDD_DIALOG_PROGRESS = 100, IDD_DIALOG_NO_INTERNET_CONNECTION = 101, IDD_DIALOG_ACCESS_CONFIRMATION = 102,
         IDD_DIALOG_FEATURE_NOT_FOUND = 103, IDD_DIALOG_ERROR = 104;
   private Activity mActivity;
   private Parser mParser;
   private Parser.ParserCallback mParserCallback;

   public DefaultCallBackParser() {

   }

   /**
    * initialise Parser
    * 
    * @param activity
    *           is the current Activity
    * @param parser
    *           is the current Parser
    * @param callback
    *           is the Callback used during Parsing
    * @param delegate
    *           is the ITagProcessed Callback to process the tag.
    */
   @Override
   public void initialize(Activity activity, Parser parser, Parser.ParserCallback callback, ITagProcessed delegate) {
      mActivity = activity;
      mParser = parser;
      // A null callback makes this object the receiver of indirect retrieval events, so its own
      // onIndirect methods handle the download results.
      mParserCallback = (callback == null ? this : callback);
      mTagProcessedDelegate = delegate;
   }

   @Override
   public synchronized void shutdown() {
      // With these cleared, onTagProcessed finds a null activity or delegate and posts nothing.
      mActivity = null;
      mParser = null;
      mParserCallback = null;
      mTagProcessedDelegate = null;
   }

   @Override
   public void onTextTag(String textOutput, Tag tag, Object param, int retrieverFlags) {
      // textOutput is not used: the intent opens a redirect URL built from the tag's raw barcode
      // and barcode type with the WEB parameter type, and it starts in a new task.
      StringBuilder str = SdkDataHolder.Instance().createRedirectUrl(tag.getRawBarcode(), tag.getBarcodeType().value, SdkDataHolder.URL_PARAM_TYPE.WEB.value, true, false);
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str.toString()));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      onTagProcessed(intent, -1);
   }

   @Override
   public void onAndroidMarketTag(String appId, Tag tag, Object param, int retrieverFlags) {
      onTagProcessed(SdkUtils.prepare_web(mActivity, appId), -1);
   }

   @Override
   public void onSmsTag(String number, String sms, Tag tag, Object param, int retrieverFlags) {
      // SMS and MMS tags share one intent builder, with the message body as the second argument.
      onTagProcessed(SdkUtils.prepare_SMS_MMS(number, sms), -1);
   }

   @Override
   public void onMmsTag(String number, String mms, Tag tag, Object param, int retrieverFlags) {
      onTagProcessed(SdkUtils.prepare_SMS_MMS(number, mms), -1);
   }

   @Override
   public void onCallTag(String number, Tag tag, Object param, int retrieverFlags) {
      onTagProcessed(SdkUtils.prepare_Call(number), -1);
   }

   @Override
   public void onWebTag(String url, Tag tag, Object param, int retrieverFlags) {

      // The url argument is not used; as with text tags, the target is the redirect URL built from
      // the tag.
      StringBuilder str = SdkDataHolder.Instance().createRedirectUrl(tag.getRawBarcode(), tag.getBarcodeType().value, SdkDataHolder.URL_PARAM_TYPE.WEB.value, true, false);
      onTagProcessed(SdkUtils.prepare_web(mActivity, str.toString()), -1);
   }

   @Override
   public void onContactTag(String vCard, Tag tag, Object param, int retrieverFlags) {
      onTagProcessed(SdkUtils.prepare_Contact(mActivity, vCard, "", null), -1);
   }

   @Override
   public void onWifiTag(String id, String value, Tag tag, Object param, int retrieverFlags) {
      // No intent is delivered for Wi-Fi tags, so the delegate is not called; the callback allows
      // a single connection trial and ignores every scan event.
      WifiUtils.connectToWifiSpot(mActivity, id, value, new WifiUtils.WifiCallback() {

         @Override
         public void onStartScanning() {

         }

         @Override
         public void onSucessScanning() {

         }

         @Override
         public void onFailedScanning() {

         }

         @Override
         public void onNetWorkDetected(ScanResult result) {

         }

         @Override
         public int getNumberOfTrials() {
            return 1;

         }

         @Override
         public void onNumberOfTrialsExceed() {

         }

      });

   }

   @Override
   public void onIndirectWebTag(String url, Tag tag, Object param, int retrieverFlags) {
      // Flags of 0 start a download whose events return through mParserCallback;
      // NO_INTERNET_CONNECTION becomes an info call that delivers a null intent, and any other
      // flag value does nothing.
      if (retrieverFlags == 0) {
         Parser.IndirectRetriever indirectRetriever = new SdkIndirectWebRetriever(tag, url);
         mParser.retrieveIndirectData(indirectRetriever, mParserCallback, null);
      } else if (retrieverFlags == Parser.ParserCallback.FLAGS.NO_INTERNET_CONNECTION) {
         onInfo(Parser.ParserCallback.INFO_MESSAGES.NO_INTERNET_CONNECTION, tag);
      }
   }

   @Override
   public void onIndirectContactTag(String vCard, Tag tag, Object param, int retrieverFlags) {
      // Same flag handling as onIndirectWebTag, but the retriever fetches vCard data.
      if (retrieverFlags == 0) {
         Parser.IndirectRetriever indirectRetriever = new SdkIndirectVCardRetriever(tag, vCard);
         mParser.retrieveIndirectData(indirectRetriever, mParserCallback, null);
      } else if (retrieverFlags == Parser.ParserCallback.FLAGS.NO_INTERNET_CONNECTION) {
         onInfo(Parser.ParserCallback.INFO_MESSAGES.NO_INTERNET_CONNECTION, tag);
      }
   }

   /**
    * Orientation before the download locked it; mOrientationSaved makes
    * onIndirectRetrieverFinished restore it only once per download.
    */
   private int previousOrientation;
   private boolean mOrientationSaved;

   @Override
   public void onIndirectRetrieverStarted(Parser.IndirectRetriever retriever, Object param) {
      // Read before setLockedOrientation changes it, so the restore returns the activity's own
      // setting.
      previousOrientation = mActivity.getRequestedOrientation();
      mOrientationSaved = true;
      SdkUtils.setLockedOrientation(mActivity);

      mProgressDialog = new ProgressDialog(mActivity);
      mProgressDialog.setMessage("Downloading");
      mProgressDialog.setIndeterminate(true);
      mProgressDialog.setCancelable(true);
      // Cancelling stops the download and puts a StreamLight or StreamCapptain activity back to
      // UNLOCKED, then ENABLED; other activity types only stop the download.
      mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

         @Override
         public void onCancel(DialogInterface dialog) {
            mParser.cancelIndirectRetriving();

            if (mActivity instanceof StreamLight) {
               ((StreamLight) mActivity).setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
               ((StreamLight) mActivity).setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
            } else if (mActivity instanceof StreamCapptain) {
               ((StreamCapptain) mActivity).setDecodingStatus(StreamInterface.Decoding_Status.UNLOCKED);
               ((StreamCapptain) mActivity).setDecodingStatus(StreamInterface.Decoding_Status.ENABLED);
            }
         }
      });
      mProgressDialog.show();
   }

   @Override
   public void onIndirectRetrieverFinished(Parser.IndirectRetriever retriever, Object param) {
      // restore the orientation saved before the download locked it
      if (mOrientationSaved) {
         // Failures while restoring are logged and the flag is still cleared, so a later download
         // saves a fresh value.
         try {
            mActivity.setRequestedOrientation(previousOrientation);
         } catch (Throwable t) {
            Log.e("ralvenia", t.getMessage(), t);
         }
         mOrientationSaved = false;

      }
      // Any Throwable from dismiss is ignored, including when no dialog was created.
      try {
         mProgressDialog.dismiss();
      } catch (Throwable t) {
      }
   }

   @Override
   public void onIndirectWebTagRetrieved(Parser.IndirectRetriever retriever, Object param, int retrieverFlags) {
      Log.e("ralvenia", "flags " + retrieverFlags);
      Log.e("ralvenia", "retriever.getTag().getRawBarcode() " + retriever.getTag().getRawBarcode());
      // The intent targets the redirect URL built from the retriever's tag, not the downloaded
      // response.
      StringBuilder str = SdkDataHolder.Instance().createRedirectUrl(retriever.getTag().getRawBarcode(), retriever.getTag().getBarcodeType().value, SdkDataHolder.URL_PARAM_TYPE.WEB.value, true, false);
      onTagProcessed(SdkUtils.prepare_web(mActivity, str.toString()), -1);
   }

   @Override
   public void onIndirectContactTagRetrieved(Parser.IndirectRetriever retriever, Object param, int retrieverFlags) {
      // Unlike the web case, the contact is built from the retriever's downloaded data.
      onTagProcessed(SdkUtils.prepare_Contact(mActivity, retriever.getData(), "", null), -1);
   }

   /**
    * called when the parser has end with the current tag. this version is used
    * in asynchronous
    * 
    * @param i
    *           is the Intent build from the tag
    * @param rowID
    *           is the id corresponding to the barcode in the database.
    */
   protected void onTagProcessed(final Intent i, final long rowID) {
      // A local copy keeps the null check and runOnUiThread on the same activity even if shutdown
      // runs meanwhile; the delegate is read again inside the Runnable, and any Throwable there is
      // swallowed.
      Activity activity = mActivity;
      if (activity != null && mTagProcessedDelegate != null) {
         activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
               try {
                  mTagProcessedDelegate.onTagProcessed(i);
                  // A negative rowID means no database row to mark as viewed.
                  if (rowID >= 0) {
                     mDbUtils.setItemUserViewed(rowID, true);
                  }
               } catch (Throwable t) {
               }
            }
         });
      }
   }

   @Override
   public void onUnknownTag(Tag tag, Object param) {
      // A null intent tells the delegate that no action was built for this tag.
      onTagProcessed(null, -1);
   }

   @Override
   public void onUnknownIndirectTagCompleted(Parser.IndirectRetriever retriever, Object param) {
      onTagProcessed(null, -1);
   }

   @Override
   public void onIncorrectTag(Tag tag, Object param) {
      onTagProcessed(null, -1);
   }

   @Override
   public void onInfo(String info, Object param) {
      onTagProcessed(null, -1);
   }

   @Override
   public void on1DTag(String textOutput, Tag tag, Object param, int retrieverflags) {
      // 1D tags follow the indirect web path: flags of 0 start a download, and
      // onIndirectWebTagRetrieved then opens the redirect URL.
      onIndirectWebTag(textOutput, tag, param, retrieverflags);
   }

}
