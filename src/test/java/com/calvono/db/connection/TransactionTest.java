/*
 * Checks the ORManager transaction rules on the Test manager. Each test inserts on the connection
 * of its own session id and reads through the default connection, so a row only shows once its
 * outermost transaction commits. Nested begins are counted, a user transaction overrides the inner
 * calls, and the pool limit, expiry and re-initialisation are covered too. Distinct session ids
 * keep one test's open transactions apart from another's.
 */
package com.calvono.db.connection;

import static org.junit.Assert.*;

import com.calvono.db.or.Item;
import com.calvono.db.or.ORManager;
import com.calvono.db.or.ORPrimaryKey;
import com.calvono.db.or.ORSession;
import com.calvono.db.or.TestSetup;

import org.junit.Before;
import org.junit.Test;

/** Transactions and the connection pool. */
public class TransactionTest {
	ORManager orm;

	@Before
	public void setUp() throws Exception {
		orm = TestSetup.manager("Test");
	}

	static void insert(ORManager mgr, long sid, String id) throws Exception {
		// Uses the connection bound to sid, so inside a transaction the row stays uncommitted
		// until that session commits.
		mgr.getTable(Item.class).insert(sid, mgr.getConnection(sid), new Item(id, "t", "1"));
	}

	/** read through the manager's default connection, outside any transaction */
	static boolean exists(ORManager mgr, String id) throws Exception {
		return mgr.getTable(Item.class).query(0, mgr.getConnection(), new ORPrimaryKey(Item.class.getName(), id)) != null;
	}

	@Test
	public void beginInsertRollbackAndCommit() throws Exception {
		orm.beginTransaction(11);
		insert(orm, 11, "tx1");
		// While transaction 11 is open, the row is not visible through the default connection.
		assertFalse(exists(orm, "tx1"));
		orm.rollbackTransaction(11);
		assertFalse(exists(orm, "tx1"));

		orm.beginTransaction(11);
		insert(orm, 11, "tx1");
		orm.commitTransaction(11);
		assertTrue(exists(orm, "tx1"));
	}

	@Test
	public void nestedTransactionCommitsAtTheOutermostCommit() throws Exception {
		orm.beginTransaction(12);
		orm.beginTransaction(12);
		insert(orm, 12, "tx2");
		orm.commitTransaction(12);
		// The inner commit only closes one nesting level, and nothing is written until the second
		// commit.
		assertFalse(exists(orm, "tx2"));
		orm.commitTransaction(12);
		assertTrue(exists(orm, "tx2"));
	}

	@Test
	public void userManagedTransactionIgnoresInnerBeginAndCommit() throws Exception {
		orm.beginUserTransaction(13);
		orm.beginTransaction(13);
		insert(orm, 13, "tx3");
		// Inside a user transaction, the ORManager begin, commit and rollback calls leave it open.
		// One user transaction is still counted, and only rollbackUserTransaction discards tx3.
		orm.commitTransaction(13);
		orm.rollbackTransaction(13);
		assertEquals(1, orm.getDBTraction().getConnectionPool().countUserTransaction());
		orm.rollbackUserTransaction(13);
		assertFalse(exists(orm, "tx3"));
	}

	@Test
	public void sessionWorksOnItsTransactionsConnection() throws Exception {
		ORSession session = new ORSession(orm, 14);
		session.beginTransaction();
		assertSame(orm.getConnection(14), session.getConnection());
		assertFalse(session.getConnection().getAutoCommit());
		session.rollbackTransaction();
	}

	@Test
	public void sessionClosedAfterItsCommitLeavesThePoolWorking() throws Exception {
		ORSession session = new ORSession(orm, 39);
		session.beginTransaction();
		session.commitTransaction();
		session.close(true);
		session = new ORSession(orm, 40);
		session.beginTransaction();
		insert(orm, 40, "sc1");
		session.commitTransaction();
		assertTrue(exists(orm, "sc1"));
		// After the commit, the session is back on the manager's default connection.
		assertSame(orm.getConnection(), session.getConnection());
	}

	@Test
	public void nestedBeginKeepsTheSessionsConnectionAfterAnotherSessionEnds() throws Exception {
		orm.beginTransaction(37);
		orm.beginTransaction(38);
		// Ending session 37 must not disturb session 38. nb1 and nb2 both stay in 38's transaction
		// until its outer commit.
		orm.commitTransaction(37);
		insert(orm, 38, "nb1");
		orm.beginTransaction(38);
		insert(orm, 38, "nb2");
		orm.commitTransaction(38);
		assertFalse(exists(orm, "nb2"));
		orm.commitTransaction(38);
		assertTrue(exists(orm, "nb1") && exists(orm, "nb2"));
	}

	@Test
	public void userTransactionOverTwoManagers() throws Exception {
		ORManager second = Manager.getInstance().getORManager("Second");
		UserTransaction ut = new UserTransaction(15);
		ut.register(orm);
		ut.register(second);
		ut.begin();
		insert(orm, 15, "ut1");
		insert(second, 15, "ut1");
		// A single rollback or commit of the UserTransaction ends the transactions of both
		// registered managers.
		ut.rollback();
		assertFalse(exists(orm, "ut1"));
		assertFalse(exists(second, "ut1"));

		ut.begin();
		insert(orm, 15, "ut1");
		insert(second, 15, "ut1");
		ut.commit();
		assertTrue(exists(orm, "ut1"));
		assertTrue(exists(second, "ut1"));
	}

	@Test
	public void sharedPoolManagerWorksOnTheOthersPool() throws Exception {
		ORManager shared = Manager.getInstance().getORManager("Shared");
		assertTrue(shared.isSharedPool());
		assertSame(orm.getDBTraction(), shared.getDBTraction());
		insert(shared, 0, "sh1");
		assertTrue(exists(orm, "sh1"));
	}

	@Test
	public void poolWithoutUserOpensTransactionsAndSkipsAnExhaustedConnection() throws Exception {
		DBConnectionPool pool = new DBConnectionPool("NoUser", "org.h2.Driver", "jdbc:h2:mem:nouser", null, null, 2, 2);
		assertNotNull(pool.assign(19).connection);
		java.sql.Connection first = pool.getDefDBConnection().connection;
		// After setCursor is called on the current default connection, the pool hands out a
		// different connection as its default.
		pool.setCursor(first, 201);
		assertNotSame(first, pool.getDefDBConnection().connection);
		assertNotNull(pool.getDefDBConnection());
		pool.removeAll();
	}

	@Test
	public void tooManyTransactions() throws Exception {
		String msg = null;
		long sid = 100;
		try {
			// Ids from 101 up are begun until the pool refuses. With a maximum of 2, ids 101 and
			// 102 begin, 103 throws and leaves sid at 103, and finally rolls back 101 and 102.
			// Then 103 - 101 equals the maximum.
			while (sid < 110)
				orm.beginTransaction(++sid);
		} catch (Exception e) {
			msg = e.getMessage();
		} finally {
			for (long i = 101; i < sid; i++)
				orm.rollbackTransaction(i);
		}
		assertEquals("Too many transactions", msg);
		assertEquals(orm.getDBTraction().getConnectionPool().getMaxConnection(), sid - 101);
	}

	@Test
	public void houseKeepingExpiresAnAbandonedTransaction() throws Exception {
		DBConnectionPool pool = orm.getDBTraction().getConnectionPool();
		long expiry = pool.getExpiryTime();
		// With a 50 ms expiry, housekeeping rolls back the abandoned nested transaction 16. The
		// loop polls up to 100 times, 20 ms apart, and the old expiry is restored in finally.
		pool.setExpiryTime(50);
		try {
			orm.beginTransaction(16);
			orm.beginTransaction(16);
			insert(orm, 16, "hk1");
			DBHouseKeepping hk = new DBHouseKeepping(Manager.getInstance(), 20);
			hk.setDaemon(true);
			hk.start();
			for (int i = 0; i < 100 && pool.countActivatedTransaction() > 0; i++)
				Thread.sleep(20);
			assertEquals(0, pool.countActivatedTransaction());
		} finally {
			pool.setExpiryTime(expiry);
		}
		orm.beginTransaction(17);
		insert(orm, 17, "hk2");
		orm.commitTransaction(17);
		assertTrue(exists(orm, "hk2"));
		// hk1 was discarded by the housekeeping, while a new transaction on the same pool still
		// commits.
		assertFalse(exists(orm, "hk1"));
	}

	@Test
	public void reInitializeGivesWorkingManagers() throws Exception {
		Manager.getInstance().reInitialize();
		ORManager mgr = Manager.getInstance().getORManager("Test");
		// reInitialize builds a new manager object for Test, and that manager must still run
		// transactions.
		assertNotSame(orm, mgr);
		mgr.beginTransaction(18);
		insert(mgr, 18, "re1");
		mgr.commitTransaction(18);
		assertTrue(exists(mgr, "re1"));
	}
}
