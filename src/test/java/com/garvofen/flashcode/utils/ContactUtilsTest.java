/*
 * Parses vCard text with ez-vcard and checks the contact insert intent that
 * ContactUtils.prepareIntent builds from the first card. Name, phone and e-mail arrive as Insert
 * extras, and the birthday as a ContentValues row under Insert.DATA. One test uses a 3.0 card with
 * untyped entries, the other a 2.1 card with only a family name and a typed phone.
 */
package com.garvofen.flashcode.utils;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import ezvcard.Ezvcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A scanned vCard becomes a contact insert: untyped phones and e-mails are kept, and so is the
 * birthday.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactUtilsTest {

    @Test
    public void untypedPhoneAndEmailAndTheBirthdayGoToTheContact() {
        // CRLF line ends as vCard uses them; TEL and EMAIL carry no TYPE parameter.
        String card = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nTEL:+33123456789\r\nEMAIL:ann@mail.example\r\nBDAY:1980-01-02\r\nEND:VCARD\r\n";

        Intent intent = ContactUtils.getInstance().prepareIntent(RuntimeEnvironment.getApplication(), Ezvcard.parse(card).first());

        assertEquals("Ann Lee", intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+33123456789", intent.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("ann@mail.example", intent.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        ArrayList<ContentValues> rows = intent.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        // The birthday is not a direct extra, so the DATA rows are searched for an Event start
        // date equal to the card's value.
        assertTrue(rows.stream().anyMatch(row -> "1980-01-02".equals(row.getAsString(ContactsContract.CommonDataKinds.Event.START_DATE))));
    }

    @Test
    public void aFamilyNameAloneAndACellPhoneTypeGoToTheContact() {
        String card = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Lee\r\nTEL;CELL:+33123456789\r\nEND:VCARD\r\n";

        Intent intent = ContactUtils.getInstance().prepareIntent(RuntimeEnvironment.getApplication(), Ezvcard.parse(card).first());

        // With only N given, the family name alone becomes the contact's name.
        assertEquals("Lee", intent.getStringExtra(ContactsContract.Intents.Insert.NAME));
        // The constant is boxed for the comparison, so the extra must be stored as an Integer and
        // not as text.
        assertEquals(ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, intent.getExtras().get(ContactsContract.Intents.Insert.PHONE_TYPE));
    }
}
