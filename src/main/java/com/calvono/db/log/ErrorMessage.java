/*
 * Holds a fixed table of message texts keyed by string ids and hands them out, either as stored or
 * with MessageFormat placeholders filled in. The table is one static Properties object filled once
 * when the class loads, and every lookup goes through getMessage, which format builds on. Ids are
 * grouped by prefix for the database transaction, object/relation mapping, table, result set and
 * logger code that use them.
 */
package com.calvono.db.log;

import java.text.MessageFormat;
import java.util.Properties;

public class ErrorMessage {
  /**
   * Returns the stored text for id. An id with no entry gives null, because getProperty returns
   * null for a missing key; a null id makes the Properties lookup throw, and the empty catch turns
   * that into the empty string set before the try.
   */
  public static String getMessage(String id) {
  	
    String msg = "";
    try {
      msg = Msgs.getProperty(id);
    }
    catch (Exception ex){}
    return msg;
  }

  /**
   * Looks the pattern up through getMessage and fills {n} placeholders from formatObjects by
   * position. For example, DBINFO_MSG2 with {"port", "main"} gives "DB Connection parameter ( port
   * ) missing for main, use the default". A placeholder with no matching array element, or a null
   * array, is printed as the literal "{n}".
   */
  public static String format(String messageId, Object[] formatObjects) {
    String msg = getMessage(messageId);
    // Ids must have an entry here, since an unknown id reaches MessageFormat as a null pattern.
    String message = MessageFormat.format(msg, formatObjects);
    return message;
  }

  public static void main(String[] argv) {
  }
  /**
   * Declared above the static block because static initializers run in textual order, so the map
   * exists before the first put.
   */
  static Properties Msgs = new Properties();

  static {
  	// These two entries are plain strings reached through the same getMessage lookup; nothing in
  	// this class reads them itself.
  	Msgs.put("SYS_MSG2","com.calvono.foundation.middleware.bf.authentication.Ecb");
  	Msgs.put("SYS_MSG3","9999999999000000000099999999990000000000");
    //DB transaction errors
    Msgs.put("DBMsg_TRANS_NOT_INIT", "Transaction Manager not initialized");
    Msgs.put("DBMsg_TRANS_NOT_STARTED", "No transaction started");
    Msgs.put("DBMsg_INVALID_SESSION", "Invalid Session ID");
    Msgs.put("DBMsg_TRANS_FULL", "Too many transactions");
    Msgs.put("DBMsg_CONN_FAILS", "Database connection fails");
    Msgs.put("DBMsg_DS_NOT_FOUND", "Data source not found");

    
    Msgs.put("DBINFO_MSG1", "getDBParm:");
    Msgs.put("DBINFO_MSG2", "DB Connection parameter ( {0} ) missing for {1}, use the default");
        
    Msgs.put("orMgr", "[ORManager:, {0} ; {1} ]");
    
    // for processing DBInfo 
    Msgs.put("user", "      USER: {0}");
    Msgs.put("pwd", "  PASSWORD: {0}");
    Msgs.put("tblowner", "TABLEOWNER: {0}");
    Msgs.put("sharedPool", "SHAREDPOOL:true");
    
    // for DBTransaction
    Msgs.put("dBTransaction", "DBTransaction:");
    
    // ORManager messages
    Msgs.put("ORM_MSG1", "[JDBCDBCHK00] Unknown object / relation mapping: {0}");
    Msgs.put("ORM_MSG2", "[JDBCDBCHK00] Unknown object type: {0}");
    // The trailing space lets callers append a name straight after the text.
    Msgs.put("ORM_MSG3", "No ORTable registered for ");
    Msgs.put("ORM_MSG4", "Time taken for transaction:");
    Msgs.put("ORM_MSG5", "Unknown class");
    Msgs.put("ORM_MSG6", "Unknown context object passed in");
    
    Msgs.put("ORM_MSG7", "[JDBCTBQRYSQL00] ");
    Msgs.put("ORM_MSG8", "[JDBCTBQRYSQL00]");
    Msgs.put("ORM_MSG9", "[JDBCTBQRYSQL00]");
    Msgs.put("ORM_MSG10", "[JDBCTBQRYSQL00]");
    
    //_get unable to call function msg
    Msgs.put("ORM_MSG11", "[ORManager._get]");
    //_set unable to call function msg
    Msgs.put("ORM_MSG12", "[ORManager._set]");
    
    Msgs.put("ORM_MSG13","rollback");
    Msgs.put("ORM_MSG14","user managed transaction");
    Msgs.put("ORM_MSG15","rollback user managed transaction");
    Msgs.put("ORM_MSG16","commit");
    Msgs.put("ORM_MSG17","commit user managed transaction");
    Msgs.put("ORM_MSG18","begin transaction");
    Msgs.put("ORM_MSG19","setConcurrencyCheck");
    
    //ORTable messages
    Msgs.put("ORT_MSG1", "Time taken:");
    Msgs.put("ORT_MSG2", "[JDBCTBQRYSQL00]");
    Msgs.put("ORT_MSG3", "[JDBCTBPREP00]");
    Msgs.put("ORT_MSG4", "ORTable::insert object:");
    Msgs.put("ORT_MSG5", "[JDBCTBINS00]");
    Msgs.put("ORT_MSG6", "[JDBCTBSAV00]");
    Msgs.put("ORT_MSG7", "ORTable::save object:");
    Msgs.put("ORT_MSG8", "ORTable::remove object:");
    Msgs.put("ORT_MSG9", "[JDBCTBDEL00]");
    
    Msgs.put("ORT_MSG10", "[ORTable::remove(Object)]");
    Msgs.put("ORT_MSG11", "[JDBCTBQRY00] No column to query ID");
    Msgs.put("ORT_MSG12", "[JDBCTBLQRY02]");
    
    Msgs.put("ORT_MSG13", "[JDBCTBQRY10] Cannot formulate SQL statement");
    Msgs.put("ORT_MSG14", "[JDBCTBLQRY11]");
    Msgs.put("ORT_MSG15", "[JDBCTBLQRY20]");
    Msgs.put("ORT_MSG16", "[JDBCTBPAR00] {0} : Cannot instantiate class with default constructor");
    
    Msgs.put("ORT_MSG17", "[JDBCTBPAR01] {0} : Cannot access constructor");
    // Takes five arguments, {0} to {4}; callers passing fewer see the unfilled placeholders in the
    // output.
    Msgs.put("ORT_MSG18", "[JDBCTBPAR02] {0} . {1} : throw {2} with message: {3} . Retrieved value was {4}");
    Msgs.put("ORT_MSG19", "[JDBCTBPAR03] {0} . {1} : Unknown object method");
    Msgs.put("ORT_MSG20", "[JDBCTBPAR04] {0} . {1} : Wrong type of argument retrieved: {2} instead! ");
    Msgs.put("ORT_MSG21", "[JDBCTBPAR05] {0} . {1} ( {2} ): function inaccessible!");
    Msgs.put("ORT_MSG22", "_initORTable: unable to get ORColumn specs from XML for ");
    Msgs.put("ORT_MSG23", "[JDBCTBLEXE00]");
    
    Msgs.put("ORT_MSG24", "[JDBCTBRUN00] {0} . {1} : {2} ");
    Msgs.put("ORT_MSG25", "[JDBCTBRUN01] {0} . {1} : Unknown object method ");
    Msgs.put("ORT_MSG26", "[JDBCTBRUN02] {0} . {1} : Cannot access object method ");
    Msgs.put("ORT_MSG27", "[JDBCTBRUN03] {0} . {1} : Wrong number of arguments ");
    Msgs.put("ORT_MSG28", "[JDBCTBLSET00]  ");
    
    
    Msgs.put("ORT_MSG29","[JDBCTBLINSKEY00]");
    Msgs.put("ORT_MSG30","[JDBCTBLINSKEY01]");
    
    

    Msgs.put("ORT_LOGTABLE", "EK_LOG");
    
    //ORResultset message
    Msgs.put("ORR_MSG1", "Invalid ResultSet object");
    Msgs.put("ORR_MSG2", "Invalid Statement object");
		Msgs.put("ORR_MSG3","[JDBCTBLQRY20]");
    //Logger messages
    Msgs.put("DBLOG_MSG1", "[LoggerRender.log] ");
    
    Msgs.put("FLOG_MSG1", "Trouble opening log file:");
    Msgs.put("FLOG_MSG2", "sid");
    Msgs.put("FLOG_MSG3", "uid");
    Msgs.put("FLOG_MSG4", "ip");
    Msgs.put("FLOG_MSG5", "module");
    Msgs.put("FLOG_MSG6", "ops");
    Msgs.put("FLOG_MSG7", "Message");
    // Each level tag is padded inside the brackets to ten characters, so log lines stay aligned
    // whatever the level.
    Msgs.put("FLOG_MSG11","[Info    ]");
    Msgs.put("FLOG_MSG12","[Fatal   ]");
    Msgs.put("FLOG_MSG13","[Critical]");
    Msgs.put("FLOG_MSG14","[Error   ]");
    Msgs.put("FLOG_MSG15","[Warning ]");
    Msgs.put("FLOG_MSG16","[Debug   ]");
    Msgs.put("FLOG_MSG17","[Trace   ]");
    Msgs.put("FLOG_MSG18","[DB/SQL  ]");
    
    // The angle-bracket tags below are padded to fourteen characters each, while the bracketed
    // INFO, DEBUG, TRACE and DBSQL tags are not padded.
    Msgs.put("SLOG_MSG1", "====================");
    Msgs.put("SLOG_MSG2", "[INFO]");
    Msgs.put("SLOG_MSG3", "<<  Fatal   >>");
    Msgs.put("SLOG_MSG4", "<< Critical >>");
    Msgs.put("SLOG_MSG5", "<<  Error   >>");
    Msgs.put("SLOG_MSG6", "<< Warning  >>");
    Msgs.put("SLOG_MSG7", "[DEBUG]");
    Msgs.put("SLOG_MSG8", "[TRACE]");
    Msgs.put("SLOG_MSG9", "[DBSQL]");
    
    
  }
  
}
