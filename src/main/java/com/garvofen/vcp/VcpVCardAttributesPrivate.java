/*
 * Declares the internal enumerations for vCard content markers, value encodings, parameter kinds
 * and value locations, plus fixed widths for date and time parts.
 */
package com.garvofen.vcp;

class VcpVCardAttributesPrivate {
    enum Content {
        ContentBegining,
        ContentVCard,
        ContentEnding,
        ContentVersion;

        /**
         * Ordinal order matches _contentG, so ContentVersion gives 3, the index of VERSION.
         */
        public int toInt(){return ordinal();};
    }

    enum ValueEncoding {
        EncodingClearText,
        EncodingVCard30FormattedText,
        EncodingB64,
        EncodingQp,
        EncodingUnknown
    }

    enum ParameterTypes{
        ParamTypeEncoding,
        ParamTypeType,
        ParamTypeValueLocation,
        ParamTypeByteset,
        ParamTypeLanguage,
        /**
         * ParamTypeEnd follows the five real kinds, so its toInt() of 5 equals the length of
         * _paramsTypesG.
         */
        ParamTypeEnd;
        public int toInt(){return ordinal();};
    }

    /// Enumeration of value location variations
    enum ValueLocation{
        LocationInline,
        LocationRemote,
        LocationContent;
    }

    public static final class SizeValue {
        public static final int YearSize = 4;
        public static final int MonthSize = 2;
        public static final int DaySize = 2;
        public static final int HourSize = 2;
        public static final int MinuteSize = 2;
        public static final int SecSize = 2;
    }
}
