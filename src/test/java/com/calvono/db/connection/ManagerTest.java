/*
 * Exercises Manager start-up and reconfiguration: start-up through main, the shipped default
 * manager, dumping and rereading OR maps, failed initialisations, map validation and parameter
 * defaults. Tests that break the static configuration rebuild the Test manager in finally, because
 * the other tests rely on it.
 */
package com.calvono.db.connection;

import static org.junit.Assert.*;

import com.calvono.db.log.DBLoggerInfo;
import com.calvono.db.or.Item;
import com.calvono.db.or.ORColumn;
import com.calvono.db.or.ORManager;
import com.calvono.db.or.ORMappingStartup;
import com.calvono.db.or.TestSetup;
import com.calvono.foundation.log.LoggerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Hashtable;

import org.junit.Test;

public class ManagerTest {

	@Test
	public void startReadsConfigStartsLoggingAndIsRefusedByTheLicence() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Standard output is captured to look for the licence message, and it is restored in
		// finally even if main throws.
		System.setOut(new PrintStream(buf, true));
		try {
			ORMappingStartup.main(new String[] { "ConfigRootPath=config" });
		} finally {
			System.setOut(out);
		}
		assertTrue(DBConfig.initialized);
		assertEquals("config/log4j.xml", DBConfig.logConfigFile);
		assertTrue(LoggerManager.getInstance().isInitialized());
		assertTrue(buf.toString().contains("The licence is not valid"));
		assertFalse(buf.toString().contains("Running OK"));
	}

	@Test
	public void initializationBuildsTheShippedDefaultManager() throws Exception {
		ORManager orm = TestSetup.manager("Default");
		assertNotNull(orm.getConnection());
		assertFalse(orm.getConnection().isClosed());
		assertEquals("EK_LOG", orm.getTable(DBLoggerInfo.class).getTableName());
	}

	@Test
	public void dumpedMapsReadBack() throws Exception {
		TestSetup.manager("Test");
		DBConfig.PRINT_ORMAP_XML = true;
		try {
			// With the flag on, reInitialize writes the maps to ormap.txt in the working
			// directory; the file is read back and then deleted. The flag is reset so that later
			// initialisations do not write it again.
			Manager.getInstance().reInitialize();
		} finally {
			DBConfig.PRINT_ORMAP_XML = false;
		}
		Hashtable maps = DatabaseInfo.loadORMapsFromXml("ormap.txt");
		new File("ormap.txt").delete();
		// The dump keys each table in lower case, so Item's columns are found under item.
		ORColumn[] cols = (ORColumn[]) ((Hashtable) maps.get(Item.class.getName())).get("item");
		assertEquals(6, cols.length);
		assertTrue(cols[0].isKey());
		assertEquals(java.math.BigDecimal.class, cols[2].getSetType());
		assertTrue(cols[5].checkConcurrency());
		assertEquals("getOldVersion", cols[5].getCCGetter());
		assertEquals(8, ((ORColumn[]) ((Hashtable) maps.get(DBLoggerInfo.class.getName())).get("ek_log")).length);
	}

	@Test
	public void missingDBConfigIsNotInitialized() throws Exception {
		TestSetup.manager("Test");
		// With initialized cleared and the config file missing, initSpecificManager must throw
		// this exact message.
		DBConfig.initialized = false;
		DBConfig.DBConfigFile = "config/none.xml";
		try {
			Manager.getInstance().initSpecificManager(null);
			fail();
		} catch (Exception e) {
			assertEquals("DB Configuration not initialized", e.getMessage());
		} finally {
			TestSetup.manager("Test");
		}
	}

	@Test
	public void failedInitializationIsReportedAndNotMarkedDone() throws Exception {
		TestSetup.manager("Test");
		Manager.initialized = false;
		// Without DBConnectFiles the JTS config alone cannot initialise, and Manager must stay
		// uninitialised after the failure.
		DBConfig.DBConnectFiles = null;
		DBConfig.DBConfigFile = "src/test/resources/config/JTSConfig.xml";
		try {
			Manager.getInstance().initSpecificManager(null);
			fail();
		} catch (Exception e) {
			assertEquals("DB Configuration file missing", e.getMessage());
			assertFalse(Manager.getInstance().isInitialized());
		} finally {
			TestSetup.manager("Test");
		}
		assertTrue(Manager.getInstance().isInitialized());
	}

	@Test
	public void profileDoesNotPrintItsPassword() {
		DBProfile db = new DBProfile();
		db.setPassword("secret");
		assertFalse(db.toString().contains("secret"));
	}

	@Test
	public void mapWithAGetterTheClassLacksIsNotRegistered() throws Exception {
		TestSetup.manager("Test");
		assertFalse(Manager.loadAndValidateOR("src/test/resources/config/BadORMap.xml"));
		assertNull(((Hashtable) DatabaseInfo.ORMaps.get(Item.class.getName())).get("ITEM_BAD"));
		assertNull(DatabaseInfo.getORColumns(Item.class, "ITEM_BAD"));
		// The rejected map is absent, while the valid one is still found: owner.item loses its
		// prefix and matches item.
		assertNotNull(DatabaseInfo.getORColumns(Item.class, "owner.item"));
	}

	@Test
	public void missingConnectParametersTakeTheirDefaults() throws Exception {
		ORManager orm = TestSetup.manager("Second");
		// The Second profile gives no pool sizes, so the defaults 10 and 1 come back and its pool
		// gets 10 connections. Test sets 2 for this manager class, and a class with no profile
		// also gets 10.
		assertEquals("10", DatabaseInfo.getDBParm("Second", orm.getClass().getName(), "MAXDBCONN"));
		assertEquals("1", DatabaseInfo.getDBParm("Second", orm.getClass().getName(), "NUMDBCONN"));
		assertEquals("2", DatabaseInfo.getDBParm("Test", orm.getClass().getName(), "MAXDBCONN"));
		assertEquals("10", DatabaseInfo.getDBParm("Test", "com.calvono.db.or.ORManager", "MAXDBCONN"));
		assertEquals(10, orm.getDBTraction().getConnectionPool().getMaxConnection());
		assertNotNull(orm.getConnection());
	}
}
