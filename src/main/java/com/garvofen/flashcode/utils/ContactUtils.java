/*
 * Turns a parsed vCard into an Android contacts insert intent, and gives display text for a card's
 * name or for one address. prepareIntent puts the name, up to three phones and three emails, the
 * company, the job title and the note as intent extras. It gathers every other row (postal
 * addresses, emails past the third, websites, the birthday) as ContentValues in the parcels list
 * and attaches that list under Insert.DATA. The phone and email slot flags and parcels are
 * instance state shared with preparePhoneIntent and prepareEmailIntent. So on the one object that
 * getInstance returns, a call to prepareIntent must finish before the next one starts. getName and
 * getAddressString are separate helpers that only build display strings.
 */
package com.garvofen.flashcode.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import ezvcard.VCard;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Birthday;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.Note;
import ezvcard.property.Organization;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;
import ezvcard.property.Url;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactUtils {
	/**
	 * Each flag marks one of the three phone extras of the intent being built as taken.
	 * preparePhoneIntent checks them in order, and prepareIntent clears them when it ends.
	 */
	boolean mFirstPhoneFilled = false;
	boolean mSecondaryPhoneFilled = false ;
	boolean mThirdPhoneFilled = false;

	/**
	 * The same slot flags for the three email extras, used by prepareEmailIntent.
	 */
	boolean mFirstEmailFilled = false;
	boolean mSecondaryEmailFilled = false;
	boolean mThirdEmailFilled = false;
	
	
	/**
	 * Holds the rows for Insert.DATA and is replaced by a new list at the start of each
	 * prepareIntent. prepareEmailIntent appends to it, so the list must exist before emails are
	 * handled.
	 */
	private ArrayList<ContentValues> parcels; 
	private static ContactUtils instance;
	
	/**
	 * Creates one shared instance on the first call and returns that same instance after that. The
	 * slot flags and parcels live on it.
	 */
	public static ContactUtils getInstance(){
		if (instance == null){
			instance = new ContactUtils();
		}
		return instance;
	}
	
	/**
	 * Prefers a non-empty formatted name, then the structured name as built by joinName, and
	 * returns null when the card has neither. For example, a card with no FN, given name 'Ana' and
	 * no family name gives 'Ana'.
	 */
	public static String getName(VCard vcard){
		
		FormattedName fnameProperty = vcard.getFormattedName();
		if (  fnameProperty != null && !TextUtils.isEmpty(fnameProperty.getValue())  ){                    
			return fnameProperty.getValue();
		}
		
		StructuredName sttrName =  vcard.getStructuredName();
		
		if ( sttrName != null ){
			return joinName(sttrName);
		}
		
		return null;
		
	}

	public Intent prepareIntent(Context ctx, VCard ezvCard) {
		// A fresh list for each call, so rows from an earlier contact never reach this intent.
		parcels = new ArrayList<ContentValues>();

		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

		// The name is chosen the same way as in getName. With neither name present, no NAME extra
		// is set.
		FormattedName fnameProperty = ezvCard.getFormattedName();
		if (  fnameProperty != null && !TextUtils.isEmpty(fnameProperty.getValue())  ){                    
		    intent.putExtra(ContactsContract.Intents.Insert.NAME, fnameProperty.getValue());
		}else{
			StructuredName sttrName =  ezvCard.getStructuredName();
			if ( sttrName != null ){
				intent.putExtra(ContactsContract.Intents.Insert.NAME, joinName(sttrName));
			}
		}
		
		// The card's phone order decides slot order: the first phone listed becomes PHONE, the
		// second SECONDARY_PHONE.
		List<Telephone> phones = ezvCard.getTelephoneNumbers();
		if (phones != null) {
			for (Telephone phone : phones) {
				// Only the first type listed for each phone is used, and it is mapped to a
				// contacts phone type for the extra. An untyped phone has no type extra.
				String phonyType = phone.getTypes().isEmpty() ? null : phone.getTypes().get(0).getValue();
				// The number goes into the first free of the three phone slots. From the fourth
				// phone on, nothing is added.
				preparePhoneIntent(intent, phone.getText(), phonyType);
			}
		}
		List<Email> emails = ezvCard.getEmails();
		if (emails != null) {
			for (Email email : emails) {
				// Unlike a phone type, the email's first type is passed on unmapped, as a plain
				// string.
				String emailType = email.getTypes().isEmpty() ? null : email.getTypes().get(0).getValue();
				// Emails past the third become Email rows in parcels, built in prepareEmailIntent.
				prepareEmailIntent(intent, email.getValue(), emailType);
			}
		}
		
		// Any failure while reading the addresses stops the address loop
		try {
			List<Address> addresses = ezvCard.getAddresses();
			// Values are kept from one address to the next when the next one lacks them
			String address = null;
			String city = null;
			String state = null;
			String country = null;
			
			// For example, a first address with city 'Lyon' and a second address with no city give
			// both rows the city 'Lyon'.
			for (Address addr : addresses){
				
				// Text read as ISO-8859-1 is decoded again as UTF-8
				try {    
					if (!TextUtils.isEmpty(addr.getStreetAddress())) {
						// For example, the two bytes of a UTF-8 'é' read as ISO-8859-1 arrive as
						// 'Ã©'. Turning them back into those bytes and decoding them as UTF-8
						// restores 'é'.
						address =  new String(addr.getStreetAddress().getBytes("iso-8859-1"), "UTF-8");              
					}
				} catch (UnsupportedEncodingException e) {        
					Log.e("utf8", "conversion", e);
				}

				try {    
					if (!TextUtils.isEmpty(addr.getLocality())) {
						city =  new String(addr.getLocality().getBytes("iso-8859-1"), "UTF-8");              
					}
				} catch (UnsupportedEncodingException e) {        
					Log.e("utf8", "conversion", e);
				}	
				
				try {    
					if (!TextUtils.isEmpty(addr.getRegion())) {
						state =  new String(addr.getRegion().getBytes("iso-8859-1"), "UTF-8");              
					}
				} catch (UnsupportedEncodingException e) {        
					Log.e("utf8", "conversion", e);
				}	

				// The postal code is read fresh for each address without the charset step. So,
				// unlike the fields above, it does not carry over and may be null.
				String zip = addr.getPostalCode();
				try {    
					if (!TextUtils.isEmpty(addr.getCountry()))  {
						country =  new String(addr.getCountry().getBytes("iso-8859-1"), "UTF-8");              
					}
				} catch (UnsupportedEncodingException e) {        
					Log.e("utf8", "conversion", e);
				}	
		
				// The first listed type picks the row type: HOME gives 1, WORK gives 2, and any
				// other type, or no type, gives 3.
				if (addr.getTypes().size() > 0) {
					
					if (addr.getTypes().toArray()[0].equals(AddressType.HOME)) {
						ContentValues contentValues = new ContentValues();
						contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
						contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, 1);
						contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET , address);
						contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, city);
						contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, state);
						contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, zip);
						contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country);
						parcels.add(contentValues);
					} else if (addr.getTypes().toArray()[0].equals(AddressType.WORK)) {				
						ContentValues contentValues = new ContentValues();
						contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
						contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, 2);
						contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address);
						contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, city);
						contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, state);
						contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, zip);
						contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country);
						parcels.add(contentValues);
					}else {
						ContentValues contentValues = new ContentValues();
						contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
						contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, 3);
						contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address);
						contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, city);
						contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, state);
						contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, zip);
						contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country);
						parcels.add(contentValues);
					}
				}else {
					ContentValues contentValues = new ContentValues();
					contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
					contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, 3);
					contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address);
					contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, city);
					contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, state);
					contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, zip);
					contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country);
					parcels.add(contentValues);
				}
			}	
		}catch (Exception e) {
			e.printStackTrace();
		}	
		
		Organization organization = ezvCard.getOrganization();
		// Only the first organization value is used as COMPANY.
		if (organization != null && organization.getValues() != null && !organization.getValues().isEmpty()) {
			intent.putExtra(ContactsContract.Intents.Insert.COMPANY, organization.getValues().iterator().next());
		}
		List<Title> titles = ezvCard.getTitles();
		// Only the first title, and below it the first note, are passed on.
		if (titles != null && !titles.isEmpty()) {
			intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, titles.iterator().next().getValue());
		}
		
		List<Note> notes = ezvCard.getNotes();
		if (notes != null && !notes.isEmpty()) {
			intent.putExtra(ContactsContract.Intents.Insert.NOTES, notes.iterator().next().getValue());
		}
		
		List<Url> url = ezvCard.getUrls();
		if ( url != null ){
			for (Url u : url){
				ContentValues contentValues = new ContentValues();
				contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
				contentValues.put(ContactsContract.CommonDataKinds.Website.URL, u.getValue());
				// A URL with a type string keeps it as a custom label. An untyped URL is stored as
				// TYPE_OTHER.
				if (u.getType() == null) {
					contentValues.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_OTHER);
				} else {
					contentValues.put(ContactsContract.CommonDataKinds.Website.TYPE, ContactsContract.CommonDataKinds.Website.TYPE_CUSTOM);
					contentValues.put(ContactsContract.CommonDataKinds.Website.LABEL, u.getType());
				}
				parcels.add(contentValues);
			}
		}
		

		// The birthday goes in START_DATE as yyyy-MM-dd, or as the card's text when it gives no
		// date.
		Birthday bday = ezvCard.getBirthday();
		if ( bday != null ){
			ContentValues contentValues = new ContentValues();
				
			contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE);
			contentValues.put(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY);
			// For example, a date of 5 March 1990 becomes '1990-03-05', formatted in the default
			// time zone. Locale.US keeps the digits ASCII.
			contentValues.put(ContactsContract.CommonDataKinds.Event.START_DATE , bday.getDate() != null ? new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(bday.getDate()) : bday.getText());
			parcels.add(contentValues);
				
			}
		
		
		// ContentValues is Parcelable, so all the collected rows travel in the intent as one list.
		intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, parcels);
			
		// FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Reset the slots for the next contact
		mFirstPhoneFilled = false;
		mSecondaryPhoneFilled = false;
		mThirdPhoneFilled = false;
		mFirstEmailFilled = false;
		mSecondaryEmailFilled = false;
		mThirdEmailFilled = false;

		return intent;
	}

	/**
	 * Puts the number in the first free extra among PHONE, SECONDARY_PHONE and TERTIARY_PHONE and
	 * marks that slot taken. When all three slots are taken, the number is dropped. Returns the
	 * same intent it was given.
	 */
	private Intent preparePhoneIntent(Intent intent, String phoneText, String phoneType) {
		if (!mFirstPhoneFilled) {
			intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneText);
			putPhoneType(intent, ContactsContract.Intents.Insert.PHONE_TYPE, phoneType);
			mFirstPhoneFilled = true;
		} else if (!mSecondaryPhoneFilled) {
			intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, phoneText);
			putPhoneType(intent, ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, phoneType);
			mSecondaryPhoneFilled = true;
		} else if (!mThirdPhoneFilled) {
			intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_PHONE, phoneText);
			putPhoneType(intent, ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, phoneType);
			mThirdPhoneFilled = true;
		}

		return intent;
	}

	/**
	 * Fills EMAIL, SECONDARY_EMAIL and TERTIARY_EMAIL in turn, like the phone slots. A fourth or
	 * later email is kept as an Email row in parcels instead.
	 */
	private Intent prepareEmailIntent(Intent intent, String emailText, String emailType) {
		if (!mFirstEmailFilled) {
			intent.putExtra(ContactsContract.Intents.Insert.EMAIL, emailText);
			intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, emailType);
			mFirstEmailFilled = true;
		} else if (!mSecondaryEmailFilled) {
			intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL, emailText);
			intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, emailType);
			mSecondaryEmailFilled = true;
		} else if (!mThirdEmailFilled) {
			intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL, emailText);
			intent.putExtra(ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE, emailType);
			mThirdEmailFilled = true;
		} else {
			ContentValues contentValues = new ContentValues();
			contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			contentValues.put(ContactsContract.CommonDataKinds.Email.DATA1, emailText);
			// An untyped overflow email is stored as TYPE_OTHER. A typed one is stored as
			// TYPE_CUSTOM, with its type string as the label.
			if (emailType == null) {
				contentValues.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
			} else {
				contentValues.put(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM);
				contentValues.put(ContactsContract.CommonDataKinds.Email.LABEL, emailType);
			}
			parcels.add(contentValues);
		}

		return intent;
	}
	
	/**
	 * Builds multi-line display text in the order street, city, country, state, postal code. For
	 * example, street '1 Main St', city 'Lyon', country 'France', region 'Rhone' and code '69001'
	 * give the lines '1 Main St', 'Lyon', 'France Rhone', '69001'.
	 */
	public String getAddressString(Address addr) {
		
		String city = null;
		String state = null;
		
		String address = null;
		try {    
			if (!TextUtils.isEmpty(addr.getStreetAddress())) {
				// Each part is set only when it is non-empty. Its text is turned into bytes in the
				// platform's default charset and read back as UTF-8.
				address =  new String(addr.getStreetAddress().getBytes(), "UTF-8");              
			}
		} catch (UnsupportedEncodingException e) {        
			Log.e("utf8", "conversion", e);
		}


		try {    
			if (!TextUtils.isEmpty(addr.getLocality())) {
				city =  new String(addr.getLocality().getBytes(), "UTF-8");              
			}
		} catch (UnsupportedEncodingException e) {        
			Log.e("utf8", "conversion", e);
		}	

		try {    
			if (!TextUtils.isEmpty(addr.getRegion())) {
				state =  new String(addr.getRegion().getBytes(), "UTF-8");              
			}
		} catch (UnsupportedEncodingException e) {        
			Log.e("utf8", "conversion", e);
		}	

		String zip = addr.getPostalCode();
		String country = null;
		try {    
			if (!TextUtils.isEmpty(addr.getCountry()))  {
				country =  new String(addr.getCountry().getBytes(), "UTF-8");              
			}
		} catch (UnsupportedEncodingException e) {        
			Log.e("utf8", "conversion", e);
		}	

		String pobox = addr.getPoBox();
		String extraAddress = addr.getExtendedAddress();

		// Street first, then extended address, then PO box
		if (address == null) {
			address = extraAddress;
		}
		if (address == null) {
			address = pobox;
		}


		StringBuilder buff = new StringBuilder();
		
		// The length test holds for any string, so only null skips a part. An empty extended
		// address or PO box adds nothing visible.
		if ((address != null) && (address.length() >= 0)) {
			buff.append(address);
		}
		
		if ((city != null) && (city.length() >= 0)) {
			// A newline goes in only when something is already written, so the text never starts
			// with a line break.
			if (buff.length() != 0) {
				buff.append("\n");
			}
			buff.append(city);
		}
		
		if ((country != null) && (country.length() >= 0)) {

			if (buff.length() != 0) {
				buff.append("\n");
			}
			buff.append(country);
		}
		
		if ((state != null) && (state.length() >= 0)) {
			// When a country is present, the state goes on the country's line after a space.
			// Otherwise the state takes its own line.
			if ((country != null) && (country.length() >= 0)) {
				buff.append(" ");
			} else if (buff.length() != 0) {
				buff.append("\n");
			}
			buff.append(state);
		}
		
		
		// The postal code is added whenever it is non-null, even when empty, so it can produce a
		// last line with no text.
		if (zip != null) {
			if (buff.length() != 0) {
				buff.append("\n");
			}

			buff.append(zip);
		}
		
		return buff.toString();
	}


	/**
	 * Joins the given and family names with a space and trims the result, so a missing part leaves
	 * no stray space. Given null and family 'Roe' gives 'Roe', and both null give an empty string.
	 */
	private static String joinName(StructuredName sttrName) {
		String given = sttrName.getGiven() == null ? "" : sttrName.getGiven();
		String family = sttrName.getFamily() == null ? "" : sttrName.getFamily();
		return (given + " " + family).trim();
	}

	/**
	 * A null type still writes the key, with a null value. Otherwise the type text is looked up as
	 * a TelephoneType and mapped to a contacts phone type.
	 */
	private void putPhoneType(Intent intent, String key, String phoneType) {
		if (phoneType == null) {
			intent.putExtra(key, phoneType);
		} else {
			intent.putExtra(key, ezTelephoneTypeToPhoneType(TelephoneType.get(phoneType)));
		}
	}

	/**
	 * VOICE and any type not matched here both give TYPE_OTHER, while PREF gives TYPE_MAIN.
	 */
	int ezTelephoneTypeToPhoneType(TelephoneType protoType) {
		if (protoType.equals(TelephoneType.HOME)) {
			return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
		} else if (protoType.equals(TelephoneType.CELL)) {
			return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
		}  else if (protoType.equals(TelephoneType.WORK)) {
			return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
		} else if (protoType.equals(TelephoneType.PREF)) {
			return ContactsContract.CommonDataKinds.Phone.TYPE_MAIN;
		} else if (protoType.equals(TelephoneType.VOICE)) {
			return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
		} else if (protoType.equals(TelephoneType.FAX)) {
			return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX;
		} 

		return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
	}
}
