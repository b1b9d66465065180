/*
 * Builds and holds, per system name, the ORManager instances that the rest of the program looks
 * up, using DBConfig settings and XML files. initialize or initSpecificManager loads the
 * configuration. _init then validates the OR map XML into DatabaseInfo.ORMaps, merges connection
 * profiles into ORConf, instantiates each profile's manager class, registers its tables and stores
 * the manager in the static OR table. Profiles that reuse another profile's pool are built in a
 * second pass, so the pool owner is already in OR. All state is static and shared by every caller
 * of getInstance; reInitialize empties the pools and rebuilds everything.
 */
package com.calvono.db.connection;

import com.calvono.db.or.ORColumn;
import com.calvono.db.or.ORManager;
import com.calvono.db.or.ORResultParserInterface;
import com.calvono.db.or.ORStatementBinderInterface;
import com.calvono.db.or.ORTable;
import com.calvono.foundation.util.FileUtilities;
import com.calvono.foundation.util.Reflect;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import misc.security.Validation;

/**
 * <p>
 * Title: ORFramework - DB Manager
 * </p>
 */

public class Manager {
	/**
	 * Maps system name to its ORManager. _init replaces it with a fresh table, so managers added
	 * through registerORManager are dropped on a rebuild.
	 */
	static Hashtable OR = new Hashtable();
	/**
	 * Maps each profile key from the connect files to a Vector of DBProfile; a key seen in a later
	 * file replaces the same key from an earlier one.
	 */
	static Hashtable ORConf = new Hashtable();
	static Manager manager = null;
	/**
	 * Once true, initialize and initSpecificManager skip _init, so only reInitialize rebuilds the
	 * managers.
	 */
	static boolean initialized = false;
	static Hashtable mgrHt = new Hashtable();

	private Manager() {
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static Manager getInstance() {
		if (manager == null)
			manager = new Manager();

		return manager;
	}

	/**
	 * Must be called before any initialize variant, since each of them reads DBConfig.DBConfigFile
	 * through DatabaseInfo.getDBConfig.
	 */
	public void setConfig(String config) {
		DBConfig.DBConfigFile = config;
	}

	/**
	 * Check if the passed mgr is not in the specified list of manager names.
	 * 
	 * @param mgr
	 *            manager name to be check
	 * @param mgrs
	 *            list of manger names
	 * @return true if not in the list, otherwise, false or if there is no
	 *         specified mananger list.
	 */
	boolean notSpecifiedManager(String mgr, String[] mgrs) {
		// A null list means no filter, so no manager is bypassed.
		if (mgrs == null)
			return false;
		// other wise, we have specified manager list.
		for (int i = 0; i < mgrs.length; i++) {
			// The match ignores case: mgr "Sales" with mgrs {"SALES"} returns false, so the
			// profile is built.
			if (mgr.equalsIgnoreCase(mgrs[i]))
				return false;
		}
		return true;
	}

	void _init(String[] mgrs) throws Exception {

		// Without at least one connect file there are no profiles to build, so the whole build is
		// refused.
		if (DBConfig.DBConnectFiles == null || DBConfig.DBConnectFiles.length < 1) {
			throw new Exception("DB Configuration file missing");
		}

		// implement OR initialization here
		OR = new Hashtable();
		ORConf = new Hashtable();

		// Cleared before loading, so a rebuild keeps no classes from earlier XML.
		DatabaseInfo.ORMaps = new Hashtable();

		if (DBConfig.ORMapXmlFiles != null) {
			for (int i = 0; i < DBConfig.ORMapXmlFiles.length; i++) {
				String _xml = DBConfig.home + DBConfig.ORMapXmlFiles[i];
				// The boolean result is not checked here; a class that fails validation is simply
				// absent from DatabaseInfo.ORMaps.
				loadAndValidateOR(_xml);
			}
		}

		if (DBConfig.Debug) {
			System.out.println("ORMapping Specs from XML:");
			Enumeration mapKeys = DatabaseInfo.ORMaps.keys();
			while (mapKeys.hasMoreElements()) {
				String key = (String) mapKeys.nextElement();
				System.out.println("\t" + key);
				Hashtable orm = (Hashtable) DatabaseInfo.ORMaps.get(key);
				Enumeration ormKeys = orm.keys();
				while (ormKeys.hasMoreElements()) {
					System.out.println("\t\t" + ormKeys.nextElement());
				}
			}
		}

		// Profiles are read only when localhost is set; otherwise ORConf stays empty, no manager
		// is built, and setDBConnect receives the empty table.
		if (DBConfig.localhost != null) {
			try {
				String connectXml = DBConfig.home + "DBConnect.xml";
				for (int i = 0; i < DBConfig.DBConnectFiles.length; i++) {
					if (DBConfig.Debug) {
						System.out.println("DBConfig.DBConnectFiles[" + i + "]: " + DBConfig.DBConnectFiles[i]);
					}
					Hashtable hb = DatabaseInfo.getDBProfile(DBConfig.DBConnectFiles[i]);
					if (hb != null) {
						Enumeration enumeration = hb.keys();
						while (enumeration.hasMoreElements()) {
							String key = (String) enumeration.nextElement();
							if (DBConfig.Debug)
								System.out.println("key: " + key + "   ----  " + "value: " + hb.get(key));

							ORConf.put(key, hb.get(key));
						}
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
				// Rethrown after printing, so the initialize variants leave Manager.initialized
				// false and a later call can retry.
				throw e;
			}
		}

		if (ORConf == null)
			return;

		DatabaseInfo.setDBConnect(ORConf);

		// the profiles that share another's pool come after the others
		for (int pass = 0; pass < 2; pass++) {
		Enumeration enumeration = ORConf.keys();

		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();

			// return Vector
			Vector vec = (Vector) ORConf.get(key);

			for (int i = 0; i < vec.size(); i++) {

				// get element i
				DBProfile db = (DBProfile) vec.elementAt(i);

				// check if this should by-pass
				if (mgrs != null && notSpecifiedManager(db.getSystemName(), mgrs)) {
					continue;
				}
				// The test skips a profile with a non-empty shared-pool name on pass 0 and one
				// with an empty name on pass 1. For example, profile "B" sharing pool "A" is
				// skipped on pass 0 and built on pass 1, when "A" is already in OR.
				if ("".equals(db.getSharedPool()) == (pass == 1)) {
					continue;
				}

				Class managerClass = null;
				try {
					// A class that cannot be loaded skips only this profile; the remaining
					// profiles are still built.
					managerClass = Thread.currentThread().getContextClassLoader().loadClass(db.getClassName());
				} catch (Throwable e) {
					System.out.println("load class:" + e);
					continue;
				}

				// begin instance creation
				ORManager orm = null;

				try {
					orm = (ORManager) managerClass.newInstance();
					// If no manager is registered under the shared-pool name, because it failed or
					// was filtered out by mgrs, this profile uses its own driver and URL instead.
					if (isSharedPool(db.getSharedPool())) {
						orm.initWithSharedTransaction(db.getSystemName(), db.getClassName(),
								getSharedPool(db.getSharedPool()));
					} else {
						orm.init(db.getDriver(), db.getUrl(), db.getSystemName(), db.getClassName(),
								db.useContainerPool());
					}
					// loading OR mapping Specs
					Hashtable ors = db.getORs();
					Enumeration orsKeys = ors.keys();
					while (orsKeys.hasMoreElements()) {
						String objName = (String) orsKeys.nextElement();
						ORMapping or = (ORMapping) ors.get(objName);
						try {
							// A null OR name selects the plain ORTable; otherwise newORTable
							// builds the named class by reflection.
							if (or.getOrName() == null) {
								if (DBConfig.Debug)
									System.out.println("\tRegistering default ORTable for " + or.getObjectName() + "/"
											+ or.getTableName());
								orm.register(new ORTable(orm, or.getTableName(),
										Thread.currentThread().getContextClassLoader().loadClass(or.getObjectName())));
							} else {
								if (DBConfig.Debug)
									System.out.println(
											"\tRegistering " + or.getOrName() + " for " + or.getObjectName() + "/"
													+ or.getTableName());
								orm.register(newORTable(orm, or.getOrName(), or.getObjectName(), or.getTableName()));
							}
						} catch (Throwable t) {
							// A failing table is reported and skipped; the manager is still
							// registered with its other tables.
							t.printStackTrace();
						}
					} // end of tables
				} catch (Throwable e) {
					System.out.println("*********************************************************");
					System.out.println("Error in creating instance for " + db.getSystemName());
					e.printStackTrace();
					System.out.println("*********************************************************");
					// Any failure while creating or initializing the manager keeps it out of OR.
					continue;
				}

				// A later profile with the same system name replaces the earlier manager in OR.
				if (DBConfig.Debug)
					System.out.println("Manager.registerORManager:" + db.getSystemName());
				// put it in the hashtable
				OR.put(db.getSystemName(), orm);
			} // end of same DBConnection

		} // end of all
		}

		// dump Database information and OR mapping
		if (DBConfig.PRINT_ORMAP_XML && DBConfig.localhost != null) {
			// Writes one XML document to ormap.txt, with a comment giving each registered
			// manager's system and DB name, followed by that manager's getORMaps text.
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\"?>\r\n");
			sb.append("<OR>\r\n");
			Enumeration orEnum = OR.elements();
			while (orEnum.hasMoreElements()) {
				ORManager orm = (ORManager) orEnum.nextElement();
				sb.append("   <!--#  ORManager:  " + orm.getSystemName() + " (" + orm.getDBName() + ")     -->\r\n");
				sb.append(orm.getORMaps());
			}
			sb.append("</OR>\r\n");
			FileUtilities.toFile(sb.toString(), "ormap.txt");
		}

		return;
	}

	/**
	 * The named class needs a public constructor taking (ORManager, table name, object Class). If
	 * either class fails to load, or the constructor is missing or throws, the trace is printed
	 * and null is returned.
	 */
	ORTable newORTable(ORManager orm, String orTableClass, String objName, String tabName) {
		Class cls = null;
		Class cls2 = null;
		ORTable ortable = null;
		try {
			cls = Thread.currentThread().getContextClassLoader().loadClass(orTableClass);
			Constructor constr = cls.getConstructor(ORManager.class, String.class, Class.class);
			ortable = (ORTable) constr.newInstance(orm, tabName,
					Thread.currentThread().getContextClassLoader().loadClass(objName));
			return ortable;
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Reloads the configuration and checks the licence on every call, but runs _init only once.
	 */
	public void initialize() throws Exception {
		// load database configuration
		DatabaseInfo.getDBConfig(DBConfig.DBConfigFile);
		// *** Check for Licence
		Validation.checkLicense();
		if (DBConfig.initialized != true)
			throw new Exception("DB Configuration not initialized");

		if ((DBConfig.initialized == true) && (!Manager.initialized)) {
			try {
				_init(null);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
			// mark the Manager as initialized
			Manager.initialized = true;
		}
	}

	/**
	 * 
	 * @param mgrs
	 *            names of managers that should be initialized.
	 */
	public void initialize(String[] mgrs) throws Exception {
		// load database configuration
		DatabaseInfo.getDBConfig(DBConfig.DBConfigFile);

		// *** Check for Licence
		Validation.checkLicense();
		if (DBConfig.initialized != true)
			throw new Exception("DB Configuration not initialized");
		// initSpecificManager loads the configuration again and builds only the managers named in
		// mgrs.
		initSpecificManager(mgrs);
	}

	/**
	 * 
	 * @param mgrs
	 *            names of managers that should be initialized.
	 */
	public void initSpecificManager(String[] mgrs) throws Exception {
		// load database configuration
		DatabaseInfo.getDBConfig(DBConfig.DBConfigFile);
		if (DBConfig.initialized != true)
			throw new Exception("DB Configuration not initialized");
		// If the Manager is already initialized, mgrs is ignored and no managers are added; the
		// flag is set either way.
		if ((DBConfig.initialized == true) && (!Manager.initialized)) {
			try {
				_init(mgrs);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		}
		// mark the Manager as initialized
		Manager.initialized = true;
	}

	/**
	 * Empties each current manager's pool before _init replaces OR with new managers. A failure in
	 * the rebuild is printed but not rethrown, so callers cannot tell that it failed.
	 */
	public void reInitialize() {
		// refresh connection pool
		Enumeration enumeration = OR.elements();

		// release all pooled connections
		while (enumeration.hasMoreElements()) {
			ORManager mgr = (ORManager) enumeration.nextElement();
			DBConnectionPool dbPool = mgr.getDBTraction().getConnectionPool();
			dbPool.removeAll();
		}

		try {
			_init(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True only when a manager is already registered under that name, which is why sharing
	 * profiles are built in the second pass.
	 */
	private static boolean isSharedPool(String system) {
		boolean b = true;
		ORManager orm = (ORManager) OR.get(system);
		if (orm == null) {
			b = false;
		}
		return b;
	}

	/**
	 * Returns the owning manager's DBTransaction, which the sharing manager receives in place of
	 * its own driver and URL.
	 */
	private static DBTransaction getSharedPool(String system) {
		DBTransaction tran = null;
		ORManager orm = (ORManager) OR.get(system);
		if (orm != null) {
			tran = orm.getDBTraction();
		}
		return tran;
	}

	/**
	 * Merges the same way as the profile loop in _init: later keys overwrite earlier ones, and a
	 * null result adds nothing.
	 */
	private void loadDBConnectFromXML(String xml) throws Exception {
		Hashtable hb = DatabaseInfo.getDBProfile(xml);
		if (hb != null) {
			Enumeration enumeration = hb.keys();
			while (enumeration.hasMoreElements()) {
				String key = (String) enumeration.nextElement();
				ORConf.put(key, hb.get(key));
			}
		} else
			return;
	}

	/**
	 * Adds or replaces a manager outside the XML flow; a later _init or reInitialize discards it.
	 */
	public void registerORManager(String system, ORManager or) {
		if (DBConfig.Debug)
			System.out.println("Manager.registerORManager:" + system + "," + or.getDBName());
		// put it in the hashtable
		OR.put(system, or);
	}

	// Get ORManager
	public ORManager getORManager(String system) {
		// Null for an unknown name or for a profile whose manager failed to build.
		return (ORManager) OR.get(system);
	}

	// Get DB connection info
	public Hashtable getDBConnectionInfo() {
		// Returns the current table itself rather than a copy, and _init later replaces it, so a
		// reference held across a rebuild points to the old table.
		return ORConf;
	}

	public void houseKeepping() {
		if (DBConfig.Debug)
			System.out.println("\n************************\nDBHouseKeeping\n************************\n");
		Enumeration enumeration = OR.elements();

		// houseKeeping connection pool
		while (enumeration.hasMoreElements()) {
			ORManager mgr = (ORManager) enumeration.nextElement();
			DBConnectionPool dbPool = mgr.getDBTraction().getConnectionPool();
			dbPool.notification();
		}
	}

	/**
	 * Each tab or newline becomes one space before the ends are trimmed, e.g. "\tSELECT\n" becomes
	 * "SELECT".
	 */
	private static String _trim(String input) {
		String s = input.replace('\t', ' ');
		s = s.replace('\n', ' ');
		s = s.trim();
		return s;
	}

	/**
	 * Prints, for each class and key, the columns in the same comma-separated field order as
	 * printORColumns.
	 */
	static void dumpOR(String xml) {
		Hashtable ht = DatabaseInfo.loadORMapsFromXml(xml);
		if (ht == null)
			return;
		Enumeration e1 = ht.keys();

		while (e1.hasMoreElements()) {
			String cls = (String) e1.nextElement();
			Hashtable ht2 = (Hashtable) ht.get(cls);
			Enumeration e2 = ht2.keys();
			while (e2.hasMoreElements()) {
				String cl = (String) e2.nextElement();
				System.out.println("ORCoulmn:" + cls + "," + cl);
				ORColumn[] ors = (ORColumn[]) ht2.get(cl);
				for (int i = 0; i < ors.length; i++) {
					ORColumn or = ors[i];
					String c = or.getSetType().toString();
					String s = "" + or.getColumn() + "," + or.getGetter() + "," + or.getSetter() + "," + c + ","
							+ or.isKey() + "," + or.isUpdatable() + "," + or.isControlColumn() + "," + or.getCCGetter();
					System.out.println(s + "\n");
				}
			}
		}

	}

	/**
	 * Every column of every key must name a getter and a setter found by reflection on the class.
	 * One bad column drops that whole class, while other classes still load. Returns false on any
	 * bad column or if the XML yields nothing. A class that fails to load is skipped without
	 * making the result false.
	 */
	static boolean loadAndValidateOR(String xml) {
		if (DBConfig.Debug)
			System.err.println("Loading " + xml + "...");

		boolean error = false;

		Hashtable hORMaps = DatabaseInfo.loadORMapsFromXml(xml);
		if (hORMaps == null) {
			return false;
		}
		Enumeration e1 = hORMaps.keys();

		// iterate classes
		while (e1.hasMoreElements()) {
			String cls = (String) e1.nextElement();

			Class classType = null;

			String[] get_mtds = null;
			String[] set_mtds = null;

			try {
				classType = Thread.currentThread().getContextClassLoader().loadClass(cls);
			} catch (Throwable e) {
				System.err.println("*** Error: Invalid Class - [" + cls + "]");
				continue;
			}

			if (classType != null) {
				get_mtds = Reflect.reflectGetter(classType);
				set_mtds = Reflect.reflectSetter(classType);
			}

			Hashtable ht2 = (Hashtable) hORMaps.get(cls);
			Enumeration e2 = ht2.keys();

			// iterate keys
			boolean doInsert = true;
			while (e2.hasMoreElements()) {
				String cl = (String) e2.nextElement();
				if (DBConfig.Debug)
					System.err.println("Validating " + cls + " (" + cl + ")");

				ORColumn[] ors = (ORColumn[]) ht2.get(cl);

				for (int i = 0; i < ors.length; i++) {
					ORColumn or = ors[i];

					boolean bGet = false;
					for (int j = 0; j < get_mtds.length; j++) {
						// A null getter or setter never matches, so it is reported as missing.
						if (or.getGetter() != null && or.getGetter().equals(get_mtds[j])) {
							bGet = true;
							break;
						}
					}

					boolean bSet = false;
					for (int j = 0; j < set_mtds.length; j++) {
						if (or.getSetter() != null && or.getSetter().equals(set_mtds[j])) {
							bSet = true;
							break;
						}
					}

					if (!bGet) {
						System.err.println("*** Invalid Method: getGetter " + or.getGetter() + "() in " + cls);
					}
					if (!bSet) {
						System.err.println("*** Invalid Method: getSetter " + or.getSetter() + "() in " + cls);
					}
					if (!bGet || !bSet) {
						error = true;
						doInsert = false;
					}
				}
			} // end keys

			// A new class is added whole. For a class already loaded from another file, each key
			// here replaces the same key, and that class's other keys remain.
			if (doInsert) {
				Hashtable _ht = (Hashtable) DatabaseInfo.ORMaps.get(cls);
				if (_ht == null)
					DatabaseInfo.ORMaps.put(cls, ht2);
				else {
					Enumeration enumeration = ht2.keys();
					while (enumeration.hasMoreElements()) {
						String _key = (String) enumeration.nextElement();
						ORColumn[] ors = (ORColumn[]) ht2.get(_key);
						_ht.put(_key, ors);
					}
				}
			}
		} // end classes

		return !error;
	}

	/**
	 * get ORResultParserInterface instance used in this JVM.
	 * 
	 * @return an instance of ORResultParserInterface
	 */
	public ORResultParserInterface getResultParser() {
		return DBConfig.resultParser;
	}

	/**
	 * get ORStatementBinderInterface instance used in this JVM.
	 * 
	 * @return an instance of ORStatementBinderInterface
	 */
	public ORStatementBinderInterface getStatementBinder() {
		return DBConfig.statementBinder;
	}

	/**
	 * Prints nothing for null. Otherwise prints a header, then one line per column: column,
	 * getter, setter, set type, key, updatable, control column and control-column getter.
	 */
	static void printORColumns(String name, ORColumn[] ors) {
		if (ors == null)
			return;

		System.out.println("*** " + name + " ***\n");

		for (int i = 0; i < ors.length; i++) {
			ORColumn or = ors[i];
			String c = or.getSetType().toString();
			String s = "" + or.getColumn() + "," + or.getGetter() + "," + or.getSetter() + "," + c + "," + or.isKey()
					+ "," + or.isUpdatable() + "," + or.isControlColumn() + "," + or.getCCGetter();
			System.out.println(s + "\n");
		}
	}

	public static void main(String argv[]) {
	}
}
