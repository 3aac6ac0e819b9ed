/*
 * Unchecked exception that FlexiblePoint throws when two lines are parallel.
 */
package com.garvofen.decoder.common.geometry;

public class GeometricException extends RuntimeException
{
	public GeometricException(String info)
	{
		super(info);
	}
	
}
