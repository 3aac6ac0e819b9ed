/*
 * Turns a parsed vCard into contact fields grouped by category. recordVcard walks the card's
 * property list and offers each property to a chain of record helpers, and the first helper that
 * claims a property ends the tests for it. The helpers build ContactField or ContactFieldImage
 * objects and store them through addToContactList. Organisation and title values are held back
 * during the walk and joined in pairs afterwards. The context and the category map are static, so
 * every instance reads and writes the same map, which getContactMap hands to the caller.
 */
package com.ralvenia.sdk.premium.contact;

import android.content.Context;
import android.graphics.Bitmap;

import com.ralvenia.sdk.premium.contact.ContactField.ContactCategory;
import com.ralvenia.sdk.premium.contact.ContactField.ContactType;
import com.ralvenia.sdk.utils.ImageUtils;
import com.garvofen.vcp.VcpParser;
import com.garvofen.vcp.VcpParser.VcpPropertyType;
import com.garvofen.vcp.VcpParser.VcpValueType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ParseVcard implements Serializable {

	private static final long serialVersionUID = 3378845317733359853L;
	
	/**
	 * Static, so each constructor call replaces the context that every instance passes into its
	 * fields. Java serialization does not write static fields, so a serialized instance does not
	 * carry it.
	 */
	private static Context mContext;
	
	public ParseVcard(Context context){
		mContext = context;
		// Creating a new instance swaps in an empty map for every instance and drops the fields
		// recorded earlier. recordVcard never clears it, so several cards parsed after one
		// construction accumulate in the same map.
		contactList = new HashMap<ContactCategory, List<ContactField>>();
	}
	
	
	/**
	 * Maps each category to its fields in insertion order. A category gets a key only when its
	 * first field is added, so a missing key means no fields rather than an empty list.
	 */
	private static Map<ContactCategory, List<ContactField>> contactList;
	
	/**
	 * Creates the list for a category on first use and then appends, so duplicate values stay as
	 * separate entries.
	 */
	private void addToContactList(ContactField o) {
		if (contactList.get(o.getCategory()) == null) {
			contactList.put(o.getCategory(), new LinkedList<ContactField>());
		}

		contactList.get(o.getCategory()).add(o);
	}
	
	private boolean recordAdressField(final Context aContext, final VcpParser parser, VcpParser.VcpProperty fprop, final VcpParser.VcpPropertyType aType,
			final int flags, final ContactCategory aCategory, final ContactType aContactType) {
		// Lets a property match when its qualifiers equal flags exactly or equal flags plus PREF.
		// With flags 0 this accepts an unqualified property or one marked only PREF. Any other
		// extra qualifier makes the match fail, and recordVcard then tries the next branch.
		int flagscombine = flags | VcpParser.VcpQualifierFlag.VcpQualifierFlagPref;

		if ((aType == fprop.PropType)
				&& ((flags == fprop.QualifiersMask.toInt()) || (flagscombine == fprop.QualifiersMask.toInt()))) {
			// Each of the six components is preceded by a semicolon and null parts become empty,
			// so the value always has six separators and begins with one. A property with only
			// street 1 Main and city Town yields ;;1 Main;Town;;;.
			StringBuilder sb = new StringBuilder();
			String p = parser.VcpGetCompoundText(fprop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexPostOfficeBox
					.toInt());
			sb.append(";");
			if ( p != null )
				sb.append(p);
			p = parser.VcpGetCompoundText(fprop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexStreet.toInt());
			sb.append(";");
			if ( p != null )
				sb.append(p);
			p = parser.VcpGetCompoundText(fprop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexCity.toInt());
			sb.append(";");
			if ( p != null )
				sb.append(p);
			p = parser.VcpGetCompoundText(fprop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexState.toInt());
			sb.append(";");
			if ( p != null )
				sb.append(p);
			p = parser.VcpGetCompoundText(fprop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexZip.toInt());
			sb.append(";");
			if ( p != null )
				sb.append(p);
			p = parser.VcpGetCompoundText(fprop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexCountry.toInt());
			sb.append(";");
			if ( p != null )
				sb.append(p);

			ContactField field = new ContactField(aContext, aCategory, aContactType, sb.toString());
			this.addToContactList(field);

			return true;
		}

		return false;
	}

	private boolean recordClassicField(final Context aContext, final VcpParser parser, VcpParser.VcpProperty fprop, final VcpParser.VcpPropertyType aType,
			final int flags, final ContactCategory aCategory, final ContactType aContactType) {
		int flagscombine = flags | VcpParser.VcpQualifierFlag.VcpQualifierFlagPref;

		if ((aType == fprop.PropType)
				&& ((flags == fprop.QualifiersMask.toInt()) || (flagscombine == fprop.QualifiersMask.toInt()))) {
			ContactField field;
			
			// Birthdays go through formatBirthday, so 8-character dates gain dashes. Every other
			// type stores the parser's single text unchanged.
			if (VcpPropertyType.VcpPropertyTypeBday == fprop.PropType){
				field = new ContactField(aContext, aCategory, aContactType, formatBirthday(parser.VcpGetSingleText(fprop)));
			} else {
				field = new ContactField(aContext, aCategory, aContactType, parser.VcpGetSingleText(fprop));
			}
			
			addToContactList(field);

			return true;
		}

		return false;
	}

	
	private boolean recordPhotoField(final Context aContext, final VcpParser parser, VcpParser.VcpProperty fprop)
	{
		// Handles PHOTO and LOGO alike. A URL value is loaded through ImageUtils from that URL,
		// and a binary value from its data bytes. Both loads use the same 256 and RGB_565
		// arguments, and empty values are skipped.
		if ((VcpPropertyType.VcpPropertyTypePhoto == fprop.PropType)
				|| (VcpPropertyType.VcpPropertyTypeLogo == fprop.PropType)) {
			if (VcpValueType.VcpValueTypeUrl == fprop.ValueType) {
				if ( fprop.Value.getUrl().toString().length() > 0 ) {
					ContactFieldImage field = new ContactFieldImage(aContext, ImageUtils.loadBitmapFromURL(fprop.Value.getUrl().toString(), 256, Bitmap.Config.RGB_565));	
					addToContactList(field);
				}
			} else if (VcpValueType.VcpValueTypeBinary == fprop.ValueType) {
				if ( fprop.Value.Binary.Data.length() > 0 ) {
					ContactFieldImage field = new ContactFieldImage(aContext, ImageUtils.loadBitmapFromLocalStream(fprop.Value.Binary.Data.getBytes(), aContext, 256, Bitmap.Config.RGB_565));
					addToContactList(field);
				}
			}
		}

		// Returns false even after adding an image, so recordVcard keeps testing the property
		// against the later branches. None of them accepts a PHOTO or LOGO type, so nothing else
		// is added.
		return false;
	}

	private boolean recordContactField(final Context aContext, final VcpParser parser, VcpParser.VcpProperty fprop) {
		// For N, the family and given components are read with index 0 and stored as MAIN fields,
		// and null ones are skipped. The property counts as handled even when both are null.
		if (VcpPropertyType.VcpPropertyTypeN == fprop.PropType) {
			String lastName = parser.VcpGetMultipleText(fprop, VcpParser.VcpNCompoundIndex.VcpNCompoundIndexFamily
					.toInt(), 0);
			String firstName = parser.VcpGetMultipleText(fprop, VcpParser.VcpNCompoundIndex.VcpNCompoundIndexGiven
					.toInt(), 0);
			if (firstName != null){
				addToContactList(new ContactField(aContext, ContactCategory.CATEGORY_MAIN, ContactType.TYPE_LASTNAME,
						firstName));
			}
			if (lastName != null) {
				addToContactList(new ContactField(aContext, ContactCategory.CATEGORY_MAIN, ContactType.TYPE_FIRSTNAME,
						lastName));
			}
			return true;
		} else if (VcpPropertyType.VcpPropertyTypeFn == fprop.PropType) {
			// Any throwable raised here, for example from splitting a null text, is swallowed. The
			// method then falls through to return false, so the FN property is offered to the
			// later branches.
			try {
				String lastName = "";
				String firstName = "";
				// FN is split on runs of whitespace. With more than one token, the last token
				// becomes the last name and the others form the first name, each followed by a
				// space. Ana Lopez gives first name 'Ana ' and last name Lopez, while a lone Ana
				// gives only first name 'Ana '.
				String[] names = parser.VcpGetSingleText(fprop).split("\\s+");
				if (names != null) {
					for (int i = 0; i < names.length; i++) {
						if ((names.length > 1) && (i == (names.length - 1))) {
							lastName = names[i].trim();
						} else {
							firstName = names[i].trim() + " " + firstName;
						}
					}
						
					if (lastName.length() > 0) {
						addToContactList(new ContactField(aContext, ContactCategory.CATEGORY_MAIN,
								ContactType.TYPE_LASTNAME, lastName));
					}
					if (firstName.length() > 0) {
						addToContactList(new ContactField(aContext, ContactCategory.CATEGORY_MAIN,
								ContactType.TYPE_FIRSTNAME, firstName));
					}
					return true;
				}
			} catch (Throwable e) {
			}
		}

		return false;
	}
	
	
	/**
	 * Returns false on every path, whether or not fields were added. Callers read the results
	 * through getContactMap.
	 */
	public boolean recordVcard(VcpParser.VcpVCard card)
	{			
		if (card == null) {
			return false;
		}
		
		// A fresh parser is created only to read text out of the card's properties, and it is
		// passed to every helper.
		final VcpParser parser = new com.garvofen.vcp.VcpParser();

		// A card with no properties returns before anything is recorded.
		if ((card == null) || (card.FirstProperty == null)) {
			return false;
		}

		List<String> organisations = new ArrayList<String>();
		List<String> titles = new ArrayList<String>();

		// The properties form a singly linked list, walked through NextProp.
		VcpParser.VcpProperty fprop = card.FirstProperty;
		while (fprop != null) {
			// The branches are tried in order, and the first one that returns true claims the
			// property, so the order decides the type. A TEL marked CELL maps to MOBILE at the
			// first Cell branch, VOICE alone maps to HOME, and a TEL with no qualifiers maps to
			// OTHER. A property that matches no branch, such as a TEL marked HOME, CELL and WORK
			// together, is dropped.
			if (recordContactField(mContext, parser, fprop)) {
			} else if (recordPhotoField(mContext, parser, fprop)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeTel,
					VcpParser.VcpQualifierFlag.VcpQualifierFlagHome, ContactCategory.CATEGORY_PHONE,
					ContactType.TYPE_HOME)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeTel,
					VcpParser.VcpQualifierFlag.VcpQualifierFlagHome | VcpParser.VcpQualifierFlag.VcpQualifierFlagVoice,
					ContactCategory.CATEGORY_PHONE, ContactType.TYPE_HOME)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeTel,
					VcpParser.VcpQualifierFlag.VcpQualifierFlagWork, ContactCategory.CATEGORY_PHONE,
					ContactType.TYPE_WORK)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeTel,
					VcpParser.VcpQualifierFlag.VcpQualifierFlagWork | VcpParser.VcpQualifierFlag.VcpQualifierFlagVoice,
					ContactCategory.CATEGORY_PHONE, ContactType.TYPE_WORK)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeTel, 0,
					ContactCategory.CATEGORY_PHONE, ContactType.TYPE_OTHER)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeTel,
					VcpParser.VcpQualifierFlag.VcpQualifierFlagVoice, ContactCategory.CATEGORY_PHONE,
					ContactType.TYPE_HOME)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeTel,
					VcpParser.VcpQualifierFlag.VcpQualifierFlagPager, ContactCategory.CATEGORY_PHONE,
					ContactType.TYPE_PAGER)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeTel,
					VcpParser.VcpQualifierFlag.VcpQualifierFlagCell, ContactCategory.CATEGORY_PHONE,
					ContactType.TYPE_MOBILE)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeTel,
					VcpParser.VcpQualifierFlag.VcpQualifierFlagCell | VcpParser.VcpQualifierFlag.VcpQualifierFlagHome,
					ContactCategory.CATEGORY_PHONE, ContactType.TYPE_MOBILE)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeTel,
					VcpParser.VcpQualifierFlag.VcpQualifierFlagCell | VcpParser.VcpQualifierFlag.VcpQualifierFlagWork,
					ContactCategory.CATEGORY_PHONE, ContactType.TYPE_MOBILE)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeTel,
					VcpParser.VcpQualifierFlag.VcpQualifierFlagCell, ContactCategory.CATEGORY_PHONE,
					ContactType.TYPE_MOBILE)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeEmail,
					VcpParser.VcpQualifierFlag.VcpQualifierFlagHome, ContactCategory.CATEGORY_EMAIL, ContactType.TYPE_HOME)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeTel,
					VcpParser.VcpQualifierFlag.VcpQualifierFlagHome | VcpParser.VcpQualifierFlag.VcpQualifierFlagFax,
					ContactCategory.CATEGORY_FAX, ContactType.TYPE_HOME)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeTel,
					VcpParser.VcpQualifierFlag.VcpQualifierFlagWork | VcpParser.VcpQualifierFlag.VcpQualifierFlagFax,
					ContactCategory.CATEGORY_FAX, ContactType.TYPE_WORK)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeTel,
					VcpParser.VcpQualifierFlag.VcpQualifierFlagFax, ContactCategory.CATEGORY_FAX, ContactType.TYPE_OTHER)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeEmail,
					VcpParser.VcpQualifierFlag.VcpQualifierFlagInternet, ContactCategory.CATEGORY_EMAIL, ContactType.TYPE_OTHER)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeEmail,
					VcpParser.VcpQualifierFlag.VcpQualifierFlagWork, ContactCategory.CATEGORY_EMAIL, ContactType.TYPE_WORK)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeEmail, 0,
					ContactCategory.CATEGORY_EMAIL, ContactType.TYPE_OTHER)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeNickname, 0,
					ContactCategory.CATEGORY_OTHER, ContactType.TYPE_NICKNAME)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeBday, 0,
					ContactCategory.CATEGORY_OTHER, ContactType.TYPE_BIRTHDAY)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeUrl,
					VcpParser.VcpQualifierFlag.VcpQualifierFlagHome, ContactCategory.CATEGORY_URL,
					ContactType.TYPE_PERSONAL)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeUrl,
					VcpParser.VcpQualifierFlag.VcpQualifierFlagWork, ContactCategory.CATEGORY_URL, ContactType.TYPE_WORK)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeUrl, 0,
					ContactCategory.CATEGORY_URL, ContactType.TYPE_OTHER)) {
			} else if (recordClassicField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeNote, 0,
					ContactCategory.CATEGORY_OTHER, ContactType.TYPE_NOTE)) {
			} else if (recordAdressField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeAdr,
					VcpParser.VcpQualifierFlag.VcpQualifierFlagHome, ContactCategory.CATEGORY_ADDRESS, ContactType.TYPE_HOME)) {
			} else if (recordAdressField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeAdr,
					VcpParser.VcpQualifierFlag.VcpQualifierFlagWork, ContactCategory.CATEGORY_ADDRESS, ContactType.TYPE_WORK)) {
			} else if (recordAdressField(mContext, parser, fprop, VcpPropertyType.VcpPropertyTypeAdr, 0,
					ContactCategory.CATEGORY_ADDRESS, ContactType.TYPE_OTHER)) {
			} else if ((VcpPropertyType.VcpPropertyTypeOrg == fprop.PropType)
					&& (fprop.QualifiersMask.toInt() == 0)) {
				// Only unqualified ORG properties are kept, using just their name component. They
				// wait in a list until they are paired with titles after the walk.
				String c = parser.VcpGetCompoundText(fprop, VcpParser.VcpOrgCompoundIndex.VcpOrgCompoundIndexName
						.toInt());
				organisations.add(c);
			} else if ((VcpPropertyType.VcpPropertyTypeTitle == fprop.PropType)
					&& (fprop.QualifiersMask.toInt() == 0)) {
				// Unqualified TITLE text is collected the same way for the pairing below.
				String c = parser.VcpGetSingleText(fprop);
				titles.add(c);
			}

			fprop = fprop.NextProp;
		}

		// Pair organisations and titles by index; a missing entry becomes an empty string.
		for (int i = 0; i < Math.max(organisations.size(), titles.size()); i++) {
			String org = (i < organisations.size()) ? organisations.get(i) : "";
			String title = (i < titles.size()) ? titles.get(i) : "";
			// Each pair becomes one ORGANIZATION/WORK field with the value org;title. Two ORG
			// values A and B with one TITLE T give A;T and then B;.
			addToContactList(new ContactField(mContext, ContactCategory.CATEGORY_ORGANIZATION, ContactType.TYPE_WORK,
					org + ";" + title));
		}

		return false;
	}

	
	public String formatBirthday(String date) {
		// Only an 8-character value is reshaped, split into four, two and two characters, so
		// 19850412 becomes 1985-04-12. Any other length, such as an already dashed date, is
		// returned unchanged, and a null date throws.
		if (date.length() == 8) {
			return new StringBuilder(date.substring(0, 4)).append("-").append(date.substring(4, 6)).append("-").append(
					date.substring(6, 8)).toString();
		}
		return date;
	}
	
	public Map<ContactCategory, List<ContactField>> getContactMap (){
		// Returns the shared static map itself, not a copy. Later records by any instance appear
		// in it until a constructor swaps in a new map, and after that the returned reference
		// holds only the older fields.
		return contactList;
	}

}
