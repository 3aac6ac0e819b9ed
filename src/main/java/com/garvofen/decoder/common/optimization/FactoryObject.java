package com.garvofen.decoder.common.optimization;

/**
 * An object pooled by an ObjectsFactory; the index is its slot in the factory.
 */
public interface FactoryObject {

	public int getFactoryIndex();

	public void setFactoryIndex(int index);

}
