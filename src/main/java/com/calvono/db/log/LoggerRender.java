/*
 * Inserts a log object as one table row through the OR mapping layer. log looks up the named
 * ORManager, picks the table mapping from the object alone or from the given table name, opens it,
 * and prepares that table's insert statement. Each mapped column's value is then read through the
 * column's getter and bound in order before the update runs. Failing to get the manager or table
 * returns without logging, while bind or insert failures close the statement and throw.
 */
package com.calvono.db.log;

import com.calvono.db.connection.Manager;
import com.calvono.db.or.ORColumn;
import com.calvono.db.or.ORManager;
import com.calvono.db.or.ORStatementBinderInterface;
import com.calvono.db.or.ORTable;
import com.calvono.foundation.log.jdbc.DBLogInterface;
import com.calvono.foundation.util.Reflect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Enumeration;

public class LoggerRender implements DBLogInterface {
	protected String tableName = null;
	/**
	 * Manager name used when the no-argument constructor is chosen.
	 */
	protected String ORManagerName = "Default";
	
	public LoggerRender(){}
	public LoggerRender(String ORManagerName){
	  this.ORManagerName = ORManagerName;	
	}
	public LoggerRender(String ORManagerName, String tableName){
		this.ORManagerName = ORManagerName;	
	  this.tableName = tableName; 	
	}
	
	public void log(Object obj)throws Exception {
		
	 ORManager db = null;
	  try {
	  	db = Manager.getInstance().getORManager(ORManagerName);
	  }
	  catch (Throwable e){
	  	// Logging is skipped silently if the manager cannot be found.
	  	return;
	  }   
	  
	  ORTable tbl;
	  try{
	  	
	  	if (tableName==null)
	  	   tbl = db.getTable(obj);
	  	 else 
	  	   tbl = db.getTable(obj,tableName);
	  	tbl.open();
	  }
	  catch (Throwable e) {
	  	// Any failure in finding or opening the table likewise drops the record without an error.
	  	return;
	  }
	  
	  System.out.println("-- from LoggerRender");
	  Connection con = db.getConnection();
		System.out.println("--- END from LoggerRender");
	  PreparedStatement _jdbcTblInsStmt = con.prepareStatement(tbl.getJdbcInsStmtStr());
	  int cols = 1;
	  ORStatementBinderInterface binder = Manager.getInstance().getStatementBinder();
		binder.setMetaData(db.getMetaData(con));
	  	  		
	  // bind each column value read from the object through its getter
	  Enumeration i = tbl.getJdbcTblColumns().elements();
	  try{
	  while (i.hasMoreElements()) {
	    ORColumn desc = (ORColumn) i.nextElement();
	    Object value = _get(desc,obj); 
	    
	  	// binder.set returns the next parameter index; cols starts at 1 because JDBC parameters
	  	// are 1-based, and advances by however many parameters each column used.
	  	cols = binder.set(value, cols, _jdbcTblInsStmt, desc.getSetType());	  	
	  }
	  }
	  catch (Exception e){
		  _jdbcTblInsStmt.close();
		  throw e;
	  }
	  
	  try{
		  _jdbcTblInsStmt.executeUpdate();
		  _jdbcTblInsStmt.close();
		}
		catch (Exception e){
			_jdbcTblInsStmt.close();
			 // tableName is null here when the mapping was chosen from the object alone.
			 String msg =ErrorMessage.getMessage("DBLOG_MSG1")+ 
		    		e.getMessage()+" for "+obj.getClass().getName()+"/"+tableName;
		    throw new Exception(msg);  		
		}
	  
	 
	}
	
	
	/**
	 * Calls the getter named by the column through Reflect.run; any Throwable is wrapped in a
	 * plain Exception naming the class and getter plus the cause's message, without attaching the
	 * cause.
	 */
	protected Object _get(ORColumn desc, Object obj) throws Exception {
	  String fn = desc.getGetter();
	  Object value = null;
	  
	  try {
	    value = Reflect.run(fn, obj);
	    return value;
	  }
	  catch (Throwable e) {
	  	String msg =ErrorMessage.getMessage("ORM_MSG11")+
	  		" "+obj.getClass().getName()+"."+fn+":"+e.getMessage();
	    throw new Exception(msg);	    
	  }

	  
	}
	

  
	
}
