/*
 * Keeps two lists of JDBC connections for one database: a non-transactional list opened at
 * construction and handed out round-robin to any caller, and a transactional list whose entries
 * are bound to a session ID by assign, looked up by get and unbound by release. Each entry is a
 * DBConnection whose busy, sessionID, autoCommit and count fields carry its state between calls.
 * Most methods that change the lists are synchronized on the pool. getConnection, removeAll and
 * notification do nothing unless the constructor opened at least one default connection, and
 * notification is meant to be called periodically to close idle entries.
 */
package com.calvono.db.connection;

import com.calvono.foundation.log.Logger;
import com.calvono.foundation.log.LoggerManager;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

public class DBConnectionPool implements DBMsg{

	/**
	 * Shared entries that are never bound to a session; init creates them with sessionID 0 and
	 * autoCommit true.
	 */
	Vector nonTransactionalPool = null;
	/**
	 * One entry per bound session, grown by assign up to MAX_CONNECTION; entries leave it in
	 * release only when containerPool is set, or in notification once expired.
	 */
	Vector transactionalPool = null;
	String sysName;
	String jdbcDriver;
	String url;
	String userID;
	String passwd;
	/**
	 * When true, release closes and drops transactional entries, and recovery and setCursor return
	 * without doing anything; useJts and enableJts read and write it.
	 */
	boolean containerPool = false;
	/**
	 * Set only when init left at least one entry in the non-transactional list.
	 */
	private boolean initialized = false;
	boolean recovery = false;
	/**
	 * Idle limit in milliseconds (10 * 60 * 1000 = 600000, ten minutes) that notification compares
	 * against each entry's last access time.
	 */
	private long MAX_EXPIRYTIME	 = 10 * 60 * 1000;

	/**
	 * How many default connections init opens; the constructor overwrites it with def_conn before
	 * init runs.
	 */
	private int DEF_CONNECTION = 1;
	private int MAX_CONNECTION = 10;
	/**
	 * An entry whose count is above this is passed over by getDefConnection and
	 * getDefDBConnection; setCursor raises count and a reopen resets it to 0.
	 */
	private int MAX_CONNECT_COUNT = 200;
	/**
	 * Index of the next default entry to hand out, shared by getDefConnection and
	 * getDefDBConnection so both advance the same rotation.
	 */
	int roundNum = 0;
	DBConnection defConn;
	static Logger log = null;

	/**
	 * Fetches the logger lazily on first use; returns false when the manager supplies none, so
	 * callers skip logging instead of failing.
	 */
	static boolean isLoggerEnabled() {
		if(log == null) {
			log = LoggerManager.getInstance().getLogger(DBConnectionPool.class);
		}
		return log != null;
	}
	
	/**
	 * Any exception from init is printed and swallowed, which leaves initialized false and the
	 * pool returning null from getConnection.
	 */
	public DBConnectionPool(	String _sysName,
								String _jdbcDriver,
								String _url,
								String _userID,
								String _passwd,
								int def_conn,
								int max_conn)
	{ 
	
		sysName = _sysName;
		jdbcDriver = _jdbcDriver;
		url = _url;
		userID = _userID;
		passwd = _passwd;
		containerPool = false;
		setDefConnection(def_conn);
		setMaxConnection(max_conn);
		try{
			init();
			if(nonTransactionalPool.size()>0) initialized = true;
		}catch(Exception e){e.printStackTrace();}
	}

	/**
	 * Same as the other constructor, except that the container-pool mode is taken from _cPool.
	 */
	public DBConnectionPool(	String _sysName,
								String _jdbcDriver,
								String _url,
								String _userID,
								String _passwd,
								boolean _cPool,
								int def_conn,
								int max_conn)
		{ 
		
			sysName = _sysName;
			jdbcDriver = _jdbcDriver;
			url = _url;
			userID = _userID;
			passwd = _passwd;
			containerPool = _cPool;
			setDefConnection(def_conn);
			setMaxConnection(max_conn);
			try{
				init();
				if(nonTransactionalPool.size()>0) initialized = true;
			}catch(Exception e){e.printStackTrace();}
		}
		
	/**
	 * Both lists are created before the driver check, so the counting methods work even with no
	 * driver; with an empty driver name nothing is opened and initialized stays false. The first
	 * failing connection aborts the loop, keeping the entries already added.
	 */
	private void init() throws Exception{

		nonTransactionalPool = new Vector();
		transactionalPool = new Vector();
		if(jdbcDriver==null||jdbcDriver.length()<1){
			return;
		}
		for(int i=0;i<DEF_CONNECTION;i++){
			try{
				Object dvr = Class.forName(jdbcDriver).newInstance();
				DriverManager.registerDriver((Driver)dvr); 
				Properties props = new Properties();
				if(userID!=null&&userID.length()>=1)
				{
					props.put("user", userID);
					props.put("password", passwd);
				}else{
					props = null;
				}
				Connection conn=DriverManager.getConnection(url, props);
				if(conn == null)
				{
					throw new Exception(DBMsg.CONN_FAILS); 
				}
				defConn = new DBConnection();
				defConn.sessionID = 0;
				defConn.connection = conn;
				defConn.startTime = System.currentTimeMillis();
				defConn.busy = false;
				defConn.autoCommit = true;
				defConn.noConcurrencyCheck = true;
				defConn.userManaged = false;
				defConn.containerPool = containerPool;
				nonTransactionalPool.addElement(defConn);
			}catch(Throwable e){
				e.printStackTrace();
				throw new Exception(e.toString()); 
			}

		}
	}
	
	public void setDefConnection(int n)
	{
		DEF_CONNECTION = n;
	
	}
	
	public void setMaxConnection(int n)
	{
		MAX_CONNECTION = n;
	
	}
	
	public int getMaxConnection()
	{
		
		return MAX_CONNECTION;
	}

	public void setExpiryTime(long n)
	{
		 MAX_EXPIRYTIME = n;
	}
	public long getExpiryTime()
	{
		 return MAX_EXPIRYTIME;
	}
	/**
	 * Counts transactional entries that are currently bound to a session; this method is not
	 * synchronized.
	 */
	public int countActivatedTransaction(){
		int n = 0;
		Enumeration enumeration = transactionalPool.elements();
		while (enumeration.hasMoreElements())
		{
			DBConnection DBConn = (DBConnection)enumeration.nextElement();
			if(DBConn.busy) n++;
		}
		return n;
	}
	
	
	public int countUserTransaction(){
		int n = 0;
		Enumeration enumeration = transactionalPool.elements();
		while (enumeration.hasMoreElements())
		{
			DBConnection DBConn = (DBConnection)enumeration.nextElement();
			if(DBConn.userManaged) n++;
		}
		return n;
	}
	/**
	 * Counts every entry in both lists that still holds a JDBC connection, whether or not it is
	 * bound.
	 */
	public int countConnection(){
		int n = 0;
		Enumeration enumeration = nonTransactionalPool.elements();
		while (enumeration.hasMoreElements())
		{
			DBConnection DBConn = (DBConnection)enumeration.nextElement();
			if(DBConn.connection != null) n++;
		}
		enumeration = transactionalPool.elements();
		while (enumeration.hasMoreElements())
		{
			DBConnection DBConn = (DBConnection)enumeration.nextElement();
			if(DBConn.connection != null) n++;
		}
		return n;
	}
	/**
	 * Like countConnection, but transactional entries with sessionID -1 (released or expired) are
	 * left out. Example: 2 open defaults plus 3 open transactional entries, one of them released,
	 * gives 5 here and 4 here.
	 */
	public int countActivatedConnection(){
		int n = 0;
		Enumeration enumeration = nonTransactionalPool.elements();
		while (enumeration.hasMoreElements())
		{
			DBConnection DBConn = (DBConnection)enumeration.nextElement();
			if(DBConn.connection != null) n++;
		}
		enumeration = transactionalPool.elements();
		while (enumeration.hasMoreElements())
		{
			DBConnection DBConn = (DBConnection)enumeration.nextElement();
			if(DBConn.connection != null&&DBConn.sessionID>=0) n++;
		}
		return n;
	}
	/**
	 * Reports the activated count, not the combined length of the two lists.
	 */
	public int size(){
		return countActivatedConnection();
	}
	public int countContainerConnection(){
		int n = 0;
		Enumeration enumeration = nonTransactionalPool.elements();
		while (enumeration.hasMoreElements())
		{
			DBConnection DBConn = (DBConnection)enumeration.nextElement();
			if(DBConn.containerPool) n++;
		}
		enumeration = transactionalPool.elements();
		while (enumeration.hasMoreElements())
		{
			DBConnection DBConn = (DBConnection)enumeration.nextElement();
			if(DBConn.containerPool) n++;
		}
		return n;
	}
	/**
	 * Tries at most one full turn of the list, starting at roundNum. Example: 3 entries and
	 * roundNum 2 picks entry 2, leaves roundNum 3, and the next call wraps to 0. A null or closed
	 * connection is reopened and its count reset; entries over the count limit or whose reopen
	 * fails are skipped, and null is returned if all are skipped.
	 */
	public synchronized Connection getDefConnection()
	{
		if(nonTransactionalPool==null||nonTransactionalPool.size()<1)
			return null;

		DBConnection con;
		for(int i = 0;i<nonTransactionalPool.size();i++)
		{
			if(nonTransactionalPool.size()<=roundNum)
					roundNum = 0;
			con = (DBConnection)nonTransactionalPool.elementAt(roundNum);
			roundNum++;
			try{	
				if(con.count>MAX_CONNECT_COUNT) continue;
				if(con.connection == null||con.connection.isClosed()){
					con.connection = getNewConnection();
					con.busy = false;
					con.startTime = System.currentTimeMillis();
					con.count = 0;

				}
				con.setLastAccessTime(System.currentTimeMillis());
			}catch(Exception e){
				if (isLoggerEnabled())
				log.error("DBConnectionPool.getDefConnection:"+e);
				continue;
			}
		return con.connection;
		}
		return null;
	}
	
	/**
	 * Same rotation and reopen rules as getDefConnection, but returns the pool entry itself rather
	 * than its JDBC connection.
	 */
	public synchronized DBConnection getDefDBConnection()
	{
		if(nonTransactionalPool==null||nonTransactionalPool.size()<1)
			return null;


		DBConnection con;
		for(int i = 0;i<nonTransactionalPool.size();i++)
		{

			if(nonTransactionalPool.size()<=roundNum)
					roundNum = 0;

			con = (DBConnection)nonTransactionalPool.elementAt(roundNum);
			roundNum++;
			try{	
				if(con.count>MAX_CONNECT_COUNT) continue;
				if(con.connection == null||con.connection.isClosed()){
					con.connection = getNewConnection();
					con.busy = false;
					con.startTime = System.currentTimeMillis();
					con.count = 0;
				}
				con.setLastAccessTime(System.currentTimeMillis());
			}catch(Exception e){
				if (isLoggerEnabled())
				log.error("DBConnectionPool.getDefConnection:"+e);
				continue;
			}
			return con;
		}
		return null;
	}

	public String  getDBConnectionInfo()
	{
		return "";
	}

	

	/**
	 * get already falls back to a default entry, so the inner getDefConnection call only gives a
	 * second try when that fallback returned null.
	 */
	public Connection getConnection(long sessionID)
	{	System.out.println("getConnection from DBConnectionool.");
		if(!initialized) return null;
		
		DBConnection Con = get(sessionID);
		if(Con == null){
			Connection con =  getDefConnection();
			if(con != null) return con;
		}
		if(Con == null) return null;
		return Con.connection;
		
	}
	
	/**
	 * Returns the first transactional entry whose sessionID matches, busy or not; otherwise a
	 * shared default entry, so the result is not always bound to the session. Not synchronized.
	 */
	public DBConnection get(long sessionID)
	{
		System.out.println("2  getConnection from DBConnectionPool.");
		if(transactionalPool==null||transactionalPool.size()<1)
			return getDefDBConnection();
		Enumeration enumeration = transactionalPool.elements();
		while (enumeration.hasMoreElements())
		{
			DBConnection BCConn = (DBConnection)enumeration.nextElement();
			
			if(BCConn.sessionID!=sessionID) continue;
			
			BCConn.setLastAccessTime(System.currentTimeMillis());
			return BCConn; //When get, it must be an active connection with an associated sessionID
	
		}
		return getDefDBConnection();

	}

	/**
	 * Unbinds every transactional entry of this session. Unless containerPool is set, the entry
	 * and its connection stay in the list as idle for assign to reuse.
	 */
	public synchronized void release(long sessionID)
	{
		for(int i=0;i<transactionalPool.size();i++)
		{
			DBConnection BCConn = (DBConnection)transactionalPool.elementAt(i);
			
			if(BCConn.sessionID!=sessionID) continue;
			
			//release the current connection
			BCConn.busy = false;
			BCConn.userManaged = false;
			BCConn.autoCommit = true;
			BCConn.noConcurrencyCheck = false;
			// Setting -1 stops later get or assign calls with this ID from matching the entry; an
			// entry of session 0 keeps its ID.
			if(BCConn.sessionID!=0) BCConn.sessionID = -1;
			if(containerPool)
			{
				try{
					BCConn.connection.close();
					BCConn.connection = null;
				}catch(Exception e){
				}
				transactionalPool.removeElementAt(i);
			}
			else transactionalPool.setElementAt(BCConn,i);

		}
			
	}
	
	

	/**
	 * Replaces the first transactional entry with the same sessionID by the given object and
	 * restamps its times; when none matches nothing changes, so this never adds entries.
	 */
	public synchronized void set(DBConnection _BCConn)
	{
		Enumeration enumeration = transactionalPool.elements();
		while (enumeration.hasMoreElements())
		{
			DBConnection BCConn = (DBConnection)enumeration.nextElement();
			
			if(BCConn.sessionID!=_BCConn.sessionID) continue;
			
			//Replace the pooled entry of this session
			_BCConn.startTime = System.currentTimeMillis();
			_BCConn.setLastAccessTime(System.currentTimeMillis());
			transactionalPool.setElementAt(_BCConn,transactionalPool.indexOf(BCConn));
			return;

		}
	}
	

	/**
	 * Tries three steps in order: return a busy entry already bound to this session; else bind the
	 * first idle entry and turn JDBC auto-commit off; else open a new connection if the list is
	 * below MAX_CONNECTION.
	 */
	public synchronized DBConnection assign(long sessionID) throws Exception{
		int i;

			for(i = 0; i < transactionalPool.size(); i++) {
				DBConnection BCConn = (DBConnection)transactionalPool.elementAt(i);
				if(BCConn.busy && BCConn.sessionID==sessionID) {
					BCConn.setLastAccessTime(System.currentTimeMillis());
					return BCConn;
				}
			}
			for(i = 0; i < transactionalPool.size(); i++) {
				DBConnection BCConn = (DBConnection)transactionalPool.elementAt(i);
				if(!BCConn.busy) {
					BCConn.startTime = System.currentTimeMillis();
					BCConn.setLastAccessTime(System.currentTimeMillis());
					BCConn.sessionID = sessionID;
					BCConn.busy = true;
					BCConn.autoCommit = false;
					try{
						BCConn.connection.setAutoCommit(false);
					}catch(SQLException e){
						throw e;
					}
					transactionalPool.setElementAt(BCConn, i);
					return BCConn;
				}
			}
			// Example: with MAX_CONNECTION 10 and all 10 entries busy for other sessions, the call
			// throws TRANS_FULL.
			if(transactionalPool.size()>=MAX_CONNECTION)
				throw new Exception(DBMsg.TRANS_FULL); 
			DBConnection BCConn = new DBConnection();
				try{
					Object dvr = Class.forName(jdbcDriver).newInstance();
					DriverManager.registerDriver((Driver)dvr); 
					Properties props = new Properties();
					if(userID!=null&&userID.length()>=1)
					{
						props.put("user", userID);
						props.put("password", passwd);
					}
					// Under JDBC, Driver.connect returns null when the driver does not accept the
					// URL; assign then returns null instead of throwing.
					Connection conn=((Driver)dvr).connect(url, props);
					if(conn == null)
					{
						return  null; 
					}
					BCConn = new DBConnection();
					BCConn.sessionID = sessionID;
					BCConn.connection = conn ;
					BCConn.startTime = System.currentTimeMillis();
					BCConn.setLastAccessTime(System.currentTimeMillis());
					BCConn.busy = true;
					BCConn.autoCommit = false;
					BCConn.containerPool = containerPool;
					try{
						BCConn.connection.setAutoCommit(false);
					}catch(SQLException e){
						// Closes the fresh connection before rethrowing, so it is not left open
						// outside the pool.
						conn.close();
						throw e;
					}
					transactionalPool.addElement(BCConn);
					return  BCConn;
				}catch(Exception e){
					if (isLoggerEnabled())
					log.error(""+e);
					throw e; 
				}
	}

	/**
	 * Closes every connection in both lists and then empties them; initialized stays true, so
	 * afterwards getDefConnection returns null until entries are added again.
	 */
	public synchronized void removeAll()
	{
		if(!initialized) return;
		roundNum = 0;
		Enumeration enumeration = nonTransactionalPool.elements();
		while (enumeration.hasMoreElements())
		{	
			DBConnection BCConn = (DBConnection)enumeration.nextElement();
			if(BCConn.connection !=null)
			{
				try{

					BCConn.connection.close();
					BCConn.connection = null;
				}catch(Exception e){
					e.printStackTrace();
				}				

			}
		}
		
		while(nonTransactionalPool.size()>0)
		{
			nonTransactionalPool.removeElementAt(0);
		}
		
		enumeration = transactionalPool.elements();
		while (enumeration.hasMoreElements())
		{	
			DBConnection BCConn = (DBConnection)enumeration.nextElement();
			if(BCConn.connection !=null)
			{
				try{
					BCConn.connection.close();
					BCConn.connection = null;
				}catch(Exception e){	
					e.printStackTrace();
				}				

			}
		}
		
		while(transactionalPool.size()>0)
		{
			transactionalPool.removeElementAt(0);
		}
		
	}


	/*
	* This method should be activated periodically if XA recovery switch is on;
	*/
	public synchronized void notification()
	{
		// Busy transactional entries idle past MAX_EXPIRYTIME are closed and removed; every
		// non-transactional entry idle past it is closed but kept with a null connection, which
		// getDefConnection reopens on its next pick. Example: 700000 ms since last access exceeds
		// 600000, so the entry is closed.
		if(!initialized) return;
		long curr_time = System.currentTimeMillis();
		
		for(int i=0;i<transactionalPool.size();i++)
		{
			DBConnection BCConn = (DBConnection)transactionalPool.elementAt(i);
			
			if(!BCConn.busy) continue;
			if(curr_time-BCConn.getLastAccessTime()>MAX_EXPIRYTIME)
			{	
				if(isLoggerEnabled())
				log.info("DBConnectionPool.notification: removing non-responsed connection");
				
				BCConn.startTime = System.currentTimeMillis();
				BCConn.setLastAccessTime(System.currentTimeMillis());
				BCConn.busy = false;
				BCConn.autoCommit = true;
				try{
					BCConn.connection.close();
					BCConn.connection = null;
				}catch(Exception e){
				}
				BCConn.sessionID = -1 ;
				// Decrementing i makes the loop revisit this index, which now holds the next
				// entry.
				transactionalPool.removeElementAt(i--);
			}
		}
		for(int i=0;i<nonTransactionalPool.size();i++)
		{
			DBConnection BCConn = (DBConnection)nonTransactionalPool.elementAt(i);
	
			if(curr_time-BCConn.getLastAccessTime()>MAX_EXPIRYTIME)
			{	
				if(isLoggerEnabled())
				log.info("DBConnectionPool.notification: removing non-responsed connection");
				
				BCConn.startTime = System.currentTimeMillis();
				BCConn.setLastAccessTime(System.currentTimeMillis());
				BCConn.busy = false;
				BCConn.autoCommit = true;
				try{
					BCConn.connection.close();
					BCConn.connection = null;
				}catch(Exception e){
				}
				BCConn.sessionID = -1 ;
				nonTransactionalPool.setElementAt(BCConn,i);
			}
		}
		
	}
	
	/**
	 * Session 0 is ignored. The flag is stored inverted in noConcurrencyCheck, and set then writes
	 * the entry back into its slot.
	 */
	public final void setConcurrencyCheck(long sessionID,boolean check){
		if(sessionID == 0) return;
		DBConnection Con = get(sessionID);
		if(Con != null){
			Con.noConcurrencyCheck = !check;
			set(Con);
		}
	}
	

	//if checked,return true...
	public boolean hasConcurrencyCheck(long sessionID)
	{
		// Session 0, or no entry found, reports no check.
		if(sessionID == 0) return false;
		DBConnection Con = get(sessionID);
		if(Con != null){
			return !Con.noConcurrencyCheck;
		}
		return false;
	}


	
	/**
	 * Reports the container-pool flag; enableJts changes the same field.
	 */
	public boolean useJts()
	{
		return containerPool;
	}
	
	public void enableJts(boolean b)
	{
		containerPool = b;
	}

	/**
	 * Registers the driver again on each call and opens a connection through DriverManager,
	 * throwing CONN_FAILS when none is returned.
	 */
	public synchronized Connection getNewConnection() throws Exception
	{	
		Object dvr = Class.forName(jdbcDriver).newInstance();
		DriverManager.registerDriver((Driver)dvr); 
		Properties props = new Properties();
		if(userID!=null&&userID.length()>=1)
		{
			props.put("user", userID);
			props.put("password", passwd);
		}
		else
		{
			props = null;
		}
		Connection conn=DriverManager.getConnection(url, props);
		if(conn == null) 
		{
			throw new Exception(DBMsg.CONN_FAILS); 
		}
		return conn;
	}

	/**
	 * Closes the given connection and, for each default entry holding it, opens a replacement and
	 * resets its times and count. Errors are printed and swallowed.
	 */
	public synchronized void recovery(Connection conn)
	{
		if(conn ==null) return;
		if(useJts()) return;
		try{conn.close();}catch(Exception ignored){}

		try{
			Enumeration enumeration = nonTransactionalPool.elements();
			while (enumeration.hasMoreElements())
			{
				DBConnection DBConn = (DBConnection)enumeration.nextElement();
				if(DBConn.connection == conn){
					if (isLoggerEnabled())
					log.debug("DBConnectionPool.recovery: "+sysName);
					DBConn.connection =getNewConnection();
					
					//Reset manager's pool connected time stamp using new current time;
					DBConn.setLastAccessTime(System.currentTimeMillis());
					DBConn.startTime = System.currentTimeMillis();
					DBConn.count = 0;
				}
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}		    		
	}

	/**
	 * Adds n to the count of each default entry holding conn. Example: count 195 plus n 10 gives
	 * 205, above the default limit of 200, so the rotation skips that entry until recovery resets
	 * it.
	 */
	public synchronized void setCursor(Connection conn,int n)
	{
		
		if(conn ==null) return;
		if(useJts()) return;
		Enumeration enumeration = nonTransactionalPool.elements();
		while (enumeration.hasMoreElements())
		{
			DBConnection DBConn = (DBConnection)enumeration.nextElement();
			if(DBConn.connection == conn){
				DBConn.count+=n;
			}
		}
			    		
	}
}
