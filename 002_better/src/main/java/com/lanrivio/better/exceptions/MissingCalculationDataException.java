package com.lanrivio.better.exceptions;

/**
 *	Exception used as a result of missing data for calculation of the max stack or profit
 */
public class MissingCalculationDataException extends Exception {
	/**
	 * These constructors mirror Exception, so message and cause can be given in any combination.
	 */
	public MissingCalculationDataException(String message) {
		super(message);
	}

	public MissingCalculationDataException() {
		super();
	}

	public MissingCalculationDataException(String message, Throwable cause) {
		super(message, cause);
	}

	public MissingCalculationDataException(Throwable cause) {
		super(cause);
	}

	private static final long serialVersionUID = -8602163764726728100L;
}
