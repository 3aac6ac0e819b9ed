/*
 * Keeps a doubly linked list of parsed vCard properties together with the vCard version, and holds
 * the rules used while building it. VerifyAndAppendToPropertiesListA appends a property only when
 * its value is not empty; otherwise it clears the value. PropertyCanBeAddedToList refuses a second
 * instance of types that may occur once. The static helpers map a property type and value location
 * to a private value kind, and check that the location fits the type.
 */
package com.garvofen.vcp;

class VcpDataManagement {
	  VcpParser.VcpProperty _firstProperty = null;
	  VcpParser.VcpProperty _lastProperty = null;
	  /**
	   * Stays 2.1 until SetVcpVCardVersion changes it.
	   */
	  VcpParser.VcpVCardVersion _version = VcpParser.VcpVCardVersion.VcpVCardVersion21;

	  public enum PrivateValueType {
		  PrivValTypeName,
		  PrivValTypeAdr,
		  PrivValTypeSingleString,
		  PrivValTypeVCard21Agent,
		  PrivValTypeOrg,
		  PrivValTypeBinary
	  };
	  
	  /**
	   * True when each of the first FieldsCount fields is null, which includes the case of zero
	   * fields.
	   */
	  public static boolean IsCompoundTextNull(VcpParser.VcpCompoundText Value) {
	    boolean Result = false;
	    for (int i=0;i<Value.FieldsCount;i++)
	      if (Value.Fields[i] != null){
	        return Result;
	      }
	    Result = true;

	    return Result;
	  }
	  
	  /**
	   * True when every part is an empty compound text; zero parts count as empty.
	   */
	  public static boolean IsMultipleTextNull(VcpParser.VcpMultipleText Value) {
	    boolean Result = false;
	    for (int i=0;i<Value.PartsCount;i++)
	      if (!IsCompoundTextNull(Value.Parts[i])){
	        return Result;
	      }
	    Result = true;

	    return Result;
	  }

	  /**
	   * Value types without a case fall through to true, so such properties count as empty and are
	   * never appended.
	   */
	  public static boolean IsNullValue(VcpParser.VcpValueType ValueType, VcpParser.VcpValue Value)
	  {
	    switch (ValueType)
	    {
	      case VcpValueTypeSingleText:
	        return Value.getSingleText() == null;
	      case VcpValueTypeCompoundText:
	        return IsCompoundTextNull(Value.CompoundText);
	      case VcpValueTypeMultipleText:
	        return IsMultipleTextNull(Value.MultipleText);
	      case VcpValueTypeUrl:
	        return Value.getUrl() == null;
	      case VcpValueTypeBinary:
	        return (Value.Binary == null) || (Value.Binary.Data == null);
	      default :
	        break;
	    };
	    return true;
	  }

	  public void VerifyAndAppendToPropertiesListA(VcpParser.VcpPropertyType PropType,
                                                   VcpParser.VcpQualifierFlag Qualifiers,
		                                           VcpParser.VcpValueType ValueType,
		                                           VcpParser.VcpValue Value,
		                                           Databyte CharSet,
		                                           Databyte Language)
	  {
	    VcpParser.VcpProperty PropertyPtr = null;

	    // Empty values are not linked in; ClearValue is called on the value instead.
	    if (!IsNullValue(ValueType, Value))
	    {
	      PropertyPtr = new VcpParser.VcpProperty();
	      PropertyPtr.PropType = PropType;
	      PropertyPtr.CharSet = CharSet;
	      PropertyPtr.Language = Language;
	      PropertyPtr.QualifiersMask = Qualifiers;
	      PropertyPtr.ValueType = ValueType;
	      PropertyPtr.Value = Value;
	      PropertyPtr.NextProp = null;
	      // The new node goes at the tail; when the list is empty it also becomes the head.
	      PropertyPtr.PrevProp = _lastProperty;
	      if (_lastProperty != null)
	        _lastProperty.NextProp = PropertyPtr;
	      else
	        _firstProperty = PropertyPtr;

	      _lastProperty = PropertyPtr;
	    } 
	    else
	      VcpParserImpl.ClearValue(ValueType, Value);
	  }
	  
	  public VcpParser.VcpProperty GetFirstProperty() { return _firstProperty; }

	  private void ClearPropertiesList() {
	    // Resets both ends so the list reads as empty.
	    _firstProperty = null;
	    _lastProperty = null;
	  }

	  private boolean HasProperty(VcpParser.VcpPropertyType PropType) {
	    boolean Result = false;
	    // Wraps the list head in a fresh vCard so VcpEnumerator.VcpFindProperty can search this
	    // list.
	    VcpParser.VcpVCard Vc = VcpParserImpl.VcpInitVCard(new VcpParser.VcpVCard());
	    Vc.FirstProperty = _firstProperty;
	    Result = VcpEnumerator.VcpFindProperty(Vc, PropType, 0) != null;

	    return Result;
	  }

	  /**
	   * Types listed here may appear once per list; every other type may repeat.
	   */
	  public static boolean IsSingleProperty(VcpParser.VcpPropertyType PropType)
	  {
	    switch (PropType)
	    {
	      case VcpPropertyTypeN:
	      case VcpPropertyTypeFn:
	      case VcpPropertyTypeBday:
	      case VcpPropertyTypeTitle:
	      case VcpPropertyTypeRole:
	      case VcpPropertyTypeOrg:
	      case VcpPropertyTypeNote:
	      case VcpPropertyTypeNickname:
	        return true;
	      default :
	        return false;
	    }
	  }

	  public boolean PropertyCanBeAddedToList(VcpParser.VcpPropertyType PropType)
	  {
	    // VcpPropertyTypesCount is refused outright; otherwise a type is accepted unless it is a
	    // single-occurrence type already in the list, so a second N is refused while a second Tel
	    // is accepted.
	    return (PropType != VcpParser.VcpPropertyType.VcpPropertyTypesCount) &&
	           (!HasProperty(PropType) || !IsSingleProperty(PropType));
	  }

	  public static PrivateValueType GetPropertyPrivateValueType(VcpParser.VcpPropertyType PropType,
	                                                      VcpVCardAttributesPrivate.ValueLocation ValueLocation,
	                                                      VcpParser.VcpVCardVersion VCardVersion)
	  {
	    // Types not named in the switch keep this single-string default.
	    PrivateValueType Result = PrivateValueType.PrivValTypeSingleString;

	    switch (PropType)
	    {
	      case VcpPropertyTypeFn: // Single text
	      case VcpPropertyTypeTel:
	      case VcpPropertyTypeEmail:
	      case VcpPropertyTypeUrl:
	      case VcpPropertyTypeBday:
	      case VcpPropertyTypeTitle:
	      case VcpPropertyTypeRole:
	      case VcpPropertyTypeNote:
	      case VcpPropertyTypeNickname:
	      case VcpPropertyTypeLabel:
	        Result = PrivateValueType.PrivValTypeSingleString;
	        break;
	      case VcpPropertyTypeAgent:
	        // Only version 2.1 maps an agent to PrivValTypeVCard21Agent; other versions use a
	        // single string.
	        if (VCardVersion == VcpParser.VcpVCardVersion.VcpVCardVersion21)
	          Result = PrivateValueType.PrivValTypeVCard21Agent;
	        else
	          Result = PrivateValueType.PrivValTypeSingleString;
	        break;
	      case VcpPropertyTypeN:
	        Result = PrivateValueType.PrivValTypeName;
	        break;
	      case VcpPropertyTypeAdr:
	        Result = PrivateValueType.PrivValTypeAdr;
	        break;
	      case VcpPropertyTypeOrg:
	        Result = PrivateValueType.PrivValTypeOrg;
	        break;
	      case VcpPropertyTypePhoto:
	      case VcpPropertyTypeLogo:
	        // Photo and logo carry binary data only when inline; any other location means a URL
	        // string.
	        if (ValueLocation == VcpVCardAttributesPrivate.ValueLocation.LocationInline) // Binary (unknown obj. type)
	          Result = PrivateValueType.PrivValTypeBinary;
	        else
	          Result = PrivateValueType.PrivValTypeSingleString; // Url
	        break;
	      default :
	        break;
	    };
	    return Result;
	  }

	  public static boolean IsValueLocationCorrect(VcpParser.VcpPropertyType PropType,
	                                        VcpVCardAttributesPrivate.ValueLocation ValueLocation)
	  {
	    boolean Result = false;
	    boolean LocationInsteadOfUrl = ( (PropType == VcpParser.VcpPropertyType.VcpPropertyTypePhoto)
	              || (PropType == VcpParser.VcpPropertyType.VcpPropertyTypeLogo) );

	    // Photo and logo accept any location except LocationContent, while every other type
	    // accepts only LocationInline.
	    if ( (LocationInsteadOfUrl && (ValueLocation != VcpVCardAttributesPrivate.ValueLocation.LocationContent))
	       || (!LocationInsteadOfUrl && (ValueLocation == VcpVCardAttributesPrivate.ValueLocation.LocationInline)) )
	      Result = true;

	    return Result;
	  }

	  public void SetVcpVCardVersion(VcpParser.VcpVCardVersion Version)
	  {
	    _version = Version;
	  }

	  public VcpParser.VcpVCardVersion GetVCardVersion()
	  {
	    return _version;
	  }
}
