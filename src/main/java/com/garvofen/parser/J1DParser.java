/*
 * Handles one-dimensional barcodes. When the mask holds the product flag and the type is 1D, the
 * cut bytes from dstr's cursor become a single product-id field, and the tag is marked as product
 * content. Anything else yields Unrecognized so the caller can try other parsers.
 */
package com.garvofen.parser;

import com.ralvenia.sdk.decoder.Tag;

class J1DParser {

    public static Parser.ParseResult Parse1D(Parser.BarcodeTypeInternal btype, DataString dstr, int cut,
            Parser.Tag tag, Parser.ParseFlag flag) {
        DataString[] pCode = new DataString[1];
        Parser.ParseResult pres;
        ParseImpl.FieldsAccountant fac = new ParseImpl.FieldsAccountant();

        if ((flag.toInt() & Parser.ParseFlag.ParseFlag_Product.toInt()) != Parser.ParseFlag.ParseFlag_Product.toInt()) {
            return Parser.ParseResult.PResult_Unrecognized;
        }

        if (btype != Parser.BarcodeTypeInternal.BarcodeType1D) {
            return Parser.ParseResult.PResult_Unrecognized;
        }

        // A copy whose cursor sits cut bytes past dstr marks the end, so CreateCopy takes exactly
        // cut bytes.
        DataString pNewData = new DataString(dstr.Data, dstr.Pointer + cut);
        pres = ParseImpl.CreateCopy(dstr, pNewData, pCode);

        if (Parser.ParseResult.PResult_Success != pres)
            return pres;

        ParseImpl.BookField(pCode[0], fac);

        ParseImpl.CreateFields(tag, fac);

        tag.contentType = Parser.ContentType.ContentType_Product;

        ParseImpl.AppendField(tag, Tag.Field.FieldType.FieldType_ProductId, pCode[0], fac);
        return pres;
    }
}
