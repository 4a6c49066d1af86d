// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.common.data;

import com.nhb.common.annotations.Transparent;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named values. fromObject takes a map's entries, or a bean's readable properties less those whose
 * getter is @Transparent; nested beans and maps become PuObjects, collections PuArrays and enums
 * their names.
 */
public class PuObject implements PuObjectRO {

	private final Map<String, Object> values = new LinkedHashMap<>();

	public static PuObject fromObject(Object object) {
		final PuObject result = new PuObject();
		try {
			if (object instanceof Map) {
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) object).entrySet()) {
					result.values.put(String.valueOf(entry.getKey()), convert(entry.getValue()));
				}
				return result;
			}
			for (PropertyDescriptor property : Introspector.getBeanInfo(object.getClass(), Object.class)
					.getPropertyDescriptors()) {
				final Method getter = property.getReadMethod();
				if (getter != null && !getter.isAnnotationPresent(Transparent.class)) {
					result.values.put(property.getName(), convert(getter.invoke(object)));
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot read " + object.getClass(), e);
		}
		return result;
	}

	private static Object convert(Object value) {
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof byte[]) {
			return value;
		}
		if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		}
		if (value instanceof Collection) {
			final PuArrayList array = new PuArrayList();
			for (Object item : (Collection<?>) value) {
				array.addFrom(convert(item));
			}
			return array;
		}
		return fromObject(value);
	}

	@Override
	public boolean variableExists(String name) {
		return values.containsKey(name);
	}

	@Override
	public String getString(String name) {
		final Object value = values.get(name);
		return value == null ? null : value.toString();
	}
}
