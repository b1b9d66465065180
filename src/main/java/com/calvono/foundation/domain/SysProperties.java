package com.calvono.foundation.domain;

import com.calvono.db.connection.DBConfig;
import com.calvono.foundation.log.LogConfig;
import com.calvono.foundation.log.LoggerManager;

/**
 * System properties, set at start-up.
 */
public class SysProperties {

	/**
	*	The application home (config) directory
	*/
	public static String home = "";

	/**
	*	starts the logging from LogConfig.file, else from DBConfig.logConfigFile
	*/
	public static void init() {
		String f = LogConfig.file;
		if (f == null || f.length() < 1)
			f = DBConfig.logConfigFile;
		LoggerManager.getInstance().init(f);
	}
}
