/*
 * Supplies PointsSession objects to the inherited SessionsFactory pool: each new session is
 * initialised with the given capacity, increment and point factory before being returned, and
 * getSession casts pooled objects back.
 */
package com.garvofen.decoder.tools;

import com.garvofen.decoder.common.optimization.FactoryObject;
import com.garvofen.decoder.common.optimization.ObjectsFactory;
import com.garvofen.decoder.common.optimization.SessionsFactory;

class PointsSessionsFactory extends SessionsFactory {

	protected PointsSession getSession() {
		return (PointsSession) getObject();
	}

	@Override
	protected FactoryObject getNewObjectInstance(int capacity, int increment,
			ObjectsFactory factory) {
		PointsSession ps = new PointsSession();
		ps.init(capacity, increment, factory);
		return ps;
	}

}
