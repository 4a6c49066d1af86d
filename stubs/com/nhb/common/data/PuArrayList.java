// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.common.data;

import java.util.ArrayList;
import java.util.Collection;

public class PuArrayList extends ArrayList<PuValue> implements PuArray {

	private static final long serialVersionUID = 1L;

	@Override
	public void addFrom(Object... values) {
		for (Object value : values) {
			if (value instanceof PuValue) {
				add((PuValue) value);
			} else if (value instanceof Collection) {
				PuArrayList nested = new PuArrayList();
				for (Object item : (Collection<?>) value) {
					nested.addFrom(item);
				}
				add(new PuValue(nested));
			} else {
				add(new PuValue(value));
			}
		}
	}

	@Override
	public int getInteger(int index) {
		return get(index).getInteger();
	}

	@Override
	public byte[] getRaw(int index) {
		return get(index).getRaw();
	}
}
