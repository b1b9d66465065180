/*
 * Runs the ORTable data calls against the Test manager's session-0 connection: insert, save,
 * remove, queries by key, context and raw SQL, and result sets. It also covers serialization,
 * decimal keys, concurrency checks and table-name handling. The matching calls made through
 * ORManager and ORSession must all fail with the licence expiry message.
 */
package com.calvono.db.or;

import static org.junit.Assert.*;

import com.calvono.foundation.util.Serialize;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import misc.security.Validation;

import org.junit.Before;
import org.junit.Test;

/** Objects inserted, updated, deleted and queried behind the licence: ORTable calls on the manager's connection. */
public class ObjectJobsTest {
	ORManager orm;
	ORTable tbl;
	Connection con;

	@Before
	public void setUp() throws Exception {
		orm = TestSetup.manager("Test");
		tbl = orm.getTable(Item.class);
		// All calls run under session 0 on the manager's connection for that session, outside any
		// transaction.
		con = orm.getConnection(0);
	}

	Item find(String id) throws Exception {
		return (Item) tbl.query(0, con, new ORPrimaryKey(Item.class.getName(), id));
	}

	/**
	 * Ids run from prefix0 to prefix(n-1), amounts from 0 to n-1, and names alternate starting
	 * with even. For example, insert with qry and 6 gives odd names to qry1, qry3 and qry5.
	 */
	void insert(String prefix, int n) throws Exception {
		for (int i = 0; i < n; i++)
			tbl.insert(0, con, new Item(prefix + i, i % 2 == 0 ? "even" : "odd", "" + i));
	}

	ORContext context(String prefix) {
		ORContext ctx = new ORContext();
		ctx.setObjectName(Item.class.getName());
		// Every context limits rows to ids that start with the prefix, through one bound
		// parameter.
		ctx.addCreteria("ITEM_ID LIKE ?");
		ctx.addBinding(prefix + "%");
		return ctx;
	}

	@Test
	public void insertThenQueryByPrimaryKey() throws Exception {
		Item item = new Item("ins1", "first", "12.5");
		// data holds a list object, and reading it back must give an equal list.
		item.setData(new ArrayList(Arrays.asList("a", Integer.valueOf(2))));
		assertEquals(1, tbl.insert(0, con, item));
		Item read = find("ins1");
		assertEquals("ins1", read.getId());
		assertEquals("first", read.getName());
		assertEquals(0, new BigDecimal("12.5").compareTo(read.getAmount()));
		assertEquals(item.getCreated(), read.getCreated());
		assertEquals(item.getData(), read.getData());
		assertEquals("1", read.getVersion());
		assertNull(find("none"));
	}

	@Test
	public void saveChangesTheRow() throws Exception {
		tbl.insert(0, con, new Item("upd1", "before", "1"));
		Item item = find("upd1");
		item.setName("after");
		assertEquals(1, tbl.save(0, con, item));
		assertEquals("after", find("upd1").getName());
		item.setName("keyNull");
		assertEquals(1, tbl.save(0, con, item, true));
		assertEquals("keyNull", find("upd1").getName());
	}

	@Test
	public void removeByKeyAndByCondition() throws Exception {
		insert("del", 3);
		assertEquals(1, tbl.remove(0, con, find("del0")));
		assertNull(find("del0"));
		// After del0 is removed, the condition removes del1 and del2 and returns 2.
		assertEquals(2, tbl.removeByCondition(0, con, "ITEM_ID LIKE 'del%'"));
		assertEquals(0, tbl.query(0, con, context("del"), 0, 100).size());
	}

	@Test
	public void queryWithConditionsColumnsDistinctStartAndMaxRows() throws Exception {
		insert("qry", 6);
		ORContext ctx = context("qry");
		ctx.addCreteria("NAME = ?");
		ctx.addBinding("odd");
		List odd = tbl.query(0, con, ctx, 0, 100);
		assertEquals(3, odd.size());
		// The start is a zero-based offset. Of qry0 to qry5, start 1 with at most 3 gives 3 rows,
		// and start 4 gives only qry4 and qry5.
		assertEquals(3, tbl.query(0, con, context("qry"), 1, 3).size());
		assertEquals(2, tbl.query(0, con, context("qry"), 4, 3).size());
		List all = tbl.query(0, con, 0, 2);
		assertEquals(2, all.size());

		ctx = context("qry");
		// Selecting only NAME with distinct gives one object per name, with the other fields left
		// null.
		ctx.setSelectColumns(new String[] { "NAME" });
		ctx.setDistinct(true);
		List names = tbl.query(0, con, ctx, 0, 100);
		assertEquals(2, names.size());
		Item one = (Item) names.get(0);
		assertNull(one.getId());
		assertTrue(one.getName().equals("odd") || one.getName().equals("even"));
	}

	@Test
	public void queryResultSet() throws Exception {
		insert("rs", 4);
		// A scrollable result set is needed so that beforeFirst and first can be called after rows
		// were read.
		ORResultSet rs = tbl.queryResultSet(0, con, context("rs"), ResultSet.TYPE_SCROLL_INSENSITIVE,
				ResultSet.CONCUR_READ_ONLY);
		assertEquals(2, rs.toVector(0, 2).size());
		rs.beforeFirst();
		assertEquals(4, rs.toArrayList().size());
		assertTrue(rs.first());
		assertEquals("rs0", ((Item) rs.getObject()).getId());
		rs.close();
	}

	@Test
	public void rawSql() throws Exception {
		insert("sql", 2);
		assertEquals(2, tbl.updateSQL(0, con.createStatement(), "UPDATE ITEM SET NAME = 'raw' WHERE ITEM_ID LIKE 'sql%'"));
		ResultSet rs = tbl.querySQL(0, con.createStatement(), "SELECT COUNT(*) FROM ITEM WHERE NAME = 'raw'");
		assertTrue(rs.next());
		assertEquals(2, rs.getInt(1));
		rs.close();
	}

	@Test
	public void serializeRoundTrip() {
		Vector v = new Vector(Arrays.asList("x", new BigDecimal("3.25")));
		assertEquals(v, Serialize.deserialize(Serialize.toString(v), true));
		assertEquals(v, Serialize.deserialize(Serialize.serialize(v)));
		// The byte form must also survive as an ISO-8859-1 string, where each byte maps to one
		// char.
		assertEquals(v, Serialize.deserialize(new String(Serialize.serialize(v), StandardCharsets.ISO_8859_1)));
		try {
			// A serialized JUnit Result is refused by deserialize with a RuntimeException whose
			// message names InvalidClassException.
			Serialize.deserialize(Serialize.serialize(new org.junit.runner.Result()));
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("InvalidClassException"));
		}
	}

	@Test
	public void decimalKeysAndResultsKeepTheirDecimalValue() throws Exception {
		// BigDecimal.equals also compares scale, so 0.1 given as a double or a float must become
		// exactly 0.1 with scale 1, not its binary expansion.
		assertEquals(new BigDecimal("0.1"), new ORPrimaryKey(Item.class.getName(), 0.1).getKeys()[0].objectValue());
		assertEquals(new BigDecimal("0.1"), new ORPrimaryKey(Item.class.getName(), 0.1f).getKeys()[0].objectValue());
		assertEquals(new BigDecimal("0.1"), new ORResultParser().parse(Double.valueOf(0.1)));
		assertEquals(new BigDecimal("0.1"), new ORResultParser().parse(Float.valueOf(0.1f)));
	}

	@Test
	public void unreadableColumnFailsTheQuery() throws Exception {
		// IF NOT EXISTS and MERGE make this setup repeatable on the shared in-memory database.
		con.createStatement().execute("CREATE TABLE IF NOT EXISTS ITEM_BLOB (ITEM_ID VARCHAR(20) PRIMARY KEY, NAME VARCHAR(50),"
				+ " AMOUNT DECIMAL(20, 8), CREATED TIMESTAMP, DATA BLOB, VERSION VARCHAR(20))");
		con.createStatement().execute("MERGE INTO ITEM_BLOB (ITEM_ID, DATA) VALUES ('blob1', X'01020304')");
		// The Item columns are reused for ITEM_BLOB, whose DATA holds raw bytes, so the query
		// fails while deserializing that column.
		ORTable blobs = new ORTable(orm, "ITEM_BLOB", com.calvono.db.connection.DatabaseInfo.getORColumns(Item.class, "ITEM"), Item.class);
		try {
			blobs.query(0, con, new ORPrimaryKey(Item.class.getName(), "blob1"));
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("StreamCorruptedException"));
		}
	}

	@Test
	public void staleConcurrencyValueChangesNoRow() throws Exception {
		tbl.insert(0, con, new Item("cc1", "n", "1"));
		// With the check on, the stored version 1 must match oldVersion. With 0, both saves and
		// the remove change no row; with 1, the save writes version 2.
		orm.setConcurrencyCheck(0, true);
		try {
			Item item = find("cc1");
			item.setOldVersion("0");
			item.setVersion("2");
			assertEquals(0, tbl.save(0, con, item));
			assertEquals(0, tbl.save(0, con, item, true));
			assertEquals(0, tbl.remove(0, con, item));
			item.setOldVersion("1");
			assertEquals(1, tbl.save(0, con, item));
		} finally {
			orm.setConcurrencyCheck(0, false);
		}
		assertEquals("2", find("cc1").getVersion());
	}

	@Test
	public void duplicateKeyFailsWithTheInsertMessage() throws Exception {
		tbl.insert(0, con, new Item("dup1", "n", "1"));
		try {
			tbl.insert(0, con, new Item("dup1", "n", "1"));
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("[JDBCTBINS00]"));
		}
	}

	@Test
	public void unmappedClassIsRefusedAndASubclassTakesItsSuperclassTable() throws Exception {
		// An anonymous subclass of Item is given the same ORTable as Item.
		assertSame(tbl, orm.getTable(new Item() {}.getClass()));
		// Each comma-separated table name is trimmed and qualified, so the bare ITEM becomes
		// OWNER.ITEM.
		assertEquals("OWNER.ITEM,OWNER.ITEM", new ORTable(orm, "OWNER.ITEM, ITEM", com.calvono.db.connection.DatabaseInfo.getORColumns(Item.class, "ITEM"), Item.class).getTableName());
		try {
			orm.getTable(String.class);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Unknown object / relation mapping"));
		}
	}

	@Test
	public void managerAndSessionDataCallsAreRefusedByTheLicence() throws Exception {
		Item item = new Item("lic1", "n", "1");
		String[] msgs = new String[4];
		// Each call has its own try block, so all four messages are collected before they are
		// compared. The absent lic1 row shows that none of the calls wrote it.
		try { orm.makePersistent(0, item); } catch (Exception e) { msgs[0] = e.getMessage(); }
		try { orm.updateObject(0, item); } catch (Exception e) { msgs[1] = e.getMessage(); }
		try { orm.query(0, new ORPrimaryKey(Item.class.getName(), "lic1")); } catch (Exception e) { msgs[2] = e.getMessage(); }
		try { new ORSession(orm).query(context("lic")); } catch (Exception e) { msgs[3] = e.getMessage(); }
		for (int i = 0; i < msgs.length; i++)
			assertEquals(Validation.getExpiryMsg(), msgs[i]);
		assertNull(find("lic1"));
	}
}
