package com.garvofen.decoder.common.optimization;

import java.util.Arrays;

/**
 * Leases objects from a factory and remembers them, so that all of them can be given back at once.
 */
public class Session implements FactoryObject {

	private int factoryIndex = -1;
	private ObjectsFactory factory;
	private FactoryObject[] objects;
	private int increment, count;

	protected void init(int capacity, int increment, ObjectsFactory factory) {
		this.factory = factory;
		this.increment = Math.max(increment, 1);
		this.objects = new FactoryObject[Math.max(capacity, 1)];
		this.count = 0;
	}

	protected FactoryObject getObject() {
		FactoryObject object = factory.getObject();
		if (count == objects.length) {
			objects = Arrays.copyOf(objects, objects.length + increment);
		}
		objects[count++] = object;
		return object;
	}

	/**
	 * Gives every leased object back to the factory.
	 */
	protected void freeObjects() {
		for (int i = 0; i < count; i++) {
			factory.freeObject(objects[i]);
		}
		clear();
	}

	/**
	 * Forgets the leased objects without giving them back (their factory was reset).
	 */
	protected void clear() {
		for (int i = 0; i < count; i++) {
			objects[i] = null;
		}
		count = 0;
	}

	@Override
	public int getFactoryIndex() {
		return factoryIndex;
	}

	@Override
	public void setFactoryIndex(int index) {
		factoryIndex = index;
	}

}
