/*
 * Bean mapped by the tests' OR maps. The three-argument constructor parses amount into a
 * BigDecimal, sets a fixed created time and sets version to 1, leaving data and oldVersion null.
 */
package com.calvono.db.or;

import java.math.BigDecimal;
import java.sql.Timestamp;

/** The tests' mapped class (table ITEM). */
public class Item {
	String id, name, version, oldVersion;
	BigDecimal amount;
	Timestamp created;
	Object data;

	/**
	 * Also called by the anonymous subclass new Item() {} in ObjectJobsTest.
	 */
	public Item() {
	}

	public Item(String id, String name, String amount) {
		this.id = id;
		this.name = name;
		this.amount = new BigDecimal(amount);
		this.created = Timestamp.valueOf("2026-01-02 03:04:05");
		this.version = "1";
	}

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public BigDecimal getAmount() { return amount; }
	public void setAmount(BigDecimal amount) { this.amount = amount; }
	public Timestamp getCreated() { return created; }
	public void setCreated(Timestamp created) { this.created = created; }
	public Object getData() { return data; }
	public void setData(Object data) { this.data = data; }
	public String getVersion() { return version; }
	public void setVersion(String version) { this.version = version; }
	/**
	 * The concurrency check reads oldVersion through getOldVersion; the new value goes in version.
	 */
	public String getOldVersion() { return oldVersion; }
	public void setOldVersion(String oldVersion) { this.oldVersion = oldVersion; }
}
