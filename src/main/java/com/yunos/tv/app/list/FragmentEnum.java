/*
 * Error codes 1000 to 1007, each paired with a message, for list loading failures. RemoteListImpl
 * sends NETWORK_EXCEPTION to the provider when there is no connection.
 */
package com.yunos.tv.app.list;

public enum FragmentEnum {
	PARSE_RESPONSE_ERROR(1000, "Parse Response Error"),
	UNSUPPORT_ENCODING_EXCEPTION(1001, "Unsupported Encoding Exception"),
	CLIENT_PROTOCOL_EXCEPTION(1002, "Client Protocol Exception"),
	IO_EXCEPTION(1003, "IOException"),
	SERVER_ERROR(1004, "Server Error"),
	JSON_EXCEPTION(1005, "JSON Exception"),
	PARSE_EXCEPTION(1006, "Parse Exception"),
	NETWORK_EXCEPTION(1007, "Net Work Exception");
	
	int code;
	String msg;

	private FragmentEnum(int code,String msg) {
		this.code = code;
		this.msg = msg;
	}

	public int getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
