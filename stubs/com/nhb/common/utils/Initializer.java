// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.common.utils;

public class Initializer {

	/**
	 * Sets the simple logger to show the debug lines of the given class; call it before that class
	 * logs anything.
	 */
	public static void bootstrap(Class<?> clazz) {
		System.setProperty("org.slf4j.simpleLogger.log." + clazz.getName(), "debug");
	}
}
