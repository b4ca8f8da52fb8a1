/*
 * Exception for failed HTTP requests that can carry a numeric error code and shows its message as
 * a long toast when handled.
 */
package com.yunos.commons.exception;

import android.content.Context;
import android.widget.Toast;

/**
 * http异常，比如不存在URL、访问超时等
 * 
 */

public class HttpRequestException extends BaseException {

	private static final long serialVersionUID = 7978816482225675001L;
	
	/**
	 * Stays 0 unless the (String, int) constructor sets it; Request passes the HTTP status code
	 * there.
	 */
	int mErrorCode = 0;

	public HttpRequestException(){

	}

	public HttpRequestException(final String detailMessage){
		super(detailMessage);
	}

	public HttpRequestException(final String detailMessage, int errorCode){
		super(detailMessage);
		mErrorCode = errorCode;
	}

	public HttpRequestException(final String detailMessage, final Throwable throwable){
		super(detailMessage, throwable);
	}

	public HttpRequestException(final Throwable throwable){
		super(throwable);
	}
	
	public int getErrorCode(){
		return mErrorCode;
	}

	@Override
	public void handle(Context context) {
		// No toast appears when errorMessage is null, as after the Throwable-only constructor.
		if (errorMessage != null) {
			Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
		}
	}
}
