/*
 * Runs nested, session-scoped JDBC transactions on connections drawn from one DBConnectionPool.
 * begin takes the connection bound to a session, turns auto-commit off on the outermost call, then
 * counts nesting. commit counts down, and only the call that reaches zero commits, restores
 * auto-commit and releases the connection. rollback unwinds every level at once. Session ID 0
 * makes all three do nothing, and they throw TRANS_NOT_INIT unless a pooled constructor built a
 * pool holding at least one connection. The other methods pass straight through to the pool.
 */
package com.calvono.db.connection;

import java.sql.Connection;

public class DBTransaction implements DBMsg {

	DBConnectionPool pool = null;
	/**
	 * Set only by the two pooled constructors; registerDBConnectionPool leaves it unchanged.
	 */
	boolean initialized = false;

	public DBTransaction(String _sysName, String _jdbcDriver, String _url, String _userID, String _passwd, int def_conn, int max_conn) {
		pool = new DBConnectionPool(_sysName, _jdbcDriver, _url, _userID, _passwd, def_conn, max_conn);
		if (pool != null && pool.size() > 0) {
			initialized = true;
		}
	}

	public DBTransaction() {
	}

	public DBTransaction(String _sysName, String _jdbcDriver, String _url, String _userID, String _passwd, boolean _cPool, int def_conn, int max_conn) {
		pool = new DBConnectionPool(_sysName, _jdbcDriver, _url, _userID, _passwd, _cPool, def_conn, max_conn);
		if (pool != null && pool.size() > 0) {
			initialized = true;
		}
	}

	public void registerDBConnectionPool(DBConnectionPool _pool) {
		pool = _pool;
	}

	public synchronized void begin(long sessionID) throws Exception {
		begin(sessionID, false);
	}

	public synchronized void begin(long sessionID, boolean _userManaged) throws Exception {

		if (sessionID == 0)
			return;

		if (!initialized) {
			throw new Exception(TRANS_NOT_INIT);
		}
			DBConnection BCConn = pool.assign(sessionID);

		if (BCConn == null) {
			throw new Exception(TRANS_NOT_STARTED);
		}

		// A user-managed transaction is already open on this connection, so further begins add no
		// nesting level.
		if (BCConn.userManaged) {
			return;
		}

		if (BCConn.getNestedLevel() == 0) { // outermost begin on this connection
				BCConn.connection.setAutoCommit(false);
			BCConn.busy = true;
			BCConn.autoCommit = false;
			BCConn.userManaged = _userManaged;
			BCConn.noConcurrencyCheck = false;
		}
		BCConn.increaseNestedLevel();
		pool.set(BCConn);
	}

	public synchronized void commit(long sessionID) throws Exception {
		commit(sessionID, false);
	}

	public synchronized void commit(long sessionID, boolean _userManaged) throws Exception {

		if (sessionID == 0) {
			return;
		}

		if (!initialized) {
			throw new Exception(TRANS_NOT_INIT);
		}

		DBConnection BCConn = pool.get(sessionID);

		if (BCConn == null) {
			return;
		}
		// Calls whose user-managed flag differs from the connection's are ignored. Ordinary
		// commits therefore cannot end a user-managed transaction, and user-managed commits cannot
		// end an ordinary one.
		if (BCConn.userManaged != _userManaged) {
			return;
		}

		// The pool returned a connection bound to another session, so this caller does not own the
		// transaction.
		if (BCConn.sessionID != sessionID) {
			throw new Exception(INVALID_SESSION);
		}
		BCConn.decreaseNestedLevel();
		// Example: two begins give level 2. The first commit drops it to 1 and does nothing else,
		// and the second reaches 0 and commits. A user-managed commit ends the transaction at any
		// level.
		if (BCConn.getNestedLevel() == 0 || _userManaged) {
			BCConn.resetNestedLevel();
			if (DBConfig.TRANSACTIONAL_DB) {
					BCConn.connection.commit();
			}
				BCConn.connection.setAutoCommit(true);
			pool.release(sessionID);
		}
	}

	public synchronized void rollback(long sessionID) throws Exception {
		rollback(sessionID, false);
	}

	public synchronized void rollback(long sessionID, boolean _userManaged) throws Exception {

		if (sessionID == 0) {
			return;
		}
		if (!initialized) {
			throw new Exception(TRANS_NOT_INIT);
		}
		DBConnection BCConn = pool.get(sessionID);
		if (BCConn == null) {
			return;
		}
		if (BCConn.userManaged != _userManaged) {
			return;
		}
		if (BCConn.sessionID != sessionID) {
			throw new Exception(INVALID_SESSION);
		}

		// Unlike commit, rollback ignores the nesting level. The finally block resets the level
		// and releases the session even when the rollback or the auto-commit call throws.
		try {
			if (DBConfig.TRANSACTIONAL_DB) {
				BCConn.connection.rollback();
			}
		BCConn.connection.setAutoCommit(true);
		} finally {
		BCConn.resetNestedLevel();
		pool.release(sessionID);
		}
	}

	public Connection getDefConnection() {
		if (pool == null)
			return null;
		else
			return pool.getDefConnection();
	}

	public DBConnection getDefDBConnection() {
		if (pool == null)
			return null;
		else
			return pool.getDefDBConnection();
	}

	public Connection getConnection(long sessionID) {
		if (pool == null)
			return null;
		else
			return pool.getConnection(sessionID);
	}

	public DBConnectionPool getConnectionPool() {
		return pool;
	}

	public final void setConcurrencyCheck(long sessionID, boolean check) {
		pool.setConcurrencyCheck(sessionID, check);
	}

	public boolean hasConcurrencyCheck(long sessionID) {
		return pool.hasConcurrencyCheck(sessionID);
	}

	public void close() {
		pool.removeAll();
	}

	public boolean useJts() {
		return pool.useJts();
	}

	public void enableJts(boolean b) {
		pool.enableJts(b);
	}

}
