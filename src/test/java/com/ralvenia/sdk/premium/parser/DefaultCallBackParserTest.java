/*
 * Checks the default actions the SDK takes for each decoded tag. setUp builds an activity,
 * initialises the data holder, and wires a Parser to a DefaultCallBackParser whose intents are
 * collected in processed rather than started. act decodes text, parses it and idles the main
 * looper. retrieve and retrieved poll for the answers of background retrievals for indirect codes,
 * which a ReplacementServer serves on the port of the server_base_url resource.
 */
package com.ralvenia.sdk.premium.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.ContactsContract;

import com.garvofen.flashcode.R;
import com.ralvenia.sdk.decoder.StandardDecoder;
import com.ralvenia.sdk.decoder.Tag;
import com.ralvenia.sdk.decoder.Tag.BarcodeType;
import com.ralvenia.sdk.premium.management.SdkDataHolder;
import com.ralvenia.sdk.premium.management.SdkIndirectWebRetriever;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import server.RalveniaApi;
import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class DefaultCallBackParserTest {

    /**
     * Started only by the indirect test; tearDown stops it when it is set.
     */
    private ReplacementServer server;
    /**
     * Each intent the actions hand over, in order; a null entry means the actions ended with no
     * intent.
     */
    private final List<Intent> processed = new ArrayList<>();
    private Activity activity;
    private Parser parser;
    private DefaultCallBackParser actions;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Initialised before any parsing, because the web action builds its address with the UUID
        // held here.
        SdkDataHolder.Instance().initialize(activity);
        parser = new Parser();
        actions = new DefaultCallBackParser();
        // processed::add takes the place of starting activities, so the tests read intents from
        // this list.
        actions.initialize(activity, parser, null, processed::add);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private Intent act(String code, BarcodeType type) {
        processed.clear();
        parser.parse(new StandardDecoder().parse(code, type), actions, null, activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when nothing arrived, which differs from a null element added by the
        // actions.
        return processed.isEmpty() ? null : processed.get(0);
    }

    /** Waits for the retrieval thread, whose messages come back to the main looper. */
    private Intent retrieve(Parser.IndirectRetriever retriever) throws InterruptedException {
        processed.clear();
        // The call must accept the retriever before any answer is awaited.
        assertTrue(parser.retrieveIndirectData(retriever, actions, null));
        return retrieved();
    }

    private Intent retrieved() throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds; each round idles the main looper so
        // messages from the retrieval thread are delivered. If nothing arrives, get(0) throws and
        // the test fails.
        for (int i = 0; i < 250 && processed.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return processed.get(0);
    }

    @Test
    public void tagsGiveTheirActions() {
        // Plain text goes to the service as a web lookup.
        Intent intent = act("hello world", BarcodeType.QRCODE);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        String uuid = SdkDataHolder.Instance().getParameters().getUUID();
        assertTrue(intent.getDataString(), intent.getDataString()
                .startsWith(activity.getString(R.string.server_base_url) + "ralvenia/service?&cont=hello+world&uuid=" + uuid + "&format=qr&type=web"));
        assertTrue(act("http://example.com/a", BarcodeType.DATAMATRIX).getDataString()
                .contains("&cont=http%3A%2F%2Fexample.com%2Fa&uuid=" + uuid + "&format=dm&type=web"));

        // SMSTO:number:text becomes an ACTION_SENDTO to "sms:0611", with the text in sms_body.
        intent = act("SMSTO:0611:See you", BarcodeType.QRCODE);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("sms:0611", intent.getDataString());
        assertEquals("See you", intent.getStringExtra("sms_body"));
        intent = act("TEL:+33123", BarcodeType.QRCODE);
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        assertEquals("tel:+33123", intent.getDataString());
        intent = act("market://details?id=com.x", BarcodeType.QRCODE);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.x", intent.getDataString());
        intent = act("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe;John\r\nTEL;CELL:0611\r\nEND:VCARD", BarcodeType.QRCODE);
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals("John Doe", intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("0611", intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // A Wi-Fi code turns Wi-Fi on and waits for its spot in the scan results.
        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // No intent comes back: Wi-Fi is switched on and the action waits, so processed stays
        // empty.
        assertNull(act("WIFI:Home:MyNet:secret", BarcodeType.QRCODE));
        assertTrue(processed.isEmpty());
        assertTrue(wifi.isWifiEnabled());
        // What is not understood ends with no action.
        Tag unknown = new Tag(BarcodeType.QRCODE, Tag.ContentType.EMAIL, "a@b.c", "");
        parser.parse(unknown, actions, null, activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, processed.size());
        assertNull(processed.get(0));
    }

    @Test
    public void indirectCodesAreAnsweredByTheRedirectService() throws Exception {
        // Listens on the port of server_base_url, so the SDK's requests reach it.
        server = ReplacementServer.start(Uri.parse(activity.getString(R.string.server_base_url)).getPort());

        Tag web = new StandardDecoder().parse("541234567890123", BarcodeType.QRCODE);
        // The retriever is given the id directly, and its data must match the content the server
        // stores for that id.
        SdkIndirectWebRetriever webRetriever = new SdkIndirectWebRetriever(web, "5411234567890123");
        Intent intent = retrieve(webRetriever);
        assertEquals(RalveniaApi.contents.get("5411234567890123"), webRetriever.getData());
        assertEquals(Parser.IndirectRetriever.INDIRECT_RETRIEVER_RESULT.DATA_OK, webRetriever.getRetrieverResult());
        // The address opened, built on the code itself, leads there too.
        HttpURLConnection opened = (HttpURLConnection) new URL(intent.getDataString()).openConnection();
        opened.setInstanceFollowRedirects(false);
        assertEquals(RalveniaApi.contents.get("5411234567890123"), opened.getHeaderField("Location"));
        // No dialog is left showing once the retrieval has ended.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // An indirect contact code, from the parser to the contact the service keeps for its id.
        processed.clear();
        // Goes through the parser rather than a hand-built retriever; the indirect contact action
        // starts its own retrieval, so only retrieved is needed to wait.
        parser.parse(new StandardDecoder().parse("521234567890123", BarcodeType.QRCODE), actions, null, activity);
        intent = retrieved();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        // Name and phone come from the contact the server keeps for the code and land in the
        // insert intent.
        assertEquals("Jane Roe", intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("0611223344", intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }
}
