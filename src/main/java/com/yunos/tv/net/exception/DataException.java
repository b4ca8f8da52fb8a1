/*
 * A checked exception that carries a DataErrorEnum and the cause of the failure.
 */
package com.yunos.tv.net.exception;

public class DataException extends Exception {

	private static final long serialVersionUID = 1L;

	private final DataErrorEnum netErrorCode;

	public DataException(DataErrorEnum netErrorCode, Throwable cause) {
		// The message is the constant's name, for example "POST_DATA_FAILED".
		super(netErrorCode.name(), cause);
		this.netErrorCode = netErrorCode;
	}

	public DataErrorEnum getNetErrorCode() {
		return netErrorCode;
	}
}
