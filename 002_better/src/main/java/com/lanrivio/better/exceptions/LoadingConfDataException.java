package com.lanrivio.better.exceptions;

/**
 * 
 * This exception is used when the program have problems loading the configuration data before search for matches.
 *
 */
public class LoadingConfDataException extends Exception {

	private static final long serialVersionUID = 6869830962208803559L;

	public LoadingConfDataException(String msg) {
		super(msg);
	}

	public LoadingConfDataException(Exception e) {
		// The fixed message replaces the cause's message; the original exception stays reachable
		// through getCause().
		super("A problem occurs during loading initial data!", e);
	}
}
