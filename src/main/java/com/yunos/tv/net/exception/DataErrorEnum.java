/*
 * The failure kinds of the request tasks, each with a fixed numeric code: 1 for a failed post, 2
 * for a cancelled one.
 */
package com.yunos.tv.net.exception;

/**
 * Failure codes of the request tasks; 0 is kept for success.
 */
public enum DataErrorEnum {
	POST_DATA_FAILED(1),
	POST_DATA_CANCELED(2);

	private final int code;

	private DataErrorEnum(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
