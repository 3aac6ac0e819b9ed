/*
 * Imports a parsed vCard into the contact store through the android.provider.Contacts People API.
 * prepareIntent creates a person in the My Contacts group with the card's name. It then feeds each
 * list from the ContactCreator getters into CreatePhone, CreateEmail or CreateAddress, each of
 * which inserts a row under the person's URI with a platform type constant. Notes and the
 * organization row are written last, and the method returns an ACTION_EDIT intent for the new
 * person, or null if anything throws.
 */
package com.ralvenia.sdk.premium.contact;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Contacts;

import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.vcp.VcpParser;

final class ContactCreatorSdk3_4 extends ContactCreator {

    @SuppressWarnings("deprecation")
	private void CreateAddress(Uri raw_contact_uri, String address, Integer type, ContentResolver resolver) {
        // Empty strings, such as an address whose components were all empty, are skipped so that
        // no blank postal row is inserted.
        if (address.length() > 0) {

            ContentValues values = new ContentValues();
            // Postal and email entries both go into the person's contact-methods sub-table and are
            // told apart by the KIND column.
            Uri contact_uri = Uri.withAppendedPath(raw_contact_uri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
            
            values.put(Contacts.ContactMethodsColumns.KIND, Contacts.KIND_POSTAL);
            values.put(Contacts.ContactMethodsColumns.DATA, address);
            values.put(Contacts.ContactMethodsColumns.TYPE, type);
            resolver.insert(contact_uri, values);
        }
    }
    
    @SuppressWarnings("deprecation")
	private void CreateEmail(Uri raw_contact_uri, String email, Integer type, ContentResolver resolver) {
        if (email.length() > 0) {

            ContentValues values = new ContentValues();
            Uri contact_uri = Uri.withAppendedPath(raw_contact_uri, Contacts.People.ContactMethods.CONTENT_DIRECTORY);
            
            values.put(Contacts.ContactMethodsColumns.KIND, Contacts.KIND_EMAIL);
            values.put(Contacts.ContactMethodsColumns.DATA, email);
            values.put(Contacts.ContactMethodsColumns.TYPE, type);
            resolver.insert(contact_uri, values);
        }
    }
    
    @SuppressWarnings("deprecation")
	private void CreatePhone(Uri raw_contact_uri, String phone, Integer type, ContentResolver resolver) {
        if (phone.length() > 0) {

            ContentValues values = new ContentValues();
            // Phones use a separate sub-table with NUMBER and TYPE columns and no KIND.
            Uri contact_uri = Uri.withAppendedPath(raw_contact_uri, Contacts.People.Phones.CONTENT_DIRECTORY);
            
            values.put(Contacts.People.Phones.NUMBER, phone);
            values.put(Contacts.People.Phones.TYPE, type);
            resolver.insert(contact_uri, values);
        }
    }

	@SuppressWarnings("deprecation")
	@Override
	public Intent prepareIntent(Context ctx, VcpParser.VcpVCard vcard) {
	    ContentResolver resolver;
	    Uri uri;
	    
    	resolver = ctx.getContentResolver();
    	
		// A fresh parser is created for each import and passed to every getter as the tool for
		// reading the card.
		VcpParser p = new VcpParser();

    	String theName = getName(p, vcard);
    	
    	if (theName.length()==0){
    		theName = "";
    	}

        try {
        	ContentValues row = new ContentValues();
        	ContentValues organization = new ContentValues();

        	// The organization row is always typed as work; company and title are filled in later
        	// from the getters.
        	organization.put(Contacts.Organizations.TYPE , Contacts.Organizations.TYPE_WORK);
        	
            row.put(Contacts.PeopleColumns.NAME, theName);
            // The person row is inserted here holding only the name, so every later insert can
            // hang off the returned URI.
            uri = Contacts.People.createPersonInMyContactsGroup(resolver, row);

            for (String s : getPhoneHome(p, vcard))
                CreatePhone(uri, s, Contacts.People.Phones.TYPE_HOME, resolver);

            for (String s : getPhoneMobile(p, vcard))
                CreatePhone(uri, s, Contacts.People.Phones.TYPE_MOBILE, resolver);
            
            for (String s : getPhoneWork(p, vcard))
                CreatePhone(uri, s, Contacts.People.Phones.TYPE_WORK, resolver);
            
            for (String s : getPhoneOther(p, vcard))
                CreatePhone(uri, s, Contacts.People.Phones.TYPE_OTHER, resolver);
            
            for (String s : getPhonePager(p, vcard))
                CreatePhone(uri, s, Contacts.People.Phones.TYPE_PAGER, resolver);
            
            for (String s : getPhoneFaxHome(p, vcard))
                CreatePhone(uri, s, Contacts.People.Phones.TYPE_FAX_HOME, resolver);
            
            for (String s : getPhoneFaxWork(p, vcard))
                CreatePhone(uri, s, Contacts.People.Phones.TYPE_FAX_WORK, resolver);
            
            for (String s : getEmailHome(p, vcard))
                CreateEmail(uri, s, Contacts.ContactMethods.TYPE_HOME, resolver);
            
            for (String s : getEmailWork(p, vcard))
                CreateEmail(uri, s, Contacts.ContactMethods.TYPE_WORK, resolver);
            
            for (String s : getEmailOther(p, vcard))
                CreateEmail(uri, s, Contacts.ContactMethods.TYPE_OTHER, resolver);
            
            for (String s : getAddressHome(p, vcard))
                CreateAddress(uri, s, Contacts.ContactMethods.TYPE_HOME, resolver);
            
            for (String s : getAddressWork(p, vcard))
                CreateAddress(uri, s, Contacts.ContactMethods.TYPE_WORK, resolver);
            
            for (String s : getAddressOther(p, vcard))
                CreateAddress(uri, s, Contacts.ContactMethods.TYPE_OTHER, resolver);
            
            // Each loop iteration writes the same key, so the last value wins; the getters return
            // at most one company and one title.
            for (String s : getCompany(p, vcard))
                organization.put(Contacts.Organizations.COMPANY, s);
            
            for (String s : getPosition(p, vcard))
                organization.put(Contacts.Organizations.TITLE, s);
            
            // Notes go into the same values that already hold the name, and the update runs only
            // when a note was found, so the name column is written again with its original value.
            for (String s : getNotes(p, vcard))
                row.put(Contacts.PeopleColumns.NOTES, s);
            
            if (row.containsKey(Contacts.PeopleColumns.NOTES))
                resolver.update(uri, row, null, null);
            
            // The organization row is inserted on every import, even when neither a company nor a
            // title was found.
            resolver.insert(Uri.withAppendedPath(uri, Contacts.Organizations.CONTENT_DIRECTORY), organization);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
	    
        Intent intent = new Intent(Intent.ACTION_EDIT, uri);
        // NEW_TASK lets the caller start the intent from a non-Activity Context such as the one
        // passed in here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        return intent;
	}

	@Override
	public Intent prepareIntent(Activity act, String vCard, Class<?> receiver) {
		// The Activity serves as the Context, and the string is parsed by SdkUtils.parse_vCard
		// before delegating.
		return prepareIntent(act, SdkUtils.parse_vCard(vCard));
	}
}
