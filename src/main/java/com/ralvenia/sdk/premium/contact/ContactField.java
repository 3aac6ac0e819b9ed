/*
 * Holds one contact entry as a category, a type and a raw value, and derives a display string from
 * the value and a localized label from the type. The static mapping methods go the other way, from
 * localized labels to enum constants, for choosing categories and types. Label lookups use a
 * single static Context that every constructor overwrites, so the mapping methods and
 * setDisplayType read whichever Context the most recent constructor received.
 */
package com.ralvenia.sdk.premium.contact;

import android.content.Context;

import com.ralvenia.sdk.utils.SdkUtils;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ContactField implements Serializable {

	private static final long serialVersionUID = -8069289546190014398L;
	
	public static final String EXTRA_CONTACT_FIELD = "contact_extra_field";
	public static final String EXTRA_CONTACT_POSITION = "contact_extra_position";
	
	public enum ContactCategory {
		CATEGORY_MAIN("contact_category_main"),
		CATEGORY_PHONE("contact_category_phone"),
		CATEGORY_EMAIL("contact_category_email"),
		CATEGORY_URL("contact_category_url"),
		CATEGORY_ADDRESS("contact_category_address"),
		CATEGORY_FAX("contact_category_fax"),
		CATEGORY_ORGANIZATION("contact_category_organization"),
		CATEGORY_OTHER("contact_category_other");
		
		public String value;
		
		ContactCategory(String value) {
			this.value = value; 
		}
		
		/**
		 * This overloads rather than overrides Object.equals, and it matches when the two
		 * constants carry the same value string.
		 */
		public boolean equals(ContactCategory category) {
			return category.value.equals(value);
		}
		
		/**
		 * Builds a new list on each call, and its order sets the order of the labels in
		 * getMappingType. CATEGORY_MAIN has no branch of its own and falls to the default of home,
		 * work and other.
		 */
		public static List<ContactType> getTypesForCategory(ContactCategory category) {
			List<ContactType> list = new LinkedList<ContactField.ContactType>();
			if (category.equals(CATEGORY_PHONE)) {
				list.add(ContactType.TYPE_HOME);
				list.add(ContactType.TYPE_WORK);
				list.add(ContactType.TYPE_OTHER);
				list.add(ContactType.TYPE_MOBILE);
				list.add(ContactType.TYPE_PAGER);
			} else if (category.equals(CATEGORY_ORGANIZATION)) {
				list.add(ContactType.TYPE_WORK);
				list.add(ContactType.TYPE_OTHER);
			} else if (category.equals(CATEGORY_ADDRESS)) {
				list.add(ContactType.TYPE_HOME);
				list.add(ContactType.TYPE_WORK);
				list.add(ContactType.TYPE_OTHER);
			} else if (category.equals(CATEGORY_EMAIL)) {
				list.add(ContactType.TYPE_HOME);
				list.add(ContactType.TYPE_WORK);
				list.add(ContactType.TYPE_OTHER);
			} else if (category.equals(CATEGORY_OTHER)) {
				list.add(ContactType.TYPE_NOTE);
				list.add(ContactType.TYPE_BIRTHDAY);
				list.add(ContactType.TYPE_NICKNAME);
			} else if (category.equals(CATEGORY_FAX)) {
				list.add(ContactType.TYPE_HOME);
				list.add(ContactType.TYPE_WORK);
			} else if (category.equals(CATEGORY_URL)) {
				list.add(ContactType.TYPE_PERSONAL);
				list.add(ContactType.TYPE_WORK);
			} else {
				list.add(ContactType.TYPE_HOME);
				list.add(ContactType.TYPE_WORK);
				list.add(ContactType.TYPE_OTHER);
			}
			return list;
		}
	}
	
	public enum ContactType {
		TYPE_FIRSTNAME("contact_type_firstname"),
		TYPE_LASTNAME("contact_type_lastname"),
		TYPE_IMAGE("contact_type_image"),
		TYPE_BIRTHDAY("contact_type_birthday"),
		TYPE_COMPAGNY("contact_type_company"),
		TYPE_TITLE("contact_type_title"),
		TYPE_HOME("contact_type_home"),
		TYPE_WORK("contact_type_work"),
		TYPE_PERSONAL("contact_type_personal"),
		TYPE_OTHER("contact_type_other"),
		TYPE_MOBILE("contact_type_mobile"),
		TYPE_PAGER("contact_type_pager"),
		TYPE_VIDEO("contact_type_video"),
		TYPE_NOTE("contact_type_note"),
		TYPE_NICKNAME("contact_type_nickname"),
		SEPARATOR("contact_type_separator");
		
		public String value;
		
		ContactType(String value) {
			this.value = value; 
		}
		
		public boolean equals(ContactType type) {
			return type.value.equals(value);
		}
		
		/**
		 * Rebuilds every category's type list and keeps the categories whose list holds the type.
		 * For example, TYPE_PAGER yields only CATEGORY_PHONE, while TYPE_WORK yields every
		 * category except CATEGORY_OTHER.
		 */
		public static List<ContactCategory> getCategoriesForType(ContactType type) {
			List<ContactCategory> list = new LinkedList<ContactField.ContactCategory>();
			for (ContactCategory category : ContactCategory.values()) {
				if (ContactCategory.getTypesForCategory(category).contains(type)) {
					list.add(category);
				}
			}
			
			return list;
		}
	}	
	
	// --------------------------------------------------------------------	
	private static Map<String, ContactCategory> mappingCategory = new LinkedHashMap<String, ContactField.ContactCategory>();
	private static Map<String, ContactField.ContactType> mappingType = new LinkedHashMap<String, ContactField.ContactType>();
	
	/**
	 * Shared by all instances and assigned again by each constructor, so resource lookups always
	 * use the latest Context passed in.
	 */
	private static Context context;
	/**
	 * Filled only while the map is empty, so later calls return the first set of labels even if
	 * the Context changes. If two categories resolve to the same label, the later one replaces the
	 * earlier.
	 */
	public static Map<String, ContactCategory> getMappingCategory() {
		if (mappingCategory.size() == 0) {
			for (ContactCategory category : ContactCategory.values()) {
				mappingCategory.put(SdkUtils.getRessourceStringFromTag(context, category.value), category);
			}
		}
		return mappingCategory; 
	}
	/**
	 * Replaces the static map on every call, so a map returned earlier is left unchanged. Keys are
	 * localized labels and values are the types allowed for the category.
	 */
	public static Map<String, ContactType> getMappingType(ContactCategory category) {
		mappingType = new LinkedHashMap<String, ContactField.ContactType>();
		List<ContactType> list = ContactCategory.getTypesForCategory(category);
		for (int i = 0; i < list.size(); i++) {
			mappingType.put(SdkUtils.getRessourceStringFromTag(context, list.get(i).value), list.get(i));
		}
		return mappingType;
	}
	// --------------------------------------------------------------------
	
	private ContactCategory category;
	private ContactType type;
	private String value;
	private String displayType;	
	public String displayValue;
	private int id;
	public boolean isPref;
	
	/**
	 * Category and type are assigned before format runs because format branches on both.
	 */
	public ContactField(Context context, ContactCategory category, ContactType type, String value) {
		ContactField.context = context;
		this.category = category;
		this.type = type;
		this.value = value;
		this.displayValue = format(value);
		this.displayType = SdkUtils.getRessourceStringFromTag(context, type.value);
		Random rnd = new Random();		
		// The id hashes the content plus a random number from 0 to 999, so equal fields usually
		// differ but are not guaranteed to be unique.
		id = (String.valueOf(category.value) + type.value + value + rnd.nextInt(1000)).hashCode();
		isPref = false;
	}
	
	public ContactField(Context context, ContactCategory category, ContactType type, String value, boolean isPref) {
		ContactField.context = context;
		this.category = category;
		this.type = type;
		this.value = value;
		this.displayValue = format(value);
		this.displayType = SdkUtils.getRessourceStringFromTag(context, type.value);
		Random rnd = new Random();		
		id = (String.valueOf(category.value) + type.value + value + rnd.nextInt(1000)).hashCode();
		this.isPref = isPref;
	}
	
	/**
	 * Address values are split on ';', and part 0 is shown only when it is the only part. For
	 * example, "x;12 Main St;Apt 4;Springfield;IL;62701;USA" gives "12 Main St Apt 4\nSpringfield,
	 * IL 62701\nUSA". A value with exactly two parts gives an empty string.
	 */
	private String format(String value) {
		if (category.equals(ContactCategory.CATEGORY_ADDRESS)) {
			String display = "";
			String[] list = value.split(";");
			if (list.length == 1) {
				display += list[0];
			}
			if (list.length > 2) {
				display += list[1].trim() + " " + list[2].trim();
			}
			if (list.length > 3) {
				display += "\n" + list[3].trim();				
			}
			if (list.length > 4) {
				display += ", " + list[4].trim();
			}
			if (list.length > 5) {
				display += " " + list[5].trim();
			}
			if (list.length > 6) {
				display += "\n" + list[6].trim(); // Pays !
			}	
			return display;
		} else if (category.equals(ContactCategory.CATEGORY_ORGANIZATION)) {
			String display = "";
			String[] list = value.split(";");
			if (list.length == 1) {
				display += list[0];
			}
			if (list.length >= 2) {
				if (list[0].trim().equals("")) {
					display += list[1].trim();
				} else {
					if (list[1].trim().equals("")) {
						display += list[0].trim();
					} else {
						display += list[0].trim() + " - " + list[1].trim();
					}
				}							 
			}
			return display;
		} else if (type.equals(ContactType.TYPE_BIRTHDAY)) {
			String display = "";
			String[] list = value.split("-");
			if (list.length == 1) {
				display += list[0];
			}
			if (list.length > 2) {
				display += list[1].trim() + "/" + list[2].trim() + "/" + list[0].trim();							 
			}
			return display;
		} else {
			return value;
		}
	}

	/**
	 * The custom label is stored as given, with no resource lookup.
	 */
	public void setType(ContactType type, String customType) {
		this.type = type;
		this.displayType = customType;
	}

	/**
	 * Resolves the label through the static Context, so it depends on a constructor having run.
	 */
	public void setDisplayType(ContactType type) {
		this.type = type;
		this.displayType = SdkUtils.getRessourceStringFromTag(context, type.value);
	}
	
	public String getDisplayType() {
		return displayType;
	}

	public ContactCategory getCategory() {
		return category;
	}

	public ContactType getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Recomputes displayValue with the current category and type, but the id stays the one from
	 * construction.
	 */
	public void setValue(String value) {
		this.value = value;
		this.displayValue = format(value);
	}

	public int getId() {
		return id;
	}
}
