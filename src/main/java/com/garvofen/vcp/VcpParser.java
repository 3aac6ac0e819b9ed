package com.garvofen.vcp;

import java.io.Serializable;

/**
 * Facade over the vCard engine. Parsing goes through this instance's own VcpParserImpl, while the
 * other operations call static helpers.
 */
public class VcpParser {
	private VcpParserImpl mParser = new VcpParserImpl();

	// vCard format versions
	public static enum VcpVCardVersion {
		VcpVCardVersion21, // vCard 2.1 version
		VcpVCardVersion30; // vCard 3.0 version

		/**
		 * Returns the ordinal, so 2.1 maps to 0 and 3.0 to 1. Reordering the members changes these
		 * numbers.
		 */
		public int toInt() {
			return this.ordinal();
		}
	}

	// The qualifier types.
	public static enum VcpQualifierType {
		// For Type (TYPE) qualifier
		VcpQualifierTypePref, // TYPE=PREF; marks the property as the preferred
								// one
		VcpQualifierTypeWork, // type qualifier, dedicated for 'TEL' property
		VcpQualifierTypeHome, // type qualifier, dedicated for 'TEL' property
		VcpQualifierTypeVoice, // type qualifier, dedicated for 'TEL' property
		VcpQualifierTypeFax, // type qualifier, dedicated for 'TEL' property
		VcpQualifierTypeMsg, // type qualifier, dedicated for 'TEL' property
		VcpQualifierTypeCell, // type qualifier, dedicated for 'TEL' property
		VcpQualifierTypePager, // type qualifier, dedicated for 'TEL' property
		VcpQualifierTypeBbs, // type qualifier, dedicated for 'TEL' property
		VcpQualifierTypeModem, // type qualifier, dedicated for 'TEL' property
		VcpQualifierTypeCar, // type qualifier, dedicated for 'TEL' property
		VcpQualifierTypeIsdn, // type qualifier, dedicated for 'TEL' property
		VcpQualifierTypeVideo, // type qualifier, dedicated for 'TEL' property
		VcpQualifierTypeInternet, // type qualifier, dedicated for 'EMAIL'
									// property
		VcpQualifierTypeX400, // type qualifier, dedicated for 'EMAIL' property
		VcpQualifierTypeDom, // type qualifier, dedicated for 'ADR' property
		VcpQualifierTypeIntl, // type qualifier, dedicated for 'ADR' property
		VcpQualifierTypePostal, // type qualifier, dedicated for 'ADR' property
		VcpQualifierTypeParcel, // type qualifier, dedicated for 'ADR' property
		// END: for Type (TYPE) qualifier

		// For Encoding (ENCODING) qualifier
		// Note, 'Base64' qualifier type is not represented by any flag, so
		// there is no need for it
		VcpQualifierTypeBmp, // binary data of Windows Bitmap file format
		VcpQualifierTypeGif, // binary data of Graphics Interchange file format
		VcpQualifierTypeJpeg, // binary data of JPEG file format
		VcpQualifierTypePng, // binary data of Portable Network Graphics file
								// format
		VcpQualifierTypeTiff, // binary data of Tagged Image File format
		// END: for Encoding (ENCODING) qualifier
		VcpQualifierTypesCount; // Number of 'VcpQualifierType' members.

		/**
		 * The ordinal is also the bit position used by VcpQualifierFlag, so reordering or
		 * inserting members changes every flag value, including masks already serialized. Example:
		 * Cell is ordinal 6, so its flag is 1 << 6 = 64.
		 */
		public int toInt() {
			return this.ordinal();
		}

		/**
		 * Accepts 0 up to values().length - 1, which includes VcpQualifierTypesCount. Larger
		 * values throw RuntimeException; negative values reach the array index and throw
		 * ArrayIndexOutOfBoundsException instead.
		 */
		public static VcpQualifierType fromInt(int i) {
			VcpQualifierType[] types = VcpQualifierType.values();
			if (i < types.length) {
				return types[i];
			} else {
				throw new RuntimeException("Unknown VcpQualifierType: " + i);
			}

		}
	}

	/**
	 * A mutable bitmask built from the VcpQualifierFlag* constants. No bits are validated, so any
	 * int is stored as given. Example: Work | Cell = 2 | 64 = 66.
	 */
	public static class VcpQualifierFlag implements Serializable {
		// external version id
		private static final long serialVersionUID = -196410719106193505L;

		// For 'TYPE' qualifier, common qualifier for any property
		public final static int VcpQualifierFlagPref = 1
				<< VcpQualifierType.VcpQualifierTypePref.toInt();

		// For 'TYPE' qualifier, qualifiers specific for 'TEL' property
		public final static int VcpQualifierFlagWork = 1
				<< VcpQualifierType.VcpQualifierTypeWork.toInt();
		public final static int VcpQualifierFlagHome = 1
				<< VcpQualifierType.VcpQualifierTypeHome.toInt();
		public final static int VcpQualifierFlagVoice = 1
				<< VcpQualifierType.VcpQualifierTypeVoice.toInt();
		public final static int VcpQualifierFlagFax = 1
				<< VcpQualifierType.VcpQualifierTypeFax.toInt();
		public final static int VcpQualifierFlagMsg = 1
				<< VcpQualifierType.VcpQualifierTypeMsg.toInt();
		/**
		 * Ordinal 6 gives 1 << 6 = 64.
		 */
		public final static int VcpQualifierFlagCell = 1
				<< VcpQualifierType.VcpQualifierTypeCell.toInt();
		public final static int VcpQualifierFlagPager = 1
				<< VcpQualifierType.VcpQualifierTypePager.toInt();
		public final static int VcpQualifierFlagBbs = 1
				<< VcpQualifierType.VcpQualifierTypeBbs.toInt();
		public final static int VcpQualifierFlagModem = 1
				<< VcpQualifierType.VcpQualifierTypeModem.toInt();
		public final static int VcpQualifierFlagCar = 1
				<< VcpQualifierType.VcpQualifierTypeCar.toInt();
		public final static int VcpQualifierFlagIsdn = 1
				<< VcpQualifierType.VcpQualifierTypeIsdn.toInt();
		public final static int VcpQualifierFlagVideo = 1
				<< VcpQualifierType.VcpQualifierTypeVideo.toInt();

		// For 'TYPE' qualifier, qualifiers specific for 'EMAIL' property
		public final static int VcpQualifierFlagInternet = 1
				<< VcpQualifierType.VcpQualifierTypeInternet.toInt();
		public final static int VcpQualifierFlagX400 = 1
				<< VcpQualifierType.VcpQualifierTypeX400.toInt();

		// For 'TYPE' qualifier, qualifiers specific for 'ADR' property
		public final static int VcpQualifierFlagDom = 1
				<< VcpQualifierType.VcpQualifierTypeDom.toInt();
		public final static int VcpQualifierFlagIntl = 1
				<< VcpQualifierType.VcpQualifierTypeIntl.toInt();
		public final static int VcpQualifierFlagPostal = 1
				<< VcpQualifierType.VcpQualifierTypePostal.toInt();
		public final static int VcpQualifierFlagParcel = 1
				<< VcpQualifierType.VcpQualifierTypeParcel.toInt();

		// For Encoding (ENCODING) qualifier
		// Note, 'Base64' qualifier is not represented by any bit, so there is
		// no need for it
		public final static int VcpQualifierFlagBmp = 1
				<< VcpQualifierType.VcpQualifierTypeBmp.toInt();
		public final static int VcpQualifierFlagGif = 1
				<< VcpQualifierType.VcpQualifierTypeGif.toInt();
		public final static int VcpQualifierFlagJpeg = 1
				<< VcpQualifierType.VcpQualifierTypeJpeg.toInt();
		public final static int VcpQualifierFlagPng = 1
				<< VcpQualifierType.VcpQualifierTypePng.toInt();
		/**
		 * Tiff is ordinal 23, the highest bit in use. An int holds 32 flag bits, and Java masks
		 * shift counts to five bits, so a member at ordinal 32 would give 1 << 32 == 1 and collide
		 * with Pref.
		 */
		public final static int VcpQualifierFlagTiff = 1
				<< VcpQualifierType.VcpQualifierTypeTiff.toInt();
		// END: For Encoding (ENCODING) qualifier

		// Qualifier flags
		private int _flags = 0;

		/**
		 * Stores the raw bitmask unchanged. Zero means no qualifiers.
		 */
		public VcpQualifierFlag(int flags) {
			_flags = flags;
		}

		/**
		 * OR-merges bits. Bits already set stay set, and repeating a flag has no further effect.
		 */
		public void addFlags(int flags) {
			_flags |= flags;
		}

		/**
		 * Clears only the given bits and leaves the rest unchanged. Example: clearing 64 from 66
		 * leaves 2.
		 */
		public void clearFlags(int flags) {
			_flags &= ~flags;
		}

		public int toInt() {
			return _flags;
		}

		/**
		 * Always returns a new instance, so changes to the result do not reach any other mask.
		 */
		public static VcpQualifierFlag fromInt(int flags) {
			return new VcpQualifierFlag(flags);
		}
	}

	// ADR compound value components indices
	public static enum VcpAddrCompoundIndex {
		VcpAddrCompoundIndexPostOfficeBox, // Post office box
		VcpAddrCompoundIndexExtAddr, // Extended address
		VcpAddrCompoundIndexStreet, // Street address
		VcpAddrCompoundIndexCity, // City
		VcpAddrCompoundIndexState, // State or region
		VcpAddrCompoundIndexZip, // Zip code
		VcpAddrCompoundIndexCountry, // Country

		// Special, non-index, value - counter of 'VcpAddrCompoundIndex'
		// members. MUST be last member
		VcpAddrCompoundIndexesCount;

		/**
		 * The ordinal is used as a field index into the ADR compound value. Count must stay last,
		 * so it equals 7, the number of components.
		 */
		public int toInt() {
			return this.ordinal();
		}
	}

	/**
	 * -1 marks a property with no valid time value, so real time fields are expected to be
	 * non-negative.
	 */
	public static class VcpInvalid {
		// Invalid time value, to be used, when property does not contain a
		// valid time value
		final static public int VcpInvalidTimeValue = -1;
	}

	// Basic time representation type
	public static class VcpDateTime {
		public int Year;
		public int Month;
		public int Day;
		public int Hour;
		public int Minute;
		public int Second;

	}

	// MULTIPLE instance type (e.g. several phone numbers, email addresses...)
	public static class VcpMultipleText implements Serializable {
		// external version id
		private static final long serialVersionUID = -3027355360745750860L;

		public VcpCompoundText[] Parts;
		/**
		 * Kept separately from Parts.length, so it is the count the code relies on.
		 */
		public int PartsCount; // Total number of property parts

	}

	// BASIC linked list member
	public static class VcpProperty implements Serializable {
		// external version id
		private static final long serialVersionUID = -4128881753762661835L;

		public VcpPropertyType PropType;
		public Databyte CharSet; // Character set qualifier value
		public Databyte Language; // Language qualifier value
		/**
		 * Bits are the VcpQualifierFlag constants, such as TEL types, EMAIL types, ADR types and
		 * image encodings.
		 */
		public VcpQualifierFlag QualifiersMask; // bitmask of connected
												// qualifiers
		public VcpValueType ValueType; // Type of the value stored in 'Value'
		public VcpValue Value; // Property value
		/**
		 * Together with PrevProp, this makes the properties a doubly linked list whose head is
		 * VcpVCard.FirstProperty.
		 */
		public VcpProperty NextProp; // NULL on last linked list member
		public VcpProperty PrevProp; // NULL on first linked list member

	}

	// linear vCard representation
	public static class VcpVCard implements Serializable {
		// external version id
		private static final long serialVersionUID = 6644031298043801861L;

		/**
		 * A null value means the card has no properties.
		 */
		public VcpProperty FirstProperty; // First member of the property
											// linked list
		public int Stamp;

	}

	// Result of some operations
	public static enum VcpResult {
		// No error occurred
		VcpResultSuccess,
		// Unspecified error occurred
		VcpResultFailed,
		// Invalid arguments passed to routine
		VcpResultInvArg,
		// Not enough memory
		VcpResultNoMem;
	}

	/**
	 * VcpPropertyTypeAny is built from VcpPropertyTypesCount.toInt(). This works only because
	 * Count is declared, and so constructed, first. Both carry index 16.
	 */
	public static enum VcpPropertyType implements Serializable {
		// N property ('structured name')
		VcpPropertyTypeN(0),
		// FN property ('full name')
		VcpPropertyTypeFn(1),
		// TEL property ('telephone number')
		VcpPropertyTypeTel(2),
		// EMAIL property ('e-mail address')
		VcpPropertyTypeEmail(3),
		// ADR property ('address')
		VcpPropertyTypeAdr(4),
		// URL property ('uniform resource locator')
		VcpPropertyTypeUrl(5),
		// BDAY property ('birthday')
		VcpPropertyTypeBday(6),
		// TITLE property
		VcpPropertyTypeTitle(7),
		// ROLE property
		VcpPropertyTypeRole(8),
		// ORG property ('organizational name and units')
		VcpPropertyTypeOrg(9),
		// NOTE property ('comment')
		VcpPropertyTypeNote(10),
		// NICKNAME property
		VcpPropertyTypeNickname(11),
		// LABEL property ('formatted delivery address')
		VcpPropertyTypeLabel(12),
		// AGENT property
		VcpPropertyTypeAgent(13),
		// PHOTO property
		VcpPropertyTypePhoto(14),
		// LOGO property
		VcpPropertyTypeLogo(15),
		// Number of known property types
		VcpPropertyTypesCount(16),

		/* Matches any property type, special value for library routines */
		VcpPropertyTypeAny(VcpPropertyTypesCount.toInt());

		private int _index;

		private VcpPropertyType(int i) {
			_index = i;
		}

		public int toInt() {
			return _index;
		}

		public static VcpPropertyType fromInt(int i) {
			switch (i) {
			case 0:
				return VcpPropertyTypeN;
			case 1:
				return VcpPropertyTypeFn;
			case 2:
				return VcpPropertyTypeTel;
			case 3:
				return VcpPropertyTypeEmail;
			case 4:
				return VcpPropertyTypeAdr;
			case 5:
				return VcpPropertyTypeUrl;
			case 6:
				return VcpPropertyTypeBday;
			case 7:
				return VcpPropertyTypeTitle;
			case 8:
				return VcpPropertyTypeRole;
			case 9:
				return VcpPropertyTypeOrg;
			case 10:
				return VcpPropertyTypeNote;
			case 11:
				return VcpPropertyTypeNickname;
			case 12:
				return VcpPropertyTypeLabel;
			case 13:
				return VcpPropertyTypeAgent;
			case 14:
				return VcpPropertyTypePhoto;
			case 15:
				return VcpPropertyTypeLogo;
			// Index 16 always maps back to VcpPropertyTypesCount and never to VcpPropertyTypeAny,
			// so converting Any to an int and back yields Count.
			case 16:
				return VcpPropertyTypesCount;
			default:
				throw new RuntimeException("Unknown VcpPropertyType:" + i);
			}
		}
	}

	// N compound value components indices
	public static enum VcpNCompoundIndex {
		VcpNCompoundIndexGiven, // Given name
		VcpNCompoundIndexFamily, // Family name
		VcpNCompoundIndexMiddle, // Additional (middle) name(s)
		VcpNCompoundIndexSuffix, // Honorific suffix(es)
		VcpNCompoundIndexPrefix, // Honorific prefix(es), such as 'Dr.' or 'Mrs.'
		/**
		 * Count equals 5, the number of N components, as long as it stays last.
		 */
		VcpNCompoundIndexesCount; // Non-index value; N compound text components count

		public int toInt() {
			return this.ordinal();
		}
	}

	public static enum VcpOrgCompoundIndex {
		VcpOrgCompoundIndexName, // Organizational name
		VcpOrgCompoundIndexUnit1, // Organizational unit 1
		VcpOrgCompoundIndexUnit2, // Organizational unit 2
		VcpOrgCompoundIndexUnit3, // Organizational unit 3
		/**
		 * Count equals 4, the number of ORG components.
		 */
		VcpOrgCompoundIndexesCount; // Number of organizational components

		public int toInt() {
			return this.ordinal();
		}
	}

	// Property value
	public static class VcpValue implements Serializable {
		// external version id
		private static final long serialVersionUID = -436616126007043849L;

		// Single text or URL value
		private Databyte _data;

		public VcpCompoundText CompoundText;
		public VcpBinary Binary;
		public VcpMultipleText MultipleText;

		/**
		 * Single text and URL values share the one _data field, so setSingleText and setUrl
		 * overwrite each other; ValueType decides which reading applies.
		 */
		public Databyte getSingleText() {
			return _data;
		}

		public void setSingleText(Databyte value) {
			_data = value;
		}

		public Databyte getUrl() {
			return _data;
		}

		public void setUrl(Databyte value) {
			_data = value;
		}

	}

	public static class VcpCompoundText implements Serializable {
		// external version id
		private static final long serialVersionUID = -5870752450198082295L;

		public Databyte[] Fields;
		/**
		 * Kept separately from Fields.length. For N, ORG and ADR, the index enums above give the
		 * expected counts: 5, 4 and 7.
		 */
		public int FieldsCount; // Number of compound text value
								// fields
	}

	// Binary data storage
	public static class VcpBinary implements Serializable {
		// external version id
		private static final long serialVersionUID = 8722663379535513933L;

		/**
		 * DataSize is stored alongside, apart from the Data object.
		 */
		public Databyte Data; // Type of binary data is given by the encoding
								// qualifier flags of the property
		public int DataSize;
	}

	/**
	 * The value type says which VcpValue member holds data. Use VcpIsProperValueType to check that
	 * a pairing with a property type is valid.
	 */
	public static enum VcpValueType implements Serializable {
		VcpValueTypeUndefined, // Value is undefined
		VcpValueTypeSingleText, // Any simple text value, including "VcpPropertyTypeFn"
								// and "VcpPropertyTypeBday" property types
		VcpValueTypeCompoundText, // Compound text value, like as "VcpPropertyTypeN"
									// and "VcpPropertyTypeOrg" property types
		VcpValueTypeMultipleText, // Multiple text value, like "VcpPropertyTypeTel"
									// and "VcpPropertyTypeEmail" property types
		VcpValueTypeUrl, // Special type for "VcpPropertyTypeUrl" type property value
		VcpValueTypeBinary // Binary value, like "VcpPropertyTypeLogo" and
							// "VcpPropertyTypePhoto" property types
	}

	// Parses vCard data into the linear vCard representation
	public VcpResult VcpParseVCard(byte[] data, VcpVCard card) {
		// Starts as Failed, so any unexpected reply from the implementation reports failure.
		VcpResult result = VcpResult.VcpResultFailed;
		// A null card is rejected with VcpResultInvArg before any parsing. The data array must be
		// non-null, because its length is read.
		if (card != null) {
			Object[] rvs = mParser
					.VcpParseVCard(new Databyte(data), data.length);
			// Unless the implementation returns exactly a VcpResult and a VcpVCard, the result
			// stays VcpResultFailed and card is left unchanged.
			if (2 == rvs.length && rvs[0] instanceof VcpResult
					&& rvs[1] instanceof VcpVCard) {
				result = (VcpResult) rvs[0];
				VcpVCard out_vCard = (VcpVCard) rvs[1];
				// The caller's card object is kept, and only its fields are replaced. The property
				// list is shared by reference with the parsed card, not copied.
				card.FirstProperty = out_vCard.FirstProperty;
				card.Stamp = out_vCard.Stamp;
			}
		} else {
			result = VcpResult.VcpResultInvArg;
		}
		return result;
	}

	// Composes external data buffers from the linear vCard representation.
	// Used as the opposite for 'VcpParseVCard'
	public VcpResult VcpAssemblyVCard(VcpVCard vCard,
			VcpVCardVersion wanted_format, Databyte[] out_buf) {
		VcpResult result = VcpResult.VcpResultInvArg;
		// Without a non-null buffer array of at least one element, the writer is never called and
		// VcpResultInvArg is returned.
		if (out_buf != null && out_buf.length > 0) {
			result = VcpVCardWriter.VcpAssemblyVCard(vCard, wanted_format,
					out_buf);
		}
		return result;
	}

	// Initializes the enumerator instance.
	public void VcpInitEnumerator(VcpVCard vCard, VcpPropertyType prop_type,
			VcpQualifierFlag qual_mask, VcpEnumerator enumerator) {
		// qual_mask must be non-null, because toInt() is called on it here.
		VcpEnumerator.VcpInitEnumerator(vCard, prop_type, qual_mask.toInt(),
				enumerator);
	}

	// Returns the vCard property enumerated with the enumerator.
	public VcpProperty VcpEnumerate(VcpEnumerator enumerator) {
		return VcpEnumerator.VcpEnumerate(enumerator);
	}

	public VcpProperty VcpFindProperty(VcpVCard vCard,
			VcpPropertyType prop_type, int indx) {
		return VcpEnumerator.VcpFindProperty(vCard, prop_type, indx);
	}

	// Identifies property type for the vCard property instance
	public VcpPropertyType VcpGetPropertyType(VcpProperty prop) {
		return VcpVCardAccessors.VcpGetPropertyType(prop);
	}

	// Identifies value type for the vCard property instance
	public VcpValueType VcpGetValueType(VcpProperty prop) {
		return VcpVCardAccessors.VcpGetValueType(prop);
	}

	// Checks, if value type is proper for selected property type
	public boolean VcpIsProperValueType(VcpValueType value_type,
			VcpPropertyType prop_type) {
		return VcpVCardAccessors.VcpIsProperValueType(value_type, prop_type);
	}

	// Returns URL value, or null if there is none
	public String VcpGetUrl(VcpProperty prop) {
		Databyte data = VcpVCardAccessors.VcpGetUrl(prop);
		// A null Databyte becomes a null String, so callers can tell "no value" apart from text.
		// The other String getters follow the same rule.
		return null == data ? null : data.toString();
	}

	// Returns binary value
	public VcpBinary VcpGetBinary(VcpProperty prop) {
		return VcpVCardAccessors.VcpGetBinary(prop);
	}

	// Returns single text value, or null if there is none
	public String VcpGetSingleText(VcpProperty prop) {
		Databyte data = VcpVCardAccessors.VcpGetSingleText(prop);
		return null == data ? null : data.toString();
	}

	// Returns compound text part value, or null if there is none
	public String VcpGetCompoundText(VcpProperty prop, int part) {
		Databyte data = VcpVCardAccessors.VcpGetCompoundText(prop, part);
		return null == data ? null : data.toString();
	}

	// Returns compound parts count for the property type
	public int VcpGetCompoundPartsCount(VcpPropertyType type) {
		return VcpVCardAccessors.VcpGetCompoundPartsCount(type);
	}

	// Returns multiple text part value, or null if there is none
	public String VcpGetMultipleText(VcpProperty prop, int part,
			int port_indx_of_qualif) {
		Databyte data = VcpVCardAccessors.VcpGetMultipleText(prop, part,
				port_indx_of_qualif);
		return null == data ? null : data.toString();
	}

	// Returns MULTIPLE instance values number
	public int VcpGetMultiplePartsCount(VcpProperty prop, int port_indx_of_qualif) {
		return VcpVCardAccessors
				.VcpGetMultiplePartsCount(prop, port_indx_of_qualif);
	}

	// Checks if property has specified qualifiers bits set
	public boolean VcpHasQualifaers(VcpProperty prop, int qualf_mask) {
		return VcpVCardAccessors.VcpHasQualifaers(prop, qualf_mask);
	}

	// Adds qualifier mask specified to qualifiers mask of the property.
	public void VcpAddQualifaers(int qualf_mask, VcpProperty prop) {
		VcpVCardAccessors.VcpAddQualifaers(qualf_mask, prop);
	}

	// Excludes qualifier mask specified from qualifiers mask of the property.
	public void VcpClearQualifiers(int qualf_mask, VcpProperty prop) {
		VcpVCardAccessors.VcpClearQualifiers(qualf_mask, prop);
	}

	// Retrieves Charset string.
	public String VcpGetCharset(VcpProperty prop) {
		Databyte data = VcpVCardAccessors.VcpGetCharset(prop);
		return null == data ? null : data.toString();
	}

	// Sets new character set of the property.
	public void VcpSetCharset(String charset, VcpProperty prop) {
		// The String is wrapped in a new Databyte before it is stored. VcpSetLanguage and the text
		// setters below do the same.
		VcpVCardAccessors.VcpSetCharset(new Databyte(charset), prop);
	}

	// Retrieves Language string.
	public String VcpGetLanguage(VcpProperty prop) {
		Databyte data = VcpVCardAccessors.VcpGetLanguage(prop);
		return null == data ? null : data.toString();
	}

	// Sets new language of the property.
	public void VcpSetLanguage(String language, VcpProperty prop) {
		VcpVCardAccessors.VcpSetLanguage(new Databyte(language), prop);
	}

	// Creates new property.
	public VcpResult VcpCreateProperty(VcpPropertyType prop_type,
			VcpProperty[] out_prop) {
		return VcpVCardAccessors.VcpCreateProperty(prop_type, out_prop);
	}

	// Appends property to a vCard
	public VcpResult VcpAppendProperty(VcpProperty prop, VcpVCard vCard) {
		return VcpVCardAccessors.VcpAppendProperty(prop, vCard);
	}

	// Remove a property from a vCard
	public VcpResult VcpRemoveProperty(VcpProperty prop, VcpVCard vCard) {
		return VcpVCardAccessors.VcpRemoveProperty(prop, vCard);
	}

	// Destroys existing property.
	public void VcpFreeProperty(VcpProperty prop) {
		// A static call, independent of this instance's parser.
		VcpParserImpl.VcpFreeProperty(prop);
	}

	// Sets single text value of the property
	public VcpResult VcpSetSingleText(String text, VcpProperty prop) {
		return VcpVCardAccessors.VcpSetSingleText(new Databyte(text), prop);
	}

	// Sets value of a compound text value part.
	public VcpResult VcpSetCompoundText(int indx, VcpProperty prop, String text) {
		return VcpVCardAccessors.VcpSetCompoundText(indx, prop, new Databyte(
				text));
	}

	// Appends Multiple text value part
	public VcpResult VcpAppendMultipleText(String text, VcpProperty prop,
			int port_indx_of_qualif) {
		return VcpVCardAccessors.VcpAppendMultipleText(new Databyte(text), prop,
				port_indx_of_qualif);
	}

	// Clears Multiple text property value, specified by qualifier and
	// sub-index inside qualifier
	public VcpResult VcpClearMultipleTextValue(VcpProperty prop,
			int port_indx_of_qualif, int sub_iTableNode) {
		return VcpVCardAccessors.VcpClearMultipleTextValue(prop,
				port_indx_of_qualif, sub_iTableNode);
	}

	// Returns revision number of the library
	public int VcpRevision() {
		return VcpParserImpl.VcpRevision();
	}

}
