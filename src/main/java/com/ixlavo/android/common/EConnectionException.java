package com.ixlavo.android.common;

/** 
 * custom connection error exception
 * 
 */
public class EConnectionException extends Exception {
	
	/**
	 * Exceptions are Serializable, so the version id is fixed.
	 */
	private static final long serialVersionUID = 1L;
	
	/** http status code*/
	private int statusCode;
	/** http connection url*/
	private String url;
	
	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	/**
	 * Constructor	
	 * @param statusCode status code
	 * @param url http url
	 */
	public EConnectionException(String url,int statusCode) {
		
		this.statusCode = statusCode;
		this.url = url;
	}

	/**
	 * Get url
	 * @return
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Set url
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}
}
