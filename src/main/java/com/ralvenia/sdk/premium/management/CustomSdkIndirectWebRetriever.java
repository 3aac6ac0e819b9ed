package com.ralvenia.sdk.premium.management;

import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.parser.CustomParser;

import cz.msebera.android.httpclient.HttpResponse;

public class CustomSdkIndirectWebRetriever extends CustomParser.IndirectRetriever {

	/**
	 * Defaults to 0, unlike the vCard retriever's 200.
	 */
	private int mReturnCode;

	/**
	 * Public and returned by getData; nothing in this class assigns it.
	 */
	public String mUrl = null;

	/**
	 * Constructor.
	 * 
	 * @param aTag
	 *            - decoder tag
	 * @param aIndirectDataId
	 *            - id of desired data
	 */
	public CustomSdkIndirectWebRetriever(Tag aTag, String aIndirectDataId) {
		super(aTag, aIndirectDataId);
	}


	@Override
	public boolean isRedirectionAllowed() {
		return false;
	}

	@Override
	public String getUrl() {
		// The web-app flag is set only for 1D barcodes, and the socket flag is never set.
		return getSdkDataHolder().loadRedirectUrl(getIndirectDataId(),
				getTag().getBarcodeType().value,
				CustomSdkDataHolder.URL_PARAM_TYPE.WEB.value,
				Tag.BarcodeType.BARCODE_1D == getTag().getBarcodeType(), false).toString();
	}

	@Override
	public String getData() {
		return mUrl;
	}

	public int getReturnCode() {
		return mReturnCode;
	}

	@Override
	public void processWebRespond(HttpResponse httpResponse) {

	}

}
