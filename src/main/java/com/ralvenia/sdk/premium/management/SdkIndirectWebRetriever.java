package com.ralvenia.sdk.premium.management;

import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.parser.Parser;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/** 
 * Retrieves the redirection url of a WEB indirection from the Location header.
 */
public class SdkIndirectWebRetriever extends Parser.IndirectRetriever {
	/** Contain the url of the web indirection. */
	public String mUrl = null;

	/** Contain the data return code after the request through the web. */
	private int mReturnCode;
	
	public SdkIndirectWebRetriever(Tag tag, String data) {
		super(tag, data);
	}


	@Override
	public String getUrl() {
		// The fourth parameter is set for 1D codes, but only for WEB content.
		SdkDataHolder sHelper = (SdkDataHolder) getSdkDataHolder();
		// useDg is true only for 1D barcodes, which adds the webapp parameter.
		return sHelper.loadRedirectUrl(getIndirectDataId(), 
				getTag().getBarcodeType().value, 
				SdkDataHolder.URL_PARAM_TYPE.WEB.value,Tag.BarcodeType.BARCODE_1D ==getTag().getBarcodeType(), false);
	}

	@Override
	public void processWebRespond(HttpResponse webRespond) {
		// A failure reading the status is ignored, and mReturnCode stays 0.
		try
		{
			// Retrieve return code if needed.
			mReturnCode = webRespond.getStatusLine().getStatusCode();
		}
		catch(Throwable e)
		{}
		
		// Retreive the redirection url.
		Header locationHeader = webRespond.getFirstHeader("Location");
		// Success depends only on a Location header being present, whatever the status code.
		if (locationHeader != null) {
			mUrl = locationHeader.getValue();
	    
			// Have a good redirection url !
	    	setRetrieverResult(INDIRECT_RETRIEVER_RESULT.DATA_OK);
		}
		else
		{
			// Have a failure.
			setRetrieverResult(INDIRECT_RETRIEVER_RESULT.DATA_FAILED);
		}
	}


	@Override
	public boolean isRedirectionAllowed() {
		// Redirects must not be followed: the URL is taken from the Location header of the
		// redirect reply itself.
		return false;
	}

	@Override
	public String getData() {
		// Null until a Location header has been read.
		return mUrl;
	}
	
	/**
	 * Retrieve the return code. This can help you to know the reaction of the web request (good or not).
	 * @return The return code.
	 */
	public int getReturnCode()
	{
		return mReturnCode;
	}

}
