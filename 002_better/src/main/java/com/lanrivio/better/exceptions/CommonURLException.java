/*
 * Checked exception; the Exception constructor wraps the cause under a fixed URL-operations
 * message.
 */
package com.lanrivio.better.exceptions;

/**
 * Class for the CommonURLException Exception
 *
 */
public class CommonURLException extends Exception {

	private static final long serialVersionUID = 2120605916279229539L;

	public CommonURLException(String msg) {
		super(msg);
	}
	
	public CommonURLException(Exception e) {
		super("A problem occurs during URL operations!", e);
	}
}
