/*
 * Adds session handling to the point factory: init sets up the base factory before creating a
 * PointsSessionsFactory that is handed this factory, reset clears both, and getSession and
 * freeSession pass straight to the session factory.
 */
package com.garvofen.decoder.tools;

public class SessionalPointsFactory extends PointsFactory {
	
	protected PointsSessionsFactory sessionsFactory;
	
	public void init(int pointsCount, int sessionPoints, int sessionCount) {
		super.init(pointsCount);
		sessionsFactory = new PointsSessionsFactory();
		sessionsFactory.init(sessionCount, sessionPoints, this);
	}
	
	public void reset() {
		super.reset();
		sessionsFactory.reset();
	}

	public PointsSession getSession() {
		return sessionsFactory.getSession();
	}
	
	public void freeSession(PointsSession session) {
		sessionsFactory.freeSession(session);
	}
}
