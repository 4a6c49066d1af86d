package com.lanrelor.ams.utils;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Outcome of a request; the code is what goes on the wire.
 */
@Getter
@AllArgsConstructor
public enum Status {
	OK(0), NOT_FOUND(1), INSUFFICIENT_BALANCE(2), INVALID_REQUEST(3);

	private final int code;

	public static Status fromCode(int code) {
		for (Status status : values()) {
			if (status.getCode() == code) {
				return status;
			}
		}
		throw new IllegalArgumentException("Unknown status code: " + code);
	}
}
