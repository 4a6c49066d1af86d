// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.common.utils;

import java.nio.ByteBuffer;
import java.util.HexFormat;
import java.util.UUID;

/**
 * A UUID as 16 bytes, most significant first.
 */
public class Converter {

	public static byte[] uuidToBytes(UUID uuid) {
		return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
				.putLong(uuid.getLeastSignificantBits()).array();
	}

	public static byte[] uuidToBytes(String uuid) {
		return uuidToBytes(UUID.fromString(uuid));
	}

	public static UUID bytesToUUID(byte[] bytes) {
		final ByteBuffer buffer = ByteBuffer.wrap(bytes);
		return new UUID(buffer.getLong(), buffer.getLong());
	}

	public static String bytesToUUIDString(byte[] bytes) {
		return bytesToUUID(bytes).toString();
	}

	public static String bytesToHex(byte[] bytes) {
		return HexFormat.of().formatHex(bytes);
	}
}
