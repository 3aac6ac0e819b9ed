/*
 * Turns parsed contact card data into Android contacts in one of two ways: an insert intent that
 * opens the system contact editor already filled in, or a direct batch write to the contacts
 * provider. The intent path reads the card through getters inherited from ContactCreator and puts
 * the values into insert extras. Phones on that path go through preparePhoneIntent, whose three
 * slot flags are instance state that is cleared at the end of each call. The direct path,
 * addContact, builds a list of ContentProviderOperations. Its first entry creates a raw contact,
 * and every later row points back to it by index 0. addAddress and addFax append to that same
 * list, and the whole list is applied as one batch. Errors on a single field are caught, so that
 * field is left out while the rest are still written.
 */
package com.ralvenia.sdk.premium.contact;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.ralvenia.sdk.premium.contact.ContactField.ContactCategory;
import com.ralvenia.sdk.premium.contact.ContactField.ContactType;
import com.garvofen.vcp.VcpParser;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements both prepareIntent variants of ContactCreator and adds the static addContact, which
 * writes straight to the provider without the contact editor.
 */
public final class ContactCreatorSdk5 extends ContactCreator {

	/**
	 * Set once the PHONE and PHONE_TYPE extras hold a value in the intent being built. Together
	 * with the next two flags, it makes preparePhoneIntent use the first, second and third phone
	 * slot in order.
	 */
	boolean mFirstPhoneFilled = false;
	boolean mSecondaryPhoneFilled = false;
	boolean mThirdPhoneFilled = false;
	
	
	/**
	 * Builds an ACTION_INSERT intent for the contacts content type. The editor opened by this
	 * intent shows the card's values, and nothing is stored until the user saves. The phone flags
	 * are read and changed here, so overlapping calls on one instance would share slots.
	 */
	@Override
	public Intent prepareIntent(Context context, VcpParser.VcpVCard vCardFile) {
		VcpParser vcpParser = new VcpParser();
		
		Intent intent = new Intent(android.content.Intent.ACTION_INSERT);
		intent.setType(android.provider.ContactsContract.Contacts.CONTENT_TYPE);
		
		// The name extra is set only when the returned name is non-empty. An empty name leaves the
		// editor's name field blank.
		String name = getName(vcpParser, vCardFile);
		if(name.length() > 0) {
			intent.putExtra(android.provider.ContactsContract.Intents.Insert.NAME, name);
		}
		
		// The loop order decides which phones get the three slots: home, then mobile, work, other,
		// pager, home fax and work fax. Example: two home numbers and two mobile numbers fill
		// PHONE, SECONDARY_PHONE and TERTIARY_PHONE with home1, home2 and mobile1, and mobile2 is
		// dropped.
		for(String phone : getPhoneHome(vcpParser, vCardFile)) {
			intent = preparePhoneIntent(intent, phone, android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
		}
		for(String phone : getPhoneMobile(vcpParser, vCardFile)) {
			intent = preparePhoneIntent(intent, phone, android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
		}
		for(String phone : getPhoneWork(vcpParser, vCardFile)) {
			intent = preparePhoneIntent(intent, phone, android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
		}
		for(String phone : getPhoneOther(vcpParser, vCardFile)) {
			intent = preparePhoneIntent(intent, phone, android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
		}
		for(String phone : getPhonePager(vcpParser, vCardFile)) {
			intent = preparePhoneIntent(intent, phone, android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_PAGER);
		}
		for(String phone : getPhoneFaxHome(vcpParser, vCardFile)) {
			intent = preparePhoneIntent(intent, phone, android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME);
		}
		for(String phone : getPhoneFaxWork(vcpParser, vCardFile)) {
			intent = preparePhoneIntent(intent, phone, android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
		}
		
		// Each email kind has a single fixed slot: home uses EMAIL, work uses SECONDARY_EMAIL and
		// other uses TERTIARY_EMAIL. putExtra replaces an earlier value under the same key, so
		// when a kind has several addresses, only the last one listed reaches the intent.
		for(String email : getEmailHome(vcpParser, vCardFile)) {
			intent.putExtra(android.provider.ContactsContract.Intents.Insert.EMAIL, email);
			intent.putExtra(android.provider.ContactsContract.Intents.Insert.EMAIL_TYPE, 
					android.provider.ContactsContract.CommonDataKinds.Email.TYPE_HOME);
		}
		for(String email : getEmailWork(vcpParser, vCardFile)) {
			intent.putExtra(android.provider.ContactsContract.Intents.Insert.SECONDARY_EMAIL, email);
			intent.putExtra(android.provider.ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE, 
					android.provider.ContactsContract.CommonDataKinds.Email.TYPE_WORK);
		}
		for(String email : getEmailOther(vcpParser, vCardFile)) {
			intent.putExtra(android.provider.ContactsContract.Intents.Insert.TERTIARY_EMAIL, email);
			intent.putExtra(android.provider.ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE, 
					android.provider.ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
		}
		
		
		// The home, work and other loops all write the same POSTAL and POSTAL_TYPE keys. The
		// intent therefore carries the last address written and the type of the loop that wrote
		// it. Example: one home and one work address leave only the work address, typed as work.
		for(String address : getAddressHome(vcpParser, vCardFile)) {
			intent.putExtra(android.provider.ContactsContract.Intents.Insert.POSTAL, address);
			intent.putExtra(android.provider.ContactsContract.Intents.Insert.POSTAL_TYPE,
					android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
		}
		for(String address : getAddressWork(vcpParser, vCardFile)) {
			intent.putExtra(android.provider.ContactsContract.Intents.Insert.POSTAL, address);
			intent.putExtra(android.provider.ContactsContract.Intents.Insert.POSTAL_TYPE,
					android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
		}
		for(String address : getAddressOther(vcpParser, vCardFile)) {
			intent.putExtra(android.provider.ContactsContract.Intents.Insert.POSTAL, address);
			intent.putExtra(android.provider.ContactsContract.Intents.Insert.POSTAL, address);
			intent.putExtra(android.provider.ContactsContract.Intents.Insert.POSTAL_TYPE,
					android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
		}
		
		// Company, job title and notes each have a single key, so the last value returned for each
		// is the one kept.
		for(String company : getCompany(vcpParser, vCardFile)) {
			intent.putExtra(android.provider.ContactsContract.Intents.Insert.COMPANY, company);
		}
		
		for(String position : getPosition(vcpParser, vCardFile)) {
			intent.putExtra(android.provider.ContactsContract.Intents.Insert.JOB_TITLE, position);
		}
		
		for(String notes : getNotes(vcpParser, vCardFile)) {
			intent.putExtra(android.provider.ContactsContract.Intents.Insert.NOTES, notes);
		}
		
       	// NEW_TASK lets a caller that is not an Activity, such as a service or application
       	// context, start the returned intent.
       	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

       	// Clearing the slot flags after all phones are placed lets the next call start with three
       	// free slots. If this reset were removed, later intents would get no phone numbers at all
       	// once the first one had used all three slots.
       	mFirstPhoneFilled = false;
		mSecondaryPhoneFilled = false;
		mThirdPhoneFilled = false;
		
		return intent;
	}


	/**
	 * Does not parse anything. It hands the raw card text to the given activity under
	 * EXTRA_CONTACT, and that activity reads it back. NEW_TASK is added to the flags already set,
	 * not put in their place.
	 */
	@Override
	public Intent prepareIntent(Activity activity, String vCardFile,
			Class<?> activityToLaunch) {
		
		Intent i = new Intent(activity, activityToLaunch);
		i.putExtra(EXTRA_CONTACT, vCardFile);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return i;
	}

	
	// Fills the first free of the three phone slots of the insert intent
	private Intent preparePhoneIntent(Intent current, String phone, int phoneType) {
		
		// Checks the slots in order and writes the number and its type together into the first
		// free one. When all three are taken, the intent comes back unchanged and the number is
		// dropped. The same intent object is returned, so callers may either reassign it or ignore
		// the return value.
		if(!mFirstPhoneFilled) {
			current.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE, phone);
			current.putExtra(android.provider.ContactsContract.Intents.Insert.PHONE_TYPE, phoneType);
			mFirstPhoneFilled = true;
		} else if(!mSecondaryPhoneFilled) {
			current.putExtra(android.provider.ContactsContract.Intents.Insert.SECONDARY_PHONE, phone);
			current.putExtra(android.provider.ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE, phoneType);
			mSecondaryPhoneFilled = true;
		} else if(!mThirdPhoneFilled) {
			current.putExtra(android.provider.ContactsContract.Intents.Insert.TERTIARY_PHONE, phone);
			current.putExtra(android.provider.ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE, phoneType);
			mThirdPhoneFilled = true;
		}
		return current;
	}
	
	
	/**
	 * Adds one structured postal row for the raw contact created by operation 0. The input is read
	 * as semicolon-separated parts in this order: PO box, extended address, street, city, region,
	 * postcode and country.
	 */
	private static void addAddress(ArrayList<ContentProviderOperation> ops,
			int type, String addressString) {
		// String.split drops trailing empty parts, so "PB;;Main St 1" gives three parts. The
		// second loop pads the missing parts with "" to keep all seven fields non-null. A value
		// with more than seven parts throws ArrayIndexOutOfBoundsException at index 7. The
		// caller's catch swallows that exception, so the whole address is skipped.
		String[] addressSplit = addressString.split(";");
		String[] address = new String[7];
		for(int i=0; i<addressSplit.length; i++) {
			address[i] = addressSplit[i];
		}
		for(int i=addressSplit.length; i<7; i++) {
			address[i] = "";
		}
		 // STREET joins the second and third parts with a space. Example: ";;Main St
		 // 1;Springfield;IL;62701;USA" gives POBOX "", STREET " Main St 1" (with a leading space,
		 // because the second part is empty), CITY Springfield, REGION IL, POSTCODE 62701 and
		 // COUNTRY USA. DATA2 is the column that StructuredPostal uses for its type.
		 ops.add(android.content.ContentProviderOperation.newInsert(
                 android.provider.ContactsContract.Data.CONTENT_URI)
                 .withValueBackReference(
                 android.provider.ContactsContract.CommonDataKinds.StructuredPostal.RAW_CONTACT_ID, 0)
                 .withValue(android.provider.ContactsContract.Data.MIMETYPE,
                         android.provider.ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                         .withValue(android.provider.ContactsContract.CommonDataKinds.StructuredPostal.POBOX, address[0]) // pobox
                         .withValue(android.provider.ContactsContract.CommonDataKinds.StructuredPostal.STREET, address[1] + " " + address[2]) // street
                         .withValue(android.provider.ContactsContract.CommonDataKinds.StructuredPostal.CITY, address[3]) // city
                         .withValue(android.provider.ContactsContract.CommonDataKinds.StructuredPostal.REGION, address[4]) // region
                         .withValue(android.provider.ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, address[5]) // postcode
                         .withValue(android.provider.ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, address[6]) // country
                         .withValue(android.provider.ContactsContract.Data.DATA2, Integer.valueOf(type))
                         .build());
	}

	/**
	 * Fax numbers are stored as ordinary phone rows, and only the type value marks them as a home
	 * or work fax. The row is tied to operation 0's raw contact, like every other data row.
	 */
	private static void addFax(ArrayList<ContentProviderOperation> ops,
			int type, String faxValue) {
		ops.add(android.content.ContentProviderOperation.newInsert(Data.CONTENT_URI)
	             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
	             .withValue(Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
	             .withValue(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, faxValue)
	             .withValue(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE, type)
	             .build());
	}

	
	
	/**
	 * Builds and applies one batch for a new contact, reading the card map category by category. A
	 * missing category yields null from the map and is skipped. Nothing is returned, and failures
	 * are only logged or printed, so the caller cannot tell whether the contact was stored.
	 */
	public static void addContact(Context baseContext, Map<ContactCategory, List<ContactField>> vCard) {

		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		
		// This must stay the first operation. Every data row below uses
		// withValueBackReference(..., 0) to take the raw contact id from this insert's result.
		// Putting anything in front of it would attach those rows to the wrong result. The null
		// account type and name create the raw contact with no sync account.
		ops.add(android.content.ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
           .withValue(RawContacts.ACCOUNT_TYPE, null)
           .withValue(RawContacts.ACCOUNT_NAME, null)
           .build());
		
		String firstName = "";
		String lastName = "";
		Bitmap image = null;
		
		if(vCard.get(ContactCategory.CATEGORY_MAIN) != null) {
			for(ContactField cf : vCard.get(ContactCategory.CATEGORY_MAIN)) {
				// When a type appears more than once, the later value replaces the earlier one.
				// The last name is stored with a leading space so it can be appended straight
				// after the first name.
				if(cf.getType().equals(ContactType.TYPE_FIRSTNAME)) {
					firstName = cf.getValue();
				} else if(cf.getType().equals(ContactType.TYPE_LASTNAME)) {
					lastName = " " + cf.getValue();
				} else if(cf.getType().equals(ContactType.TYPE_IMAGE) && cf instanceof ContactFieldImage) {
					ContactFieldImage cfi = (ContactFieldImage) cf;
					if(cfi.getBitmap() != null) {
						image = cfi.getBitmap();
					}
				}
			}
		}
		try {
			// The display name is the first name followed by the space-prefixed last name.
			// Example: "Ann" and " Lee" give "Ann Lee". Only a last name gives " Lee", with a
			// leading space. No name row is added when both are empty.
			if(!firstName.equals("") || !lastName.equals("")) {
				ops.add(android.content.ContentProviderOperation.newInsert(
						android.provider.ContactsContract.Data.CONTENT_URI)
		          .withValueBackReference(
		          		android.provider.ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
		          .withValue(android.provider.ContactsContract.Data.MIMETYPE,
		                  android.provider.ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
		          .withValue(android.provider.ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME,
		                  firstName + lastName)
		                  .build());
			}
		} catch (Throwable t) {}
		
		// The photo is encoded as PNG into memory and stored as the PHOTO blob. If the encoding
		// throws, the error is logged and the contact is still written without a photo.
		if(image != null) {
			try {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				image.compress(Bitmap.CompressFormat.PNG, 100, stream);
				ops.add(android.content.ContentProviderOperation.newInsert(
		                android.provider.ContactsContract.Data.CONTENT_URI)
		                .withValueBackReference(android.provider.ContactsContract.Data.RAW_CONTACT_ID, 0)
		                .withValue(android.provider.ContactsContract.Data.MIMETYPE,
		                        android.provider.ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
		                .withValue(android.provider.ContactsContract.CommonDataKinds.Photo.PHOTO,
		                        stream.toByteArray())
		                .build());
			} catch (Throwable t) {
				Log.e("ralvenia", t.getMessage(), t);
			}
		}

		// Maps URL types to website types: work gives TYPE_WORK, personal gives TYPE_HOME, and any
		// other type gives TYPE_OTHER. Empty values are skipped. Each try block only affects its
		// own field.
		if(vCard.get(ContactCategory.CATEGORY_URL) != null) {
			for(ContactField cf : vCard.get(ContactCategory.CATEGORY_URL)) {
				if(cf.getType().equals(ContactType.TYPE_WORK)) {
					try {
						if(!cf.getValue().equals("")) {
							ops.add(android.content.ContentProviderOperation.newInsert(Data.CONTENT_URI)
					             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
					             .withValue(Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Website.DATA, cf.getValue())
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Website.TYPE, android.provider.ContactsContract.CommonDataKinds.Website.TYPE_WORK)
					             .build());
						}
					} catch (Throwable t) {}
				} else if(cf.getType().equals(ContactType.TYPE_PERSONAL)) {
					try {
						if(!cf.getValue().equals("")) {
							ops.add(android.content.ContentProviderOperation.newInsert(Data.CONTENT_URI)
									.withValueBackReference(Data.RAW_CONTACT_ID, 0)
									.withValue(Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
									.withValue(android.provider.ContactsContract.CommonDataKinds.Website.DATA, cf.getValue())
									.withValue(android.provider.ContactsContract.CommonDataKinds.Website.TYPE, android.provider.ContactsContract.CommonDataKinds.Website.TYPE_HOME)
									.build());
						}
					} catch (Throwable t) {}
				} else {
					try {
						if(!cf.getValue().equals("")) {
							ops.add(android.content.ContentProviderOperation.newInsert(Data.CONTENT_URI)
									.withValueBackReference(Data.RAW_CONTACT_ID, 0)
									.withValue(Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
									.withValue(android.provider.ContactsContract.CommonDataKinds.Website.DATA, cf.getValue())
									.withValue(android.provider.ContactsContract.CommonDataKinds.Website.TYPE, android.provider.ContactsContract.CommonDataKinds.Website.TYPE_OTHER)
									.build());
						}
					} catch (Throwable t) {}
				}
			}
		}

		// The checks are separate if statements, not an else-if chain. Each field is tested
		// against every phone type, and each match writes a row of that type. Phone types other
		// than these five add nothing. Fax numbers come from the fax category below instead.
		if(vCard.get(ContactCategory.CATEGORY_PHONE) != null) {
			for(ContactField cf : vCard.get(ContactCategory.CATEGORY_PHONE)) {
				if(cf.getType().equals(ContactType.TYPE_MOBILE)) {
					try {
						if(!cf.getValue().equals("")) {
							ops.add(android.content.ContentProviderOperation.newInsert(Data.CONTENT_URI)
					             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
					             .withValue(Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, cf.getValue())
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE, android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
					             .build());
						}
					} catch (Throwable t) {}
				}
				if(cf.getType().equals(ContactType.TYPE_HOME)) {
					try {
						if(!cf.getValue().equals("")) {
							ops.add(android.content.ContentProviderOperation.newInsert(Data.CONTENT_URI)
					             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
					             .withValue(Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, cf.getValue())
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE, android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_HOME)
					             .build());
						}
					} catch (Throwable t) {}
				}
				if(cf.getType().equals(ContactType.TYPE_WORK)) {
					try {
						if(!cf.getValue().equals("")) {
							ops.add(android.content.ContentProviderOperation.newInsert(Data.CONTENT_URI)
					             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
					             .withValue(Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, cf.getValue())
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE, android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
					             .build());
						}
					} catch (Throwable t) {}
				}
				if(cf.getType().equals(ContactType.TYPE_PAGER)) {
					try {
						if(!cf.getValue().equals("")) {
							ops.add(android.content.ContentProviderOperation.newInsert(Data.CONTENT_URI)
					             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
					             .withValue(Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, cf.getValue())
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE, android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_PAGER)
					             .build());
						}
					} catch (Throwable t) {}
				}
				if(cf.getType().equals(ContactType.TYPE_OTHER)) {
					try {
						if(!cf.getValue().equals("")) {
							ops.add(android.content.ContentProviderOperation.newInsert(Data.CONTENT_URI)
					             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
					             .withValue(Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER, cf.getValue())
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Phone.TYPE, android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
					             .build());
						}
					} catch (Throwable t) {}
				}
			}
		}
		
		// Only home and work faxes are stored, with TYPE_FAX_HOME and TYPE_FAX_WORK. Other fax
		// types are ignored. Only the work branch logs its error.
		if(vCard.get(ContactCategory.CATEGORY_FAX) != null) {
			for(ContactField cf : vCard.get(ContactCategory.CATEGORY_FAX)) {
				if(cf.getType().equals(ContactType.TYPE_HOME)) {
					try {
						if(!cf.getValue().equals("")) {
							addFax(ops, android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME, cf.getValue());
						}
					} catch (Throwable t) {}
				}
				if(cf.getType().equals(ContactType.TYPE_WORK)) {
					try {
						if(!cf.getValue().equals("")) {
							addFax(ops, android.provider.ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK, cf.getValue());
						}
					} catch (Throwable t) {
						Log.e("ralvenia", t.getMessage(), t);
					}
				}
			}
		}
		
		
		
		// Each non-empty address goes to addAddress with its postal type. An address that
		// addAddress cannot parse is skipped silently, and the batch still goes ahead.
		if(vCard.get(ContactCategory.CATEGORY_ADDRESS) != null) {
			for(ContactField cf : vCard.get(ContactCategory.CATEGORY_ADDRESS)) {
				if(cf.getType().equals(ContactType.TYPE_HOME)) {
					try {
						if(!cf.getValue().equals("")) {
							addAddress(ops, android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME, cf.getValue());
						}
					} catch (Throwable t) {}
				}
				if(cf.getType().equals(ContactType.TYPE_WORK)) {
					try {
						if(!cf.getValue().equals("")) {
						    addAddress(ops, android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK, cf.getValue());
						}
					} catch (Throwable t) {}
				}
				if(cf.getType().equals(ContactType.TYPE_OTHER)) {
					try {
						if(!cf.getValue().equals("")) {
							addAddress(ops, android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER, cf.getValue());
						}
					} catch (Throwable t) {}
				}
			}
		}
		
		// Each non-empty email becomes its own row, so several addresses of one type are all kept,
		// which is not the case on the intent path.
		if(vCard.get(ContactCategory.CATEGORY_EMAIL) != null) {
			for(ContactField cf : vCard.get(ContactCategory.CATEGORY_EMAIL)) {
				if(cf.getType().equals(ContactType.TYPE_WORK)) {
					try {
						if(!cf.getValue().equals("")) {
							ops.add(android.content.ContentProviderOperation.newInsert(Data.CONTENT_URI)
									.withValueBackReference(Data.RAW_CONTACT_ID, 0)
									.withValue(Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
									.withValue(android.provider.ContactsContract.CommonDataKinds.Email.DATA, cf.getValue())
									.withValue(android.provider.ContactsContract.CommonDataKinds.Email.TYPE, android.provider.ContactsContract.CommonDataKinds.Email.TYPE_WORK)
									.build());
						}
					} catch (Throwable t) {}
				}
				if(cf.getType().equals(ContactType.TYPE_HOME)) {
					try {
						if(!cf.getValue().equals("")) {
							ops.add(android.content.ContentProviderOperation.newInsert(Data.CONTENT_URI)
						             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
						             .withValue(Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						             .withValue(android.provider.ContactsContract.CommonDataKinds.Email.DATA, cf.getValue())
						             .withValue(android.provider.ContactsContract.CommonDataKinds.Email.TYPE, android.provider.ContactsContract.CommonDataKinds.Email.TYPE_HOME)
						             .build());
						}
					} catch (Throwable t) {}
				}
				if(cf.getType().equals(ContactType.TYPE_OTHER)) {
					try {
						if(!cf.getValue().equals("")) {
							ops.add(android.content.ContentProviderOperation.newInsert(Data.CONTENT_URI)
						             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
						             .withValue(Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
						             .withValue(android.provider.ContactsContract.CommonDataKinds.Email.DATA, cf.getValue())
						             .withValue(android.provider.ContactsContract.CommonDataKinds.Email.TYPE, android.provider.ContactsContract.CommonDataKinds.Email.TYPE_OTHER)
						             .build());
						}
					} catch (Throwable t) {}
				}
			}
		}
		
		// The organization value is split on ";". The first part is the company and the second, if
		// present, is the department. Example: "Acme;Sales" gives company Acme and department
		// Sales, while "Acme" gives Acme and an empty department.
		if(vCard.get(ContactCategory.CATEGORY_ORGANIZATION) != null) {
			String deptName = "";
			String compName = "";
			for(ContactField cf : vCard.get(ContactCategory.CATEGORY_ORGANIZATION)) {
				// The department is cleared for each field so that a value without a department
				// does not inherit the previous field's department. The company needs no reset,
				// because split always returns at least one part.
				deptName = "";
				String[] org = cf.getValue().split(";");
				if(org.length == 1) {
					compName = org[0];
				} else if(org.length >= 2) {
					compName = org[0];
					deptName= org[1];
				}
				
				// Only OTHER and WORK organizations produce a row, and only when the company or
				// the department is non-empty. Any other type is parsed and then ignored.
				if(cf.getType().equals(ContactType.TYPE_OTHER)) {
					try {
						if(!deptName.equals("") || !compName.equals("")) {
							ops.add(android.content.ContentProviderOperation.newInsert(
					                android.provider.ContactsContract.Data.CONTENT_URI)
					             .withValueBackReference(android.provider.ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
					             .withValue(android.provider.ContactsContract.Data.MIMETYPE,
					                     android.provider.ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Organization.COMPANY, compName)
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Organization.TYPE,
					                     android.provider.ContactsContract.CommonDataKinds.Organization.TYPE_OTHER)
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Organization.DEPARTMENT, deptName)
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Organization.TYPE,
					                     android.provider.ContactsContract.CommonDataKinds.Organization.TYPE_OTHER)
					             .build());
						}
					} catch (Throwable t) {}
				} else if(cf.getType().equals(ContactType.TYPE_WORK)) {
					try {
						if(!deptName.equals("") || !compName.equals("")) {
							ops.add(android.content.ContentProviderOperation.newInsert(
					                android.provider.ContactsContract.Data.CONTENT_URI)
					             .withValueBackReference(android.provider.ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0)
					             .withValue(android.provider.ContactsContract.Data.MIMETYPE,
					                     android.provider.ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Organization.COMPANY, compName)
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Organization.TYPE,
					                     android.provider.ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Organization.DEPARTMENT, deptName)
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Organization.TYPE,
					                     android.provider.ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
					             .build());
						}
					} catch (Throwable t) {}
				}
			}
		}
		
		// Notes, nicknames and birthdays become their own data rows. The birthday text is stored
		// as the event START_DATE exactly as given, without any parsing.
		if(vCard.get(ContactCategory.CATEGORY_OTHER) != null) {
			for(ContactField cf : vCard.get(ContactCategory.CATEGORY_OTHER)) {
				if(cf.getType().equals(ContactType.TYPE_NOTE)) {
					try {
						if(!cf.getValue().equals("")) {
							ops.add(android.content.ContentProviderOperation.newInsert(Data.CONTENT_URI)
					             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
					             .withValue(Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Note.NOTE, cf.getValue())
					             .build());
						}
					} catch (Throwable t) {}
				}
				if(cf.getType().equals(ContactType.TYPE_NICKNAME)) {
					try {
						if(!cf.getValue().equals("")) {
							ops.add(android.content.ContentProviderOperation.newInsert(Data.CONTENT_URI)
					             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
					             .withValue(Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE)
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Nickname.NAME, cf.getValue())
					             .build());
						}
					} catch (Throwable t) {}
				}
				if(cf.getType().equals(ContactType.TYPE_BIRTHDAY)) {
					try {
						if(!cf.getValue().equals("")) {
							ops.add(android.content.ContentProviderOperation.newInsert(Data.CONTENT_URI)
					             .withValueBackReference(Data.RAW_CONTACT_ID, 0)
					             .withValue(Data.MIMETYPE, android.provider.ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Event.START_DATE, cf.getValue())
					             .withValue(android.provider.ContactsContract.CommonDataKinds.Event.TYPE, android.provider.ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)
					             .build());
						}
					} catch (Throwable t) {}
				}
			}
		}
		// All operations are applied as one batch under the contacts authority. An exception here
		// only prints its stack trace, and the method returns normally whether or not the batch
		// was applied.
		try {
			baseContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		
	}


}
