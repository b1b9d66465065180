package com.calvono.db.or;

import com.calvono.db.connection.DBConfig;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

/**
 * The object relational session is to initiate once each time you want to access the database.
 * Example:
 * <pre>
 * public class main
 * {
 * 		public static void main(String[] args)
 * 		{
 * 			ORManager db = Manager.getInstance().getORManager("Default");
 * 			ORSession session = db.createORSession();
 *
 * 			Product product = new Product();
 * 			product.setName("Shoe");
 * 			session.beginTransaction();
 * 			session.makePersistent(product);
 * 			session.commitTransaction();
 * 			session.close(true);
 *
 * 			session = db.createORSession();
 * 			product = (Product)session.query(new ORPrimaryKey(product, new Long(1)));
 * 			session.close(true);
 * 		}
 * }
 * </pre>
 **/
public class ORSession
{
	/**
	 * Each session holds one connection taken from the manager at construction; all object and SQL
	 * calls except queryResultSet(String) run on it.
	 */
	private ORManager db;
	private Connection con;
	private long sessionId;
	private long startTime;
	/** This is used for selection query. The default is forward only 
	* (ResultSet.TYPE_FORWARD_ONLY) **/
	private int resultSetType = ResultSet.TYPE_FORWARD_ONLY;
	private int resultSetConcurrency = ResultSet.CONCUR_READ_ONLY;
	private int startRow = 0;
	private int maxRow = 0;

	// init maxRow
	{
		// Instance initializers run before either constructor body, so every session starts with
		// maxRow from DBConfig.MAX_ROW and startRow 0.
		maxRow = DBConfig.MAX_ROW;
	}
	/** This constructor is used for single thread environment **/
	public ORSession(ORManager db) 
	{
		this.db = db;
		// sessionId stays 0 here, which isValid treats as always valid.
		this.con = db.getConnection();	
		setStartTime(System.currentTimeMillis());
	}

	/** This constructor is used for multithreads environment **/	
	public ORSession(ORManager db, long sessionId) 
	{
		this.db = db;
		// The connection is looked up by sessionId, so the manager must already know this id.
		this.con = db.getConnection(sessionId);
		setStartTime(System.currentTimeMillis());
		setSessionId(sessionId);
	}

	/** close the session, use closeConnection to indicate whether the connection should be closed **/
	public void close(boolean closeConnection)
	{
		// With false the connection is left open for whoever else holds it. A failure while
		// closing is printed and swallowed, so close never throws.
		if(closeConnection == true)
		{
			try
			{
				con.close();
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public boolean isValid()
	{
		// A session id of 0 means a single-thread session, which is never checked against the
		// manager.
		if(sessionId == 0)
			return true;
		// A multithread session is valid only while the manager still returns a connection for its
		// id.
		if(db.getConnection(sessionId) == null)
			return false;
		else
			return true;
	}
	public Connection getConnection()
	{
		return con;
	}

	/**
	 * The replacement is used by later calls only until the next begin, commit or rollback, which
	 * reassign con from the manager.
	 */
	public void setConnection(Connection con)
	{
		this.con = con;
	}

	public ORManager getORManager() 
	{
		return this.db; 
	}

	public boolean hasConcurrencyCheck() 
	{ 
		return db.hasConcurrencyCheck(getSessionId()); 
	}

	public void setConcurrencyCheck(boolean check) 
	{ 
		db.setConcurrencyCheck(getSessionId(), check);
	}


	/** begin a user managed transaction **/
	public void beginUserTransaction() throws Exception 
	{
		db.beginUserTransaction(this.getSessionId());
		// After every transaction call con is re-read from the manager, so later calls use
		// whatever connection it now holds for this id. For a single-thread session the lookup
		// uses id 0.
		this.con = db.getConnection(this.getSessionId());
	}

	/** begin transaction, userManaged indicates whether it is user managed **/
	public void beginTransaction(boolean userManaged) throws Exception 
	{
		db.beginTransaction(this.getSessionId(), userManaged);
		this.con = db.getConnection(this.getSessionId());
	}

	/** begin transaction **/
	public void beginTransaction() throws Exception 
	{
		db.beginTransaction(this.getSessionId());
		this.con = db.getConnection(this.getSessionId());
	}	


	public void commitUserTransaction() throws Exception
	{
		db.commitUserTransaction(this.getSessionId());
		this.con = db.getConnection(this.getSessionId());
	}
	
	public void commitTransaction(boolean userManaged)  throws Exception
	{
		db.commitTransaction(this.getSessionId(), userManaged);
		this.con = db.getConnection(this.getSessionId());
	}
	
	public void commitTransaction() throws Exception
	{
		db.commitTransaction(this.getSessionId());
		this.con = db.getConnection(this.getSessionId());
	}	

	public void rollbackUserTransaction() throws Exception
	{
		db.rollbackUserTransaction(this.getSessionId());
		this.con = db.getConnection(this.getSessionId());
	}	
	
	public void rollbackTransaction(boolean userManaged)  throws Exception
	{
		db.rollbackTransaction(this.getSessionId(), userManaged);
		this.con = db.getConnection(this.getSessionId());
	}
	
	public void rollbackTransaction()  throws Exception
	{
		db.rollbackTransaction(this.getSessionId());
		this.con = db.getConnection(this.getSessionId());
	}

	/**
	 * insert Objection into database
	 **/
	public int makePersistent(Object obj) throws Exception
	{
		return db.makePersistent(this.getSessionId(), con, obj);
	}

	/**
	 * insert Objection into database
	 **/
	public int makePersistent(Object obj, String tableName) throws Exception
	{
		return db.makePersistent(this.getSessionId(), con, obj, tableName);
	}
	
	/**
	 * update Objection's value into database
	 **/
	public int updateObject(Object obj) throws Exception
	{
		return db.updateObject(this.getSessionId(), con, obj);
	}

	/**
	 * update Objection's value into database
	 **/
	public int updateObject(Object obj, String tableName) throws Exception
	{
		return db.updateObject(this.getSessionId(), con, obj, tableName);
	}
	
	/**
	 * update Objection's value into database, use 'keyNull' parameter to indicate if want to ignore primary key
	 **/
	public int updateObject(Object obj, String tableName, boolean keyNull)  throws Exception
	{
		return db.updateObject(this.getSessionId(), con, obj, keyNull, tableName);
	}

	/**
	 * delete Objection from database
	 **/
	public int deleteObject(Object obj) throws Exception
	{
		return db.deleteObject(this.getSessionId(), con, obj);
	}

	/**
	 * delete Objection from database
	**/
	public int deleteObject(Object obj, String tableName) throws Exception
	{
		return db.deleteObject(this.getSessionId(), con, obj, tableName);
	}
	
	/** 
	 * delete Objection from database with where condition, where condition is database 
	 * dependent, for example ' where name = ? and age = ?'. You also need to pass 
	 * the corresponding values
	**/
	public int deleteObject(String cond, Object obj) throws Exception
	{
		// A null table name is passed here, the same as the overloads without tableName.
		return db.deleteObject(this.getSessionId(), con, cond, obj, null);
	}

	/** 
	 * delete Objection from database with where condition, where condition is database 
	 * dependent, for example ' where name = ? and age = ?'. You also need to pass 
	 * the corresponding values
	**/
	public int deleteObject(String cond, Object obj, String tableName) throws Exception
	{
		return db.deleteObject(this.getSessionId(), con, cond, obj, tableName);
	}
	
	/** 
	 * query result set use the context instance, a driver entity 
	 * which specifies the object need to be retrieved
	**/ 
	public ORResultSet queryResultSet(ORContext context) throws Exception
	{
		// resultSetType and resultSetConcurrency reach only the queryResultSet calls, not query or
		// querySQL.
		return db.queryResultSet(this.getSessionId(), con, context, null, this.resultSetType, this.resultSetConcurrency);
	}

	/** 
	 * query result set use the context instance, a driver entity 
	 * which specifies the object need to be retrieved
	**/ 
	public ORResultSet queryResultSet(ORContext context, String tableName) throws Exception
	{
		return db.queryResultSet(this.getSessionId(), con, context, tableName, this.resultSetType, this.resultSetConcurrency);
	}	
	
   /** 
  * query result set with a SQL statement
  **/ 
  public ORResultSet queryResultSet(String SQL) throws Exception
  {
	// No connection is passed; the manager resolves it from the session id alone.
	return db.queryResultSet(this.getSessionId(), SQL, this.resultSetType, this.resultSetConcurrency);
  }	

	/**
	 * query one populated instance, defined by <code>key</code>
	 **/
	public Object query(ORPrimaryKey key) throws Exception
	{
		return db.query(this.getSessionId(), con, key, null);
	}

	/**
	 * query one populated instance, defined by <code>key</code>
	 **/
	public Object query(ORPrimaryKey key, String tableName) throws Exception
	{
		return db.query(this.getSessionId(), con, key, tableName);
	}
	
	/**
	 * query a list of objects from databases. The result will base on the object and other 
	 * condition in <code>context</code>, limited by the start row and max row.
	**/

	public List query(ORContext context) throws Exception
	{
		// startRow and maxRow apply only to these list queries.
		return db.query(this.getSessionId(), con, context, this.getStartRow(), this.getMaxRow(), null);
	}
	
	/**
	 * query a list of objects from databases. The result will base on the object and other 
	 * condition in <code>context</code>, limited by the start row and max row.
	**/

	public List query(ORContext context, String tableName) throws Exception
	{
		return db.query(this.getSessionId(), con, context, this.getStartRow(), this.getMaxRow(), tableName);
	}
		
	/** SQL statement for update **/
	public int updateSQL(String SQL) throws Exception
	{
		return db.updateSQL(this.getSessionId(), con, SQL);
	}
		
	/** SQL statement for select query **/
	public ResultSet querySQL(String SQL) throws Exception
	{
		return db.querySQL(this.getSessionId(), con, SQL);
	}
	
	/** get the result set type for select query**/
	public int getResultSetType()
	{
		return this.resultSetType;
	}

	/** set the result set type for select query**/
	public void setResultSetType(int resultSetType)
	{
		// Any int is accepted and passed through unchecked; it should be one of the ResultSet
		// TYPE_ constants.
		this.resultSetType = resultSetType;
	}
	
	/** get the result set concurrency for select query**/
	public int getResultSetConcurrency()
	{
		return this.resultSetConcurrency;
	}
	
	/** set the result set concurrency for select query**/
	public void setResultSetConcurrency(int resultSetConcurrency)
	{
		this.resultSetConcurrency = resultSetConcurrency;
	}
	
	/** get session Id. The sessionId is only used for multithreads application **/
	public long getSessionId()
	{
		return this.sessionId;
	}
	
	/** set session Id. The sessionId is only used for multithreads application **/
	public void setSessionId(long sessionId)
	{
		this.sessionId = sessionId;
	}
	

	/** get the time at which this session is started**/
	public long getStartTime()
	{
		return startTime;
	}

	/**
	 * Both constructors set this to the creation time in milliseconds.
	 */
	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}
	/** useful if you want to look at only a part of the retrieved list **/
	public int getStartRow()
	{
		return startRow;
	}

	public void setStartRow(int startRow)
	{
		this.startRow = startRow;
	}

	/** useful if you want to look at only a part of the retrieved list **/
	public int getMaxRow()
	{
		return maxRow;
	}

	public void setMaxRow(int maxRow)
	{
		this.maxRow =  maxRow;
	}		
}
