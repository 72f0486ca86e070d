package com.ixlavo.android.common;

/**
 * 
 * custom error exception when network is invalid
 *
 */
public class EInvalidNetworkException extends Exception {


	/**
	 * Fixed serialization id; this exception carries no state beyond its type.
	 */
	private static final long serialVersionUID = 6544198128840094181L;

}
