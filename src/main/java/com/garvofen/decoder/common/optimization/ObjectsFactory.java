package com.garvofen.decoder.common.optimization;

import java.util.Arrays;

/**
 * Pool of preallocated objects. getObject leases a free one, freeObject gives it back, reset frees
 * them all. The pool grows when every object is leased.
 */
public abstract class ObjectsFactory {

	private FactoryObject[] objects;
	private FactoryObject[] free;
	private int count, freeCount;

	/**
	 * Preallocates count objects. Does not call reset(), which subclasses may override with
	 * members they set up after this call.
	 */
	public void init(int count) {
		objects = new FactoryObject[Math.max(count, 1)];
		free = new FactoryObject[objects.length];
		this.count = 0;
		freeCount = 0;
		for (int i = 0; i < count; i++) {
			add(getNewObjectInstance(i));
		}
	}

	/**
	 * Every object becomes free again.
	 */
	public void reset() {
		for (int i = 0; i < count; i++) {
			free[i] = objects[count - 1 - i];
		}
		freeCount = count;
	}

	protected FactoryObject getObject() {
		if (freeCount == 0) {
			add(getNewObjectInstance(count));
		}
		return free[--freeCount];
	}

	/**
	 * The object must be leased: one given back twice would be handed out twice.
	 */
	protected void freeObject(FactoryObject object) {
		free[freeCount++] = object;
	}

	private void add(FactoryObject object) {
		if (count == objects.length) {
			int length = objects.length * 2;
			objects = Arrays.copyOf(objects, length);
			free = Arrays.copyOf(free, length);
		}
		object.setFactoryIndex(count);
		objects[count++] = object;
		free[freeCount++] = object;
	}

	protected FactoryObject[] getObjects() {
		return objects;
	}

	protected int getObjectsCount() {
		return count;
	}

	protected abstract FactoryObject getNewObjectInstance(int index);

}
