/*
 * Walks a digital line through pictureMap from the scanner's current position toward its end. It
 * records pixels that match an expected colour, which flips after each hit, and stops once the
 * requested number of switches is found. Hit positions go into colorSwitchesPositions, and the
 * last hit's x and y go into searchSuccessX and searchSuccessY. Call init once, then setUp for
 * each line, then searchSwitches; the step state comes from SingleLineScanner.
 */
package com.garvofen.decoder.qrcode;

import com.garvofen.decoder.tools.SingleLineScanner;
import com.garvofen.decoder.tools.TPoint;

class BlackWhiteColorSwitchesSearcher extends SingleLineScanner {
    /**
     * Upper limit for colorSwitchesCount, and the size of the positions array allocated in init.
     */
    public static final int maxColorSwitchesCoordsCount = 3;
    protected int colorSwitchesCount;
    protected int startFromColor;
    protected int colorSwitchesPositions[];
    protected int searchSuccessX, searchSuccessY;

    public void init() {
        colorSwitchesPositions = new int[maxColorSwitchesCoordsCount];
    }
    
    public void setUp(TPoint startPoint, TPoint endPoint, int colorSwitchesCount, int lookFrom) {
    	// Rejects counts the positions array cannot hold, before any scanner state is changed.
    	if (colorSwitchesCount > maxColorSwitchesCoordsCount) {
    		throw new IllegalArgumentException("ColorChangesCount parameter value should be less or equals to " +
    				"maxColorChangesCoordsCount.");
    	}
        super.setUp(startPoint, endPoint);
        this.colorSwitchesCount = colorSwitchesCount;
        startFromColor = lookFrom;
    }

    public boolean searchSwitches() {
        // Fails when either end index is below zero or above pixelsCount.
        if ((imageEndPosition < 0) || (imageEndPosition > pixelsCount)) {
            return false;
        }
        if ((imagePosition < 0) || (imagePosition > pixelsCount)) {
            return false;
        }
        int currentColorSwitchNumber = colorSwitchesCount;
        int currentSearchingColor = startFromColor;
        // A zero-length line has no direction to step in.
        if ((dx == 0) && (dy == 0)){
        	return false;
        }
        // Equal deltas mean a pure diagonal, so each step adds both offsets at once. The start
        // pixel is never tested, because the position advances before each read.
        if (dy == dx) {
            int shiftXY = offsetX + offsetY;
            while (imagePosition != imageEndPosition) {
                imagePosition += shiftXY;
                if (pictureMap[imagePosition] == currentSearchingColor) {
                    // Hits are stored in order, so with three switches requested they land in
                    // slots 0, 1 and 2.
                    colorSwitchesPositions[colorSwitchesCount - currentColorSwitchNumber] = imagePosition;
                    currentColorSwitchNumber--;
                    if (currentColorSwitchNumber == 0) {
                        // Converts the flat index to coordinates; for example, width 100 and index
                        // 523 give y 5 and x 23.
                        searchSuccessY = imagePosition / width;
                        searchSuccessX = imagePosition - searchSuccessY * width;
                        return true;
                    }
                    // XOR with 255 toggles the expected value, for example 0 to 255 and back, so
                    // the next hit must be the other colour.
                    currentSearchingColor ^= 255;
                }
            }
        } else {
            // When dx is larger, each iteration takes one x step. shift accumulates dy, and a y
            // step is added whenever shift reaches dx; with dx 4 and dy 1 that is one y step every
            // four pixels.
            if (dx > dy) {
                while (imagePosition != imageEndPosition) {
                    imagePosition += offsetX;
                    shift += dy;
                    if (shift >= dx) {
                        shift -= dx;
                        imagePosition += offsetY;
                    }
                    if (pictureMap[imagePosition] == currentSearchingColor) {
                        colorSwitchesPositions[colorSwitchesCount - currentColorSwitchNumber] = imagePosition;
                        currentColorSwitchNumber--;
                        if (currentColorSwitchNumber == 0) {
                            searchSuccessY = imagePosition / width;
                            searchSuccessX = imagePosition - searchSuccessY * width;
                            return true;
                        }
                        currentSearchingColor ^= 255;
                    }

                }
            } else {
                // Mirror case with y as the main axis.
                while (imagePosition != imageEndPosition) {
                    imagePosition += offsetY;
                    shift += dx;
                    if (shift >= dy) {
                        shift -= dy;
                        imagePosition += offsetX;
                    }
                    if (pictureMap[imagePosition] == currentSearchingColor) {
                        colorSwitchesPositions[colorSwitchesCount - currentColorSwitchNumber] = imagePosition;
                        currentColorSwitchNumber--;
                        if (currentColorSwitchNumber == 0) {
                            searchSuccessY = imagePosition / width;
                            searchSuccessX = imagePosition - searchSuccessY * width;
                            return true;
                        }
                        currentSearchingColor ^= 255;
                    }
                }
            }
        }
        // The end was reached without enough matches; slots for any earlier hits stay filled.
        return false;

    }
  
}
