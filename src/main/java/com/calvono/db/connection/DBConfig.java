package com.calvono.db.connection;

import com.calvono.db.or.ORResultParser;
import com.calvono.db.or.ORResultParserInterface;
import com.calvono.db.or.ORStatementBinder;
import com.calvono.db.or.ORStatementBinderInterface;

/**
 * DBConfig provides KERNEL specific static configurations which are read from
 * DBConfig.xml via DatabaseInfo.getDBConfig if "config/DBConfig.xml" exists
 *
 * @see com.calvono.db.connection.Manager
 */

public class DBConfig {

		
	/**
	*	DBConfig has been initialized
	*/	
	public static boolean initialized = false;
	/**
	 * Public, static and non-final, so any code can change these at runtime; nothing in this class
	 * checks or guards a new value.
	 */
	public static boolean Debug = false;
	public static boolean PRINT_ORMAP_XML = false;
	public static boolean LOG_FILE = false;
	public static boolean LOG_DB = false;
	
	/**
	*	If TRANSACTIONAL_DB is true, Manager is DTC enabled, otherwise, Non-DTC enabled.
	*/
	public static boolean TRANSACTIONAL_DB = true;

	/**
	*	The path of your application config directory, without ending '/'
	*/
	public static String home = "";

	/**
	*	The host of your application  (example:192.168.1.9)
	*/

	public static String localhost = "";
	/**
	*	DBConfig.xml full path
	*/
	public static String DBConfigFile = "config/DBConfig.xml";

	/**
	*	DBConnect.xml full path which should map the content of DBConnect.dtd.
	*	NOTE: If you want to use DBConnect.xml which located in other than 
	*   "config/DBConnect.xml"directory, you must set this value
	*/
	public static String[] DBConnectFiles = { "config/DBConnect.xml" };

	/**
	*	ORMap.xml full path which should map the content of ORMap.dtd.
	*
	*/
	public static String[] ORMapXmlFiles = { "" };

	/**
	*	log4j configuration file path (example:./config/log4j.xml)
	*
	*/
	public static String logConfigFile = "";

	/**
	* MAX row from DB
	*/
	public static int MAX_ROW = 10000;

	/**
	* BigDecimal scale
	*/
	public static int BIGDECIMAL_SCALE = 8;
	
	/**
	* BigDecimal round method
	*/
	public static int BIGDECIMAL_ROUND = 4;



	
	

	// Core - JTS

	/**
	*	ContextFactory name is required when you use KERNEL
	*   transactional security layer and connect to Application Server layer.
	*   Otherwise, can be ignore.
	*/
	public static String ContextFactory = "weblogic.jndi.WLInitialContextFactory";

	/**
	*	JTS URL is required when you use KERNEL transactional security layer 
	*   and connect to Application Server layer, it is ignored otherwise.
	*/
	public static String jtsURL = "";

	/**
	*	JTS user transaction naming that was registered by the Application Server is 
	*   required when you use KERNEL transactional security layer and connect to 
	*   Application Server layer, it is ignored otherwise.
	*/
	public static String JTS_UT_NAMING = "javax.transaction.UserTransaction";
	/**
	*	JTS Data Source naming that was registered by the Application Server is 
	*   required when you use KERNEL transactional security layer and connect to
	*   Application Server layer, it is ignored otherwise.
	*/
	public static String JTS_DS_NAMING = "weblogic.jdbc.jts.KernlPool";
  

	
	/**
	 * Empty strings by default. This class only holds these values and never checks them.
	 */
	public static String USER = "";
	public static String PASSWORD = "";
	public static String JDBC_DRIVER = "";
	public static String JDBC_URL = "";

	public static String securityKey = "";



	/**
	 * One shared instance of each serves every caller. The fields are non-final, so another
	 * implementation of the interface can be assigned in its place.
	 */
	public static ORResultParserInterface resultParser = new ORResultParser();
	public static ORStatementBinderInterface statementBinder = new ORStatementBinder();


	
}
