/*
 * Constants shared by the decoder classes that implement this interface; ResultsList and Symbol
 * read several of them directly, with no qualifier.
 */
package com.garvofen.decoder.barcode;

/**
 * <p> Interface that contains input parameters for modules living in the 
 * "scanner" package.
 */
interface ScannerConfiguration
{
	//======= Barcode decoders configuration =======
		 									  // standard resolution 
	public static final int _DECODER_INITIAL_IMAGE_WIDTH 						= 		1280;
	//======= Multisampling configuration =======
	public static final int _1DBARCODE_INCREASE_ERROR_FOR_NOT_RIGHT_COLOR 		= 			4;
	public static final int _1DBARCODE_MIN_DIFFERENCE_BETWEEN_MAX_MIN_ELEMENTS  = 			3;
	public static final int _1DBARCODE_INCREASE_ERROR_BIG_DAMAGE_IN_ONE_MIN_EL  = 			2;
	/**
	 * Symbol.hasValidDataForReconstruction rejects a symbol when its single wider bar is less than
	 * three times the smallest bar.
	 */
	public static final int _GUARD_CHECK_PROPORTION_DIVISOR_AND_MULTIPLIER      = 			3;
	/**
	 * Initial ResultsList buffer length, doubled when full, and the window of recent results that
	 * hasResult compares with the head.
	 */
	public static final int _1DBARCODE_NUMBER_OF_RESULTS 						= 			20;
	public static final float _1DBARCODE_PERCENT_OF_GOOD_RESULTS 				= 			25;
	/**
	 * Symbol.reconstruct drops a width correction between -0.5 and 0.5 and shrinks larger ones by
	 * 0.5.
	 */
	public static final float _1DBARCODE_SYMBOL_ERROR_LIMIT       				= 			0.5F;
	/**
	 * Width ratios above this count as nearly equal; the reciprocal, about 1.11, is the upper
	 * bound.
	 */
	public static final float _1DBARCODE_EQUALITY_FOR_PROPORTIONS 				= 			0.9F;
	public static final float _1DBARCODE_MIN_ELEMENT_MULTIPLIER_FOR_MAX_SIZE 	= 		   10;
	public static final float _1DBARCODE_MIN_ELEMENT_MULTIPLIER_FOR_MIN_SIZE 	= 		    0.4F;
	public static final float _GUARD_QUIET_ZONE_PROPORTION 						= 		    1.34F;	
	// maximal size of Add-On's symbols
	public static final int _MAX_SUPPORTED_ADDON_SIZE         					= 			5;
	public static final float _GUARD_QUIET_ZONE_PROPORTION_FOR_ADD_ON 			= 		    0.7F;
}
