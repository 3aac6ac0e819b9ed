package com.ralvenia.sdk.premium.management;

import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.premium.parser.Parser;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

/**
 * This class retrieves informations from the server when the scanned
 * visual code contains a VCARD indirection. It calls the Redirection Service in
 * order to obtain the indirection content.
 * 
 * @hide
 */
public class SdkIndirectVCardRetriever extends
		Parser.IndirectRetriever {
	/** Contain the string data ready to be parsed by Parse service. */
	private String mData = null;

	/** Contain the data return code after the request through the web. */
	private int mReturnCode = 200;

	public SdkIndirectVCardRetriever(Tag tag,
			String data) {
		super(tag, data);
	}

	/**
	 * The type is always VCARD, with useDg false and isImageBased true, so the socket parameter is
	 * sent.
	 */
	@Override
	public String getUrl() {
		// Because this is the data of the final result (after multiple
		// redirections), we force the type to be vCard.
		SdkDataHolder sHelper = (SdkDataHolder) getSdkDataHolder();
		// The cast requires getSdkDataHolder to return an SdkDataHolder.
		return sHelper.loadRedirectUrl(getIndirectDataId(), getTag()
				.getBarcodeType().value,
				SdkDataHolder.URL_PARAM_TYPE.VCARD.value, false, true);
	}

	@Override
	public void processWebRespond(HttpResponse webRespond) {
		// The status is read before the body. Any exception clears the data, while mReturnCode
		// keeps whatever was read.
		try {
			// Retrieve return code if needed.
			mReturnCode = webRespond.getStatusLine().getStatusCode();

			// Retrieve datas.
			mData = EntityUtils.toString(webRespond.getEntity());

			// Only 200 and 302 count as data. Other statuses still store the body but report
			// DATA_NONE.
			if ((HttpStatus.SC_OK == mReturnCode)
					|| (HttpStatus.SC_MOVED_TEMPORARILY == mReturnCode)) {
				setRetrieverResult(INDIRECT_RETRIEVER_RESULT.DATA_OK);
			} else {
				setRetrieverResult(INDIRECT_RETRIEVER_RESULT.DATA_NONE);
			}
		} catch (Exception e) {
			// Reset datas.
			mData = null;
			setRetrieverResult(INDIRECT_RETRIEVER_RESULT.DATA_FAILED);
		}
	}

	@Override
	public boolean isRedirectionAllowed() {
		// Redirects are followed, so the final content is what gets stored.
		return true;
	}

	@Override
	public String getData() {
		return mData;
	}

	/**
	 * Retrieve the return code.
	 * 
	 * @return The return code.
	 */
	public int getReturnCode() {
		// 200 until a response has been processed.
		return mReturnCode;
	}

}
