/*
 * Wraps an open JDBC ResultSet and its Statement and turns rows into objects by handing the
 * cursor, connection and column specs to ORTable.parseResult. Callers construct it, then call
 * setORColumns, setStatement and setResultSet before reading; the collection and getObject methods
 * throw when those are missing. Scrolling methods act only on a scrollable result set and
 * otherwise return false or do nothing, and close releases result set and statement together.
 */
package com.calvono.db.or;

import com.calvono.db.connection.DBConfig;
import com.calvono.db.log.ErrorMessage;
import com.calvono.foundation.log.Logger;
import com.calvono.foundation.log.LoggerManager;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Vector;

public class ORResultSet
    implements Serializable
{

    Connection con;
    ORTable or =null;
    Statement statement =null;
    ResultSet results =null;
    Vector orColumns =null;
    /**
     * Stays forward-only until setResultSet reads the real type, so scrolling calls are ignored by
     * default.
     */
    int rs_type = ResultSet.TYPE_FORWARD_ONLY;
    long sessionid = 0;

    /**
     * Creates logger
     */
    static Logger log =null;

    /**
     * Fetches the logger on first use; if the manager returns null, the lookup is retried on every
     * later call and logging is skipped.
     */
    static boolean isLoggerEnabled(){
        if(log == null) {
            log = LoggerManager.getInstance().getLogger(ORResultSet.class);
            }
        return log != null;
    }
    
    public ORResultSet(){}

    public ORResultSet(Connection con, ORTable _or,long _sessionid) {
        this.con = con;
        this.or =_or;
        sessionid = _sessionid;
    }

    public void setORColumns(Vector orc) {
        this.orColumns = orc;
    }

    public void setStatement(Statement _statement) {
        this.statement = _statement;
    }

    public void setResultSet(ResultSet _results) {
        this.results = _results;
        // If getType throws, rs_type keeps its previous value, which is forward-only for a fresh
        // object.
        try { rs_type =results.getType();}catch(Exception e) { /* no-op */ }
    }

    public ResultSet getResultSet() { return this.results;}


    public boolean first() throws Exception {
        if (rs_type != ResultSet.TYPE_FORWARD_ONLY )
            return results.first();
        return false;
    }

    public void beforeFirst() throws Exception {
        if (rs_type != ResultSet.TYPE_FORWARD_ONLY )
            results.beforeFirst();
    }

    public boolean previous() throws Exception {
        if (rs_type != ResultSet.TYPE_FORWARD_ONLY )
            return results.previous();
        return false;
    }

    /**
     * Not gated by rs_type, since forward-only cursors still support next.
     */
    public boolean next() throws Exception {
        return results.next();
    }

    public boolean last()  throws Exception{
        if (rs_type != ResultSet.TYPE_FORWARD_ONLY )
            return results.last();
        return false;
    }

    public void afterLast() throws Exception {
        if (rs_type != ResultSet.TYPE_FORWARD_ONLY )
            results.afterLast();
    }

    public void relative(int i) throws Exception {
        if (rs_type != ResultSet.TYPE_FORWARD_ONLY )
            results.relative(i);
    }

    /**
     * Unlike the scrolling methods, this always reaches the driver.
     */
    public void refreshRow() throws Exception {
        results.refreshRow();
    }

  public void close()  throws Exception {
    // Both fields are nulled afterwards, so a second close returns here without touching the
    // driver.
    if (results==null) return;
    results.close();
    statement.close();
    this.results =null;
    this.statement =null;
  }

  /**
   * 使用默认的最大行数 DBConfig.MAX_ROW。
   */
  public Vector toVector()
      throws Exception {
    return toVector(0, DBConfig.MAX_ROW);
  }

  /**
   *  将返回结果集中的记录存入Vector对象中，参数解释start为起始地址为0  maxRow为返回数据条数
   */
  public Vector toVector(long start_idx, long max_row)
      throws Exception {
    if (this.results == null) {
      throw new Exception( ErrorMessage.getMessage("ORR_MSG1"));
    }

    if (this.statement == null) {
      throw new Exception( ErrorMessage.getMessage("ORR_MSG2"));
    }

    if (this.orColumns == null) {
      throw new Exception("No OR Mapping specs found");
    }

    Vector list = new Vector();
    // Counter starts at -1 so the first row read has index 0; with start_idx 2 and max_row 3, rows
    // 0 and 1 are read and skipped, rows 2 to 4 are parsed, and the cursor stays on row 4.
    long i = -1;
    try {
      while (this.results.next()) {
        i++;
        if (i < start_idx)
          continue;
        Object component = or.parseResult(con, results, orColumns);
        list.addElement(component);
        // The size check runs after adding, so a max_row of 0 or less still returns one row when
        // any row is reached.
        if (list.size() >= max_row)
          return list;
      }
    }
    catch (Exception e) {
    	if (or != null && isLoggerEnabled()) {  
	        log.error(or.getLogMessage(sessionid,or.getMgrName(),//todo 动态定义
	                "toVector()",
	                ErrorMessage.getMessage("ORR_MSG3")+" " + e.getMessage())    );  
    	}
        // Rethrown as a plain Exception carrying only the message, so the original type and stack
        // trace do not reach the caller.
        throw new Exception(e.getMessage());
    }
    return list;
  }

  /**
   * 使用默认的最大行数 DBConfig.MAX_ROW。
   */
  public ArrayList toArrayList()
      throws Exception {
    return toArrayList(0, DBConfig.MAX_ROW);
  }

  /**
   *  将返回结果集中的记录存入ArrayList对象中，参数解释start为起始地址为0  maxRow为返回数据条数
   */
  public ArrayList toArrayList(long start_idx, long max_row)
      throws Exception {
    if (this.results == null) {
      throw new Exception( ErrorMessage.getMessage("ORR_MSG1"));
    }

    if (this.statement == null) {
      throw new Exception( ErrorMessage.getMessage("ORR_MSG2"));
    }

    if (this.orColumns == null) {
      throw new Exception("No OR Mapping specs found");
    }

    ArrayList list = new ArrayList();
    long i = -1;
    try {
      while (this.results.next()) {
        i++;
        // Same skip-and-limit logic as toVector.
        if (i < start_idx)
          continue;
        Object component = or.parseResult(con, results, orColumns);
        list.add(component);
        if (list.size() >= max_row)
          return list;
      }
    }
    catch (Exception e) {
    	if (or != null && isLoggerEnabled()) {  
        log.error(or.getLogMessage(sessionid,or.getMgrName(),//todo 动态定义
                "toVector()",
                ErrorMessage.getMessage("ORR_MSG3")+" " + e.getMessage())    );  
    	}
        throw new Exception(e.getMessage());
    }
    return list;
  }


  /**
   * 解析当前行为对象
   */
  public Object getObject()  throws Exception{
    if (this.orColumns == null) {
      throw new Exception("No OR Mapping specs found");
    }
    try {
      // Parses whatever row the cursor is on; the caller must already have moved it with next or
      // another positioning call.
      Object component = or.parseResult(con, results, orColumns);
      return component;
    }
    catch (Exception e) {
      throw e;
    }
  }

  public Object getObject(int i)  throws Exception{
    if (this.orColumns == null) {
      throw new Exception("No OR Mapping specs found");
    }
    try {
        // Calls relative directly on the JDBC result set, without the rs_type check used by
        // relative(int), so on a forward-only result set the driver's exception reaches the
        // caller.
        this.results.relative(i);
    }
    catch (Exception e) {
        throw e;
    }
    try {
        Object component = or.parseResult(con, results, orColumns);
        return component;
    }
    catch (Exception e) {
        throw e;
    }
  }
}
