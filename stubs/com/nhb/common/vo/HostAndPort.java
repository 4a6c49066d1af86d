// Stand-in for the outside library com.nhb.* (no registry serves it), written for this project from its callers.
package com.nhb.common.vo;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class HostAndPort {

	private final String host;
	private final int port;

	/**
	 * Reads "host:port".
	 */
	public static HostAndPort fromString(String str) {
		final String[] parts = str.trim().split(":");
		return new HostAndPort(parts[0], Integer.parseInt(parts[1]));
	}
}
