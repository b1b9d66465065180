/*
 * Turns the XML configuration files into static state. getDBConfig copies the elements of
 * DBConfig.xml onto the same-named static fields of DBConfig by reflection. getDBProfile turns a
 * DBConnect file into a table of connection name ==> Vector of DBProfile, and loadORMapsFromXml
 * turns an OR map file into class ==> table ==> ORColumn[]. getDBParm only searches what was
 * handed to setDBConnect, and getORColumns only searches ORMaps, so the loaders' results must be
 * stored there first. Each loader parses the whole file with DOM and, on any failure, prints the
 * error instead of throwing.
 */
package com.calvono.db.connection;

import com.calvono.db.log.ErrorMessage;
import com.calvono.db.or.ORColumn;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads the configuration files: DBConfig.xml, the DBConnect files and the
 * OR maps.
 * 
 * @see com.calvono.db.connection.Manager
 */
public class DatabaseInfo {
	/**
	 * class name ==> Hashtable(table name ==> ORColumn[])
	 */
	public static Hashtable ORMaps = new Hashtable();

	/**
	 * Replaced whole by setDBConnect and searched by getDBParm.
	 */
	static Hashtable dbConnect = new Hashtable();

	/**
	 * A name's position here selects the entry of both arrays in getDBParm, so a new parameter
	 * needs the same index in all three places.
	 */
	static final String[] PARMS = { "USER", "PASSWORD", "TABLEOWNER", "NUMDBCONN", "MAXDBCONN" };

	/**
	 * Parser and I/O errors propagate to each caller's catch block.
	 */
	static Element parse(String file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file)).getDocumentElement();
	}

	/**
	 * set the static fields of DBConfig from the child elements of DBConfig.xml
	 * 
	 * @param file
	 *            DBConfig.xml
	 */
	public static void getDBConfig(String file) {
		// Each element child of the root must name a public static field of DBConfig. An unknown
		// name throws NoSuchFieldException and bad int text throws NumberFormatException; both are
		// caught below, the fields already set stay changed, and initialized stays false.
		try {
			NodeList nl = parse(file).getChildNodes();
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				if (n.getNodeType() != Node.ELEMENT_NODE)
					continue;
				Field f = DBConfig.class.getField(n.getNodeName());
				String v = n.getTextContent().trim();
				// The text is trimmed first, so for a String[] field, a, b ,c splits into a, b and
				// c. Any other field type receives the trimmed string itself.
				if (f.getType() == boolean.class)
					f.setBoolean(null, Boolean.parseBoolean(v));
				else if (f.getType() == int.class)
					f.setInt(null, Integer.parseInt(v));
				else if (f.getType() == String[].class)
					f.set(null, v.split("\\s*,\\s*"));
				else
					f.set(null, v);
			}
			DBConfig.initialized = true;
		} catch (Exception e) {
			System.out.println("DatabaseInfo.getDBConfig(" + file + "): " + e);
		}
	}

	/**
	 * read a DBConnect.xml
	 * 
	 * @param file
	 *            DBConnect.xml
	 * @return connection name ==> Vector of DBProfile, null when the file
	 *         cannot be read
	 */
	public static Hashtable getDBProfile(String file) {
		try {
			Hashtable ht = new Hashtable();
			NodeList conns = parse(file).getElementsByTagName("DBConnection");
			for (int i = 0; i < conns.getLength(); i++) {
				// One DBProfile is built per ORManager element, and each copies the driver and url
				// of its DBConnection.
				Element conn = (Element) conns.item(i);
				Vector vec = new Vector();
				NodeList mgrs = conn.getElementsByTagName("ORManager");
				for (int j = 0; j < mgrs.getLength(); j++) {
					Element mgr = (Element) mgrs.item(j);
					DBProfile db = new DBProfile();
					db.setDriver(conn.getAttribute("driver"));
					db.setUrl(conn.getAttribute("url"));
					db.setSystemName(mgr.getAttribute("system"));
					db.setClassName(mgr.getAttribute("class"));
					// An absent attribute reads as an empty string, which getDBParm later treats
					// as missing.
					db.setUserName(mgr.getAttribute("user"));
					db.setPassword(mgr.getAttribute("password"));
					db.setSchemaOwner(mgr.getAttribute("tableOwner"));
					db.setNumDBConn(mgr.getAttribute("numDBConn"));
					db.setMaxDBConn(mgr.getAttribute("maxDBConn"));
					db.setSharedPool(mgr.getAttribute("sharedPool"));
					db.setContainerPool(mgr.getAttribute("containerPool"));
					// ortable is passed as null rather than an empty string when the OR element
					// lacks it, hence the hasAttribute check.
					NodeList ors = mgr.getElementsByTagName("OR");
					for (int k = 0; k < ors.getLength(); k++) {
						Element or = (Element) ors.item(k);
						db.setOR(or.getAttribute("object"), or.getAttribute("table"),
								or.hasAttribute("ortable") ? or.getAttribute("ortable") : null);
					}
					vec.addElement(db);
				}
				// A later DBConnection with the same name replaces the earlier one's Vector.
				ht.put(conn.getAttribute("name"), vec);
			}
			return ht;
		} catch (Exception e) {
			System.out.println("DatabaseInfo.getDBProfile(" + file + "): " + e);
			return null;
		}
	}

	public static void setDBConnect(Hashtable table) {
		dbConnect = table;
	}

	/**
	 * @param parm
	 *            USER, PASSWORD, TABLEOWNER, NUMDBCONN or MAXDBCONN
	 * @return the parameter of the system's profile, or its default
	 */
	public static String getDBParm(String system, String className, String parm) {
		// The loop does not stop at a match, so when several profiles match both the system and
		// the class name, the last one enumerated wins.
		int idx = Arrays.asList(PARMS).indexOf(parm);
		String value = null;
		Enumeration e = dbConnect.elements();
		while (e.hasMoreElements()) {
			Vector vec = (Vector) e.nextElement();
			for (int i = 0; i < vec.size(); i++) {
				DBProfile db = (DBProfile) vec.elementAt(i);
				if (db.getSystemName().equals(system) && db.getClassName().equals(className))
					value = new String[] { db.getUserName(), db.getPassword(), db.getSchemaOwner(), db.getNumDBConn(),
							db.getMaxDBConn() }[idx];
			}
		}
		// An empty value counts as missing. With maxDBConn absent the value is an empty string, so
		// 10 is returned. NUMDBCONN falls back to 1, TABLEOWNER to an empty string, and USER and
		// PASSWORD to DBConfig's values.
		if (value == null || value.length() < 1) {
			if (DBConfig.Debug)
				System.out.println(ErrorMessage.format("DBINFO_MSG2", new Object[] { parm, system }));
			value = new String[] { DBConfig.USER, DBConfig.PASSWORD, "", "1", "10" }[idx];
		}
		return value;
	}

	/**
	 * read an OR map, in the format of ORManager.getORMaps() inside &lt;OR&gt;
	 * 
	 * @return class name ==> Hashtable(table name ==> ORColumn[]), null when
	 *         the file cannot be read
	 */
	public static Hashtable loadORMapsFromXml(String file) {
		try {
			Hashtable ht = new Hashtable();
			NodeList maps = parse(file).getElementsByTagName("ORMAP");
			for (int i = 0; i < maps.getLength(); i++) {
				ORMapObj map = new ORMapObj();
				map.node = maps.item(i);
				map.className = ((Element) map.node).getAttribute("object");
				map.tableName = ((Element) map.node).getAttribute("table");
				// Maps are grouped by their object attribute; a second ORMAP with the same class
				// and table replaces the first one's columns.
				Hashtable tables = (Hashtable) ht.get(map.className);
				if (tables == null)
					ht.put(map.className, tables = new Hashtable());
				tables.put(map.tableName, getColumns(map));
			}
			return ht;
		} catch (Exception e) {
			System.out.println("DatabaseInfo.loadORMapsFromXml(" + file + "): " + e);
			// Also reached when getColumns cannot load a column class, so a single bad map loses
			// the whole file.
			return null;
		}
	}

	static ORColumn[] getColumns(ORMapObj map) throws Exception {
		NodeList cols = ((Element) map.node).getElementsByTagName("ORColumn");
		ORColumn[] ors = new ORColumn[cols.getLength()];
		for (int i = 0; i < ors.length; i++) {
			Element c = (Element) cols.item(i);
			// A ClassType of java.math.BigDecimal.class becomes java.math.BigDecimal before
			// Class.forName. Absent boolean attributes parse as false.
			String type = c.getAttribute("ClassType");
			if (type.endsWith(".class"))
				type = type.substring(0, type.length() - ".class".length());
			ors[i] = new ORColumn(c.getAttribute("ColumName"), Boolean.parseBoolean(c.getAttribute("Key")),
					Boolean.parseBoolean(c.getAttribute("Update")), c.getAttribute("Getter"), c.getAttribute("Setter"),
					Class.forName(type), Boolean.parseBoolean(c.getAttribute("CheckCC")), c.getAttribute("CCGeter"),
					Boolean.parseBoolean(c.getAttribute("CtrlCol")));
		}
		return ors;
	}

	/**
	 * @return the columns of the class and table from ORMaps, the table
	 *         matched without case and without an owner prefix, or null
	 */
	public static ORColumn[] getORColumns(Class cls, String tableName) {
		Hashtable tables = (Hashtable) ORMaps.get(cls.getName());
		if (tables == null)
			return null;
		// Both names are cut after their last dot and compared without case, so owner.item matches
		// a key ITEM or OWNER.ITEM. The first matching key enumerated is returned.
		String tab = tableName.substring(tableName.lastIndexOf(".") + 1);
		Enumeration e = tables.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			if (key.substring(key.lastIndexOf(".") + 1).equalsIgnoreCase(tab))
				return (ORColumn[]) tables.get(key);
		}
		return null;
	}
}
