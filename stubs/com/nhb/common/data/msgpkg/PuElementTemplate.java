// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.common.data.msgpkg;

import com.nhb.common.data.PuArray;
import com.nhb.common.data.PuArrayList;
import com.nhb.common.data.PuElement;
import com.nhb.common.data.PuValue;

import org.msgpack.core.MessageBufferPacker;
import org.msgpack.core.MessagePack;
import org.msgpack.core.MessagePacker;
import org.msgpack.core.MessageUnpacker;

import java.io.IOException;

/**
 * MessagePack form of PuArray and PuValue: arrays, nil, booleans, integers (read back as Long),
 * strings and binaries.
 */
public class PuElementTemplate {

	private static final PuElementTemplate INSTANCE = new PuElementTemplate();

	public static PuElementTemplate getInstance() {
		return INSTANCE;
	}

	public byte[] write(PuElement element) throws IOException {
		try (MessageBufferPacker packer = MessagePack.newDefaultBufferPacker()) {
			pack(packer, element instanceof PuValue ? ((PuValue) element).getData() : element);
			return packer.toByteArray();
		}
	}

	private void pack(MessagePacker packer, Object value) throws IOException {
		if (value == null) {
			packer.packNil();
		} else if (value instanceof Boolean) {
			packer.packBoolean((Boolean) value);
		} else if (value instanceof Long || value instanceof Integer || value instanceof Short
				|| value instanceof Byte) {
			packer.packLong(((Number) value).longValue());
		} else if (value instanceof String) {
			packer.packString((String) value);
		} else if (value instanceof byte[]) {
			packer.packBinaryHeader(((byte[]) value).length);
			packer.writePayload((byte[]) value);
		} else if (value instanceof PuArray) {
			packer.packArrayHeader(((PuArray) value).size());
			for (PuValue item : (PuArray) value) {
				pack(packer, item.getData());
			}
		} else {
			throw new IOException("Cannot encode " + value.getClass());
		}
	}

	public PuElement read(byte[] bytes) throws IOException {
		try (MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes)) {
			final Object value = unpack(unpacker);
			return value instanceof PuArray ? (PuArray) value : new PuValue(value);
		}
	}

	private Object unpack(MessageUnpacker unpacker) throws IOException {
		switch (unpacker.getNextFormat().getValueType()) {
		case NIL:
			unpacker.unpackNil();
			return null;
		case BOOLEAN:
			return unpacker.unpackBoolean();
		case INTEGER:
			return unpacker.unpackLong();
		case STRING:
			return unpacker.unpackString();
		case BINARY:
			return unpacker.readPayload(unpacker.unpackBinaryHeader());
		case ARRAY:
			final PuArrayList array = new PuArrayList();
			for (int i = unpacker.unpackArrayHeader(); i > 0; i--) {
				array.addFrom(new PuValue(unpack(unpacker)));
			}
			return array;
		default:
			throw new IOException("Cannot decode " + unpacker.getNextFormat());
		}
	}
}
