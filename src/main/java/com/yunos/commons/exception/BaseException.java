/*
 * Abstract checked exception that carries a user-facing error message and a handle(Context) hook,
 * which subclasses implement to react to the error.
 */
package com.yunos.commons.exception;

import android.content.Context;

/**
 * 异常处理基类
 * 
 */

public abstract class BaseException extends Exception {

	private static final long serialVersionUID = 3791276421255508064L;
	
	protected String errorMessage;

	public BaseException() {
	}

	public BaseException(final String detailMessage) {
		super(detailMessage);
		errorMessage = detailMessage;
	}

	public BaseException(final Throwable throwable) {
		super(throwable);
	}

	public BaseException(final String detailMessage, final Throwable throwable) {
		super(detailMessage, throwable);
		errorMessage = detailMessage;
	}

	/**
	 * 获取错误信息
	 * 
	 * @return
	 */
	public String getErrorMessage() {
		// errorMessage is set only by the message constructors or setErrorMessage; otherwise this
		// falls back to getMessage(), which after the Throwable-only constructor is the cause's
		// toString().
		return errorMessage != null ? errorMessage : super.getMessage();
	}
	
	/**
	 * 设置错误信息
	 * @param errorMessage  错误信息
	 */
	public void setErrorMessage(String errorMessage) {
	    this.errorMessage = errorMessage;
	}

	/**
	 * 抽象处理方法,由子类具体实现
	 * 
	 * @param context
	 *            上下文
	 */
	abstract public void handle(Context context);
}
