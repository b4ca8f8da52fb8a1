package com.aliyun.ams.tyid;

/**
 * Stand-in for the system account service's error.
 */
public class TYIDException extends Exception {
	private static final long serialVersionUID = 1L;
}
