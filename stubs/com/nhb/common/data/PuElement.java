// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.common.data;

/**
 * A value, an array or an object of the Pu data model.
 */
public interface PuElement {
}
