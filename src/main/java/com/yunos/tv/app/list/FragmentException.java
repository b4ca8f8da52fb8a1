/*
 * An exception whose message and numeric code both come from the given FragmentEnum constant.
 */
package com.yunos.tv.app.list;

/**
 * A list request failure carrying one of FragmentEnum's codes.
 */
public class FragmentException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Copied from the constant when constructed, so it survives without the enum value.
	 */
	private final int code;

	public FragmentException(FragmentEnum error, Throwable cause) {
		super(error.getMsg(), cause);
		this.code = error.getCode();
	}

	public int getCode() {
		return code;
	}
}
