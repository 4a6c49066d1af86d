// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.common.vo;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;

/**
 * Gives a byte array value equality, for use as a map key.
 */
@AllArgsConstructor
@EqualsAndHashCode
public class ByteArrayWrapper {

	private final byte[] value;
}
