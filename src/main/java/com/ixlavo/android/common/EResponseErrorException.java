package com.ixlavo.android.common;

/**
 * 
 * custom error exception when the server answers with an error message
 *
 */
public class EResponseErrorException extends Exception {

	/**
	 * Exceptions are Serializable, so the version id is fixed.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * @param message the server's error message
	 */
	public EResponseErrorException(String message) {
		// getMessage() returns this text as given, and an unhandled task failure shows it
		// unchanged as the alert message.
		super(message);
	}
}
