/*
 * Wraps a primary key as a class name plus an array of JObject values. Constructors take either a
 * class name or an object whose runtime class name is used. They also take a single key of several
 * types or an array of keys, and all of them route into init or init2. Package-private getters
 * expose the name and the keys.
 */
package com.calvono.db.or;

import java.sql.Timestamp;

/**
 * 主键包装类，构造函数参数可以使用PO来得类名称
 */
public class ORPrimaryKey implements java.io.Serializable {

	String className;

	JObject[] keys;

	public ORPrimaryKey(String _className, int _key) {
		init(_className, new JObject(_key));
	}

	public ORPrimaryKey(String _className, long _key) {
		init(_className, new JObject(_key));
	}

	public ORPrimaryKey(String _className, float _key) {
		init(_className, new JObject(_key));
	}

	public ORPrimaryKey(String _className, double _key) {
		init(_className, new JObject(_key));
	}

	public ORPrimaryKey(String _className, String _key) {
		init(_className, new JObject(_key));
	}

	public ORPrimaryKey(String _className, Timestamp _key) {
		init(_className, new JObject(_key));
	}

	public ORPrimaryKey(String _className, Object _key) {
		init(_className, new JObject(_key));
	}

	public ORPrimaryKey(String _className, JObject _key) {
		init(_className, _key);
	}

	public ORPrimaryKey(String _className, JObject[] _keys) {
		init2(_className, _keys);
	}

	/**
	 * The object form calls getClass, so obj must be non-null; only this int variant takes an
	 * ORObject.
	 */
	public ORPrimaryKey(ORObject obj, int _key) {
		init(obj.getClass().getName(), new JObject(_key));
	}

	public ORPrimaryKey(Object obj, long _key) {
		init(obj.getClass().getName(), new JObject(_key));
	}

	public ORPrimaryKey(Object obj, float _key) {
		init(obj.getClass().getName(), new JObject(_key));
	}

	public ORPrimaryKey(Object obj, double _key) {
		init(obj.getClass().getName(), new JObject(_key));
	}

	public ORPrimaryKey(Object obj, String _key) {
		init(obj.getClass().getName(), new JObject(_key));
	}

	public ORPrimaryKey(Object obj, Timestamp _key) {
		init(obj.getClass().getName(), new JObject(_key));
	}

	public ORPrimaryKey(Object obj, Object _key) {
		init(obj.getClass().getName(), new JObject(_key));
	}

	public ORPrimaryKey(Object obj, JObject _key) {
		init(obj.getClass().getName(), _key);
	}

	public ORPrimaryKey(Object obj, JObject[] _keys) {
		init2(obj.getClass().getName(), _keys);
	}

	void init(String _className, JObject _key) {
		// Bad input leaves className and keys null instead of throwing.
		if (_className == null || _className.length() < 1)
			return;
		if (_key == null)
			return;
		this.className = _className;
		this.keys = new JObject[1];
		keys[0] = _key;
	}

	void init2(String _className, JObject[] _keys) {
		if (_className == null || _className.length() < 1)
			return;
		if (_keys == null)
			return;
		this.className = _className;
		// Copies the caller's array, so later changes to that array don't affect this key. A
		// zero-length array gives an empty key array.
		this.keys = new JObject[_keys.length];
		for (int i = 0; i < _keys.length; i++) {
			keys[i] = _keys[i];
		}

	}

	String getClassName() {
		return className;
	}

	JObject[] getKeys() {
		return keys;
	}

	/**
	 * Each key's toString is followed by a comma, including after the last one; the result is an
	 * empty string when keys is null.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (keys != null) {
			for (int j = 0; j < keys.length; j++) {
				sb.append(keys[j].toString());
				sb.append(",");
			}
		}
		return sb.toString();
	}
}
