package com.calvono.foundation.log;

/**
 * Static settings of the logging.
 */
public class LogConfig {

	/**
	*	log4j XML configuration file, null when not set
	*/
	public static String file = null;
	public static boolean Debug = false;

	/**
	*	class implementing com.calvono.foundation.log.jdbc.DBLogInterface, used by LogJdbcAppender
	*/
	public static String DBLogImplClass = "com.calvono.db.log.LoggerRender";

	/**
	*	class and static method called by LogJmsAppender
	*/
	public static String JMSLogImplClass = "";
	public static String JMSLogMethod = "log";
}
