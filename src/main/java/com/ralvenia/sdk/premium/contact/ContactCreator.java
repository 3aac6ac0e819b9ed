/*
 * Extracts contact fields from a parsed vCard and picks a version-specific importer. getInstance
 * builds one subclass on first use, chosen by SdkUtils.buildVersion, and caches it; that
 * subclass's prepareIntent writes the contact and returns an intent. Each static getter takes a
 * VcpParser and a card, searches the card's linked list of properties by type and qualifier flags,
 * and returns a list of strings. The list is empty when the card is null or has no properties.
 * Name lookup prefers the FN property and falls back to the N property, while appendNameToVcardFN
 * adds an FN property to an existing card.
 */
package com.ralvenia.sdk.premium.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralvenia.sdk.utils.SdkUtils;
import com.garvofen.vcp.VcpParser;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible for importing Vcard information into contact book.
 */
public abstract class ContactCreator {
    public static String EXTRA_CONTACT = "contact_row";

    /**
     * Cached instance shared by all getInstance callers; it stays null until the first call and is
     * only assigned inside the null check there.
     */
    private static ContactCreator sInstance = null;


    /**
     * Contract for turning raw vCard text into an intent; ContactCreatorSdk3_4 parses the text
     * with SdkUtils.parse_vCard and hands the resulting card to the other overload.
     */
    public abstract Intent prepareIntent(Activity act, String vCard, Class<?> receiver);
    /**
     * Contract for storing a card that is already parsed; ContactCreatorSdk3_4 inserts it into the
     * contact store and returns an edit intent, or null when any step throws.
     */
    public abstract Intent prepareIntent(Context ctx, VcpParser.VcpVCard vCard);

    /**
     * Factory method to be able to use specific implementation based on API version
     */
    public static ContactCreator getInstance() {
        // The version check runs only on the first call, so every later call returns the same
        // object.
        if (null == sInstance) {
            // Build versions below 5 get ContactCreatorSdk3_4; all others get ContactCreatorSdk5.
            if (SdkUtils.buildVersion < 5) {
                sInstance = new ContactCreatorSdk3_4();
            } else {
                sInstance = new ContactCreatorSdk5();
            }
        }
        
        return sInstance;
    }
    
    public static String getName(VcpParser parser, VcpParser.VcpVCard vcard) {
		// FN is tried first, and the N-based name is built only when FN is missing or empty. For
		// example, FN "Jane Doe" is returned as is, while a card with only an N family "Doe" and
		// given "Jane" yields "Doe Jane".
		String name = getNameFromVcardFN(parser, vcard);
		if (null == name || name.length() == 0) {
			name = getNameFromVcardN(parser, vcard);
		}
    	// Returns an empty string rather than null when neither property gives a name, so callers
    	// can use length() on the result directly.
    	if (null != name) {
    		return name;
    	} else {
    		return "";
    	}
    }

    public static List<String> getPhoneHome(VcpParser parser, VcpParser.VcpVCard vcard) {
        VcpParser.VcpProperty prop;
        ArrayList<String> collection = new ArrayList<String>();

        // Guard repeated in every getter: a null card, or one with no first property, gives an
        // empty list without calling the parser.
        if ((null == vcard) || (null == vcard.FirstProperty)) {
            return collection;
        }
        
		// Only one lookup is made, so the list holds at most one home number even if the card has
		// several.
		prop = parser.VcpFindProperty(vcard, VcpParser.VcpPropertyType.VcpPropertyTypeTel,
				VcpParser.VcpQualifierFlag.VcpQualifierFlagHome);
		if (null != prop) {
			collection.add(parser.VcpGetSingleText(prop));	
		}
    	return collection;
    }

    public static List<String> getPhoneMobile(VcpParser parser, VcpParser.VcpVCard vcard) {
        VcpParser.VcpProperty prop;
        ArrayList<String> collection = new ArrayList<String>();

        if ((null == vcard) || (null == vcard.FirstProperty)) {
            return collection;
        }

		// The mobile, work and pager getters follow the same single-lookup pattern with the Cell,
		// Work and Pager flags.
		prop = parser.VcpFindProperty(vcard, VcpParser.VcpPropertyType.VcpPropertyTypeTel,
				VcpParser.VcpQualifierFlag.VcpQualifierFlagCell);
		if (null != prop) {
			collection.add(parser.VcpGetSingleText(prop));	
		}
    	return collection;
    }

    public static List<String> getPhoneWork(VcpParser parser, VcpParser.VcpVCard vcard) {
        VcpParser.VcpProperty prop;
        ArrayList<String> collection = new ArrayList<String>();

        if ((null == vcard) || (null == vcard.FirstProperty)) {
            return collection;
        }

		prop = parser.VcpFindProperty(vcard, VcpParser.VcpPropertyType.VcpPropertyTypeTel,
				VcpParser.VcpQualifierFlag.VcpQualifierFlagWork);
		if (null != prop) {
			collection.add(parser.VcpGetSingleText(prop));	
		}
    	return collection;
    }

    public static List<String> getPhoneOther(VcpParser parser, VcpParser.VcpVCard vcard) {
        VcpParser.VcpProperty prop;
        ArrayList<String> collection = new ArrayList<String>();

        if ((null == vcard) || (null == vcard.FirstProperty)) {
            return collection;
        }

        // Unlike the qualified getters, this walks the whole property chain through NextProp and
        // collects every TEL whose qualifier mask is exactly zero. A card with two unqualified TEL
        // lines and one HOME line yields the two unqualified numbers here, in card order.
        prop = vcard.FirstProperty;
        
        while (prop != null) {
    		if ((VcpParser.VcpPropertyType.VcpPropertyTypeTel == prop.PropType) &&
    				(prop.QualifiersMask.toInt() == (0))) {
    			collection.add(parser.VcpGetSingleText(prop));
    		}
    		prop = prop.NextProp;
        }
    	return collection;
    }

    public static List<String> getPhonePager(VcpParser parser, VcpParser.VcpVCard vcard) {
        VcpParser.VcpProperty prop;
        ArrayList<String> collection = new ArrayList<String>();

        if ((null == vcard) || (null == vcard.FirstProperty)) {
            return collection;
        }

		prop = parser.VcpFindProperty(vcard, VcpParser.VcpPropertyType.VcpPropertyTypeTel,
				VcpParser.VcpQualifierFlag.VcpQualifierFlagPager);
		if (null != prop) {
			collection.add(parser.VcpGetSingleText(prop));	
		}
    	return collection;
    }

    public static List<String> getPhoneFaxHome(VcpParser parser, VcpParser.VcpVCard vcard) {
        VcpParser.VcpProperty prop;
        ArrayList<String> collection = new ArrayList<String>();

        if ((null == vcard) || (null == vcard.FirstProperty)) {
            return collection;
        }
        
		// The qualifier argument is the bitwise OR of the Fax and Home flags, passed to the search
		// as one combined mask.
		prop = parser.VcpFindProperty(vcard, VcpParser.VcpPropertyType.VcpPropertyTypeTel,
				(VcpParser.VcpQualifierFlag.VcpQualifierFlagFax | VcpParser.VcpQualifierFlag.VcpQualifierFlagHome));
		if (null != prop) {
			collection.add(parser.VcpGetSingleText(prop));	
		}
    	return collection;
    }

    public static List<String> getPhoneFaxWork(VcpParser parser, VcpParser.VcpVCard vcard) {
        VcpParser.VcpProperty prop;
        ArrayList<String> collection = new ArrayList<String>();

        if ((null == vcard) || (null == vcard.FirstProperty)) {
            return collection;
        }

		prop = parser.VcpFindProperty(vcard, VcpParser.VcpPropertyType.VcpPropertyTypeTel,
				(VcpParser.VcpQualifierFlag.VcpQualifierFlagFax | VcpParser.VcpQualifierFlag.VcpQualifierFlagWork));
		if (null != prop) {
			collection.add(parser.VcpGetSingleText(prop));	
		}
    	return collection;
    }

    public static List<String> getEmailHome(VcpParser parser, VcpParser.VcpVCard vcard) {
        VcpParser.VcpProperty prop;
        ArrayList<String> collection = new ArrayList<String>();

        if ((null == vcard) || (null == vcard.FirstProperty)) {
            return collection;
        }

		prop = parser.VcpFindProperty(vcard, VcpParser.VcpPropertyType.VcpPropertyTypeEmail,
				VcpParser.VcpQualifierFlag.VcpQualifierFlagHome);
		if (null != prop) {
			collection.add(parser.VcpGetSingleText(prop));	
		}
    	return collection;
    }

    public static List<String> getEmailWork(VcpParser parser, VcpParser.VcpVCard vcard) {
        VcpParser.VcpProperty prop;
        ArrayList<String> collection = new ArrayList<String>();

        if ((null == vcard) || (null == vcard.FirstProperty)) {
            return collection;
        }

		prop = parser.VcpFindProperty(vcard, VcpParser.VcpPropertyType.VcpPropertyTypeEmail,
				VcpParser.VcpQualifierFlag.VcpQualifierFlagWork);
		if (null != prop) {
			collection.add(parser.VcpGetSingleText(prop));	
		}
    	return collection;
    }

    public static List<String> getEmailOther(VcpParser parser, VcpParser.VcpVCard vcard) {
        VcpParser.VcpProperty prop;
        ArrayList<String> collection = new ArrayList<String>();

        if ((null == vcard) || (null == vcard.FirstProperty)) {
            return collection;
        }

        // Same full walk as getPhoneOther, collecting every EMAIL property that has no qualifiers
        // at all.
        prop = vcard.FirstProperty;
        
        while (prop != null) {
    		if ((VcpParser.VcpPropertyType.VcpPropertyTypeEmail == prop.PropType) &&
    				(prop.QualifiersMask.toInt() == (0))) {
    			collection.add(parser.VcpGetSingleText(prop));
    		}
    		prop = prop.NextProp;
        }
    	return collection;
    }

    public static List<String> getAddressHome(VcpParser parser, VcpParser.VcpVCard vcard) {
        VcpParser.VcpProperty prop;
        ArrayList<String> collection = new ArrayList<String>();

        if ((null == vcard) || (null == vcard.FirstProperty)) {
            return collection;
        }
        
		prop = parser.VcpFindProperty(vcard, VcpParser.VcpPropertyType.VcpPropertyTypeAdr,
				VcpParser.VcpQualifierFlag.VcpQualifierFlagHome);
		// Builds one multi-line string. The first line is the street, or the extended address if
		// the street is empty, or the PO box if both are. City, country, state and zip follow,
		// each on its own line, except that the state shares the country's line after a space.
		// Street "1 Main St", city "Springfield", country "USA", state "IL" and zip "62701" give
		// the lines "1 Main St", "Springfield", "USA IL", "62701".
		if (null != prop) {
			StringBuilder address = new StringBuilder();
			String poBox = parser.VcpGetCompoundText(prop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexPostOfficeBox.toInt());
			String ext = parser.VcpGetCompoundText(prop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexExtAddr.toInt());
			String street = parser.VcpGetCompoundText(prop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexStreet.toInt());
			String cityLocalite = parser.VcpGetCompoundText(prop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexCity.toInt());
			String stateProvince = parser.VcpGetCompoundText(prop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexState.toInt());
			String zip = parser.VcpGetCompoundText(prop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexZip.toInt());
			String country = parser.VcpGetCompoundText(prop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexCountry.toInt());
			
			if (null != street && street.length() > 0) {
				address.append(street);
			} else if (null != ext && ext.length() > 0) {
				address.append(ext);
			} else if (null != poBox && poBox.length() > 0) {
				address.append(poBox);
			}
			
			if (null != cityLocalite && cityLocalite.length() > 0) {
				// A separator is added only after some earlier part, so the result never starts
				// with a newline; a card with only a city gives just the city.
				if (address.length() != 0) {
					address.append("\n");
				}
				address.append(cityLocalite);
			}
			
			if (null != country && country.length() > 0) {
				if (address.length() != 0) {
					address.append("\n");
				}
				address.append(country);
			}
			
			// With no country, the state starts a new line instead, e.g. city "Springfield" and
			// state "IL" give the lines "Springfield" and "IL".
			if (null != stateProvince && stateProvince.length() > 0) {
				if (null != country && country.length() > 0) {
					address.append(" ");
				} else if (address.length() != 0) {
					address.append("\n");
				}
				address.append(stateProvince);
			}
			
			// Like the other parts, the zip is appended only when it is non-null and non-empty.
			if (null != zip && zip.length() > 0) {
				if (address.length() != 0) {
					address.append("\n");
				}
				address.append(zip);
			}
			
			// Added even when every component was empty, so a found home ADR property always
			// produces one entry, possibly the empty string.
			collection.add(address.toString());
		}
    	return collection;
    }

    public static List<String> getAddressWork(VcpParser parser, VcpParser.VcpVCard vcard) {
        VcpParser.VcpProperty prop;
        ArrayList<String> collection = new ArrayList<String>();

        if ((null == vcard) || (null == vcard.FirstProperty)) {
            return collection;
        }

		prop = parser.VcpFindProperty(vcard, VcpParser.VcpPropertyType.VcpPropertyTypeAdr,
				VcpParser.VcpQualifierFlag.VcpQualifierFlagWork);
		// Same layout as getAddressHome, applied to the single ADR property found with the Work
		// qualifier.
		if (null != prop) {
			StringBuilder address = new StringBuilder();
			String poBox = parser.VcpGetCompoundText(prop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexPostOfficeBox.toInt());
			String ext = parser.VcpGetCompoundText(prop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexExtAddr.toInt());
			String street = parser.VcpGetCompoundText(prop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexStreet.toInt());
			String cityLocalite = parser.VcpGetCompoundText(prop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexCity.toInt());
			String stateProvince = parser.VcpGetCompoundText(prop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexState.toInt());
			String zip = parser.VcpGetCompoundText(prop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexZip.toInt());
			String country = parser.VcpGetCompoundText(prop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexCountry.toInt());
			
			if (null != street && street.length() > 0) {
				address.append(street);
			} else if (null != ext && ext.length() > 0) {
				address.append(ext);
			} else if (null != poBox && poBox.length() > 0) {
				address.append(poBox);
			}
			
			if (null != cityLocalite && cityLocalite.length() > 0) {
				if (address.length() != 0) {
					address.append("\n");
				}
				address.append(cityLocalite);
			}
			
			if (null != country && country.length() > 0) {
				if (address.length() != 0) {
					address.append("\n");
				}
				address.append(country);
			}
			
			if (null != stateProvince && stateProvince.length() > 0) {
				if (null != country && country.length() > 0) {
					address.append(" ");
				} else if (address.length() != 0) {
					address.append("\n");
				}
				address.append(stateProvince);
			}
			
			if (null != zip && zip.length() > 0) {
				if (address.length() != 0) {
					address.append("\n");
				}
				address.append(zip);
			}
			
			collection.add(address.toString());
		}
    	return collection;
    }

    public static List<String> getAddressOther(VcpParser parser, VcpParser.VcpVCard vcard) {
        VcpParser.VcpProperty prop;
        ArrayList<String> collection = new ArrayList<String>();

        if ((null == vcard) || (null == vcard.FirstProperty)) {
            return collection;
        }

        prop = vcard.FirstProperty;
        
        while (prop != null) {
    		// Every ADR property without qualifiers is formatted with the getAddressHome layout.
    		// The list can therefore hold several addresses, one per matching property, in card
    		// order.
    		if ((VcpParser.VcpPropertyType.VcpPropertyTypeAdr == prop.PropType) &&
    				(prop.QualifiersMask.toInt() == (0))) {
    			StringBuilder address = new StringBuilder();
    			String poBox = parser.VcpGetCompoundText(prop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexPostOfficeBox.toInt());
    			String ext = parser.VcpGetCompoundText(prop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexExtAddr.toInt());
    			String street = parser.VcpGetCompoundText(prop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexStreet.toInt());
    			String cityLocalite = parser.VcpGetCompoundText(prop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexCity.toInt());
    			String stateProvince = parser.VcpGetCompoundText(prop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexState.toInt());
    			String zip = parser.VcpGetCompoundText(prop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexZip.toInt());
    			String country = parser.VcpGetCompoundText(prop, VcpParser.VcpAddrCompoundIndex.VcpAddrCompoundIndexCountry.toInt());
    			
    			if (null != street && street.length() > 0) {
    				address.append(street);
    			} else if (null != ext && ext.length() > 0) {
    				address.append(ext);
    			} else if (null != poBox && poBox.length() > 0) {
    				address.append(poBox);
    			}
    			
    			if (null != cityLocalite && cityLocalite.length() > 0) {
    				if (address.length() != 0) {
    					address.append("\n");
    				}
    				address.append(cityLocalite);
    			}
    			
    			if (null != country && country.length() > 0) {
    				if (address.length() != 0) {
    					address.append("\n");
    				}
    				address.append(country);
    			}
    			
    			if (null != stateProvince && stateProvince.length() > 0) {
    				if (null != country && country.length() > 0) {
    					address.append(" ");
    				} else if (address.length() != 0) {
    					address.append("\n");
    				}
    				address.append(stateProvince);
    			}
    			
    			if (null != zip && zip.length() > 0) {
    				if (address.length() != 0) {
    					address.append("\n");
    				}
    				address.append(zip);
    			}
    			
    			collection.add(address.toString());
    		}
    		prop = prop.NextProp;
        }
        
    	return collection;
    }

    public static List<String> getCompany(VcpParser parser, VcpParser.VcpVCard vcard) {
        VcpParser.VcpProperty prop;
        ArrayList<String> collection = new ArrayList<String>();

        if ((null == vcard) || (null == vcard.FirstProperty)) {
            return collection;
        }

		// Zero is passed as the qualifier, and only the Name component of the ORG compound value
		// is read.
		prop = parser.VcpFindProperty(vcard, VcpParser.VcpPropertyType.VcpPropertyTypeOrg, 0);
		if (null != prop) {
			collection.add(parser.VcpGetCompoundText(prop, VcpParser.VcpOrgCompoundIndex.VcpOrgCompoundIndexName.toInt()));	
		}
    	
    	return collection;
    }

    public static List<String> getPosition(VcpParser parser, VcpParser.VcpVCard vcard) {
        VcpParser.VcpProperty prop;
        ArrayList<String> collection = new ArrayList<String>();

        if ((null == vcard) || (null == vcard.FirstProperty)) {
            return collection;
        }

		// The TITLE, URL and NOTE lookups likewise pass zero as the qualifier and return at most
		// one single-text value.
		prop = parser.VcpFindProperty(vcard, VcpParser.VcpPropertyType.VcpPropertyTypeTitle, 0);
		if (null != prop) {
			collection.add(parser.VcpGetSingleText(prop));	
		}
    	
    	return collection;
    }

    public static List<String> getUrl(VcpParser parser, VcpParser.VcpVCard vcard) {
        VcpParser.VcpProperty prop;
        ArrayList<String> collection = new ArrayList<String>();

        if ((null == vcard) || (null == vcard.FirstProperty)) {
            return collection;
        }

		prop = parser.VcpFindProperty(vcard, VcpParser.VcpPropertyType.VcpPropertyTypeUrl, 0);
		if (null != prop) {
			collection.add(parser.VcpGetSingleText(prop));	
		}
    	
    	return collection;
    }

    public static List<String> getNotes(VcpParser parser, VcpParser.VcpVCard vcard) {
        VcpParser.VcpProperty prop;
        ArrayList<String> collection = new ArrayList<String>();

        if ((null == vcard) || (null == vcard.FirstProperty)) {
            return collection;
        }

		prop = parser.VcpFindProperty(vcard, VcpParser.VcpPropertyType.VcpPropertyTypeNote, 0);
		if (null != prop) {
			collection.add(parser.VcpGetSingleText(prop));	
		}
    	
    	return collection;
    }
    
	/**
	 * Builds a name from the N property as family name, a space, then given name, reading only
	 * index 0 of each multi-valued component. Returns null when the card is empty, N is absent, or
	 * both parts are null. When only one part is present it is returned without a space, e.g.
	 * given "Jane" alone gives "Jane".
	 */
	private static String getNameFromVcardN(VcpParser parser, VcpParser.VcpVCard vcard) {
		String name = null;
		String lastName = null;
		String firstName = null;
	    VcpParser.VcpProperty prop;
	    
	    if ((null == vcard) || (null == vcard.FirstProperty)) {
	    	return null;
	    }

		prop = parser.VcpFindProperty(vcard, VcpParser.VcpPropertyType.VcpPropertyTypeN, 0);

		if (null != prop) {
			lastName = parser.VcpGetMultipleText(prop, VcpParser.VcpNCompoundIndex.VcpNCompoundIndexFamily.toInt(), 0);
			firstName = parser.VcpGetMultipleText(prop, VcpParser.VcpNCompoundIndex.VcpNCompoundIndexGiven.toInt(), 0);
			if (lastName != null || firstName != null) {
				StringBuilder fnBuilder = new StringBuilder();
				if (lastName != null) {
					fnBuilder.append(lastName);
				}
				if (firstName != null) {
					if (fnBuilder.length()>0) {
						fnBuilder.append(" ");
					}
					fnBuilder.append(firstName);
				}
				name = fnBuilder.toString();
			}
		}
		return name;
	}

    /**
     * Returns the FN text as stored, or null when the card is empty or has no FN property; getName
     * treats an empty result the same as a missing one.
     */
    private static String getNameFromVcardFN(VcpParser parser, VcpParser.VcpVCard vcard) {
	    VcpParser.VcpProperty prop;
	    String text = null;

	    if ((null == vcard) || (null == vcard.FirstProperty)) {
	    	return null;
	    }

		prop = parser.VcpFindProperty(vcard, VcpParser.VcpPropertyType.VcpPropertyTypeFn, 0);

		if (null != prop) {
			text = parser.VcpGetSingleText(prop);
		}
		return text;
	}
    
    /**
     * Adds a new FN property holding name to the card through the parser's append call. Nothing is
     * added when the card is null or has no properties, or when property creation does not report
     * success.
     */
    public static void appendNameToVcardFN(VcpParser p, VcpParser.VcpVCard vcard, String name) {
    	// One-element array used as an out parameter: VcpCreateProperty stores the new property in
    	// slot 0.
    	VcpParser.VcpProperty[] pOutFullName = new VcpParser.VcpProperty[1];
    	// Because && short-circuits, VcpCreateProperty runs only after both card checks pass, so
    	// no property is created for an empty card.
    	if (null != vcard && null != vcard.FirstProperty && 
    			VcpParser.VcpResult.VcpResultSuccess == p.VcpCreateProperty(VcpParser.VcpPropertyType.VcpPropertyTypeFn, pOutFullName)) {
    		p.VcpSetSingleText(name, pOutFullName[0]);
    		p.VcpAppendProperty(pOutFullName[0], vcard);
    	}
    }
}
