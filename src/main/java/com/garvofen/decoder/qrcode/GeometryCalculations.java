/*
 * Abstract step in the class chain that adds nothing to PatternsSearcher.
 */
package com.garvofen.decoder.qrcode;

abstract class GeometryCalculations extends PatternsSearcher {

}
