/*
 * Tests that the logging layer maps numeric levels onto log4j levels and that each appender (file,
 * daily file, console, JDBC and JMS) handles plain strings and LogMessage objects according to
 * their flag. Before every test, setUp runs the shared database and logging startup. Tests that
 * change static switches (LogConfig.Debug, DBConfig.LOG_DB) reset them in finally blocks so that
 * later tests see the defaults. The static field received is where the JMS test observes what its
 * appender delivers.
 */
package com.calvono.foundation.log;

import static org.junit.Assert.*;

import com.calvono.db.connection.DBConfig;
import com.calvono.db.log.DBLogger;
import com.calvono.db.log.DBLoggerInfo;
import com.calvono.db.or.Item;
import com.calvono.db.or.ORManager;
import com.calvono.db.or.ORTable;
import com.calvono.db.or.TestSetup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Before;
import org.junit.Test;

/** The logging. */
public class LoggingTest {
	/**
	 * Static because the JMS appender is configured with a class name and a method name rather
	 * than an instance, so receive has no object to write to.
	 */
	static Object received;

	/** the static method that LogJmsAppender calls */
	public static void receive(Object msg) {
		received = msg;
	}

	@Before
	public void setUp() throws Exception {
		TestSetup.manager("Default");
	}

	/**
	 * Builds an INFO event on the "com.calvono" logger with no throwable; msg may be a plain
	 * String or a LogMessage.
	 */
	static LoggingEvent event(Object msg) {
		return new LoggingEvent(LoggingTest.class.getName(), org.apache.log4j.Logger.getLogger("com.calvono"),
				Level.INFO, msg, null);
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()));
	}

	@Test
	public void startLogsThroughTheConfiguredAppender() throws Exception {
		// The startup has to have set this path; the line logged next is then expected in
		// ormapping.log in the working directory.
		assertEquals("config/log4j.xml", DBConfig.logConfigFile);
		DBLogger.log(5, "configured appender line");
		assertTrue(read(new File("ormapping.log")).contains("configured appender line"));
	}

	/** collects the levels of the events that it receives */
	static class Levels extends AppenderSkeleton {
		/**
		 * Levels are kept in arrival order, so the test can compare the whole sequence.
		 */
		final List levels = new ArrayList();

		protected void append(LoggingEvent e) {
			levels.add(e.level);
		}
		public void close() {
		}
		public boolean requiresLayout() {
			return false;
		}
	}

	@Test
	public void numericLevels() {
		Levels appender = new Levels();
		Logger lg = LoggerManager.getInstance().getLogger("test.levels");
		// Turning additivity off keeps the events away from parent loggers' appenders, so only
		// this collector sees them.
		lg.setAdditivity(false);
		lg.addAppender(appender);
		for (int i = 1; i <= 6; i++)
			lg.log(i, "m" + i);
		LogConfig.Debug = true;
		try {
			lg.log(6, "m6");
		} finally {
			LogConfig.Debug = false;
		}
		// Levels 1 and 2 both map to FATAL, 3 to ERROR, 4 to WARN and 5 to INFO. The first level 6
		// is dropped, and the one sent while Debug is on arrives as DEBUG.
		assertEquals(java.util.Arrays.asList(Level.FATAL, Level.FATAL, Level.ERROR, Level.WARN, Level.INFO, Level.DEBUG),
				appender.levels);
	}

	@Test
	public void dbLoggerInfoIsLoggedAtItsOwnLevel() {
		Levels appender = new Levels();
		// The logger is shared, so the collector is removed in finally; the info's level "3" gives
		// ERROR, matching numeric level 3.
		Logger lg = LoggerManager.getInstance().getLogger(DBLogger.class);
		lg.addAppender(appender);
		try {
			DBLogger.log(new DBLoggerInfo("3", "", "773", "u", "ip", "m", "op", "at error"));
		} finally {
			lg.removeAppender(appender);
		}
		assertEquals(java.util.Arrays.asList(Level.ERROR), appender.levels);
	}

	@Test
	public void fileAppendersWriteStringsAndFileFlaggedMessagesOnly() throws Exception {
		File f = File.createTempFile("log", ".log");
		File d = File.createTempFile("daily", ".log");
		AppenderSkeleton[] appenders = { new LogFileAppender(new PatternLayout("%m%n"), f.getPath()),
				new DailyLogFileAppender(new PatternLayout("%m%n"), d.getPath(), "'.'yyyy-MM-dd") };
		for (int i = 0; i < appenders.length; i++) {
			appenders[i].doAppend(event("plain"));
			appenders[i].doAppend(event(new LogMessage("flagged", LogMessage.LOG_FILE)));
			appenders[i].doAppend(event(new LogMessage("unflagged", LogMessage.LOG_DB)));
			// This event carries a throwable, and the assertions below expect its text in both
			// files.
			appenders[i].doAppend(new LoggingEvent(LoggingTest.class.getName(), org.apache.log4j.Logger.getLogger("com.calvono"),
					Level.ERROR, new LogMessage("failed", LogMessage.LOG_FILE), new Exception("the cause")));
			appenders[i].close();
		}
		File[] files = { f, d };
		for (int i = 0; i < files.length; i++) {
			String s = read(files[i]);
			files[i].delete();
			assertTrue(s.contains("plain"));
			assertTrue(s.contains("flagged"));
			// "flagged" is a substring of "unflagged", so only this negative check shows that the
			// LOG_DB message was not written.
			assertFalse(s.contains("unflagged"));
			assertTrue(s.contains("java.lang.Exception: the cause"));
		}

		// a file that cannot be opened: the appenders report it and go on
		LogFileAppender noFile = new LogFileAppender();
		DailyLogFileAppender noDailyFile = new DailyLogFileAppender();
		appenders = new AppenderSkeleton[] { noFile, noDailyFile };
		// A directory cannot be opened as a log file; the test passes only if activateOptions and
		// doAppend do not throw.
		noFile.setFile(f.getParent());
		noDailyFile.setFile(f.getParent());
		for (int i = 0; i < appenders.length; i++) {
			appenders[i].setLayout(new PatternLayout("%m%n"));
			appenders[i].activateOptions();
			appenders[i].doAppend(event("plain"));
			appenders[i].doAppend(event(new LogMessage("flagged", LogMessage.LOG_FILE)));
		}
	}

	@Test
	public void consoleAppenderPrintsBoth() {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Autoflush makes the captured text readable as soon as each line is printed.
		System.setOut(new PrintStream(buf, true));
		try {
			LogConsoleAppender a = new LogConsoleAppender(new PatternLayout("%m%n"));
			a.doAppend(event("plain"));
			a.doAppend(event(new LogMessage("wrapped", LogMessage.LOG_CONSOLE)));
		} finally {
			System.setOut(out);
		}
		assertTrue(buf.toString().contains("plain"));
		assertTrue(buf.toString().contains("wrapped"));
	}

	static int logRows(Connection con, String session) throws Exception {
		ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM EK_LOG WHERE SESSION_ID = '" + session + "'");
		rs.next();
		return rs.getInt(1);
	}

	@Test
	public void databaseFlaggedErrorsBecomeRowsOfTheLogTable() throws Exception {
		ORManager orm = TestSetup.manager("Test");
		Connection logCon = TestSetup.manager("Default").getConnection();
		ORTable tbl = orm.getTable(Item.class);
		Connection con = orm.getConnection(0);
		// The first argument becomes SESSION_ID in EK_LOG, as the counts for 770 and 771 show.
		// Repeating this item makes each later insert fail, and those exceptions are swallowed.
		tbl.insert(0, con, new Item("log1", "n", "1"));
		try {
			tbl.insert(770, con, new Item("log1", "n", "1"));
		} catch (Exception e) {
		}
		// With LOG_DB off, the failure leaves no row.
		assertEquals(0, logRows(logCon, "770"));
		DBConfig.LOG_DB = true;
		try {
			tbl.insert(771, con, new Item("log1", "n", "1"));
		} catch (Exception e) {
		} finally {
			DBConfig.LOG_DB = false;
		}
		assertEquals(1, logRows(logCon, "771"));

		// Appending directly, without any logger, still writes one row.
		new LogJdbcAppender().doAppend(event(new LogMessage(new DBLoggerInfo("3", "", "772", "u", "ip", "m", "op", "direct"),
				LogMessage.LOG_DB)));
		assertEquals(1, logRows(logCon, "772"));

		// a failed entry (a user id too long for its column) is not logged again before the next one
		LogJdbcAppender a = new LogJdbcAppender();
		a.doAppend(event(new LogMessage(new DBLoggerInfo("3", "", "775", "u".repeat(41), "ip", "m", "op", "too long"),
				LogMessage.LOG_DB)));
		a.doAppend(event(new LogMessage(new DBLoggerInfo("3", "", "776", "u", "ip", "m", "op", "next"), LogMessage.LOG_DB)));
		// The oversized entry leaves no row, while the following entry gets exactly one.
		assertEquals(0, logRows(logCon, "775"));
		assertEquals(1, logRows(logCon, "776"));
	}

	@Test
	public void jmsAppenderCallsTheNamedStaticMethodForJmsMessagesOnly() {
		LogConfig.JMSLogImplClass = LoggingTest.class.getName();
		LogConfig.JMSLogMethod = "receive";
		received = null;
		LogJmsAppender a = new LogJmsAppender();
		a.doAppend(event(new LogMessage("file", LogMessage.LOG_FILE)));
		a.doAppend(event("plain"));
		// Neither a LOG_FILE message nor a plain string reaches receive.
		assertNull(received);
		LogMessage msg = new LogMessage("jms", LogMessage.LOG_JMS);
		a.doAppend(event(msg));
		// assertSame shows that receive gets the very LogMessage object that was appended.
		assertSame(msg, received);
	}
}
