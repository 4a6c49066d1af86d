// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.common.data;

public interface PuArray extends PuElement, Iterable<PuValue> {

	/**
	 * Appends each value; a collection or a PuArray becomes one nested array.
	 */
	void addFrom(Object... values);

	PuValue remove(int index);

	int size();

	int getInteger(int index);

	byte[] getRaw(int index);
}
