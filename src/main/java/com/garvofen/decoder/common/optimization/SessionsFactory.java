package com.garvofen.decoder.common.optimization;

/**
 * Pool of sessions that lease their objects from one objects factory.
 */
public abstract class SessionsFactory extends ObjectsFactory {

	private int sessionCapacity;
	private ObjectsFactory factory;

	public void init(int sessionsCount, int sessionCapacity, ObjectsFactory factory) {
		this.sessionCapacity = sessionCapacity;
		this.factory = factory;
		super.init(sessionsCount);
	}

	/**
	 * Every session becomes free and empty. Their objects are not given back: the objects factory
	 * is reset on its own.
	 */
	@Override
	public void reset() {
		FactoryObject[] sessions = getObjects();
		for (int i = 0; i < getObjectsCount(); i++) {
			((Session) sessions[i]).clear();
		}
		super.reset();
	}

	/**
	 * Gives the session's objects back to the objects factory and the session back to this pool.
	 */
	public void freeSession(Session session) {
		session.freeObjects();
		freeObject(session);
	}

	@Override
	protected FactoryObject getNewObjectInstance(int index) {
		return getNewObjectInstance(sessionCapacity, sessionCapacity, factory);
	}

	protected abstract FactoryObject getNewObjectInstance(int capacity, int increment, ObjectsFactory factory);

}
