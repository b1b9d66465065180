package com.calvono.db.or;

import com.calvono.db.connection.DBConfig;
import com.calvono.db.connection.Manager;

/** The configuration that all tests share, whatever their order. */
public class TestSetup {
	public static final String CONFIG = "src/test/resources/config/DBConfig.xml";

	/** the start with config/ (refused by the licence), then the managers, behind it */
	public static ORManager manager(String name) throws Exception {
		// Starting with config/ is refused by the licence. The test config file and managers are
		// then set up behind it, on every call, so test order does not matter.
		ORMappingStartup.init_aux("config");
		DBConfig.DBConfigFile = CONFIG;
		Manager.getInstance().initSpecificManager(null);
		return Manager.getInstance().getORManager(name);
	}
}
