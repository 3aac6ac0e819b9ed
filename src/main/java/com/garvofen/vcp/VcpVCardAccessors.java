package com.garvofen.vcp;

import com.garvofen.vcp.VcpParser.VcpAddrCompoundIndex;
import com.garvofen.vcp.VcpParser.VcpBinary;
import com.garvofen.vcp.VcpParser.VcpCompoundText;
import com.garvofen.vcp.VcpParser.VcpNCompoundIndex;
import com.garvofen.vcp.VcpParser.VcpOrgCompoundIndex;
import com.garvofen.vcp.VcpParser.VcpProperty;
import com.garvofen.vcp.VcpParser.VcpPropertyType;
import com.garvofen.vcp.VcpParser.VcpQualifierFlag;
import com.garvofen.vcp.VcpParser.VcpResult;
import com.garvofen.vcp.VcpParser.VcpVCard;
import com.garvofen.vcp.VcpParser.VcpValueType;

/**
 * Static helpers for reading and editing VcpProperty values and for keeping a vCard's property
 * list. That list is doubly linked through NextProp/PrevProp and starts at vcard.FirstProperty.
 */
class VcpVCardAccessors {
    ///
    /// Frees the value held by the property and resets its value type
    /// \param value :property whose value to clear
    ///
    public static void ClearPropertyValue(VcpParser.VcpProperty value)
    {
        // Only the member that matches the current ValueType is touched. Any other type, including
        // Undefined, falls through to the reset below.
        switch (value.ValueType)
        {

            case VcpValueTypeSingleText:
                if (value.Value.getSingleText() != null)
                {
                    value.Value.setSingleText (null);
                }
                break;
            case VcpValueTypeCompoundText:
                if (value.Value.CompoundText.Fields != null)
                {
                    // The loops run to FieldsCount/PartsCount rather than the array length, so
                    // those counts must never exceed the lengths of their arrays.
                    for (int i = 0; i < value.Value.CompoundText.FieldsCount; i++)
                    {
                       value.Value.CompoundText.Fields[i] = null;
                    }
                    value.Value.CompoundText.Fields = null;
                }
                break;
            case VcpValueTypeMultipleText:
                if (value.Value.MultipleText.Parts != null)
                {
                    for (int i = 0; i < value.Value.MultipleText.PartsCount; i++)
                    {
                        if (value.Value.MultipleText.Parts[i].Fields != null)
                        {
                            for (int j = 0; j < value.Value.MultipleText.Parts[i].FieldsCount; j++)
                            {
                                value.Value.MultipleText.Parts[i].Fields[j] = null;
                            }
                            value.Value.MultipleText.Parts[i].Fields = null;
                        }
                    }
                    value.Value.MultipleText.Parts = null;
                }
                break;
            case VcpValueTypeUrl:
                if (value.Value.getUrl() != null)
                {
                    value.Value.setUrl(null);
                }
                break;
            case VcpValueTypeBinary:
                if (value.Value.Binary.Data != null)
                {
                    value.Value.Binary.Data = null;
                }
                break;
            default:
                break;
        }
        // The reset runs for every type. Afterwards Value is null and ValueType is Undefined, so a
        // new Value must be in place before any of its members are written.
        value.ValueType = VcpValueType.VcpValueTypeUndefined;
        value.Value = null;

    }
    ///
    /// Function returns the type of the passed property
    /// \param property The property to determine the type of.
    ///\return  Valid property type.

    public static VcpPropertyType VcpGetPropertyType(VcpProperty property )
    {
        return   property.PropType;
    }
    ///
    /// Function returns type of internal property value
    /// \param property :передаваемое свойство
    /// \return Valid property value type.
    ///
    public static VcpValueType VcpGetValueType   (VcpProperty property)
    {
        return property.ValueType;
    }
    ///
    /// Function returns URL from VcpUrl value. if the value is not VcpValueTypeUrl, null will be returned
    /// \param url :URL property.
    /// \return string representation of text value for Url, otherwise null.
    ///
    public static Databyte  VcpGetUrl (VcpProperty url)
    {
        // The ValueType check stops a caller from reading a member of Value that does not match
        // the stored type.
        if (url.ValueType != VcpValueType.VcpValueTypeUrl)
        {
            return  null;
        }
        return url.Value.getUrl();
    }
    //Binary property getter
    public static VcpBinary VcpGetBinary(VcpProperty binary)
    {
        // Returns the stored VcpBinary object itself, so changes made through it change the
        // property.
        if (binary.ValueType != VcpValueType.VcpValueTypeBinary)
        {
            return null;
        }
        else
        {
            return binary.Value.Binary;
        }
    }
    ///
    /// Function returns text value for VcpTxtSingle property. If the value is not VcpValueTypeSingleText, null will be returned
    /// \param property :property to get value from
    /// \return string representation of text value for VcpTxtSingle property
    ///
    public static Databyte VcpGetSingleText(VcpProperty property)
    {
        if(property.ValueType != VcpValueType.VcpValueTypeSingleText)
        {
            return null;
        }
        else
        {
            return property.Value.getSingleText();
        }
    }
    ///
    /// Function returns text value at given part number for VcpTxtCompound property. If the value is not VcpValueTypeCompoundText, null will be returned
    /// \param property :property to get value from
    /// \param compound_index :compound index
    /// \return string representation of text value at given part number for VcpTxtCompound property
    ///
    public static Databyte VcpGetCompoundText(VcpProperty property, int compound_index)
    {
        if (property.ValueType != VcpValueType.VcpValueTypeCompoundText)
        {
            return null;
        }
        else
        {
            // An index out of range gives null, just as a wrong type does, and a slot that was
            // never set is also null. A null result cannot tell these cases apart.
            if (compound_index >= 0 && compound_index < property.Value.CompoundText.FieldsCount)
            {
                return property.Value.CompoundText.Fields[compound_index];
            }
            else
            {
                return null;
            }
        }
    }
    ///
    /// Function returns number of parts of a compound text value, depending on specified property type. For other property types -1 will be returned
    /// \param propType :property type to get number of components for.
    /// \return number of text values for multipart property.
    ///
    public static int VcpGetCompoundPartsCount(VcpPropertyType  propType)
    {
        // The count comes from the Count member of each index enum. Any type other than N, ADR or
        // ORG gives -1.
        int res = 0;
        switch (propType)
        {
            case VcpPropertyTypeN:
                res = VcpNCompoundIndex.VcpNCompoundIndexesCount.toInt();
                break;
            case VcpPropertyTypeAdr:
                res = VcpAddrCompoundIndex.VcpAddrCompoundIndexesCount.toInt();
                break;
            case VcpPropertyTypeOrg:
                res = VcpOrgCompoundIndex.VcpOrgCompoundIndexesCount.toInt();
                break;
            default:
                res = -1;
                break;
        }

       return res;
    }

    ///
    /// Function returns text value for VcpTextMultiple_t part and field numbers. If the value is not VcpValueTypeMultipleText, null will be returned
    /// \param part_index :part_index index of part, required for property.
    /// \param field_index :field_index index of field in the part of property
    /// \return text value at the given part and field. If the value is not VcpValueTypeMultipleText, null will be returned

    public static Databyte VcpGetMultipleText(VcpProperty property, int part_index, int field_index)
    {
        if (property.ValueType != VcpValueType.VcpValueTypeMultipleText)
        {
            return null;
        }
        else
        {
            // Both indices are checked before Parts or Fields is indexed. Any index out of range
            // gives null.
            if (part_index >= 0 && part_index < property.Value.MultipleText.PartsCount)
            {
                if (field_index >= 0 && field_index < property.Value.MultipleText.Parts[part_index].FieldsCount)
                {
                    return property.Value.MultipleText.Parts[part_index].Fields[field_index];
                }
                else
                {
                    return null;
                }
            }
            else
            {
                return null;
            }
        }
    }
    ///
    /// Function returns Count of fields in part for VcpTextMultiple_t.
    /// \param part_index :part_index index of part, required for property.
    /// \return Count of fields in part for VcpTextMultiple_t retrieved properties. If the value is not VcpValueTypeMultipleText, -1 will be returned
    public static int VcpGetMultiplePartsCount(VcpProperty property, int part_index)
    {
        // Gives -1 for a wrong type or a part index out of range. A result of 0 is valid and means
        // the part holds no fields.
        if (property.ValueType != VcpValueType.VcpValueTypeMultipleText)
        {
            return -1;
        }
        else
        {
            if (part_index >= 0 && part_index < property.Value.MultipleText.PartsCount)
            {
                return property.Value.MultipleText.Parts[part_index].FieldsCount;
            }
            else
            {
                return -1;
            }
        }
    }
    ///
    /// Function checks property to have specified qualifiers
    /// \param property :property to check for qualifiers.
    /// \param qualifiersMask :bit mask of qualifiers to check.
    /// \return true if property has given qualifiers
    ///
    public static  boolean VcpHasQualifaers(VcpProperty property, int qualifiersMask)
    {
      // True only when every bit of qualifiersMask is set on the property, so a mask of 0 is
      // always true. Example: mask 0b0101 against 0b0111 gives true, against 0b0100 gives false.
      return  ((property.QualifiersMask.toInt() & qualifiersMask) == qualifiersMask);
    }
    ///
    /// Function adds specified qualifiers to properties
    /// \param qualifiersMask :bit mask of qualifiers to add.
    /// \param property :property to set qualifiers to.
    ///
    public static void VcpAddQualifaers(int  qualifiersMask, VcpProperty property)
        {
              property.QualifiersMask.addFlags(qualifiersMask);
        }
        ///
        /// Function clears specified qualifiers to properties
        /// \param qualifiersMask :bit mask of qualifiers to clear.
        /// \param property :property to clear qualifiers of.
        ///
    public static void VcpClearQualifiers(int qualifiersMask, VcpProperty property)
        {
               property.QualifiersMask.clearFlags(qualifiersMask);
        }
        ///
        /// Gets charset value for property
        /// \param property :property to get charset value
        /// \return value with charset value
        ///
    public static Databyte VcpGetCharset(VcpProperty property )
        {
            return property.CharSet;
        }
        ///
        /// Sets charset value for property. Existing value is free'ed
        /// \param charSet : new charset value
        /// \param property :property to set charset value to
        ///
    public static void VcpSetCharset(Databyte charSet ,VcpProperty property)
        {
            property.CharSet=null;
            // The caller's object is stored by reference, so later changes to charSet show up in
            // the property.
            property.CharSet=charSet;
        }
        ///
        /// Gets language value for property
        /// \param property :property to get language value
        /// \return value with language value
        ///
    public static Databyte VcpGetLanguage(VcpProperty property)
        {
            return property.Language;
        }
        ///
        /// Sets language value for property. Existing value is free'ed
        /// \param language :new language set value
        /// \param property :property to set language value to
        ///
    public static void VcpSetLanguage(Databyte language, VcpProperty property )
        {
            property.Language=null;
            // The caller's object is stored by reference, so later changes to language show up in
            // the property.
            property.Language=language;
        }
        ///
        /// Creates and returns new vCard property.
        /// \param propType :type of property to create
        /// \param property  - allocated property as an OUT parameter
        ///
    public static VcpResult VcpCreateProperty(VcpPropertyType propType , VcpProperty[] property)
        {
            // property is an out-parameter array. Only element 0 is written, and only on success.
            // A null or empty array is rejected.
            if (property == null || property.length<=0)
            {
                return VcpResult.VcpResultInvArg;
            }
            // Accepts only ordinals from 0 up to, but not including, the VcpPropertyTypesCount
            // sentinel.
            if (propType.toInt() < 0 || VcpPropertyType.VcpPropertyTypesCount.toInt() <= propType.toInt())
            {
                return VcpResult.VcpResultInvArg;
            }
            VcpProperty prop = new VcpProperty();
            prop.PropType = propType;
            prop.CharSet = null;
            prop.Language = null;
            prop.QualifiersMask = VcpQualifierFlag.fromInt(0);
            prop.NextProp = null;
            prop.PrevProp = null;
            prop.ValueType = VcpValueType.VcpValueTypeUndefined;
            // Leaves Value null and ValueType Undefined, so the new property has no value until a
            // setter gives it one.
            VcpVCardAccessors.ClearPropertyValue(prop);

            property[0] = prop;

            return VcpResult.VcpResultSuccess;
        }
        ///
        /// Appends property to a vCard
        /// \param property :property to append to the vCard
        /// \param vcard :vCard to append the property to
        ///
    public static VcpResult VcpAppendProperty(VcpProperty property, VcpVCard vcard)
        {
            if (property == null || vcard == null)
            {
                return VcpResult.VcpResultInvArg;
            }

            // a single property may appear only once in the vCard
            if (VcpDataManagement.IsSingleProperty(property.PropType)
                    )
            {
                // Types that may appear only once are refused with Failed when the vCard already
                // holds one. Index 0 finds the first property of that type.
                VcpProperty _prop = VcpEnumerator.VcpFindProperty(vcard, property.PropType, 0);
                if (_prop != null)
                {
                    return VcpResult.VcpResultFailed;
                }

            }

            // Appending TO VCard
            VcpProperty  last = vcard.FirstProperty;

            // Walks to the tail, so each append costs time linear in the list length. Properties
            // keep their insertion order.
            if (last != null)
            {
                while (last.NextProp != null)
                {
                    last = last.NextProp;
                }

                // adding property to List linking it to last property
                last.NextProp = property;
            }
            else
            {
                // First Property in List
                vcard.FirstProperty = property;
            }

            // The property's own links are overwritten. PrevProp becomes the old tail, or null
            // when the list was empty.
            property.NextProp = null;
            property.PrevProp = last;

            // Incrementing current stamp
            vcard.Stamp++;

            // Stamp is raised only on a successful append and is left unchanged on every early
            // return.
            return VcpResult.VcpResultSuccess;
        }
        ///
        /// Removes property from a vCard
        /// \param property :property to be removed
        /// \param vcard :vCard to remove the property from
        ///
    public static VcpResult VcpRemoveProperty(VcpProperty property, VcpVCard vcard)
        {
            // Validation of vCard and property
            if (property == null || vcard == null)
            {
                return VcpResult.VcpResultInvArg;
            }

            // Walking the vCard property list
            VcpProperty _iproperty = vcard.FirstProperty;

            // The property is first found in this vCard by identity. A property that is not in
            // this list returns Failed and is left untouched.
            while (_iproperty != null)
            {
                // Searching dropped property in vcard list
                if (_iproperty == property)
                {
                    // Neighbours are relinked around the property. The removed property keeps its
                    // own NextProp/PrevProp values.
                    if (property.PrevProp != null)
                    {
                        property.PrevProp.NextProp = property.NextProp;
                    }

                    if (property.NextProp != null)
                    {
                        property.NextProp.PrevProp = property.PrevProp;
                    }

                    // The head is moved after relinking, so removing the first property makes its
                    // successor the new head.
                    if (property == vcard.FirstProperty)
                    {
                        vcard.FirstProperty = property.NextProp;
                    }

                    // property in list - removing.
                    return VcpResult.VcpResultSuccess;
                }

                _iproperty = _iproperty.NextProp;
            }

            // Also reached for a vCard with no properties.
            return VcpResult.VcpResultFailed;
        }
        ///
        /// Checks passed value type to be valid for the property type specified
        /// \param type :type to check validity
        /// \param property_type :property type
        /// \return true if the type is valid, otherwise false
        ///
    public static  boolean VcpIsProperValueType(VcpValueType type, VcpPropertyType property_type)
        {
            // Accepted pairs are: single text for the types stored as one string, compound text
            // for ADR and ORG, multiple text for N, and URL or binary for PHOTO and LOGO.
            // Undefined is refused for every property type.
            switch (type)
            {
                case VcpValueTypeUndefined:
                    return false;
                case VcpValueTypeSingleText:
                    return VcpDataManagement.GetPropertyPrivateValueType(property_type, VcpVCardAttributesPrivate.ValueLocation.LocationInline, VcpParser.VcpVCardVersion.VcpVCardVersion30) == VcpDataManagement.PrivateValueType.PrivValTypeSingleString;
                case VcpValueTypeCompoundText:
                    return ((property_type == VcpPropertyType.VcpPropertyTypeAdr) ||
                            (property_type == VcpPropertyType.VcpPropertyTypeOrg));
                case VcpValueTypeMultipleText:
                    return property_type == VcpPropertyType.VcpPropertyTypeN;
                case VcpValueTypeUrl:
                    return ((property_type == VcpPropertyType.VcpPropertyTypePhoto) ||
                            (property_type == VcpPropertyType.VcpPropertyTypeLogo));
                case VcpValueTypeBinary:
                    return ((property_type == VcpPropertyType.VcpPropertyTypePhoto) ||
                            (property_type == VcpPropertyType.VcpPropertyTypeLogo));
                default:
                    return false;
            }
        }
        ///
        ///Sets text value for VcpTxtSingle property. If the value type is not proper for the property, VcpResultInvArg will be returned
        /// \param str :text to set.
        /// \param property :property to set text value to
        /// \return result of the operation
        ///
    public static VcpResult VcpSetSingleText(Databyte str, VcpProperty property)
        {
            // Both checks run before the old value is cleared, so a rejected call leaves the
            // property unchanged.
            if (property == null || // wrong input param
                    !VcpIsProperValueType(VcpValueType.VcpValueTypeSingleText, property.PropType)
                                // check for proper value type for specified property
                    )
            {
                return VcpResult.VcpResultInvArg;
            }

            ClearPropertyValue(property);
            property.Value = new VcpParser.VcpValue();

            // determine property value type
            property.ValueType = VcpValueType.VcpValueTypeSingleText;

            //select value. Single text simply copy text
            property.Value.setSingleText(str);
            return VcpResult.VcpResultSuccess;
        }
        ///
        ///Sets text value for VcpTxtCompound property part. If the value type is not proper for the property, VcpResultInvArg will be returned
        ///To reset string, pass null;
        ///
        /// \param component_index : 0-based index of part to set text.
        /// \param property :property to set text value to
        /// \param str :text to set. In order to reset string, just pass null
        /// \return result of the operation
        ///
    public static VcpResult VcpSetCompoundText  (int component_index, VcpProperty property, Databyte str)
        {
            // components count
            int components_count = VcpGetCompoundPartsCount(property.PropType);

            if (property == null || // wrong input param
                    !VcpIsProperValueType(VcpValueType.VcpValueTypeCompoundText, property.PropType)
                                // check for proper value type for specified property
                    )
            {
                return VcpResult.VcpResultInvArg;
            }

            // check if we have been given correct parameter
            if (component_index < 0 || component_index >= components_count
                    )
            {
                return VcpResult.VcpResultInvArg;
            }

            // each time resetting value of compound text
            // creating internal compound value structure and copying informtation there
            if (property.ValueType != VcpValueType.VcpValueTypeCompoundText)
            {
                // creating all needed fields regarding total amount of components
                // so each time setting text for certain component, actually create all other empty components
                Databyte[] fields = new Databyte[components_count];

                // filling "fields" with data;
                for (int i = 0; i < components_count; i++)
                {
                    fields[i] = null;
                }

                // setting given string to proper position
                fields[component_index] = str;

                // removing existing parameter to avoid memory leaks among different possible types
                ClearPropertyValue(property);
                property.Value = new VcpParser.VcpValue();
                property.Value.CompoundText = new VcpCompoundText();

                // determine property value type
                property.ValueType = VcpValueType.VcpValueTypeCompoundText;

                // The field array always has one slot per component of the property type. Slots
                // other than component_index start as null.
                property.Value.CompoundText.FieldsCount= components_count;
                property.Value.CompoundText.Fields=fields;
            }
            else
            {
                // Only the addressed slot is replaced and the others keep their text. Passing null
                // for str empties the slot.
                if (property.Value.CompoundText.Fields[component_index] != null)
                {
                    property.Value.CompoundText.Fields[component_index]=null;
                }
                property.Value.CompoundText.Fields[component_index]=str;
            }
             return VcpResult.VcpResultSuccess;
        }
        ///
        ///Appends text value to VcpTxtMultiple property part. If the value type is not proper for the property, VcpResultInvArg will be returned
        ///
        /// \param str :text to append.
        /// \param property :property to append text value to
        /// \param component_index : 0-based index of part to append text.
        /// \return result of the operation
        ///
    public static VcpResult VcpAppendMultipleText (Databyte str, VcpProperty property, int component_index)
        {
        // components count
        int components_count = VcpGetCompoundPartsCount(property.PropType);

        // Unlike the compound setter, a null str is rejected, so an append always adds real text.
        if (str== null || property == null || // wrong input param
                !VcpIsProperValueType(VcpValueType.VcpValueTypeMultipleText, property.PropType)
                            // check for proper value type for specified property
                )
        {
            return VcpResult.VcpResultInvArg;
        }

        // check if we have been given correct parameter
        if (component_index < 0 || component_index >= components_count
                )
        {
            return VcpResult.VcpResultInvArg;
        }

        // each time resetting value of compound text
        // creating internal compound value structure and copying informtation there
        if (property.ValueType != VcpValueType.VcpValueTypeMultipleText)
        {
            VcpCompoundText[] tMultiTemp = new VcpCompoundText[components_count];


            // filling "fields": setting fields and fields count to 0
            for (int i = 0; i < components_count; i++)
            {
                tMultiTemp[i] = new VcpCompoundText();
                tMultiTemp[i].Fields = null;
                tMultiTemp[i].FieldsCount = 0;
            }
            tMultiTemp[component_index].FieldsCount = 1;
            tMultiTemp[component_index].Fields = new Databyte[1];
            tMultiTemp[component_index].Fields[0]=str;

            // removing existing parameter to avoid memory leaks among different possible types
            ClearPropertyValue(property);
            property.Value = new VcpParser.VcpValue();
            property.Value.MultipleText = new VcpParser.VcpMultipleText();

            // determine property value type
            property.ValueType =  VcpValueType.VcpValueTypeMultipleText;

            property.Value.MultipleText.PartsCount = components_count;
            property.Value.MultipleText.Parts= tMultiTemp;
        }
        else
        {
            // Each append copies the part into a new array one slot longer, so n appends to one
            // part cost quadratic time in total.
            Databyte[] temp = new Databyte[property.Value.MultipleText.Parts[component_index].FieldsCount + 1];

            for (int j = 0; j < property.Value.MultipleText.Parts[component_index].FieldsCount; j++)
            {
                temp[j] = property.Value.MultipleText.Parts[component_index].Fields[j];
            }

            // The new text goes at the old count. Example: with 2 fields the array grows to 3, str
            // lands at index 2, and FieldsCount becomes 3.
            temp[property.Value.MultipleText.Parts[component_index].FieldsCount] = str;

            property.Value.MultipleText.Parts[component_index].Fields=temp;

            property.Value.MultipleText.Parts[component_index].FieldsCount=property.Value.MultipleText.Parts[component_index].FieldsCount + 1;
        }
        return VcpResult.VcpResultSuccess;
    }
    ///
    ///Cleans up text value at given part index, starting from certain field
    ///
    /// \param property :property to clean up
    /// \param component_index : 0-based index of part to clean up.
    /// \param fields_offset :index of the first field to clear
    ///
    public static VcpResult VcpClearMultipleTextValue (VcpProperty property, int component_index, int fields_offset)
    {
        // components count
        int components_count = VcpGetCompoundPartsCount(property.PropType);

        if (property == null || // wrong input param
                !VcpIsProperValueType(VcpValueType.VcpValueTypeMultipleText, property.PropType)
                            // check for proper value type for specified property
                )
        {
            return VcpResult.VcpResultInvArg;
        }

        // check if we have been given correct parameter
        if (component_index < 0 || component_index >= components_count
                )
        {
            return VcpResult.VcpResultInvArg;
        }

        // each time resetting value of compound text
        // creating internal compound value structure and copying informtation there
        if (property.ValueType != VcpValueType.VcpValueTypeMultipleText )
        {
            // When the property held another type, it becomes an empty multiple-text value with
            // one part per component and no fields. fields_offset is not used on this path.
            VcpCompoundText[] tMultiTemp = new VcpCompoundText[components_count];

            // filling "fields": setting fields and fields count to 0
            for (int i = 0; i < components_count; i++)
            {
                tMultiTemp[i] = new VcpCompoundText();
                tMultiTemp[i].Fields = null;
                tMultiTemp[i].FieldsCount = 0;
            }

            // removing existing parameter to avoid memory leaks among different possible types
            ClearPropertyValue(property);
            property.Value = new VcpParser.VcpValue();
            property.Value.MultipleText = new VcpParser.VcpMultipleText();

            // determine property value type
            property.ValueType = VcpValueType.VcpValueTypeMultipleText;

            property.Value.MultipleText.PartsCount=components_count;
            property.Value.MultipleText.Parts=tMultiTemp;
        }
        else
        {
            // Clears the slots from fields_offset up to FieldsCount. An offset at or past the
            // count clears nothing.
            for (int i = fields_offset; i < property.Value.MultipleText.Parts[component_index].FieldsCount; i++)
            {
                property.Value.MultipleText.Parts[component_index].Fields[i] = null;
            }

            // An offset of 0 drops the field array entirely. Otherwise the array keeps its length
            // and only FieldsCount shrinks. Example: 5 fields with offset 2 nulls slots 2–4 and
            // leaves FieldsCount 2 with an array of length 5.
            if (fields_offset == 0)
            {
                property.Value.MultipleText.Parts[component_index].FieldsCount=0;
                property.Value.MultipleText.Parts[component_index].Fields=null;
            }
            else if (fields_offset < property.Value.MultipleText.Parts[component_index].FieldsCount)
            {
                property.Value.MultipleText.Parts[component_index].FieldsCount=fields_offset;
            }
        }
        return VcpResult.VcpResultSuccess;
    }
}
