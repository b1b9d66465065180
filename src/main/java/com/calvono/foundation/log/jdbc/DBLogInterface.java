/*
 * Declares a single-method contract for logging an arbitrary object.
 */
package com.calvono.foundation.log.jdbc;

public  interface DBLogInterface {

	/**
	 * Callers must handle any exception, since implementations may throw any checked exception.
	 */
	void log(Object obj) throws Exception;
	
}
