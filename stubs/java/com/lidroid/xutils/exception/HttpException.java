// Stand-in for the xUtils library (not served by any registry): only the members this app calls.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
