// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.common.serializable.impl;

import com.nhb.common.data.PuArray;
import com.nhb.common.data.PuArrayList;
import com.nhb.common.serializable.PuSerializable;

import java.util.Map;
import java.util.HashMap;

/**
 * Writes the registered type name first, then the object's fields; reads the name back and builds
 * the registered class from the rest.
 */
public class DefaultNamedTypeSerializableFactory {

	private final Map<String, Class<? extends PuSerializable>> classByName = new HashMap<>();
	private final Map<Class<?>, String> nameByClass = new HashMap<>();

	public void register(String name, Class<? extends PuSerializable> clazz) {
		classByName.put(name, clazz);
		nameByClass.put(clazz, name);
	}

	public PuArray serialize(PuSerializable object) {
		final PuArray puArray = new PuArrayList();
		puArray.addFrom(nameByClass.get(object.getClass()));
		object.write(puArray);
		return puArray;
	}

	/**
	 * Consumes the array; null when the type name is not registered.
	 */
	@SuppressWarnings("unchecked")
	public <T extends PuSerializable> T deserialize(PuArray puArray) {
		final Class<? extends PuSerializable> clazz = classByName.get(String.valueOf(puArray.remove(0).getString()));
		if (clazz == null) {
			return null;
		}
		try {
			final T object = (T) clazz.getDeclaredConstructor().newInstance();
			object.read(puArray);
			return object;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot build " + clazz, e);
		}
	}
}
