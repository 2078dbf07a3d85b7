package com.zoho.iam.utils;

/**
 * The failure of one of the program's utilities, such as the IP location lookup.
 */
public class ZAUtilsException extends Exception {

	private static final long serialVersionUID = 1L;

	public ZAUtilsException(String message) {
		super(message);
	}

	public ZAUtilsException(String message, Throwable cause) {
		super(message, cause);
	}
}
