// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.common.data;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One value: null, a Boolean, a Number, a String, a byte[], a PuArray or a PuObject.
 */
@AllArgsConstructor
public class PuValue implements PuElement {

	@Getter
	private final Object data;

	public int getInteger() {
		return ((Number) data).intValue();
	}

	public int getInteger(int defaultValue) {
		return data == null ? defaultValue : getInteger();
	}

	public long getLong() {
		return ((Number) data).longValue();
	}

	public byte[] getRaw() {
		return (byte[]) data;
	}

	public String getString() {
		return data == null ? null : data.toString();
	}

	public boolean getBoolean() {
		return (Boolean) data;
	}

	public PuArray getPuArray() {
		return (PuArray) data;
	}
}
