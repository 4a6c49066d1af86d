// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseLoggable {

	protected Logger getLogger() {
		return LoggerFactory.getLogger(getClass());
	}
}
