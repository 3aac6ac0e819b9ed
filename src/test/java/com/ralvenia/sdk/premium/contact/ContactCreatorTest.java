/*
 * Checks two ways a vCard becomes an Android contact. SdkUtils.prepare_Contact turns the card text
 * into an ACTION_INSERT intent whose extras carry the card's fields. ParseVcard and
 * ContactCreatorSdk5.addContact instead write the contact directly as a batch of content provider
 * operations, which the test reads back from the resolver's shadow. Both tests start from one
 * shared card and close it with END:VCARD themselves.
 */
package com.ralvenia.sdk.premium.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents.Insert;

import com.ralvenia.sdk.utils.SdkUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactCreatorTest {

    /**
     * Has no closing END:VCARD, so the second test can add a PHOTO line before it; holds four
     * phones of four types, two e-mails, a home address, organisation, title and note.
     */
    private static final String CARD = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Doe;John\r\nTEL;HOME:0111\r\nTEL;CELL:0622\r\n"
            + "TEL;WORK:0333\r\nTEL;PAGER:0444\r\nEMAIL;HOME:j@home.com\r\nEMAIL;WORK:j@work.com\r\n"
            + "ADR;HOME:;;1 Main St;Town;;12345;France\r\nORG:ACME\r\nTITLE:Engineer\r\nNOTE:Met at the fair\r\n";

    @Test
    public void aContactCodeGivesTheInsertIntentWithTheCardFields() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = SdkUtils.prepare_Contact(activity, CARD + "END:VCARD\r\n", "", null);
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        // N is family;given, so "Doe;John" comes out given name first as "John Doe".
        assertEquals("John Doe", intent.getStringExtra(Insert.NAME));
        assertEquals("0111", intent.getStringExtra(Insert.PHONE));
        // Phones keep card order across the three insert slots: home, then cell, then work; only
        // the first slot's type is checked.
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_HOME, intent.getIntExtra(Insert.PHONE_TYPE, 0));
        assertEquals("0622", intent.getStringExtra(Insert.SECONDARY_PHONE));
        assertEquals("0333", intent.getStringExtra(Insert.TERTIARY_PHONE));
        assertEquals("j@home.com", intent.getStringExtra(Insert.EMAIL));
        assertEquals("j@work.com", intent.getStringExtra(Insert.SECONDARY_EMAIL));
        // The ADR parts are PO box;extended;street;city;region;postcode;country, and they come out
        // as street, city, country and postcode on separate lines; the empty region adds no line.
        assertEquals("1 Main St\nTown\nFrance\n12345", intent.getStringExtra(Insert.POSTAL));
        assertEquals("ACME", intent.getStringExtra(Insert.COMPANY));
        assertEquals("Engineer", intent.getStringExtra(Insert.JOB_TITLE));
        assertEquals("Met at the fair", intent.getStringExtra(Insert.NOTES));
    }

    @Test
    public void theDirectInsertWritesTheContactWithItsPhoto() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The card text is parsed into a map and recorded on ParseVcard, and that map is what
        // addContact writes.
        ParseVcard card = new ParseVcard(activity);
        card.recordVcard(SdkUtils.parse_vCard(CARD + "PHOTO;ENCODING=BASE64;TYPE=PNG:"
                + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==\r\n"
                + "END:VCARD\r\n"));
        ContactCreatorSdk5.addContact(activity, card.getContactMap());

        // The shadow resolver keeps the operations applied to the contacts authority in order; the
        // first one inserts the raw contact.
        List<ContentProviderOperation> operations =
                shadowOf(activity.getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY);
        List<String> rows = new ArrayList<>();
        // A result for the raw contact insert carrying id 7; each later operation refers back to
        // it for RAW_CONTACT_ID.
        ContentProviderResult[] rawContact = {new ContentProviderResult(Uri.parse("content://com.android.contacts/raw_contacts/7"))};
        for (int i = 1; i < operations.size(); i++) {
            // Resolving back-references against that one result fills RAW_CONTACT_ID with 7, as a
            // real batch apply would.
            ContentValues values = operations.get(i).resolveValueBackReferences(rawContact, 1);
            assertEquals(7L, (long) values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
            String type = values.getAsString(ContactsContract.Data.MIMETYPE);
            // Each row is the mimetype suffix plus one value: for the photo, whether the data15
            // blob is non-empty; for a postal address, data7, the city column of StructuredPostal;
            // otherwise data1. So the home address gives "postal-address_v2:Town".
            rows.add(type.substring(type.lastIndexOf('/') + 1) + ":" + (values.containsKey("data15")
                    ? values.getAsByteArray("data15").length > 0 : values.getAsString(type.contains("postal") ? "data7" : "data1")));
        }
        assertEquals(ContactsContract.RawContacts.CONTENT_URI, operations.get(0).getUri());
        // Unlike the intent, the direct insert writes all four phones, and it writes the photo
        // right after the name; the organization row is checked only by its data1, the company.
        assertEquals("[name:John Doe, photo:true, phone_v2:0111, phone_v2:0622, phone_v2:0333, phone_v2:0444, "
                + "postal-address_v2:Town, email_v2:j@home.com, email_v2:j@work.com, organization:ACME, "
                + "note:Met at the fair]", rows.toString());
    }
}
