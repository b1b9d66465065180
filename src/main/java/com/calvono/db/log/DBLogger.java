package com.calvono.db.log;

import com.calvono.db.connection.DBConfig;
import com.calvono.foundation.log.LogConfig;
import com.calvono.foundation.log.LogMessage;
import com.calvono.foundation.log.Logger;
import com.calvono.foundation.log.LoggerManager;

/**
* This is the main interface class for logging.<p>
*
* Level values handled: 1 and 2 fatal, 3 error, 4 warning, 5 info,
* any other value debug.
*/

public class DBLogger {
	static Logger _log = null;
	static boolean initialized=false;
	
	static void init(){
		// The config file is set only when none is set yet, so a file chosen earlier by the
		// application wins over DBConfig.logConfigFile.
		if (LogConfig.file == null)
		    LogConfig.file = DBConfig.logConfigFile; //use dblogging conf file
		_log = LoggerManager.getInstance().getLogger(DBLogger.class);
	}
	/**
	 * A convenient method to log error and informaional messages.<br>
	 * @param _msg - message to log
	 * @see com.calvono.foundation.log.LogConfig
	 */
	public static void log(DBLoggerInfo _msg){
		if (!initialized) init();
		// If no logger could be obtained, the message is dropped without an error.
		if (_log==null) return;
		LogMessage msg=new LogMessage();
		msg.setMessage(_msg);
		// The level is held as text. setLogLevel turns null or empty into "0", which falls to
		// debug. A non-numeric value makes parseInt throw NumberFormatException to the caller.
		int level=Integer.parseInt(_msg.getLogLevel());
		switch (level){
			case 1: //levels 1 and 2 are both logged as fatal
			case 2:
				_log.fatal(msg);				
				break;		

	  		case 3:
	    			_log.error(msg);
	    			break;
	  		case 4:
	    			_log.warn(msg);
	    			break;	    	
	    			
	  		case 5:    	
	   			_log.info(msg);
	  			break;
	  			
	  		// Any level outside 1 to 5, including 0 and negatives, is logged as debug.
	  		default: 
	  				_log.debug(msg);
		}// switch end
	}
	/**
	 * A convenient method to log error and informaional messages.<br>
	 * @param msg - message to log
	 * @see com.calvono.foundation.log.LogConfig
	 */
	public static void log(LogMessage msg){
		if (!initialized) init();
		if (_log==null) return;
		int level=msg.getLogLevel();
		switch (level){
			case 1: //levels 1 and 2 are both logged as fatal
       		
			case 2:  
				_log.fatal(msg);
				
				break;		

	  		case 3:
	    			_log.error(msg);
	    			break;
	  		case 4:
	    			_log.warn(msg);
	    			break;	    	
	    			
	  		case 5:    	
	   			_log.info(msg);
	  			break;
	  			
	  		default: 
	  			_log.debug(msg);
		}// switch end
	}
	/**
	 * A convenient method to log informaional messages.<br>
	 * @param msg - information message text
	 *
	 */
	public static void log(String msg){
		if (!initialized) init();
		if (_log==null) return;
		_log.info(msg);
	}
	/**
	 * A convenient method to log debug messages.<br>
	 * @param msg - debug message text
	 *
	 */
	public static void debug(String msg){
		if (!initialized) init();
		if (_log==null) return;
		_log.debug(msg);
	}	
	/**
	 * A convenient method to log error messages with specified level
	 * @param level - logging level
	 * @param msg - error message
	 */
	public static void log(int level, String msg){
		if (!initialized) init();
		if (_log==null) return;		
		switch (level){
			case 1: //levels 1 and 2 are both logged as fatal
			case 2: 
	    			_log.fatal(msg); 
				break;	  		
		  		 
	  		case 3:
	    			_log.error(msg);
	    			break;
	  		case 4:
	    			_log.warn(msg);
	    			break;	    	
	    			
	  		case 5:    	
	   			_log.info(msg);
	  			break;
	  			
	  		default: 
	  			_log.debug(msg);
		}// switch end
	}
	
	/**
	 * A convenient method to log error and informaional messages
	 * to the logger of the given category.<br>
	 * @param level - logging level
	 * @param category - logger category name
	 * @param msg - message to log
	 * @see com.calvono.foundation.log.LogConfig
	 */
	public static void log(int level, String category, String msg){
			if (!initialized) init();
			// The logger is looked up by category on every call instead of using _log, so a null
			// result skips only this message. init still runs first, so the config file is set
			// before the lookup.
			Logger _lg=LoggerManager.getInstance().getLogger(category);
			if (_lg==null) return;
			
			switch (level){
				case 1: //levels 1 and 2 are both logged as fatal
				case 2: 
		    			_lg.fatal(msg); 
					break;	  		
			  		 
		  		case 3:
		    			_lg.error(msg);
		    			break;
		  		case 4:
		    			_lg.warn(msg);
		    			break;	    	
		    			
		  		case 5:    	
		   			_lg.info(msg);
		  			break;
		  			
		  		default: 
		  			_lg.debug(msg);
			}// switch end
		}
}
