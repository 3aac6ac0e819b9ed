package com.garvofen.decoder.barcode;

/**
 * Class represents bar or space. An Bar object is element of barcode which
 * has a color (black or white)
 */

class Bar
  implements Definitions
  {
  /**
   * pixelWidth - width of bar in pixel.
   * "color" - bar color.
   * Coordinate_X, Coordinate_Y - starting coordinates of bar.
   * barWidth - number of current bar
   */
  
   protected int pixelWidth,
                 Color, 
                 Coordinate_X,
                 Coordinate_Y, 
                 barWidth;

   /*
    * pointer to next bar in picture(image) start of source image has pointer
    * to bar located at the top-left position.
    */

   protected Bar  pNext;

   /*
    * index of Bar object in special container.
    * This variable updates only when some bar
    * starts to belongs to some symbol
    */

   protected int IndexInList;
   
   /* use to set all fields of object in one call; background bars get color 2, foreground bars color 1 */
   
   protected void set(int pixelWidth, boolean backColor, int X, int Y)
     {
     // Only these four fields are written. barWidth, pNext and IndexInList keep their previous
     // values.
     this.pixelWidth  = pixelWidth;
     
     if(backColor) Color = 2;
     else          Color = 1;
     
     this.Coordinate_X  = X;
     this.Coordinate_Y  = Y;
     }


   /* get bar located barIndex bars after the bar */

   protected Bar getBarAfterOffset(int barIndex)
     {
     // Walks pNext barIndex times. An offset of 0 returns this bar.
     Bar p = this;

     // There is no end check, so a null pNext before barIndex steps throws NullPointerException.
     for (int i=0; i<barIndex; i++)  p = p.pNext;

     return p;
     } 
  }
