/*
 * Turns an image frame into a black and white map for code detection. prepare converts source
 * pixels to 8-bit grey, calcHistogramLevels splits the frame into a 4x4 grid and derives one
 * threshold per block from sampled minimum, maximum and mean grey, and applyThreshold writes 0 or
 * 255 per pixel into pictureMap. These stages must run in that order. The arrays persist between
 * calls and are only reallocated when too short or after dispose nulls them.
 */
package com.garvofen.decoder.common.decoder;

import com.garvofen.decoder.common.ImageFormatException;
import com.garvofen.decoder.compatibility.AdvMath;

/**
 * An object that stores original image in one of the following formats: 8bit, 16bit, 24bit, 32bit, YUV 420;
 * but then during prepare() process every pixel is converted in grey color 8 bits (0-255).
 * After this stage it applies threshold to every pixel and create monochromatic picture map ( only 0 or 255),
 * that will be later processed mostly.
 */

public class CodeSnapshot implements ImageProcessingConstants, CommonScannerConfiguration
{
    protected boolean debug = false;

    protected int width;
    protected int height;
    /**
     * width*height of the current frame; the arrays may be longer after a larger earlier frame.
     */
    protected int pixelsCount;
    /**
     * Stores black(0) and white(255) monochromatic buffer
     */
    protected int[] pictureMap;

    protected int B1_MaxLevelHistogram;
    protected int B1_MiddleLevelHistogram;
    protected int B1_MinLevelHistogram = 255;
    protected int B2_MaxLevelHistogram;
    protected int B2_MiddleLevelHistogram;
    protected int B2_MinLevelHistogram = 255;
    protected int B3_MaxLevelHistogram;
    protected int B3_MiddleLevelHistogram;
    protected int B3_MinLevelHistogram = 255;
    protected int B4_MaxLevelHistogram;
    protected int B4_MiddleLevelHistogram;
    protected int B4_MinLevelHistogram = 255;

    /**
     * One entry per grid block, indexed y*4+x in row-major order.
     */
    protected int[] MaxLevelHistogram = new int[16];
    protected int[] MinLevelHistogram = new int[16];
    protected int[] MiddleLevelHistogram = new int[16];
    protected int[] Thresholds = new int[16];

    /**
     * Pixels in this array have values in integer range 0-255 which
     * represent the intensity of the grey in RGB formula R=G=B=intensity.
     */
    protected int[] GreyImage;

    /**
     * The first four values equal the bits per pixel of the byte layout (1 to 4 bytes); 420
     * selects luma followed by interleaved chroma.
     */
    public static final int IMAGE_TYPE_8 = 8;
    public static final int IMAGE_TYPE_16 = 16;
    public static final int IMAGE_TYPE_24 = 24;
    public static final int IMAGE_TYPE_32 = 32;
    public static final int IMAGE_TYPE_YUV_420 = 420;
    public static final int _COLOR_BLACK_IN_BLACKWHITE_BUFFER_ = 0;
    public static final int _COLOR_INVERTOR = 255;
    public static final int _COLOR_WHITE_IN_BLACKWHITE_BUFFER_ = 255;

    public void init(int width, int height )
    {
        this.pixelsCount = (width * height);
        this.pictureMap = new int[pixelsCount];
        this.GreyImage = new int[pixelsCount];
    }

    /**
     * Arrays grow when shorter than width*height but never shrink. An unknown imgType throws after
     * sizing but before any pixel is converted. data must hold the whole frame in its layout, e.g.
     * 4*width*height bytes for IMAGE_TYPE_32 or 1.5*width*height for YUV.
     */
    public void prepare(byte data[], int width, int height, int imgType) throws ImageFormatException
    {

        final int w = this.width = width;
        final int h = this.height = height;

        this.pixelsCount = (h * w);
        if(GreyImage == null || GreyImage.length < pixelsCount) {
            GreyImage = new int[pixelsCount];
        }

        if(pictureMap == null || pictureMap.length < pixelsCount) {
            pictureMap = new int[pixelsCount];
        }

        switch(imgType) {
            case IMAGE_TYPE_32:
                setGreyImageFrom32bitImage(data);
                break;
            case IMAGE_TYPE_24:
                setGreyImageFrom24bitImage(data);
                break;
            case IMAGE_TYPE_16:
                setGreyImageFrom16bitImage(data);
                break;
            case IMAGE_TYPE_8:
                setGreyImageFrom8bitImage(data);
                break;
            case IMAGE_TYPE_YUV_420:
                System.out.println("processing YUV");
                setGreyImageFromYUV420SP(data);
                System.out.println("YUV processing finished.");
                break;
            default: throw new IllegalArgumentException("imgType argument should be: CodeSnapshot"
                                                        + ".IMAGE_TYPE_8 - .IMAGE_TYPE_32 or ." + "IMAGE_TYPE_YUV_420");

        }

        calcHistogramLevels();
        System.out.println("Histogram levels calculated");
        applyThreshold();
        System.out.println("thresholds applied");
    }

    /**
     * Reads two luma bytes per step, and each pair shares one chroma pair from the plane that
     * starts after width*height luma bytes. The first chroma byte is used as u, the second as v.
     * Width must be even, since index steps by 2 and a row end is caught only by exact equality.
     */
    protected void setGreyImageFromYUV420SP(byte[] ydata) {
        final int width = this.width;
        final int yLength = width * height ;
        final int uvIndexSeed = yLength;

        int rowEnd = width;
        int uvIndex = uvIndexSeed;
        int index = 0;
        int greyIndex = 0;
        int r, g, b, y, u, v, cr, cg, cb;

        while (true)
        {
            // At each row start the chroma pointer becomes index/2 rounded down to a multiple of
            // width. For a 4x4 frame, index 4 gives offset 0, while 8 and 12 both give 4. So rows
            // 0-1 and rows 2-3 each share a chroma row, and index 16 equals yLength and returns.
            if(index == rowEnd) {
                   if( index == yLength ) return;
                   // every two rows of luma share one row of interleaved chroma
                   final int i = index >> 1;
                   final int lw = i / width * width;
                   uvIndex = uvIndexSeed + lw;
                   rowEnd += width;
            }

            y = 0xff & ydata[index++];
            final int yNext = 0xff & ydata[index++];
            u = (0xff & ydata[uvIndex++]) - 128;
            v = (0xff & ydata[uvIndex++]) - 128;

            // YUV 2 RGB, the chroma offsets are shared by both pixels
            r = (454 * v) >> 8;
            // Shifting right by 8 divides by 256, rounding toward negative infinity: v = 10 gives
            // r = 4540 >> 8 = 17, and v = -10 gives -18.
            g = (88 * v + 183 * u) >> 8;
            b = (359 * u) >> 8;

            // Each channel is clamped to 0-255 before averaging, so grey stays in range, e.g. (255
            // + 200 + 100) / 3 = 185.
            cr = y + r;
            if (cr < 0) cr = 0;
            else if (cr > 255) cr = 255;

            cg = y - g;
            if (cg < 0) cg = 0;
            else if (cg > 255) cg = 255;

            cb = y + b;
            if (cb < 0) cb = 0;
            else if (cb > 255) cb = 255;

            GreyImage[greyIndex++] = (cb + cg + cr ) / 3;

            cr = yNext + r;
            if (cr < 0) cr = 0;
            else if (cr > 255) cr = 255;

            cg = yNext - g;
            if (cg < 0) cg = 0;
            else if (cg > 255) cg = 255;

            cb = yNext + b;
            if (cb < 0) cb = 0;
            else if (cb > 255) cb = 255;

            GreyImage[greyIndex++] = (cb + cg + cr ) / 3;
        }
    }

    /**
     * Converts the packed RGB pixels to grey, calculates the block thresholds
     * and applies them to build the black and white picture map.
     * @param rgb
     * @param SourceWidth
     * @throws ImageFormatException
     */
    public void prepare(final int[] rgb, final int SourceWidth)     throws ImageFormatException
    {
        // Buffers are grown before the size checks, so a rejected image still leaves them
        // enlarged.
        if(GreyImage == null || GreyImage.length < rgb.length) {
            GreyImage = new int[rgb.length];
        }

        if(pictureMap == null || pictureMap.length < rgb.length) {
            pictureMap = new int[rgb.length];
        }

        this.width = SourceWidth;
        this.pixelsCount = rgb.length;
        // Height comes from integer division, so a length that is not a multiple of the width
        // fails the product check: 10050 pixels at width 100 gives height 100, and 100*100 !=
        // 10050 throws. A width of 0 throws ArithmeticException here first.
        this.height = rgb.length / SourceWidth;

        if(width < 50 || height < 50)   throw new ImageFormatException("Image to small. Use images with resolution at least 50x50 pixels.");
        if(width * height != rgb.length)     throw new ImageFormatException("Not compatible parameters: sourceWidth and rgb.length, check sourceWidth value.");

        setGreyImageFrom32bitImage(rgb);
        calcHistogramLevels();
        applyThreshold();
    }

    protected void calcHistogramLevels()
    {

        final int minScreenWidth = 360;
        /*
        The screen is divided into 16 blocks
        (4 blocks by width and 4 block by height).
        Then the max, min and middle lighting levels are calculated for every block,
        sampling every fourth pixel, and a threshold is derived from them.
        The outer blocks are shrunk by a border and their thresholds are pushed
        further from the middle, then blended with the neighbouring inner block.
        */

        /*
        Firstly parameters: percentage of screen height and width for the border area and histogram division coefficient:
        look local variables below:
        */
        int
        percentageOfWidthOfScreenForProcessingArea = 30,
        percentageOfHeightOfScreenForProcessingArea = 30;

        // Frames at least 360 pixels wide use 35 percent instead of 30.
        if(width >= minScreenWidth) {
            percentageOfWidthOfScreenForProcessingArea = 35;
            percentageOfHeightOfScreenForProcessingArea = 35;
        }

        /* HISTOGRAM level calculation */
        final int histogramDivisionCoefficient = 4;
        final int histogramWidth = width / histogramDivisionCoefficient,
        histogramHeight = height / histogramDivisionCoefficient;

        final int bordersOfHistogramHeight = AdvMath.round(AdvMath.percentsValue(histogramHeight, percentageOfHeightOfScreenForProcessingArea));
        final int bordersOfHistogramWidth = AdvMath.round(AdvMath.percentsValue(histogramWidth, percentageOfWidthOfScreenForProcessingArea));

        int ypos, xpos;

        ypos = bordersOfHistogramHeight;

        int blockID=0, x2, y2;

        for( int y=0; y<histogramDivisionCoefficient; y++)
        {
            // Outer blocks are trimmed on their outer side only. With width 400 (block width 100)
            // and border b, x=0 samples columns b-99, x=1 100-199, x=2 200-299 and x=3 300 to
            // 399-b. Columns past 4*histogramWidth are never sampled.
            if( y == histogramDivisionCoefficient - 1 || y == 0)
                y2 = (ypos + histogramHeight - bordersOfHistogramHeight);
            else
                y2 = ypos + histogramHeight;

            xpos = bordersOfHistogramWidth;       //reset width for the new row

            for(int x=0; x<histogramDivisionCoefficient; x++)
            {
                // Linear offset of the block's first sampled row; it advances four rows per step,
                // matching iy += 4.
                int yAbsolute = ypos * this.width;
                if(x == histogramDivisionCoefficient - 1 || x == 0)
                    x2 = (xpos + histogramWidth - bordersOfHistogramWidth);
                else
                    x2 = xpos + histogramWidth;


                int max=0, min=255, middleLevel=0;
                int pixelCount=0;
                for( int iy = ypos; iy < y2; iy+=4 ) {
                    for( int ix = xpos; ix < x2; ix+=4) {
                        int sd = GreyImage[ ix + yAbsolute ];
                        if( max < sd) max = sd;
                        if( min > sd )
                            min = sd;
                        middleLevel += sd;
                        pixelCount++;
                    }
                    yAbsolute += this.width * 4;

                }

                MaxLevelHistogram[ blockID ] = max;
                MinLevelHistogram[ blockID ] = min;
                // Each block must yield at least one sample, or this integer division throws; the
                // mean is truncated.
                middleLevel = middleLevel / pixelCount;
                MiddleLevelHistogram[ blockID ] = middleLevel;
                /*
                threshold recalc
                 */
                middleLevel = GetThresholdColor(min, middleLevel, max);
                // Border thresholds above 160 are raised and those below 100 lowered by an AdvMath
                // share. Nothing clamps them here, so values may leave 0-255 until the blend
                // below.
                if( y == 0 || 3 == y || x == 0 || 3 == x ) {
                    if( middleLevel > 160) middleLevel = middleLevel + (int)AdvMath.percentsValue(middleLevel, 20);
                    else if( middleLevel < 100 ) middleLevel = middleLevel - (int)AdvMath.percentsValue(middleLevel, 20);
                }

                Thresholds[ blockID ] = middleLevel;

                // xpos jumps to the untrimmed boundary, so the border offset applies only to the
                // first block of a row; ypos does the same per row.
                if(x == 0)
                {
                    xpos = histogramWidth;
                }
                else
                    xpos += histogramWidth;

                blockID++;
            }

            if(y == 0)
                ypos = histogramHeight;
            else
                ypos += histogramHeight;

        }

        // Each border block is paired with the nearest inner block, diagonal for corners and
        // straight inward for edges. Only inner blocks are read and none are written here, so the
        // visiting order cannot change the result.
        int blockIDNow=0;
        for(int y=0; y<histogramDivisionCoefficient; y++)
        {
            for(int x=0; x<histogramDivisionCoefficient; x++)
            {
                int nx, ny;
                if( y == 0 && x == 0 ){
                    nx = 1;
                    ny = 1;
                } else
                if( y == 0 && x == 3) {
                    nx = x-1;
                    ny = y+1;
                } else
                if( y == 0 ){
                    nx = x;
                    ny = y+1;
                } else
                if( x == 0 && y == 3 ) {
                    nx = x+1;
                    ny = y-1;
                } else
                if( x == 0 ) {
                    nx = x+1;
                    ny = y;
                }else
                if( y == 3 && x == 3 ) {
                    nx = x-1;
                    ny = y-1;
                } else
                if( y == 3 ) {
                    nx = x;
                    ny = y-1;
                }else
                if( x == 3 ) {
                    nx = x-1;
                    ny = y;
                }
                else {
                    // inner blocks keep their threshold
                    blockIDNow++;
                    continue;
                }

                int  section = Thresholds[ blockIDNow ];
                // Moves halfway toward the neighbour, truncating toward zero, then clamps to
                // 0-255. Edge 200 with inner 120 gives 200 + (int)(-40.0) = 160, and edge 91 with
                // inner 120 gives 91 + (int)14.5 = 105.
                section += (int) (0.5F * ( Thresholds[ (ny * 4 + nx) ] - section));
                if(section < 0) section = 0; else if(section > 255) section = 255;
                Thresholds[blockIDNow] = section;
                blockIDNow++;
            }
        }




    }


    protected void setGreyImageFrom8bitImage(byte pixelsInfo[])
        {
            for( int i=0; i < pixelsCount; i++ ) {
                GreyImage[i] = pixelsInfo[i] & 0xff;
            }
        }

        /**
         * Two bytes per pixel, high then low, split into three fields: the top 5 bits of high; the
         * low 3 of high joined with the top 3 of low; and the bottom 5 of low. These raw values
         * are averaged unscaled, so grey here lies in 0 to (31 + 63 + 31) / 3 = 41.
         */
        protected void setGreyImageFrom16bitImage( byte pixelsInfo[] )
        {
            for( int i = 0, j = pixelsCount, c = 0; i < j; c+=2, i++) {
                int high = pixelsInfo[c] & 0xff, low = pixelsInfo[c + 1] & 0xff;
                GreyImage[ i ] = ((high >> 3) + (high << 3 & 63 | low >> 5) + (low & 31)) / 3;
            }
        }

        /**
         * Uses three bytes per pixel and averages them, so their order does not affect the grey
         * value.
         */
        protected void setGreyImageFrom24bitImage( byte pixelsInfo[] )
        {
            for( int i = 0, j = pixelsCount, c = 0; i < j; c+=3, i++ )
            {
                int red = (pixelsInfo[ c + 2 ] & 0xff), green = (pixelsInfo[ c + 1 ] & 0xff), blue = (pixelsInfo[ c ] & 0xff);
                GreyImage[ i ] = (blue + green + red) / 3;
            }
        }

        /**
         * Uses the same first three bytes as the 24-bit path and skips the fourth.
         */
        protected void setGreyImageFrom32bitImage( byte pixelsInfo[] )
        {
            for( int i = 0, j = pixelsCount, c = 0; i < j; c+=4, i++ )
            {
                int red = (pixelsInfo[ c + 2 ] & 0xff), green = (pixelsInfo[ c + 1 ] & 0xff), blue = (pixelsInfo[ c ] & 0xff);
                GreyImage[ i ] = (blue + green + red) / 3;
            }
        }

        /**
         * Averages bits 0-7, 8-15 and 16-23 of each int and ignores bits 24-31, over the whole
         * array.
         */
        protected void setGreyImageFrom32bitImage( int pixelsInfo[] )
        {
            for( int i = 0; i < pixelsInfo.length; i++ )
            {
                int k = pixelsInfo[ i ] >> 8;
                int red = (k & 0xff), green = (k >> 8 & 0xff), blue = (pixelsInfo[ i ] & 0xff);

                 GreyImage[ i ] = (blue + green + red) / 3;
            }
        }

        /* Converts every grey pixel to black (0) or white (255) using the threshold of its block */
        protected void applyThreshold()
        {
            // Uses the full grid, not the trimmed sampling areas, so unsampled border pixels are
            // still thresholded. The last row and column reach the frame edge: width 402 gives
            // blocks of 100, and the last column covers 300-401. A pixel strictly below its
            // threshold turns black, otherwise white.
            final int hw = width / 4;
            final int hh = height / 4;

            int borderY = 0;
            int x2, y2;

            for( int y=0; y<4; y++)
            {
                if( 3 == y  )
                    y2 = height;
                else
                    y2 = borderY + hh;

                int offsetWidth = 0;

                for(int x=0; x<4; x++)
                {
                    int yAbsolute = borderY * this.width;
                    if( 3 == x )
                        x2 = width;
                    else
                        x2 = offsetWidth + hw;

                    int col;
                    col = Thresholds[ (y * 4 + x) ];
                    for( int iy = borderY; iy < y2; iy++ )
                    {
                        for( int ix = offsetWidth + yAbsolute; ix < x2 + yAbsolute; ix++)
                        {
                            if( GreyImage[ix] < col ) {
                                pictureMap[ix] = _COLOR_BLACK_IN_BLACKWHITE_BUFFER_;
                            }
                            else {
                                pictureMap[ix] = _COLOR_WHITE_IN_BLACKWHITE_BUFFER_;
                            }
                        }
                        yAbsolute += this.width;
                    }

                    offsetWidth += hw;
                }

                borderY += hh;

            }

        }

    /**
     * Keeps width, height and thresholds; prepare reallocates the arrays because they are null.
     */
    public void dispose() {

        this.pictureMap = null;
        this.GreyImage = null;

    }

    /**
     * Starts from min plus an AdvMath share of max-min. It subtracts a further share when above
     * middleLevel and adds it otherwise, then clamps into min..max, so a uniform block with min =
     * max returns that level.
     */
    protected static int
    GetThresholdColor(int min, int middleLevel, int max)
    {
        float half = AdvMath.percentsValue(max - min, 50.0F);
        float result = min + half;
        if(result > middleLevel)
                    result = result - AdvMath.percentsValue(half, 15.0F);
        else
            result = result + AdvMath.percentsValue(half, 15.0F);

        if(result < min) result = min;
        if(result > max) result = max;

        return AdvMath.round(result);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
