/*
 * Retrieves vCard data that a scanned tag references indirectly. getUrl asks the data holder
 * returned by getSdkDataHolder() for a redirect URL built from the tag's barcode type and the
 * "vcard" type, with the socket flag set and the web-app flag off; redirection is allowed.
 */
package com.ralvenia.sdk.premium.management;

import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.parser.CustomParser;

import cz.msebera.android.httpclient.HttpResponse;

public class CustomSdkIndirectVCardRetriever extends CustomParser.IndirectRetriever {

	private String mData = null;
	/**
	 * Starts at 200, and nothing in this class changes it.
	 */
	private int mReturnCode = 200;


	/**
	 * Constructor.
	 * 
	 * @param aTag
	 *            - decoder tag
	 * @param aIndirectDataId
	 *            - id of desired data
	 */
	public CustomSdkIndirectVCardRetriever(Tag aTag, String aIndirectDataId) {
		super(aTag, aIndirectDataId);
	}


	@Override
	public boolean isRedirectionAllowed() {
		return true;
	}

	@Override
	public String getUrl() {
		return getSdkDataHolder().loadRedirectUrl(getIndirectDataId(),
				getTag().getBarcodeType().value,
				CustomSdkDataHolder.URL_PARAM_TYPE.VCARD.value, false, true).toString();
	}

	@Override
	public String getData() {
		return mData;
	}

	public int getReturnCode() {
		return mReturnCode;
	}

	@Override
	public void processWebRespond(HttpResponse httpResponse) {

	}

}
