/*
 * A Session whose getPoint casts each handed-out object to TPoint, so it must be initialised with
 * a factory yielding TPoint, such as PointsFactory.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.optimization.ObjectsFactory;
import com.garvofen.decoder.common.optimization.Session;

/**
 * Points Session class.
 */
public class PointsSession extends Session {

	@Override
	protected void init(int capacity, int increment, ObjectsFactory factory) {
		super.init(capacity, increment, factory);
	}

	public TPoint getPoint() {
		return (TPoint) getObject();
	}

}
