// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.messaging;

public enum MessagingModel {
	ROUTING
}
