/*
 * Base adapter for Parser.ParserCallback in which every tag event has an empty body, so a subclass
 * overrides only the events it handles and the rest are silently ignored. Subclasses must
 * implement initialize, which receives the activity, the parser, a default callback and a
 * tag-processed listener, and shutdown. The base holds no state, so keeping those references is up
 * to the subclass.
 */
package com.ralvenia.sdk.premium.parser;

import android.app.Activity;

import com.ralvenia.sdk.decoder.Tag;

public abstract class AbstractCallBackParser  implements Parser.ParserCallback {

    /**
     * Nothing in this class calls initialize, shutdown or the default callback; whether unhandled
     * events are forwarded to that callback is left to the subclass.
     */
    public abstract void initialize(Activity activity, Parser parser, Parser.ParserCallback defaultCallback, DefaultCallBackParser.ITagProcessed tagProcessedCallback);
    public abstract void shutdown();

    /**
     * Info and unknown or incorrect tag events carry no count of tags still being processed,
     * unlike the events below that pass decoded tag content.
     */
    @Override
    public void onInfo(String toast, Object customObject) {

    }

    @Override
    public void onUnknownTag(Tag tag, Object customObject) {

    }

    @Override
    public void onIncorrectTag(Tag tag, Object customObject) {

    }

    @Override
    public void onWebTag(String url, Tag tag, Object customObject, int nbTagsInProgressProcessing) {

    }

    @Override
    public void onIndirectWebTag(String protocol, Tag tag, Object customObject, int nbTagsInProgressProcessing) {

    }

    /**
     * Indirect events report through a Parser.IndirectRetriever rather than a Tag; overriding them
     * is how a subclass learns that a retrieval started, finished or produced content.
     */
    @Override
    public void onIndirectWebTagRetrieved(Parser.IndirectRetriever taskRetriever, Object customObject, int nbTagsInProgressProcessing) {

    }

    @Override
    public void onIndirectRetrieverStarted(Parser.IndirectRetriever taskRetriever, Object customObject) {

    }

    @Override
    public void onIndirectRetrieverFinished(Parser.IndirectRetriever taskRetriever, Object customObject) {

    }

    @Override
    public void onCallTag(String phoneNumber, Tag tag, Object customObject, int nbTagsInProgressProcessing) {

    }

    @Override
    public void onContactTag(String contact, Tag tag, Object customObject, int nbTagsInProgressProcessing) {

    }

    @Override
    public void onIndirectContactTag(String vcard, Tag tag, Object customObject, int nbTagsInProgressProcessing) {

    }

    @Override
    public void onIndirectContactTagRetrieved(Parser.IndirectRetriever taskRetriever, Object customObject, int nbTagsInProgressProcessing) {

    }

    @Override
    public void onWifiTag(String network, String password, Tag tag, Object customObject, int nbTagsInProgressProcessing) {

    }

    @Override
    public void onAndroidMarketTag(String appname, Tag tag, Object customObject, int nbTagsInProgressProcessing) {

    }

    @Override
    public void onTextTag(String text, Tag tag, Object customObject, int nbTagsInProgressProcessing) {

    }

    @Override
    public void onSmsTag(String tel, String message, Tag tag, Object customObject, int nbTagsInProgressProcessing) {

    }

    @Override
    public void onMmsTag(String tel, String message, Tag tag, Object customObject, int nbTagsInProgressProcessing) {

    }

    @Override
    public void onUnknownIndirectTagCompleted(Parser.IndirectRetriever taskRetriever, Object customObject) {

    }

    @Override
    public void on1DTag(String tag, Tag aTag, Object customObject, int nbTagsInProgressProcessing) {

    }
}
