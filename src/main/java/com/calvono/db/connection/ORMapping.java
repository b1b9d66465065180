package com.calvono.db.connection;

/**
 * class representing SystemName ==> ORMapping className 1: ORManager 2: ORTable(tableName, Object)
 * 
 * 
 */

public class ORMapping {
	// ORManager database
	private String orName;

	// ORTable: className
	private String objectName;

	// ORTable: table name
	private String tableName;

	public ORMapping(String orName, String objectName, String tableName) {
		this.orName = orName;
		this.objectName = objectName;
		this.tableName = tableName;
	}

	public String getOrName() {
		return orName;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getTableName() {
		return tableName;
	}

	public String toString() {
		return orName + "," + objectName + "," + tableName;
	}
}
