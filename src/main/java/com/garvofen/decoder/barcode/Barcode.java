package com.garvofen.decoder.barcode;

import com.garvofen.decoder.common.decoder.ICodeScanResult;
import com.garvofen.decoder.common.decoder.JavaScannersKit;
import com.garvofen.decoder.common.decoder.ScannersKit;
import com.garvofen.decoder.specifications.barcode.BarcodeDetailedSpecification;

/**
 * Class is container for 1D barcode - it contain data that 
 * Barcode contain and type of Barcode. Direction defines from
 * where to start reading of data. At the beginning of data is
 * first part of encoded Bar/space sequence. At the end position
 * part. This information is useful because some barcodes readers 
 * read code in inverse way so when reading UPCA code in inverse
 * program will get first 6 number after last 6 numbers and vice versa.
 */

public class Barcode
  implements BarcodeDetailedSpecification,
  Definitions, 
  ICodeScanResult
  {
  
  /* Main type of Barcode (EAN,UPC) */
  
  protected int MainType;
  
  /**
   * "DirectionForward" defines direction of reading. If it
   * set to true - first number get from first position of 
   * symbol container, if it set to false first number get from
   * last position of symbol container.
   * Cases when false appear very rarely (if barcode printed in such way)
   */

  protected boolean DirectionForward;

  /**
   * "Data" store all data encoded in barcode.
   * "Size" is number of symbols encoded in barcode after decoder.
   * "addOn" store data read from additional 5-digit or 2-digit code.
   * "addOnLength" is the number of digits in the add-on code.
   */

  protected int[] Data;
  protected int Size;
  protected int[] addOn;
  protected int addOnLength;

  /* x, y coordinates in start of bar and ending of bar */

  protected int StartBarcodeX, StartBarcodeY, EndBarcodeX, EndBarcodeY;

  /* Sub type of barcode ( UPC-A, EAN-8, EAN-13, etc. ) */

  protected int SubType;
   
   /*
    * initialization - allocate memory for Data array.
    * 13 digits are enough for EAN-13.
    */
   
   public void init()
     {
     // Data holds 13 digits and addOn holds 5. MainType -1 makes typeToString return "not
     // decoded".
     Data = new int[13];
     MainType = -1;
     addOn = new int[5];
     }

   /* set function. Does not make any checks */

   public void set(Barcode dataCode)
     {
     MainType  = dataCode.MainType;

     DirectionForward = dataCode.DirectionForward;

     // Copies the whole source array, not just Size entries, so the target arrays must be at least
     // as long as the source arrays. SubType is not copied.
     System.arraycopy(dataCode.Data, 0, Data, 0, dataCode.Data.length);

     Size = dataCode.Size;

     System.arraycopy(dataCode.addOn, 0, addOn, 0, dataCode.addOn.length);

     addOnLength = dataCode.addOnLength;

     StartBarcodeX = dataCode.StartBarcodeX;
     StartBarcodeY = dataCode.StartBarcodeY;
     EndBarcodeX   = dataCode.EndBarcodeX;
     EndBarcodeY   = dataCode.EndBarcodeY;
     }


   /* compare two codes */

   public boolean equalsWith(Barcode code2)
     {
     // not strict comparison - check type, direction and size and if they equal - comparison by data ...
     if( MainType != code2.MainType || DirectionForward != code2.DirectionForward || Size != code2.Size )
       return false;
     else
       {
       // Only the first Size digits are compared. The add-on and the coordinates do not take part.
       for(int i = 0; i < Size; i++)
         if(Data[i] != code2.Data[i]) return false;

       return true;
       }
     }

   /* set start, end and coordinates to real */

   protected void setStartEndPoints (int startX[], int startY[], 
                                     int endX[],   int endY[],   int index)
     {
     // With index 0 or 1 only element 0 is used. For forward reading, start X is the minimum and
     // end X the maximum. For inverse reading this is reversed, so the start stays on the side
     // where reading begins. Y always spans minimum to maximum.
     StartBarcodeX = startX[0];
     StartBarcodeY = startY[0];
     EndBarcodeX   = endX[0];
     EndBarcodeY   = endY[0];
               
     for(int i = 1; i < index; i++)
       {
       if(DirectionForward == true)
         {
         if(StartBarcodeX > startX[i]) StartBarcodeX = startX[i];
         if(EndBarcodeX   < endX[i])   EndBarcodeX   = endX[i];
         }
       else
         {
         if(StartBarcodeX < startX[i]) StartBarcodeX = startX[i];
         if(EndBarcodeX   > endX[i])   EndBarcodeX   = endX[i];
         }

       if(StartBarcodeY   > startY[i]) StartBarcodeY   = startY[i];
       if(EndBarcodeY     < endY[i])   EndBarcodeY     = endY[i];
       }
     }
 
   /* 
    * returns the decoded data as a string of digits.
    */

   public String getResultAsString()
     {
     // Each of the first Size entries of Data must be 0-9 to give a digit character. For example,
     // {4,0,1} gives "401".
     char[] s = new char[Size];
     
     for(int i = 0; i < s.length; i++)
       {
       s[i] = (char)('0' + Data[i]);
       }
     
     return new String(s);
     }

     public String getTypeString()
       {
       return typeToString(MainType);
       }
     
   /* get information about result object */

   public String toString()
     {
     StringBuilder sb = new StringBuilder("Barcode: ");
     
     sb.append(getTypeString()).append(" direction: ");
     
     sb.append(DirectionForward ? "forward " : "inverse ");
          
     sb.append("data: ").append(getResultAsString());
     
     return sb.toString();
     }
   


   /**
    * @return Returns the _1D_barcode_type.
    */
   public int getType()
     {
     return MainType;
     }



   /**
    * @return Returns the size.
    */
   public int getSize()
     {
     return Size;
     }



   /**
    * @return Returns the data.
    */
   public byte[] getResultAsByteArray()
     {
     // Converts every Data entry (13 after init), regardless of Size.
     byte[] bytes = new byte[Data.length]; 
     
     for(int i = 0; i < bytes.length; i++)
       bytes[i] = (byte)Data[i];

     return bytes;
     }

 public Class getScannerClass()
   {
  return BarcodeScanner.class;
   }

 public static String typeToString(int typeCod)
  {
  // The codes are the _1DBARCODE_* types from Definitions.
  switch (typeCod) 
   {
   case 1  : return "UPC_A";
   case 2  : return "UPC_E";
   case 3  : return "EAN_13";
   case 4  : return "EAN_8";
   default : return "not decoded";
   }
   
  }

 public ScannersKit getScannersKit()
 {
   return JavaScannersKit.getInstance();
 }

 public int getScannerType()
 {
   return 2;
 }

 public boolean isCodeAreaFound()
 {
   return true;
 }

 public boolean isCodeDecoded()
 {
   return true;
 }

 public boolean isCodeFound()
 {
   return true;
 }

  }
