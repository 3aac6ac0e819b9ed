package com.garvofen.decoder.barcode;

import com.garvofen.decoder.specifications.barcode.BarcodeDetailedSpecification;
import com.garvofen.decoder.specifications.barcode.SymbolsEncoding;

/*
 * This class contain all 1D barcode decoder intermediate data that need to
 * decode barcode.
 */

class DecodingBuffer extends Barcode
  implements BarcodeDetailedSpecification,
  ScannerConfiguration,
  Definitions,
  SymbolsEncoding
  {

  // container for keeping 12 symbols
  protected Symbol symbols[];

  /**
   * Twelve symbols covers every type. EAN-13 and UPC-A decode 12 symbols, and UPC-E is expanded to
   * 12.
   */
  public void init()
    {
    super.init();
      
    symbols = new Symbol[12];

    for(int i = 0; i < symbols.length; i++)
      {
      symbols[i] = new Symbol();
      symbols[i].init();
      }
    }


  /* main function for decoding UPCA, EAN-8, EAN-13
   * (UPC-E is decoded by checkListOfSymbolsForUPCE).
   */

  protected boolean checkListOfSymbols(Bar pFirstBar, Bar pLastBar, int _1DBarcodeType)
    { 
    /* show to decoder its type */
    
    Size = getBarcodeDecodingSize(_1DBarcodeType);
    
    // Resets only the first Size symbols, so Size must already be set.
    resetSymbolsStatistics();

    // UPC-E has no split into two halves. Its six symbols are consecutive, so it has its own
    // method.
    if(_1DBarcodeType == _1DBARCODE_UPC_E) 
      throw new IllegalArgumentException("Method checkListOfSymbols does not works with _1DBARCODE_UPC_E " +
        "barcode type. Use checkListOfSymbolsForUPCE instead.");
     
    // The first half is read from pFirstBar and the second half from pLastBar.
    SetSymbols(pFirstBar, pLastBar); 

    // Stops before any decoding if a single symbol lacks valid data.
    if(!symbolsValidForReconstruction())
      return false;
    
    /* before do any decodings need to check for some reconstruction variants */
    
    reconstructSymbols(); 
    
    /* try to decode by all posible rotated tables */
    
    tryToDecodeSymbols();

    // estimate current statistic
    
    estimateSymbolsStatistics(); 
    
    // reset barcode decoding statistic
  
    resetSymbolsStatistics(); 
  
    // try to decode by direction dependent naming of tables
    
    tryToDecodeSymbols(DirectionForward);
    
    // estimate current statistic ...
    
    estimateSymbolsStatistics();  
    
    // The order matters. The all-tables pass gives a first guess of type and direction. The
    // direction-specific pass refines that guess. Only then are the fixed per-half tables applied.
    // Each estimate uses statistics reset just before the pass that produced them.
    resetSymbolsStatistics();
    
    /* 
     * after position of barcode computed do final decoding with position dependent set of tables
     */

    if(MainType == _1DBARCODE_EAN_13)
      {
      // For EAN-13 the first-read half mixes tables 1 and 2, and that pattern yields the leading
      // digit in get_EAN13_ControlNumber. The other half uses table 3. For inverse reading the
      // halves swap.
      if(DirectionForward)
        {
        tryToDecodeSymbols(1, DirectionForward, 0, (Size >> 1));
        tryToDecodeSymbols(2, DirectionForward, 0, (Size >> 1));
        tryToDecodeSymbols(3, DirectionForward, (Size >> 1), Size);
        } 
      else 
        {
        tryToDecodeSymbols(3, DirectionForward, 0, (Size >> 1));
        tryToDecodeSymbols(1, DirectionForward, (Size >> 1), Size);
        tryToDecodeSymbols(2, DirectionForward, (Size >> 1), Size);
        }
      }
    else if(MainType == _1DBARCODE_UPC_A || MainType == _1DBARCODE_EAN_8)
      {
      // UPC-A and EAN-8 use one table per half: table 1 for the first half and table 3 for the
      // second.
      if(DirectionForward) 
        { 
        tryToDecodeSymbols(1, DirectionForward, 0, (Size >> 1));
        tryToDecodeSymbols(3, DirectionForward, (Size >> 1), Size);
        }
      else 
        {
        tryToDecodeSymbols(3, DirectionForward, 0, (Size >> 1));
        tryToDecodeSymbols(1, DirectionForward, (Size >> 1), Size);
        }
      }
    
    // The estimate keeps the size class: 8 stays EAN-8, and 12 becomes UPC-A or EAN-13, both of
    // which are 12.
    Size = getBarcodeDecodingSize(MainType);
    
    /* forward direction - do not need to change symbols direction*/
        
    if(!DirectionForward) setSymbolsToForwardDirection();
    
    /* need to compute finish coordinates and check barcode... */
    
    Bar pEndBar = pLastBar.getBarAfterOffset(((Size >> 1) << 2) - 1);
    
    // pEndBar is the last of the 4 * (Size / 2) bars of the second half. For Size 12 it is 23 bars
    // after pLastBar.
    if( MainType == _1DBARCODE_EAN_13 )
      {
      int controlNumber = get_EAN13_ControlNumber();
      
      // -1 means the first six table numbers matched no row of Number13ForEANTable.
      if( controlNumber < 0 || controlNumber > 9 )  return false;    
      
      if(!check_EAN_8_13_Barcodes(controlNumber)) return false;

      // Places the leading digit in Data[0], which makes Size 13.
      setDecodingResults(controlNumber, pFirstBar, pEndBar);
      } 
    else if(MainType == _1DBARCODE_EAN_8)
      { 
      // EAN-8 has no leading digit, so 0 adds nothing to the sum.
      if(!check_EAN_8_13_Barcodes(0)) return false; 
      setDecodingResults(pFirstBar, pEndBar);
      }
    else
      {
      if(!check_UPCA_Barcode()) return false;
      setDecodingResults(pFirstBar, pEndBar);
      }

    return true;
    }



  /* fill symbols list from the bars of both halves of the barcode */

  private void SetSymbols(Bar pFirstBar, Bar pLastBar)
    {   
    // Each symbol takes four consecutive bars, and each pNext along the way must be non-null.
    int barIndex = Size >> 1; // devide by two 
    /* first half of symbols */

    for (int i = 0; i < barIndex; i++ )
      {
      Bar pS2 = pFirstBar.pNext;
      Bar pS3 = pS2.pNext;
      Bar pS4 = pS3.pNext;
            
      symbols[i].set(pFirstBar, pS2, pS3, pS4);
     
      pFirstBar = pS4.pNext;
      } 
    
    /* second half of symbols, starting from pLastBar */ 
    
    for(int i = barIndex; i < Size; i++)
      {
      Bar pS2 = pLastBar.pNext;
      Bar pS3 = pS2.pNext;
      Bar pS4 = pS3.pNext;

      symbols[i].set(pLastBar, pS2, pS3, pS4);
                
      pLastBar = pS4.pNext;
      } 
    }

  
    /**
     * All six UPC-E symbols are consecutive from pFirstBar.
     */
    private void setSymbolsForUPCE(Bar pFirstBar)
      {   
      /* do next symbols */
  
      for (int i = 0; i < Size; i++ )
        {
        Bar pS2 = pFirstBar.pNext;
        Bar pS3 = pS2.pNext;
        Bar pS4 = pS3.pNext;
              
        symbols[i].set(pFirstBar, pS2, pS3, pS4);
       
        pFirstBar = pS4.pNext;
        } 
      }

  /* reset symbol statistic and its attributes for decoding with rotated Variants */

  private void resetSymbolsStatistics()
    {
    // Symbols beyond Size keep their earlier state.
    for(int i = 0; i < Size; i++)
      {
      symbols[i].resetStatistics();
      }
    }   
  /**
   * Similar to method checkListOfSymbols() but do some extra work and checks, 
   * because of UPC-E barcode have another structure.
   *
   * @param pFirstBar first bar of the symbols
   * @param directionForward reading direction
   * @return true if the barcode was decoded and passed the check
   */

  protected boolean checkListOfSymbolsForUPCE(Bar pFirstBar, boolean directionForward)
    { 
    // Set before the reset so that exactly six symbols are reset.
    Size = 6;

    resetSymbolsStatistics();

    MainType = _1DBARCODE_UPC_E;
    DirectionForward = directionForward;

    setSymbolsForUPCE(pFirstBar);
    
    if(!symbolsValidForReconstruction()) return false;

    reconstructSymbols(); 
    // UPC-E digits use only tables 1 and 2. Their pattern carries the check digit, which
    // get_UPCE_ControlNumber reads.
    tryToDecodeSymbols(1, DirectionForward);
    tryToDecodeSymbols(2, DirectionForward);
    // Reversing puts the first digit at symbols[0] before the table pattern is matched.
    if(!DirectionForward) setSymbolsToForwardDirection(); 
    
    int controlNumber = get_UPCE_ControlNumber();
    

    if((controlNumber >= 0) && (controlNumber <= 9))
      {
      // Sets Size to 12, so the check runs over the expanded UPC-A digits.
      unpackUPCE(controlNumber); //restore back from UPC_E to UPC_A
       
      if(!check_UPCE_Barcode()) return false;

      // The end point is 26 bars after pFirstBar, beyond the 24 bars of the six symbols.
      setDecodingResults(pFirstBar, pFirstBar.getBarAfterOffset(26));
      return true;
      }

    return false;
    }
   
  /* 
   * expands the 6 UPC-E digits into the 12 UPC-A digits.
   */

  private void unpackUPCE(int ControlNum)
    {
    // Data briefly holds the six raw digits while symbols 0..11 are rewritten as UPC-A digits. For
    // example, 1,2,3,4,5,6 becomes 0 12345 00006 C, and 1,2,3,4,5,0 becomes 0 12000 00345 C, where
    // C is ControlNum.
    for (int i = 0; i < Size; i++)
      Data[i] = symbols[i].SymbolLikeNumber;
 
    symbols[0].SymbolLikeNumber = 0;
    symbols[1].SymbolLikeNumber = Data[0];
    symbols[2].SymbolLikeNumber = Data[1];

    symbols[6].SymbolLikeNumber = 0;
    symbols[7].SymbolLikeNumber = 0;
    
    symbols[11].SymbolLikeNumber = ControlNum;

    if(Data[5] < 5) // === 0 or 1 or 2 or 3 or 4
      {
      symbols[5].SymbolLikeNumber = 0;
      symbols[10].SymbolLikeNumber = Data[4];
      
      if(Data[5] == 4)
        {
        symbols[9].SymbolLikeNumber = 0;
        symbols[3].SymbolLikeNumber = Data[2];
        symbols[4].SymbolLikeNumber = Data[3];
        symbols[8].SymbolLikeNumber = 0;
        }
      else if(Data[5] == 3)
        {
        symbols[9].SymbolLikeNumber = Data[3];
        symbols[3].SymbolLikeNumber = Data[2];
        symbols[4].SymbolLikeNumber = 0;
        symbols[8].SymbolLikeNumber = 0;
        }
      else
        {
        symbols[9].SymbolLikeNumber = Data[3];
        symbols[3].SymbolLikeNumber = Data[5];
        symbols[4].SymbolLikeNumber = 0;
        symbols[8].SymbolLikeNumber = Data[2];
        }
      }
    else // === 5 or 6 or 7 or 8 or 9
      {
      symbols[3].SymbolLikeNumber = Data[2];
      symbols[4].SymbolLikeNumber = Data[3];
      symbols[5].SymbolLikeNumber = Data[4];
      
      symbols[8].SymbolLikeNumber = 0;
      symbols[9].SymbolLikeNumber = 0;
      symbols[10].SymbolLikeNumber = Data[5];
      }
    
    Size = 12;
    }
   
  /* copy decoded symbols and coordinates to the result fields */

  private void setDecodingResults(int controlNumberForEAN_13, Bar pFirstBar, Bar pLastBar)
    {     
    // A control number adds a leading digit, giving Size+1 entries in Data. Size must therefore be
    // at most 12. _1DBARCODE_EMPTY_PARAMETER means there is no leading digit.
    int realSize = Size;
   
    if(controlNumberForEAN_13 != -1)
      {
      Data[0] = controlNumberForEAN_13;
      realSize++; // for control number
      for(int i = 0; i < Size; ++i) Data[i + 1] = symbols[i].SymbolLikeNumber;
      }
    else for(int i = 0; i < Size; ++i) Data[i] = symbols[i].SymbolLikeNumber;

    StartBarcodeX = pFirstBar.Coordinate_X;
    StartBarcodeY = pFirstBar.Coordinate_Y;

    EndBarcodeX = pLastBar.Coordinate_X;
    EndBarcodeY = pLastBar.Coordinate_Y;
                
    Size = realSize;
    }
  
  private void setDecodingResults(Bar pFirstBar, Bar pLastBar)
    {     
    setDecodingResults(_1DBARCODE_EMPTY_PARAMETER, pFirstBar, pLastBar);
    }
 
    /* return number of symbols to decode for the barcode type */

    protected static int getBarcodeDecodingSize(int barcodeType)
      {
      // UPC-E's 6 is the count before expansion. An unknown type throws.
      switch (barcodeType)
        {
        case _1DBARCODE_EAN_13: return 12;
        case _1DBARCODE_EAN_8:  return 8;
        case _1DBARCODE_UPC_A:  return 12;
        case _1DBARCODE_UPC_E:  return 6;
        }
      throw new IllegalArgumentException("Unknown barcode type: " + barcodeType);
      }
    /* 
     *  estimates barcode type and direction from the symbols statistics.
     */

    private void estimateSymbolsStatistics()
      {
      // MH and MU count symbols decoded by a table other than 1 or 3, in the first and second half
      // respectively. F and Y count the forward and inverse votes.
      int MHCounter = 0;
      int FCounter = 0;
      int MUCounter = 0;
      int YCounter = 0;

      int halfSize = Size >> 1;

      for(int i = 0; i < halfSize; i++)
        {
        Symbol s = symbols[i];

        if(s.ElementWidthTableNumber != 3 && s.ElementWidthTableNumber != 1) MHCounter++;
        if(s.directionForward) FCounter++; else YCounter++;
        }

      for(int i = halfSize; i < Size; i++)
        {
        Symbol s = symbols[i];

        if(s.ElementWidthTableNumber != 3 && s.ElementWidthTableNumber != 1) MUCounter++;
        if(s.directionForward) FCounter++; else YCounter++;
        } 

      // A tie counts as inverse.
      boolean direction = (FCounter > YCounter);


      // UPC-A uses only tables 1 and 3. Fewer than two other-table symbols in the half read first
      // gives UPC-A, otherwise EAN-13. A Size of 8 always gives EAN-8.
      if((Size != 8) && ((direction && MHCounter < 2) || (!direction && MUCounter < 2)))
        MainType = _1DBARCODE_UPC_A;
      else
        MainType = _1DBARCODE_EAN_13;

      if(MainType == _1DBARCODE_EAN_13)
        { 
        if(Size == 8)
          {
          MainType = _1DBARCODE_EAN_8;
          }
        else MainType = _1DBARCODE_EAN_13;
        }

      DirectionForward = direction;
      }


    /*
     * function reverse list of symbols.
     */

    private void setSymbolsToForwardDirection()
      {
      // Swaps symbol references i and Size-1-i. For an odd Size the middle symbol stays in place.
      int barIndex = Size >> 1;  // make devide by two
  
      for(int i = 0; i < barIndex; i++)
        {
        int k = Size - 1 - i;
  
        Symbol s = symbols[i];
  
        symbols[i] = symbols[k];
        symbols[k] = s;
        }
      }
    
    /*
     * final check of barcode for UPC-A codes.
     */
       
    private boolean check_UPCA_Barcode()
      {
      // Even indices have weight 3 and odd indices weight 1, and the total must be a multiple of
      // 10. For 036000291452: 3*(0+6+0+2+1+5) + (3+0+0+9+4+2) = 42 + 18 = 60.
      int i, a1 = 0;
      
      for(i = 0; i < Size; i += 2)
        a1 += symbols[i].SymbolLikeNumber;
      
      int a2 = 0;
      for(i = 1; i < Size; i += 2)
        a2 += symbols[i].SymbolLikeNumber;

      int sum = (a1 * 3) + a2;
      return (sum % 10) == 0;
      }

    /* final check of barcode */
        
    private boolean check_UPCE_Barcode()
      {              
      // Runs over the 12 expanded digits with the same weights as UPC-A.
      int i, a1 = 0;
      
      for(i = 1; i < Size; i += 2)
        a1 += symbols[i].SymbolLikeNumber;
      
      int a2 = 0;
      for(i = 0; i < Size; i += 2)
        a2 += symbols[i].SymbolLikeNumber;

      int sum = a1 + (a2 * 3);
      return (sum % 10) == 0;
      }


    /* 
     * final check of barcode for EAN-8 and EAN-13 codes.
    */

    private boolean check_EAN_8_13_Barcodes(int ControlNumber)
      {
      // ControlNumber has weight 1. For EAN-13 it precedes symbols[0], so the weights are the
      // UPC-A ones mirrored. For 4006381333931: 17 + 4 + 3*23 = 90. For EAN-8 9638507-4:
      // 3*(9+3+5+7) + (6+8+0+4) = 90.
      int i, a1 = 0;
      
      for(i = 1; i < Size; i += 2)
        a1 += symbols[i].SymbolLikeNumber;
   
      int a2 = 0;
      for(i = 0; i < Size; i += 2)
        a2 += symbols[i].SymbolLikeNumber;
     
      int sum = a1 + ControlNumber + (a2 * 3);

      return (sum % 10) == 0;
      }
    /* 
     * function for getting control digit. We use here to fast read it from table.
     * in EAN-13 it is encoded by the tables of the first six symbols.
     */

    private int get_EAN13_ControlNumber()
      {
      // Tries check digits 0..9 in order. The first row equal to the six table numbers wins,
      // otherwise -1.
      boolean badControlNumber = true;  
     
      int checkNumber = 0;
      
      while((checkNumber < 10) && badControlNumber == true)
        {
        badControlNumber = false;
        
        for(int k = 0; k < 6; k++)
          {
          if( symbols[k].ElementWidthTableNumber != Number13ForEANTable[checkNumber][k])
            {
            badControlNumber = true;
            break;
            }
          }
      
        if(badControlNumber == true) checkNumber++;
        }
      
      if(badControlNumber == true) return -1;
      
      return checkNumber;
      }
    
    /* similar to EAN-13 but for UPC-E */

    private int get_UPCE_ControlNumber()
      {
      // Compares all six symbols against rows of Number12ForUPCETable.
      boolean badControlNumber = true;  
     
      int checkNumber = 0;
      
      while((checkNumber < 10) && badControlNumber == true)
        {
        badControlNumber = false;
        
        for(int k = 0; k < 6; k++)
          {
          if( symbols[k].ElementWidthTableNumber != Number12ForUPCETable[checkNumber][k])
            {
            badControlNumber = true;
            break;
            }
          }
      
        if(badControlNumber == true) checkNumber++;
        }
      
      if(badControlNumber == true) return -1;
      
      return checkNumber;
      }
    
    /* make a sequence of general and rotated decoding of symbols */

  private void tryToDecodeSymbols()
    {
    for(int i = 0; i < Size; i++)
      symbols[i].tryToDecodeByAll();
    }

  /* 
   * function tries to decode every symbol in list by all tables for the given direction.
   */

  private void tryToDecodeSymbols(boolean Direction)
    {
    for(int i = 0; i < Size; i++)
      symbols[i].tryToDecodeByAllTables(Direction);
    }

  /* 
   * function checking elements width of symbols in symbols list by table given as parameters.
   */

  private void tryToDecodeSymbols(int TableNumber, boolean Direction)
    {
    for(int i = 0; i < Size; i++)
      symbols[i].tryToDecodeByTable(TableNumber, Direction);
    }

  /* 
   * function checking elements width of symbols in symbols list by table given as parameters.
   */

  private void tryToDecodeSymbols(int TableNumber, boolean direction, int startIndex, int endIndex)
    {
    for(int i = startIndex; i < endIndex; i++)
      symbols[i].tryToDecodeByTable(TableNumber, direction);
    }
   
  /* 
   * prepares every symbol and checks that it has valid data for reconstruction.
   */

  private boolean  symbolsValidForReconstruction()
    {
    // prepare must run before the validity check. Stopping at the first invalid symbol leaves
    // later symbols unprepared.
    for(int i = 0; i < Size; i++)
      {
      symbols[i].prepare();
      
      if(!symbols[i].hasValidDataForReconstruction()) return false;
      }
    
    return true;
    }

    /* reconstruction of symbols with defects */

    private void reconstructSymbols()
      {
      for(int i = 0; i < Size; i++)
        {
        symbols[i].reconstruct();
        }
      }
  }
