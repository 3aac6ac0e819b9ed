/*
 * Runs one indirect retrieval on a background thread: it sends an HTTP GET to the retriever's URL
 * and lets the retriever process the response. Start and finish are reported by posting messages
 * with the given codes to a Handler, each carrying an IndirectRetrieverParamsHolder with the
 * retriever, callback and param. stopThread sets a volatile flag that run checks after posting
 * start, after the response arrives, and in finally. If the flag is set by then, the response is
 * not processed and no finished message is posted. Protocol and I/O errors mark the retriever
 * DATA_FAILED.
 */
package com.ralvenia.sdk.premium.parser;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

class IndirectRetrieverThread extends Thread {
   /**
    * Held per instance; each new thread starts with it false from its constructor.
    */
   private volatile boolean stopThread;

   private Parser.IndirectRetriever mRetriever;
   private Parser.ParserCallback mCallback;
   private Object mParam;
   private Handler mHandler;
   /**
    * Message codes used for the start and finish messages sent to mHandler.
    */
   private int mMsgRetrieveStarted, mMsgRetrieveFinished;
   private HttpClient httpClient;

   public IndirectRetrieverThread(Parser.IndirectRetriever retriever, Parser.ParserCallback callback, Object param, Handler handler, int msgRetrieveStarted, int msgRetrieveFinished) {
      mRetriever = retriever;
      mCallback = callback;
      mParam = param;
      mHandler = handler;
      mMsgRetrieveStarted = msgRetrieveStarted;
      mMsgRetrieveFinished = msgRetrieveFinished;
      stopThread = false;
   }

   public void stopThread() {
      stopThread = true;
   }

   @Override
   public void run() {
      // Invalid inputs end the thread before any message is posted, so the handler hears nothing
      // for this retrieval.
      if (mRetriever == null || mHandler == null || mCallback == null || mRetriever.getTag() == null) {
         return;
      }

      BasicHttpParams params = new BasicHttpParams();
      // Whether HTTP redirects are followed is left to the retriever.
      HttpClientParams.setRedirecting(params, mRetriever.isRedirectionAllowed());
      httpClient = new DefaultHttpClient(params);
      // Socket read and connect timeouts of 30000 ms, i.e. 30 seconds each.
      HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);
      HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 30000);
      String url = mRetriever.getUrl();
      try {
         // Start is posted before the first stop check, so it reaches the handler once the inputs
         // are valid.
         Message.obtain(mHandler, mMsgRetrieveStarted, new Parser.IndirectRetrieverParamsHolder(mRetriever, mCallback, mParam)).sendToTarget();
         if (stopThread) {
            return;
         }
         // Without a URL the retrieval fails, and finished is still posted from finally.
         if (url == null) {
            mRetriever.setRetrieverResult(Parser.IndirectRetriever.INDIRECT_RETRIEVER_RESULT.DATA_FAILED);
            return;
         }
         // This call blocks, and setting the stop flag does not interrupt it; the flag is checked
         // only after it returns.
         HttpResponse response = httpClient.execute(new HttpGet(url));
         if (stopThread) {
            return;
         }
         mRetriever.processWebRespond(response);

      } catch (ClientProtocolException e) {
         mRetriever.setRetrieverResult(Parser.IndirectRetriever.INDIRECT_RETRIEVER_RESULT.DATA_FAILED);
         Log.e("ralvenia", "INDIRECT RETRIEVER GOT EXCEPTION");
         Log.e("ralvenia", e.toString());
         Log.e("ralvenia", "****");
      } catch (IOException e) {
         mRetriever.setRetrieverResult(Parser.IndirectRetriever.INDIRECT_RETRIEVER_RESULT.DATA_FAILED);
         Log.e("ralvenia", "INDIRECT RETRIEVER GOT EXCEPTION");
         Log.e("ralvenia", e.toString());
         Log.e("ralvenia", "****");
      } finally {
         // Runs on every exit from the try, including the early returns, so the client's
         // connections are always released.
         httpClient.getConnectionManager().shutdown();
         if (stopThread) {
            return;
         } else {
            Message.obtain(mHandler, mMsgRetrieveFinished, new Parser.IndirectRetrieverParamsHolder(mRetriever, mCallback, mParam)).sendToTarget();
         }
      }
   }
}
