package com.calvono.db.connection;

import com.calvono.db.log.DBLogger;
import com.calvono.db.or.ORManager;

import java.util.Vector;

/**
 * 
 * This is a lib used to assist developers to handle user managed transactions that include more
 * than one database manager. It is now possible to do three things: 1. register multiple managers;
 * 2. begin user managed transaction (UMT) 3. commit/rollback UMT
 * 
 */
public class UserTransaction {
	private long sessionID;

	Vector tr = new Vector();

	/**
	 * session id of current context must be passed into to allow for connection to be properly
	 * acquired and release
	 */
	public UserTransaction(long sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * _tr must not be null
	 */
	public UserTransaction(long sessionID, DBTransaction _tr) {
		this.sessionID = sessionID;
		tr.addElement(_tr);
	}

	/**
	 * _tr[] must not be null
	 */
	public UserTransaction(long sessionID, DBTransaction[] _tr) {
		this.sessionID = sessionID;

		for (int i = 0; i < _tr.length; i++) {
			tr.addElement(_tr[i]);
		}
	}

	/**
	 * register one database manger
	 */
	public void register(ORManager _mgr) {
		tr.addElement(_mgr.getDBTraction());
	}

	/**
	 * set to user managed transaction mode
	 */
	public void begin() throws Exception {
		log(8, sessionID, "UserTransaction", "beginTransaction", "begin user managed transaction");

		for (int i = 0; i < tr.size(); i++) {
			DBTransaction trans = (DBTransaction) tr.elementAt(i);
			trans.begin(sessionID, true);
		}
	}

	/**
	 * commit transaction
	 */
	public void commit() throws Exception {
		log(8, sessionID, "UserTransaction", "commitTransaction", "commit user managed transaction");

		for (int i = 0; i < tr.size(); i++) {
			DBTransaction trans = (DBTransaction) tr.elementAt(i);
			trans.commit(sessionID, true);
		}
	}

	/**
	 * rollback transaction
	 */
	public void rollback() throws Exception {
		log(8, sessionID, "UserTransaction", "rollbackTransaction", "rollback user managed transaction");

		for (int i = 0; i < tr.size(); i++) {
			DBTransaction trans = (DBTransaction) tr.elementAt(i);
			trans.rollback(sessionID, true);
		}
	}

	void log(int level, long session, String mgr, String op, String msg) {
		DBLogger.log(level, mgr + "," + op + "," + msg);
	}
}
