package com.ralvenia.sdk.premium.parser;

import android.os.Handler;

public class CustomIndirectRetrieverThread extends Thread {

	private CustomParser.IndirectRetriever mRetriever = null;
	private Handler mHandler = null;
	private CustomParser.ParserCallback mCallback = null;
	private Object mParam = null;
	private int mMsgRetrieveStarted = 0;
	private int mMsgRetrieveFinished = 0;

	/**
	 * Static, so it is shared by every instance: calling stopThread on one thread sets it for all
	 * of them.
	 */
	private static boolean stopThread = false;

	/**
	 * Initialize the thread.
	 * 
	 * @param retriever
	 *            the retriever
	 * @param callback
	 *            the callback
	 * @param param
	 *            the param
	 * @param handler
	 *            the handler
	 * @param msgRetrieveStarted
	 *            the message to call the callback when retrieve started
	 * @param msgRetrieveFinished
	 *            the message to call the callback when retrieve finished
	 */
	public CustomIndirectRetrieverThread(CustomParser.IndirectRetriever retriever,
			CustomParser.ParserCallback callback, Object param, Handler handler,
			int msgRetrieveStarted, int msgRetrieveFinished) {
		mRetriever = retriever;
		mCallback = callback;
		mParam = param;
		mHandler = handler;
		mMsgRetrieveStarted = msgRetrieveStarted;
		mMsgRetrieveFinished = msgRetrieveFinished;
		// Each new instance clears the shared flag, undoing any earlier stopThread call.
		stopThread = false;
	}

	public void stopThread() {
		stopThread = true;
	}

	@Override
	public void run() {
	}
}
