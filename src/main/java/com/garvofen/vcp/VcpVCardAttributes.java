/*
 * Holds the keyword spellings that vCard text is built from and matched against, as four constant
 * tables of Databyte: content markers, property names, parameter names and type qualifiers. The
 * Content and ParameterTypes enums in VcpVCardAttributesPrivate list their constants in the same
 * order as _contentG and _paramsTypesG, so their toInt() ordinals line up with positions here; for
 * example ContentEnding gives 2, and _contentG[2] is END.
 */
package com.garvofen.vcp;

/**
 * Only static tables, with no instance state, so the order of entries in each array must not
 * change without changing any code that picks entries by index. _vCardPropertiesG has 16 names
 * ending with PHOTO and LOGO, _paramsTypesG has 5, and _qualifiersG has 24, running from PREF
 * through DOM, INTL, POSTAL and PARCEL to the image formats BMP, GIF, JPEG, PNG and TIFF.
 */
class VcpVCardAttributes {
    /************************************************************************************************************************************
     * Content details
     ************************************************************************************************************************************/

    public static final Databyte[] _contentG ={
            new Databyte ("BEGIN"),
            new Databyte ("VCARD"),
            new Databyte ("END"),
            new Databyte ("VERSION")
    };

    /************************************************************************************************************************************
     * vCard properties details
     ************************************************************************************************************************************/

    public static final Databyte[] _vCardPropertiesG ={
            new Databyte ("N"),
            new Databyte ("FN"),
            new Databyte ("TEL"),
            new Databyte ("EMAIL"),
            new Databyte ("ADR"),
            new Databyte ("URL"),
            new Databyte ("BDAY"),
            new Databyte ("TITLE"),
            new Databyte ("ROLE"),
            new Databyte ("ORG"),
            new Databyte ("NOTE"),
            new Databyte ("NICKNAME"),
            new Databyte ("LABEL"),
            new Databyte ("AGENT"),
            new Databyte ("PHOTO"),

            new Databyte("LOGO")
    };

    /****************************************** vCard property types details **********************************************************
     * Property types details
     ***********************************************************************************************************************************/
    public static final Databyte[] _paramsTypesG ={
            new Databyte("ENCODING"),
            new Databyte("TYPE"),
            new Databyte("VALUE"),
            new Databyte("CHARSET"),
            new Databyte("LANGUAGE")
    };


    /**************************************************************************************************************************************
     * Property qualifiers
     **************************************************************************************************************************************/

    public static final Databyte[] _qualifiersG ={
            new Databyte("PREF"),
            new Databyte("WORK"),
            new Databyte("HOME"),
            new Databyte("VOICE"),
            new Databyte("FAX"),
            new Databyte("MSG"),
            new Databyte("CELL"),
            new Databyte("PAGER"),
            new Databyte("BBS"),
            new Databyte("MODEM"),
            new Databyte("CAR"),
            new Databyte("ISDN"),
            new Databyte("VIDEO"),
            new Databyte("INTERNET"),
            new Databyte("X400"),
            new Databyte("DOM"),
            new Databyte("INTL"),
            new Databyte("POSTAL"),
            new Databyte("PARCEL"),
            new Databyte("BMP"),
            new Databyte("GIF"),
            new Databyte("JPEG"),
            new Databyte("PNG"),
            new Databyte("TIFF")
    };

}
