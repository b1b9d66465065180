package com.calvono.db.or;

import java.math.BigDecimal;

/**
 * <li>This class is used to define all database table field data type.
 * <li> Most common developper are general not concern the parameter type issue,
 * this class will giving same like the wapper class (such as : Integer,
 * Double, BigDecimal wap Integer Type), So, the programmer easy to write code
 * for invoke the OR
 */
public class JObject implements java.io.Serializable{
	public JObject(Object d) {
		this.value = d;
	}

	public JObject(java.sql.Timestamp d) {
		this.value = d;
	}

	public JObject(String d) {
		this.value = d;
	}

	public JObject(long d) {
		this.value = new Long(d);
	}

	public JObject(int d) {
		this.value = new Integer(d);
	}

	/**
	 * BigDecimal.valueOf goes through Double.toString, so 0.1 becomes BigDecimal 0.1 rather than
	 * its exact binary expansion.
	 */
	public JObject(double d) {
		this.value = BigDecimal.valueOf(d);
	}

	/**
	 * Going through Float.toString likewise turns 0.1f into 0.1.
	 */
	public JObject(float d) {
		this.value = new BigDecimal(Float.toString(d));
	}

	public final Object objectValue() {
		return value;
	}

	public final String stringValue() {
		return value == null ? null : value.toString();
	}

	private Object value;
}
