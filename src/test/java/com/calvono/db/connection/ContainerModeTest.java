/*
 * Checks that a UserTransaction run through JTSTransaction decides whether an insert made on a
 * data-source connection is kept. It also checks that the Container manager takes its connections
 * from the pool that startHost registers once for the whole class.
 */
package com.calvono.db.connection;

import static org.junit.Assert.*;

import com.calvono.db.or.Item;
import com.calvono.db.or.ORManager;
import com.calvono.db.or.ORPrimaryKey;
import com.calvono.db.or.ORTable;
import com.calvono.db.or.TestSetup;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import bitronix.tm.TransactionManagerServices;
import bitronix.tm.resource.jdbc.PoolingDataSource;

/** JTS through JNDI, Bitronix playing the application server. */
public class ContainerModeTest {
	static PoolingDataSource ds;

	@BeforeClass
	public static void startHost() {
		// With the journal set to null and JMX disabled, the transaction manager keeps no log and
		// registers no beans.
		TransactionManagerServices.getConfiguration().setJournal("null").setDisableJmx(true);
		ds = new PoolingDataSource();
		ds.setUniqueName("jdbc/ORTest");
		ds.setClassName("org.h2.jdbcx.JdbcDataSource");
		ds.setMaxPoolSize(3);
		ds.setAllowLocalTransactions(true);
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, and INIT runs
		// the schema script whenever a connection opens.
		ds.getDriverProperties().setProperty("URL",
				"jdbc:h2:mem:ortest;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'src/test/resources/config/schema.sql'");
		ds.getDriverProperties().setProperty("user", "sa");
		ds.init();
		DatabaseInfo.getDBConfig("src/test/resources/config/JTSConfig.xml");
	}

	@AfterClass
	public static void stopHost() {
		ds.close();
		TransactionManagerServices.getTransactionManager().shutdown();
	}

	static void insertInTransaction(boolean commit) throws Exception {
		UserTransaction ut = JTSTransaction.getUserTransaction();
		JTSTransaction.begin(ut);
		assertEquals(Status.STATUS_ACTIVE, JTSTransaction.getUserTransactionStatus(ut));
		Connection con = JTSTransaction.getDataSourceConnection(JTSTransaction.lookupDataSource());
		TestSetup.manager("Test").getTable(Item.class).insert(0, con, new Item("jts1", "n", "1"));
		con.close();
		// The connection is closed before the transaction ends. The status check afterwards shows
		// that both commit and rollback end it.
		if (commit)
			JTSTransaction.commit(ut);
		else
			JTSTransaction.rollback(ut);
		assertEquals(Status.STATUS_NO_TRANSACTION, JTSTransaction.getUserTransactionStatus(ut));
	}

	@Test
	public void userTransactionRollsBackAndCommits() throws Exception {
		ORManager orm = TestSetup.manager("Test");
		ORTable tbl = orm.getTable(Item.class);
		ORPrimaryKey key = new ORPrimaryKey(Item.class.getName(), "jts1");
		insertInTransaction(false);
		assertNull(tbl.query(0, orm.getConnection(), key));
		insertInTransaction(true);
		assertNotNull(tbl.query(0, orm.getConnection(), key));
	}

	@Test
	public void containerPoolManagerGetsItsConnectionFromTheDataSource() throws Exception {
		ORManager orm = TestSetup.manager("Container");
		assertTrue(orm.useJts());
		// A connection handed out by the manager must lower the pool's idle count by exactly one,
		// which shows it came from ds.
		long idle = ds.getInPoolSize();
		Connection con = orm.getConnection();
		assertEquals(idle - 1, ds.getInPoolSize());
		ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM ITEM");
		assertTrue(rs.next());
		con.close();
	}
}
