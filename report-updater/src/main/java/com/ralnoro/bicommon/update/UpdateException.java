/*
 * Unchecked exception for update failures; each constructor passes its message and cause straight
 * to RuntimeException.
 */
package com.ralnoro.bicommon.update;

public class UpdateException extends RuntimeException {

	private static final long serialVersionUID = 0x1;


	public UpdateException() { // equivalent to constructor of Exception()
		super();
	}

	public UpdateException(String message, Throwable cause) {
		super(message, cause);
	}

	public UpdateException(String msg) {
		super(msg);
	}

	public UpdateException(Throwable cause) {
		super(cause);
	}

}
