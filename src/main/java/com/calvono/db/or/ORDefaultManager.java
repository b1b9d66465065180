/*
 * ORManager whose _initDB hook does nothing.
 */
package com.calvono.db.or;

public class ORDefaultManager extends ORManager {
	public void _initDB() {
	}
}
