package com.calvono.foundation.util;

/**
 * Provides assertions, preconditions, postconditions, and class invariant
 * checking.
 */
public final class Assert {

	/**
	 * Evaluates the condition, then throws an AssertException if the
	 * condition is false.
	 * @param   condition             The boolean expression to test.
	 * @exception AssertException  Thrown if condition is false.
	 */
	static public void condition(boolean condition) {
		if (!condition) {
			throw new AssertException("False assert condition");
		}
	}

	/**
	 * Evaluates the precondition, then throws an AssertException if the
	 * precondition is false.
	 * @param   precondition             The boolean precondition to test.
	 * @exception AssertException  Thrown if precondition is false.
	 */
	static public void precondition(boolean precondition) {
		if (!precondition) {
			throw new AssertException("False assert precondition");
		}
	}

	/**
	 * Evaluates the postcondition, then throws an AssertException if the
	 * postcondition is false.
	 * @param   postcondition      The boolean expression to test.
	 * @exception AssertException  Thrown if postcondition is false.
	 */
	static public void postcondition(boolean postcondition) {
		if (!postcondition) {
			throw new AssertException("False assert postcondition");
		}
	}

	/**
	 * Evaluates the classInvariant, then throws an AssertException if the
	 * classInvariant is false.
	 * @param   classInvariant     The boolean expression to test.
	 * @exception AssertException  Thrown if classInvariant is false.
	 */
	static public void classInvariant(boolean classInvariant) {
		if (!classInvariant) {
			throw new AssertException("False assert classInvariant");
		}
	}

}
