package com.garvofen.decoder.barcode;

/* some definitions for the 1D barcode decoder */



interface Definitions
  { 
  
  /* "_FALSE" and "_TRUE" as int values */

   static final int _FALSE = 0;
   static final int _TRUE = 1;     
   
   static final int _CONTINUE = 2;

   static final int _BIG_DATA = 20000;
   
   // guard types
   
   static final int _GUARD_LONG  = 5;
   static final int _GUARD_SHORT = 3;
   static final int _GUARD_SPECIAL  = 6;
   static final int _GUARD_ADD_ON   = 2;
   static final int _GUARD_START_WITH_QUIET_ZONE = 4;

   static final int _1DBARCODE_MAX_DECODING_DATA_SIZE = 18;
   
   /* also some extra definitions, for 1D barcode type decoder */
   
   static final int _1DBARCODE_TYPE_UPC = 1;
   static final int _1DBARCODE_TYPE_EAN = 2;
   
   /**
    * Used as "no value". In setDecodingResults it means no EAN-13 leading digit.
    */
   static final int _1DBARCODE_EMPTY_PARAMETER = -1;
   static final int _1DBARCODE_UNKNOWN_DATA = 100000;
   
   static final int _1DBARCODE_5_DIGITS_ADD_ON = 5;
   
   /* barcode types */
   
   static final int _1DBARCODE_UPC_A = 1;
   /**
    * These values are stored in Barcode.MainType and decoded by typeToString. -1 there means
    * undecoded.
    */
   static final int _1DBARCODE_UPC_E = 2;
   static final int _1DBARCODE_EAN_13 = 3;
   static final int _1DBARCODE_EAN_8 = 4;
   
}
