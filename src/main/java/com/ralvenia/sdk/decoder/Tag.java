package com.ralvenia.sdk.decoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Tag is the model containing all the barcode data and more
 */
public class Tag {

    /**
     *	Enum of the possible barcode type. Indeed, all barcode are not the same, we manage different type of support depending of a device capability <br>
	 * 1d will include if available : 1d barcode, indirect barcode and indirect Id <br>
     * DataMatrix include : DM, Code128, Aztec, PDF417 <br>
     * QR includes : QR and Micro QR <br>
	 * Unknown type are parsed as image without any further processing
     */
    public enum BarcodeType {
        /*!
          Output format values
         */
        UNKNOWN("unknown", -1), DATAMATRIX("dm", 4), QRCODE("qr", 8), BARCODE_1D("1d", 0), NFC("nfc", 12);

        public String value;
        public int valueInt;

        public static final BarcodeType getFromString(String s)
        {
            for(BarcodeType t: BarcodeType.values())
            {
                if(t.value.toLowerCase().equals(s.toLowerCase()))
                    return t;
            }
            return UNKNOWN;
        }

        public static BarcodeType getBarcodeTypeFromInt(int int_){
            for(BarcodeType t: BarcodeType.values())
            {
                if(t.valueInt == int_)
                    return t;
            }
            return UNKNOWN;

        }

        BarcodeType(String strValue, int ralveniaValue) {
            value = strValue;
            valueInt = ralveniaValue;
        }
    }
    

    /**
     * Enum of the type of Tags. Once a barcode has been decoded, it has to be parsed.<br>
     * The decoder output (basically a string) is parsed and builds the corresponding ContentType Tag which is either standard or premium.
     */
    public enum ContentType {
        /**
         * No type assigned. Error most likely, but this content will still have to be processed for browsing<br>
         */
        UNKNOWN,
        /**
         * web, link to launch in the browser
         */
        WEB,
        /**
         * Text, Non-transformed barcode content
         */
        TEXT,
        /**
         * vCard, A standard address book entry
         */
        CONTACT,
        /**
         * vCal, A Standard calendar event
         */
        CALENDAR,
        /**
         * RFC2396 SMS URI
         */
        SMS,
        /**
         * RFC2396 MMS URI
         */
        MMS,
        /**
         * RFC2368 Email address, can include fields like object & body if we parse
         */
        EMAIL,
        /**
         * RFC2806 Telephone number, input of a phone call
         */
        CALL,
        /**
         * Premium field, optional series & barcodeId
         */
        VISIO,
        /**
         * Goolge play generic link
         */
        ANDROIDMARKET,
        /**
         * Java Application link to launch in the browser
         */
        JAVAAPP,
        /**
         * Indirect barcode content
         */
        INDIRECTWEB,
        /**
         * Indirect barcode content that resolves in a Contact tag
         */
        INDIRECTCONTACT,
        /**
         * Indirect barcode content that resolves in a Calendar tag
         */
        INDIRECTCALENDAR,
        /**
         * Barcode associated with a Product
         */
        PRODUCT,
        /**
         * Barcode that contains Wifi setting
         */
        WIFI
    }

    /**
     * List of the possible Tag fields names
     */
    public static class Field {

        public static enum FieldType {
            FieldType_Unknown,  // Basic types
            FieldType_IndirectId,
            FieldType_Text,
            FieldType_Uri,
            FieldType_VCard,
            FieldType_VCalEvent,
            FieldType_PhoneNumber,
            FieldType_MsgTo, // Sms and Email
            FieldType_MsgSubject, // Sms and Email
            FieldType_MsgBody, // Sms and Email
            FieldType_JAUrl, // Java Application
            FieldType_JAAppName, // Java Application
            FieldType_JAParams, // Java Application
            FieldType_ProductId, // GTIN
            FieldType_Wifi_SSID,
            FieldType_Password; // Wifi

            public int toInt() { return this.ordinal(); }
        }

        private FieldType mFieldType;
        public String fieldData;

        public Field(FieldType ft, String fd) {
            mFieldType = ft;
            fieldData = fd;
        }

        public FieldType getFieldType() { return mFieldType; }
    }

    private BarcodeType mBarcodeType;
    private ContentType mContentType;
    private String mRawBarcode = "";
    public String title = "";

    private List<Field> mFields = new ArrayList<Field>();

    public Tag(final BarcodeType type, final ContentType contentType, final String rawBarcode,
               final String title) {
        mBarcodeType = type;
        mContentType = contentType;
        mRawBarcode = rawBarcode;

        if (title != null && !"untitled".equalsIgnoreCase(title)) {
            this.title = title;
        }

    }

    public BarcodeType getBarcodeType() { return mBarcodeType; }
    public ContentType getContentType() { return mContentType; }
    public String getRawBarcode() { return mRawBarcode; }
    public List<Field> getFields() { return mFields; }

}
