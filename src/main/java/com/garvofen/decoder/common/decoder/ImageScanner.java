package com.garvofen.decoder.common.decoder;

/**
 * Base class for scanning some agents.
 */
public class ImageScanner{
  /* image attached */
  protected int width,height,pixelsCount;
  /**
   * Black and white standard 1D represent for free pixels from image
   */
  protected int[] pictureMap;
  /**
   * setInversedColorMode swaps these two values, so pixel checks should compare against the fields
   * rather than fixed 0 and 0xff.
   */
  protected int COLOR_WHITE = 0xff;
  protected int COLOR_BLACK = 0;
  /**
   * Grey representation of the picture data
   */
	protected int[] GreyImage;

	/**
	 * Histogram data for maximum level of color
	 */
	protected int[] MaxLevelHistogram;

	/**
	 * Histogram data for middle level of color
	 */
	protected int[] MiddleLevelHistogram;

	/**
	 * Histogram data for minimum level of color
	 */
	protected int[] MinLevelHistogram;

	/**
	 * Thresholds for midterm of black and white colors for each block
	 */
	protected int[] Thresholds;
  protected boolean prepared = false;


  protected void prepare(CodeSnapshot image) {
    // The snapshot must already hold a picture map. The arrays below are shared by reference with
    // the snapshot, not copied.
    if ( image.pictureMap == null ) throw new IllegalStateException("Image should be prepared before scanning.");
    width = image.width;
    height = image.height;
    pixelsCount = image.pixelsCount;
    pictureMap = image.pictureMap;
	GreyImage = image.GreyImage;
	MaxLevelHistogram = image.MaxLevelHistogram;
	MiddleLevelHistogram = image.MiddleLevelHistogram;
	MinLevelHistogram = image.MinLevelHistogram;
	Thresholds = image.Thresholds;
    // Every prepare starts in normal color mode, so inversion has to be set again after each
    // prepare.
    setInversedColorMode(false); // reset to true if you need to inversion
    prepared = true;
  }

  protected boolean isPrepared() {
    return prepared;
  }

  /**
   * Only these two references are dropped; the histograms, the thresholds and the prepared flag
   * stay as they are.
   */
  protected void dispose(){
    pictureMap = null;
	GreyImage = null;
  }

  protected void setInversedColorMode(boolean inversed){
    if ( inversed ){
      COLOR_WHITE = 0x0;
      COLOR_BLACK = 0xff;
    } else {
      COLOR_WHITE = 0xff;
      COLOR_BLACK = 0x0;
    }
  }
}
