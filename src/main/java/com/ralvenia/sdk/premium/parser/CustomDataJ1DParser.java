/*
 * Recognises a one-dimensional barcode as a product code. After checking the product flag and
 * barcode type, it copies the raw bytes into a new buffer and fills the output tag with a single
 * ProductId field. The tag is built with CustomDataParseImpl's book, allocate, then append
 * sequence.
 */
package com.ralvenia.sdk.premium.parser;

import com.ralvenia.sdk.decoder.Tag;

public class CustomDataJ1DParser {


    /**
     * Empty package-private constructor; the class holds only a static method.
     */
    CustomDataJ1DParser() {

    }


    /**
     * Returns Unrecognized without touching rTagOut when the product flag is absent or the type is
     * not 1D. On success rTagOut gets content type Product and one field.
     */
    public static CustomDataParser.ParseResult Parse1D(CustomDataParser.BarcodeTypeInternal barcodeType, CustomDataString pTag, int len, CustomDataParser.Tag rTagOut, CustomDataParser.ParseFlag flags) {
        CustomDataParser.ParseResult pres;
        CustomDataParseImpl.FieldsAccountant accountant = new CustomDataParseImpl.FieldsAccountant();
        CustomDataString product;

        // The masked flags are compared with com.garvofen.parser.Parser's product flag, so both enums
        // must give the same int for this test to pass.
        if ((flags.toInt() & CustomDataParser.ParseFlag.ParseFlag_Product.toInt()) != com.garvofen.parser.Parser.ParseFlag.ParseFlag_Product.toInt() )
        {
            return CustomDataParser.ParseResult.PResult_Unrecognized;
        }

        if ( barcodeType != CustomDataParser.BarcodeTypeInternal.BarcodeType1D )
        {
            return CustomDataParser.ParseResult.PResult_Unrecognized;
        }
        
        
        // One-element array acting as an out parameter for CreateCopy.
        CustomDataString[] _product = new CustomDataString[1];
        
        // The end marker shares pTag's data, with its pointer moved len bytes on, so exactly len
        // bytes are copied; pointer 0 with len 13 yields a 13-byte product buffer.
        pres = CustomDataParseImpl.CreateCopy(pTag, new CustomDataString(pTag.Data, pTag.Pointer + len), _product);
        
        product = _product[0];

        if ( CustomDataParser.ParseResult.PResult_Success != pres )
        {
            return pres;
        }

        // Booking must come before CreateFields, which sizes the field array from the booked
        // count, here one.
        CustomDataParseImpl.BookField( product , accountant );

        CustomDataParseImpl.CreateFields(rTagOut, accountant);

        rTagOut.contentType = CustomDataParser.ContentType.ContentType_Product;

        CustomDataParseImpl.AppendField(rTagOut, Tag.Field.FieldType.FieldType_ProductId, product, accountant);

        return pres;
    }

}
