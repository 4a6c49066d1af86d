// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.common.data;

public interface PuObjectRO extends PuElement {

	boolean variableExists(String name);

	String getString(String name);
}
