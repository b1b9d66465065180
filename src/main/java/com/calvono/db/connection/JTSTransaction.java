/*
 * Static helpers for container-managed transactions and data sources found through JNDI. Each
 * lookup builds an InitialContext from a factory class and provider URL, with an optional
 * principal and credentials. It fetches a UserTransaction or DataSource by name and then closes
 * the context. DataSources are cached in a shared static table keyed by name, so later calls skip
 * the naming lookup until releaseDataSource removes the entry. The begin, commit, rollback, status
 * and timeout helpers pass straight to the given UserTransaction.
 */
package com.calvono.db.connection;

import java.sql.Connection;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

public class JTSTransaction implements DBMsg {

	/**
	 * Shared by every lookup method and all threads, keyed by data source name; a name is only
	 * stored when its lookup returned a non-null object.
	 */
	static Hashtable dsHash = new Hashtable();

	/**
	 * Uses the naming settings in DBConfig; the context is closed before the transaction object is
	 * returned.
	 */
	public static javax.transaction.UserTransaction getUserTransaction() throws Exception {
		Context ctx = getInitialContext(DBConfig.ContextFactory, DBConfig.jtsURL);

		javax.transaction.UserTransaction ut = (javax.transaction.UserTransaction) ctx.lookup(DBConfig.JTS_UT_NAMING);
		ctx.close();

		return ut;
	}

	public static javax.transaction.UserTransaction getUserTransaction(String user, String password) throws Exception {
		Context ctx = getInitialContext(DBConfig.ContextFactory, DBConfig.jtsURL, user, password);

		javax.transaction.UserTransaction ut = (javax.transaction.UserTransaction) ctx.lookup(DBConfig.JTS_UT_NAMING);
		ctx.close();

		return ut;
	}

	public static javax.transaction.UserTransaction getUserTransaction(String factory, String url, String jts_naming, String user, String password) throws Exception {

		Context ctx = getInitialContext(factory, url, user, password);

		javax.transaction.UserTransaction ut = (javax.transaction.UserTransaction) ctx.lookup(jts_naming);
		ctx.close();

		return ut;
	}

	public static void begin(javax.transaction.UserTransaction ut) throws Exception {
		ut.begin();
	}

	public static void commit(javax.transaction.UserTransaction ut) throws Exception {

		ut.commit();

	}

	public static void rollback(javax.transaction.UserTransaction ut) throws Exception {
		ut.rollback();
	}

	public static int getUserTransactionStatus(javax.transaction.UserTransaction ut) throws Exception {
		return ut.getStatus();
	}

	public static void setUserTransactionTimeout(javax.transaction.UserTransaction ut, int timeout) throws Exception {
		ut.setTransactionTimeout(timeout);
	}

	public static Context getInitialContext(String factory, String url) throws Exception {
		Hashtable h = new Hashtable();
		h.put(Context.INITIAL_CONTEXT_FACTORY, factory);
		h.put(Context.PROVIDER_URL, url);
		return new InitialContext(h);
	}

	public static Context getInitialContext(String factory, String url, String user, String password) throws Exception {
		Hashtable h = new Hashtable();
		h.put(Context.INITIAL_CONTEXT_FACTORY, factory);
		h.put(Context.PROVIDER_URL, url);

		// Credentials are added only when a user is given, and a null password is sent as an empty
		// string.
		if (user != null) {
			h.put(Context.SECURITY_PRINCIPAL, user);

			if (password == null)
				password = "";

			h.put(Context.SECURITY_CREDENTIALS, password);
		}
		return new InitialContext(h);
	}

	public static DataSource lookupDataSource(Context ctx, String dsName) throws Exception {

		DataSource ds = (DataSource) dsHash.get(dsName);

		if (ds == null) {
			ds = (DataSource) ctx.lookup(dsName);
			if (ds != null)
				dsHash.put(dsName, ds);
		}

		return ds;
	}

	public static DataSource lookupDataSource(String factory, String url, String dsName) throws Exception {

		DataSource ds = (DataSource) dsHash.get(dsName);

		// The context is opened on every call, even when the cache already holds the name, so
		// naming errors surface here whether or not the cache hits.
		Context ctx = getInitialContext(factory, url);

		if (ds == null) {
			ds = (DataSource) ctx.lookup(dsName);
			if (ds != null)
				dsHash.put(dsName, ds);
		}
		ctx.close();

		return ds;
	}

	/**
	 * Unlike the three-argument form, this opens no context on a cache hit.
	 */
	public static DataSource lookupDataSource(String factory, String url, String user, String password, String dsName) throws Exception {

		DataSource ds = (DataSource) dsHash.get(dsName);

		if (ds == null) {
			Context ctx = getInitialContext(factory, url, user, password);
			ds = (DataSource) ctx.lookup(dsName);
			ctx.close();
			if (ds != null)
				dsHash.put(dsName, ds);
		}

		return ds;
	}

	/**
	 * Resolves the data source named by DBConfig.JTS_DS_NAMING through the DBConfig factory and
	 * URL.
	 */
	public static DataSource lookupDataSource() throws Exception {

		DataSource ds = (DataSource) dsHash.get(DBConfig.JTS_DS_NAMING);

		if (ds == null) {
			Context ctx = getInitialContext(DBConfig.ContextFactory, DBConfig.jtsURL);
			ds = (DataSource) ctx.lookup(DBConfig.JTS_DS_NAMING);
			ctx.close();

			if (ds != null)
				dsHash.put(DBConfig.JTS_DS_NAMING, ds);
		}

		return ds;
	}

	public static Connection getDataSourceConnection(DataSource ds) throws Exception {
		return ds.getConnection();
	}

	public static Connection getDataSourceConnection(DataSource ds, String user, String password) throws Exception {
		return ds.getConnection(user, password);
	}

	public static Connection getDataSourceConnection(String dsName, String user, String password) throws Exception {

		Connection con = null;

		DataSource ds = (DataSource) dsHash.get(dsName);

		if (ds == null) {
			Context ctx = getInitialContext(DBConfig.ContextFactory, DBConfig.jtsURL);
			ds = (DataSource) ctx.lookup(dsName);
			ctx.close();
			// A name that resolves to null is not cached and raises DS_NOT_FOUND.
			if (ds == null) {
				throw new Exception(DS_NOT_FOUND);
			}

			dsHash.put(dsName, ds);
			con = ds.getConnection(user, password);

		} else {
			con = ds.getConnection(user, password);
		}

		return con;
	}

	/**
	 * user1 and password1 log in to the naming service, while user2 and password2 open the
	 * database connection.
	 */
	public static Connection getDataSourceConnection(String dsName, String user1, String password1, String user2, String password2) throws Exception {

		Connection con = null;

		DataSource ds = (DataSource) dsHash.get(dsName);

		if (ds == null) {
			Context ctx = getInitialContext(DBConfig.ContextFactory, DBConfig.jtsURL, user1, password1);

			ds = (DataSource) ctx.lookup(dsName);
			ctx.close();
			if (ds == null) {
				throw new Exception(DS_NOT_FOUND);
			}

			dsHash.put(dsName, ds);
			con = ds.getConnection(user2, password2);

		} else {
			// If a cached data source fails in getConnection, it is dropped, looked up again with
			// the naming login and tried once more; a second failure propagates. A fresh lookup on
			// a cache miss gets no such retry.
			try {
				con = ds.getConnection(user2, password2);
			} catch (Exception e2) {
				releaseDataSource(dsName);
				ds = lookupDataSource(DBConfig.ContextFactory, DBConfig.jtsURL, user1, password1, dsName);
				return getDataSourceConnection(ds, user2, password2);
			}
		}
		return con;
	}

	public static void releaseDataSource(String dsName) {
		dsHash.remove(dsName);
	}

}
