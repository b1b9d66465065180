/*
 * Holds one database connection profile as serializable settings: driver, URL, login, schema
 * owner, connection counts, pool options and a table of object-to-table mappings. Most string
 * setters turn null into an empty string, so their getters never return null. setSharedPool,
 * setDriver and setUrl store their argument as given. Connection counts stay as text, and the
 * container-pool flag is parsed from text into a boolean. The object is filled through setters and
 * read through getters, with no call order required.
 */
package com.calvono.db.connection;

import java.io.Serializable;
import java.util.Hashtable;

public class DBProfile implements Serializable {

	private String _driver = "";
	private String _url = "";
	private String _systemName = "";
	private String _className = "";
	private String _userName = "";
	private String _password = "";
	private String _schemaOwner = "";
	private String _parameter = "";
	/**
	 * Kept as strings; nothing in this class parses or checks them as numbers.
	 */
	private String _numDBConn = "";
	private String _maxDBConn = "";
	private String _sharedPool = "";

	private boolean containerPool = false;

	/**
	 * Maps each object name to the ORMapping built by setOR, one entry per object name.
	 */
	private Hashtable ors = new Hashtable();

	public DBProfile() {
	}

	public final void setSystemName(String systemName) {
		if (systemName == null) {
			systemName = "";
		}
		_systemName = systemName;
	}

	public final String getSystemName() {
		return _systemName;
	}

	public final void setClassName(String className) {
		if (className == null) {
			className = "";
		}
		_className = className;
	}

	public final String getClassName() {
		return _className;
	}

	public final void setUserName(String userName) {
		if (userName == null) {
			userName = "";
		}
		_userName = userName;
	}

	public final String getUserName() {
		return _userName;
	}

	public final void setPassword(String password) {
		if (password == null) {
			password = "";
		}
		_password = password;
	}

	/**
	 * Does nothing when obj or table is null, but orName may be null. Entries are keyed by obj, so
	 * a second call for the same obj replaces the earlier mapping.
	 */
	public final void setOR(String obj, String table, String orName) {

		if (obj == null || table == null) {
			return;
		}

		ORMapping or = new ORMapping(orName, obj, table);

		ors.put(obj, or);
	}

	/**
	 * Returns the table itself, so changes the caller makes show up in this profile.
	 */
	public final Hashtable getORs() {
		return ors;
	}

	public final String getPassword() {
		return _password;
	}

	public final void setSchemaOwner(String schemaOwner) {
		if (schemaOwner == null) {
			schemaOwner = "";
		}
		_schemaOwner = schemaOwner;
	}

	public final String getSchemaOwner() {
		return _schemaOwner;
	}

	public final void setParameter(String parameter) {
		if (parameter == null) {
			parameter = "";
		}
		_parameter = parameter;
	}

	public final String getParameter() {
		return _parameter;
	}

	public final void setNumDBConn(String numDBConn) {
		if (numDBConn == null) {
			numDBConn = "";
		}
		_numDBConn = numDBConn;
	}

	public final String getNumDBConn() {
		return _numDBConn;
	}

	public final void setMaxDBConn(String maxDBConn) {
		if (maxDBConn == null) {
			maxDBConn = "";
		}
		_maxDBConn = maxDBConn;
	}

	public final String getMaxDBConn() {
		return _maxDBConn;
	}

	public final void setSharedPool(String mgr) {
		_sharedPool = mgr;
	}

	public final String getSharedPool() {
		return _sharedPool;
	}

	public final void setDriver(String drv) {
		_driver = drv;
	}

	public final String getDriver() {
		return _driver;
	}

	public final void setUrl(String url) {
		_url = url;
	}

	public final String getUrl() {
		return _url;
	}

	/**
	 * Only a case-insensitive match of "true", for example "TRUE", sets the flag; any other text
	 * clears it.
	 */
	public final void setContainerPool(String _cp) {
		if (_cp.equalsIgnoreCase("true")) {
			containerPool = true;
		} else {
			containerPool = false;
		}
	}

	public final boolean useContainerPool() {
		return containerPool;
	}

	public String toString() {
		StringBuffer buffy = new StringBuffer();
		buffy.append(super.toString());
		buffy.append("\ndriver = " + _driver);
		buffy.append("\nurl = " + _url);
		buffy.append("\nsystem name = " + _systemName);
		buffy.append("\nschema owner = " + _schemaOwner);
		buffy.append("\nusername = " + _userName);
		// The password is masked, so its value never appears in this text.
		buffy.append("\npassword = ****");
		buffy.append("\nparameter = " + _parameter);
		buffy.append("\nMax DB Conn = " + _maxDBConn);
		buffy.append("\nNum DB Conn = " + _numDBConn);
		buffy.append("\nClass Name = " + _className);
		buffy.append("\nsharedPool = " + _sharedPool);
		return (buffy.toString());
	}
}
