/*
 * Pools TPoint objects: the inherited ObjectsFactory builds each through getNewObjectInstance with
 * the requested capacity, and getPoint and freePoint cast and forward to getObject and freeObject.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.optimization.FactoryObject;
import com.garvofen.decoder.common.optimization.ObjectsFactory;

/**
 * Factory of Points Objects.
 */
public class PointsFactory extends ObjectsFactory {

	public TPoint getPoint() {
		return (TPoint) getObject();
	}

	public void freePoint(TPoint point) {
		freeObject(point);
	}

	@Override
	protected FactoryObject getNewObjectInstance(int capacity) {
		return new TPoint(capacity);
	}

}
