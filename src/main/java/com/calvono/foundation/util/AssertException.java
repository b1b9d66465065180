package com.calvono.foundation.util;

/**
 * Exception that is thrown by a failed assertion.
 */
public class AssertException extends RuntimeException {

	/**
	 * Creates a new AssertException with the default message.
	 */
	public AssertException() {
	}

	/**
	 * Creates a new AssertException with the specified message.
	 * @param   msg         The exception's message.
	 */
	public AssertException(String msg) {
		super(msg);
	}

}
