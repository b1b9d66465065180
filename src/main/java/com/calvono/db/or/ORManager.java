package com.calvono.db.or;

import com.calvono.db.connection.DBConfig;
import com.calvono.db.connection.DBTransaction;
import com.calvono.db.connection.DatabaseInfo;
import com.calvono.db.connection.JTSTransaction;
import com.calvono.db.log.DBLogger;
import com.calvono.db.log.ErrorMessage;
import com.calvono.foundation.util.Assert;
import com.calvono.foundation.util.Reflect;
import com.calvono.foundation.util.Stopwatch;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.sql.DataSource;

import misc.security.Validation;

/**
 * <p>
 * Each Database Manager class must extends this ORManager class for Database
 * operation.<br>
 * ORManager provide methods for connecting to relation database and issuing SQL
 * statement.
 * </p>
 */
public abstract class ORManager {
    /**
     * The transaction of all access to the datasource.
     */
    protected DBTransaction transaction;
    /**
     * The Driver object of connect to Jdbc.
     */
    protected String JdbcDriver;

    /**
     * The URL object of connect to data source.
     */
    protected String JdbcUrl;
    private boolean sharedPool = false;
    private DataSource dataSource = null;

    private boolean concurrencyCheckFlag = false;

    /**
     * Constructs an uninitialized ORManager object.
     */

    public ORManager() {
    }

    public void init(String _driver, String _url, String system, String name) {
        init(_driver, _url, system, name, false);
    }

    /** init
     * @param system String
     * @param name String
     */
    public ORManager(String system, String name) {
        // Unlike the three-argument constructor, a failure here, such as a bad connection count,
        // propagates out of the constructor.
        init(system, name);
    }

    /**
     * Every Throwable from initialisation is printed and swallowed, so construction always
     * succeeds and a failed setup appears only on first use.
     */
    public ORManager(String system, String name, DBTransaction trans) {
        try {
            if (trans != null) {
                initWithSharedTransaction(system, name, trans);
            } else {
                init(system, name);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * @param system String
     * @param name String
     */
    public void init(String system, String name) {
        init(DBConfig.JDBC_DRIVER, DBConfig.JDBC_URL, system, name);
    }

    /**
     * Stores driver, URL and manager names, then reads USER, PASSWORD, TABLEOWNER, NUMDBCONN and
     * MAXDBCONN for this system and manager. The two counts go through Integer.parseInt, so a
     * missing or non-numeric value throws NumberFormatException here, before _initDB and before
     * any pool exists.
     */
    public void init(String _driver, String _url, String system, String name,
                     boolean jts) {
        JdbcDriver = _driver;
        JdbcUrl = _url;

        DBMgrClassName = name;
        DBMgrSystemName = system;

        String user = DatabaseInfo.getDBParm(system, name, "USER");
        String password = DatabaseInfo.getDBParm(system, name, "PASSWORD");

        table_owner = DatabaseInfo.getDBParm(system, name, "TABLEOWNER");
        int num = Integer.parseInt(DatabaseInfo.getDBParm(system, name, "NUMDBCONN"));
        int max = Integer.parseInt(DatabaseInfo.getDBParm(system, name, "MAXDBCONN"));

        // Normalises the owner so it can be put straight in front of a table name. "APP" becomes
        // "APP.", "APP.X" is left as it is, and null or empty becomes "".
        if ((table_owner != null) && (table_owner.length() > 0)) {
            int i = table_owner.indexOf(".");

            if (i == -1) {
                table_owner = table_owner + ".";
            }
        } else {
            table_owner = "";
        }

        if (DBConfig.Debug) {
            System.out.println(ErrorMessage.format("orMgr",
                new Object[] { system, name }));
        }

        // _initDB runs before the pool is built, so tables are registered even if pool creation
        // fails below.
        _initDB();

        // A pool failure is only printed and logged. transaction keeps its previous value, which
        // for a new object is null, so later calls that use it fail then instead of here.
        try {
            initTransactionPool(_driver, _url, user, password, jts, num, max);
        } catch (Throwable e) {
            e.printStackTrace();
            log(3, 0, DBMgrClassName, "initTransactionPool", e.toString());
        }
    }

    public void init() {
        try {
            initTransactionPool();
        } catch (Throwable e) {
            e.printStackTrace();
            log(3, 0, DBMgrClassName, "initTransactionPool", e.toString());
        }
    }

    /**
     * Uses the given transaction as is. No pool is created, and the connection counts are not
     * read. The owner prefix is normalised as in init. transaction is set before _initDB so
     * registration code can already reach it. sharedPool only changes the text of
     * getDBConnectionInfo.
     */
    public void initWithSharedTransaction(String system, String name,
                                          DBTransaction trans) throws Throwable {
        String userID = "";
        String pass = "";

        DBMgrClassName = name;
        DBMgrSystemName = system;

        userID = DatabaseInfo.getDBParm(system, name, "USER");
        pass = DatabaseInfo.getDBParm(system, name, "PASSWORD");

        table_owner = DatabaseInfo.getDBParm(system, name, "TABLEOWNER");

        if ((table_owner != null) && (table_owner.length() > 0)) {
            int i = table_owner.indexOf(".");

            if (i == -1) {
                table_owner = table_owner + ".";
            }
        } else {
            table_owner = "";
        }

        transaction = trans;
        _initDB();
        sharedPool = true;

        if (DBConfig.Debug) {
            System.out.println(ErrorMessage.format("orMgr",
                new Object[] { system, name }));
            System.out.println(ErrorMessage.format("sharedPool",
                new Object[] { "" }));
        }
    }

    /**
     * @param _drv String
     * @param _url String
     * @param _userID String
     * @param _passwd String
     * @param _def_conn int
     * @param _max_conn int
     */
    public void initTransactionPool(String _drv, String _url, String _userID,
                                    String _passwd, int _def_conn, int _max_conn) {
        String name = getName();
        transaction = new DBTransaction(name, _drv, _url, _userID, _passwd,
            _def_conn, _max_conn);
    }

    /**
     * @param _drv String
     * @param _url String
     * @param _userID String
     * @param _passwd String
     * @param _jts boolean
     * @param _def_conn int
     * @param _max_conn int
     */
    public void initTransactionPool(String _drv, String _url, String _userID,
                                    String _passwd, boolean _jts, int _def_conn, int _max_conn) {
        String name = getName();
        transaction = new DBTransaction(name, _drv, _url, _userID, _passwd,
            _jts, _def_conn, _max_conn);
    }

    /**
     *
     */
    public void initTransactionPool() {
        transaction = new DBTransaction();
    }

    /**
     * @return Connection
     */
    public Connection getConnection() {
        // The choice between the JTS data source and the pool's default connection is made on
        // every call, following the transaction's current useJts setting.
        if (!useJts()) {
            return transaction.getDefConnection();
        } else {
            return getJtsConnection();
        }
    }

    /**
     * The looked-up DataSource is cached after the first success. A failed lookup leaves it null,
     * so the next call tries again. Every failure is logged and returns null instead of throwing,
     * so callers must check for null.
     */
    public Connection getJtsConnection() {
        try {
            if (dataSource == null) {
                try {
                    dataSource = JTSTransaction.lookupDataSource();
                } catch (Exception e) {
                    DBLogger.log(this.getDBName() + ".getJtsConnection:"
                        + e.getMessage());

                    return null;
                }
            }

            Connection con = JTSTransaction.getDataSourceConnection(dataSource);

            DBLogger.log(this.getDBName() + ".getJtsConnection:" + con);

            return con;
        } catch (Exception e) {
            DBLogger.log(this.getDBName() + ".getJtsConnection:" + e.getMessage());
            return null;
        }
    }

    /**
     * The connection is the one the transaction associates with this session ID.
     */
    public final Connection getConnection(long sessionID) {
        Connection con = transaction.getConnection(sessionID);
        return con;
    }

    /**
     * Returns an empty string until a transaction exists. A shared transaction is marked with "
     * [shared]".
     */
    public String getDBConnectionInfo() {
        if (transaction != null) {
            String s = transaction.getConnectionPool().getDBConnectionInfo();
            if (sharedPool) {
                s += " [shared]";
            }
            return DBMgrClassName + " " + s;
        } else {
            return "";
        }
    }

    public boolean isSharedPool() {
        return sharedPool;
    }

    /**
     * @param conn Connection
     * @return DatabaseMetaData
     * @throws Exception
     */
    public DatabaseMetaData getMetaData(Connection conn) throws Exception {
        return conn.getMetaData();
    }

    /**
     * @return String
     */
    public final String getDBProduct() {
        // The product is reported as "name (version)", with '|' in the version replaced by a
        // space. Any failure, or null metadata, gives "Unkown" as spelled here and never an
        // exception.
        DatabaseMetaData dmd = null;

        try {
            dmd = transaction.getDefConnection().getMetaData();

            if (dmd != null) {
                String product;
                String version;

                product = dmd.getDatabaseProductName();
                version = dmd.getDatabaseProductVersion();
                version = version.replace('|', ' ');

                return product + " (" + version + ")";
            }
        } catch (Exception e) {
        }

        return "Unkown";
    }

    /**
     * return the ORTable instance for specified object.<br>
     * This method calls by all of the db operation methods.<br>
     * @param objClass Class
     * @return com.calvono.db.or.ORTable
     * @throws Exception
     */
    public ORTable getTable(Class objClass) throws Exception {
        return getTable(objClass, null);
    }

    /**
     * Builds ORMAP and ORColumn elements for every registered class and table, with the schema
     * prefix dropped from table names. The concurrency attributes are written only for columns
     * that check concurrency. Every column must have a set type, or getName() fails.
     */
    public String getORMaps() {
        StringBuffer sb = new StringBuffer();
        Enumeration enumeration = _ORTables.keys();
        while (enumeration.hasMoreElements()) {
            Class _class = (Class) enumeration.nextElement();
            Hashtable htbl = (Hashtable) _ORTables.get(_class);
            Enumeration keys = htbl.keys();
            while (keys.hasMoreElements()) {
                String _table = (String) keys.nextElement();
                ORTable _ortable = (ORTable) htbl.get(_table);
                int idx = _table.lastIndexOf(".");
                if (idx != -1) {
                    _table = _table.substring(idx + 1);
                }
                sb.append("   <ORMAP object=\"" + _class.getName()
                    + "\" table=\"" + _table + "\">\r\n");
                Vector v = _ortable.getJdbcTblColumns();
                Enumeration cols = v.elements();
                while (cols.hasMoreElements()) {
                    ORColumn desc = (ORColumn) cols.nextElement();
                    sb.append("\t<ORColumn \t");
                    sb.append("ColumName=\"" + desc.getColumn() + "\"\r\n");
                    sb.append("\t\t\tKey=\"" + desc.isKey() + "\"\r\n");
                    sb.append("\t\t\tUpdate=\"" + desc.isUpdatable() + "\"\r\n");
                    sb.append("\t\t\tGetter=\"" + desc.getGetter() + "\"\r\n");
                    sb.append("\t\t\tSetter=\"" + desc.getSetter() + "\"\r\n");
                    if (desc.checkConcurrency()) {
                        sb.append("\t\t\tCCGeter=\"" + desc.getCCGetter()
                            + "\"\r\n");
                        sb.append("\t\t\tCheckCC=\"true\"\r\n");
                        sb.append("\t\t\tCtrlCol=\""
                            + (desc.isControlColumn() ? "true" : "false")
                            + "\"\r\n");
                    }
                    sb.append("\t\t\tClassType=\"" + desc.getSetType().getName()
                        + ".class\">\r\n");
                    sb.append("\t</ORColumn>\r\n");
                }

                sb.append("   </ORMAP>\r\n");
            }
        }
        return sb.toString();
    }

    /**
     * Looks up the mapping by walking from objClass up through its superclasses, so a subclass
     * with no registration of its own uses its nearest registered ancestor's table. If a class's
     * map exists but has no matching table, the search moves on to the superclass. If it reaches a
     * class with no map and no superclass, ORM_MSG1 is thrown. ORM_MSG2 is reached only when the
     * last map searched belongs to a class with no superclass.
     */
    public ORTable getTable(Class objClass, String tableName) throws Exception {
        Assert.precondition(objClass != null);
        Class checkingClass = objClass;
        while (checkingClass != null) {
            Hashtable htbl = (Hashtable) _ORTables.get(checkingClass);
            if (htbl == null && checkingClass.getSuperclass() != null) {
                checkingClass = checkingClass.getSuperclass();
                continue;
            }
            if (htbl == null) {
                String msg = ErrorMessage.format("ORM_MSG1",
                    new Object[] { objClass });
                if (tableName != null) {
                    msg += "/" + tableName;
                }
                throw new Exception(msg);
            }
            ORTable tbl = null;
            // With no table name, the first entry of the Hashtable enumeration is taken. Hashtable
            // order is unspecified, so when one class has several tables registered, which one is
            // returned does not follow registration order.
            if (tableName == null) {
                Enumeration enumeration = htbl.elements();
                if (enumeration.hasMoreElements()) {
                    tbl = (ORTable) enumeration.nextElement();
                }
            } else {
                // Keys are stored lowercased by register(), so the exact match is tried on the
                // lowercased name first. On a miss, both sides are compared without any qualifier
                // before the last dot. For example, "SCHEMA.ORDERS" misses "schema.orders", strips
                // to "orders", and then matches a stored key such as "other.orders" or "orders".
                String tname = tableName.toLowerCase();
                tbl = (ORTable) htbl.get(tname);

                if (tbl == null) {
                    int idx = tname.lastIndexOf(".");
                    if (idx != -1) {
                        tname = tname.substring(idx + 1);
                    }
                    Enumeration keys = htbl.keys();
                    while (keys.hasMoreElements()) {
                        String tname2 = (String) keys.nextElement();
                        String tn = tname2;
                        int idx2 = tn.lastIndexOf(".");
                        if (idx2 != -1) {
                            tn = tn.substring(idx2 + 1);
                        }
                        if (tn.equals(tname)) {
                            tbl = (ORTable) htbl.get(tname2);
                            break;
                        }
                    }
                }

            }
            if (tbl != null) {
                return tbl;
            }
            checkingClass = checkingClass.getSuperclass();
        }

        String msg = ErrorMessage.format("ORM_MSG2", new Object[] { objClass });
        throw new Exception(msg);
    }

    /**
     * @param obj Object
     * @return com.calvono.db.or.ORTable
     * @throws Exception
     */
    public final ORTable getTable(Object obj) throws Exception {
        Assert.precondition(obj != null);

        return getTable(obj.getClass());
    }

    public final ORTable getTable(Object obj, String tableName) throws Exception {
        Assert.precondition(obj != null);

        return getTable(obj.getClass(), tableName);
    }

    /**
     * Sub class extends ORManager must register ORTable object for database
     * operation.<br>
     * This method called in _initDB() by sub class.
     * @param table com.calvono.db.or.ORTable
     */
    public final void register(ORTable table) {
        Class cl = table.getObjClass();
        if (cl == null) {
            DBLogger.log(3, "ORManager:" + "No object found in ORTable for "
                + table.getTableName() + "," + table.getObjClass());
            return;
        }
        Hashtable htbl = (Hashtable) _ORTables.get(cl);
        if (htbl == null) {
            htbl = new Hashtable();
        }
        String tname = table.getTableName();
        htbl.put(tname.toLowerCase(), table);
        _ORTables.put(cl, htbl);
        table.setParent(this);
    }

    /**
     * return all of ORTable objects for specified database manager.
     * @return Hashtable
     */
    public final Hashtable getORTables() {
        return _ORTables;
    }

    /**
     * Get the URL of datasource.<br>
     * It must be accessable by database manger.
     * @return URL String
     */
    protected String getURL() throws Exception {
        // Loads the driver class through the context class loader and registers a new instance
        // with DriverManager each time this is called.
        String cls = JdbcDriver;
        Object dvr = Thread.currentThread().getContextClassLoader().loadClass(
            cls).newInstance();
        DriverManager.registerDriver((Driver) dvr);

        return JdbcUrl;
    }

    /**
     * sessionID is ignored. The flag belongs to the manager instance, so setting it for one
     * session changes it for every session using this manager.
     */
    public final boolean hasConcurrencyCheck(long sessionID) {
        return concurrencyCheckFlag;
    }

    public final void setConcurrencyCheck(long sessionID, boolean check) {
        this.concurrencyCheckFlag = check;
    }

    /**
     * Start a database user transaction on the database transaction pool
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @throws Exception If can not aquire a database connection.
     */
    public final void beginUserTransaction(long sessionID) throws Exception {
        // The user variants pass true as the userManaged flag to the transaction.
        log(8, sessionID, getDBName(), "beginTransaction", ErrorMessage
            .getMessage("ORM_MSG17"));
        transaction.begin(sessionID, true);
    }

    /**
     * Start a database transaction on the database transaction pool
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @throws Exception If can not aquire a database connection.
     */
    public final void beginTransaction(long sessionID, boolean userManaged) throws Exception {
        log(8, sessionID, getDBName(), "beginTransaction", "begin "
            + (userManaged ? ErrorMessage.getMessage("ORM_MSG14") : ""));
        transaction.begin(sessionID, userManaged);
    }

    /**
     * Start a database transaction on the database transaction pool
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @throws Exception If can not aquire a database connection.
     */
    public final void beginTransaction(long sessionID) throws Exception {
        log(8, sessionID, getDBName(), "beginTransaction", ErrorMessage
            .getMessage("ORM_MSG18"));
        transaction.begin(sessionID);
    }

    /**
     * Commit a user transaction on the database transaction pool. if sessionID
     * not in transcation list, this method donothing.
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @throws Exception If can not aquire a database connection.
     */
    public final void commitUserTransaction(long sessionID) throws Exception {
        log(8, sessionID, getDBName(), "commitUserTransaction",
            ErrorMessage.getMessage("ORM_MSG17"));
        transaction.commit(sessionID, true);
    }

    /**
     * Commit transaction on the database transaction pool. if sessionID not in
     * transcation list, this method donothing.
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @throws Exception If can not aquire a database connection.
     */
    public final void commitTransaction(long sessionID, boolean userManaged) throws Exception {
        log(8, sessionID, getDBName(), "commitUserTransaction", "commit "
            + (userManaged ? ErrorMessage.getMessage("ORM_MSG14") : ""));
        transaction.commit(sessionID, userManaged);
    }

    /**
     * Commit transaction on the database transaction pool. if sessionID not in
     * transcation list, this method donothing.
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @throws Exception If can not aquire a database connection.
     */
    public final void commitTransaction(long sessionID) throws Exception {
        log(8, sessionID, getDBName(), "commitTransaction", ErrorMessage
            .getMessage("ORM_MSG16"));
        transaction.commit(sessionID);
    }

    /**
     * Rollback transaction on the database transaction pool; if sessionID not
     * in transcation list, this method donothing.
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @throws Exception If can not aquire a database connection.
     */
    public final void rollbackUserTransaction(long sessionID) throws Exception {
        log(8, sessionID, getDBName(), "rollbackTransaction", ErrorMessage
            .getMessage("ORM_MSG15"));
        transaction.rollback(sessionID, true);
    }

    /**
     * Rollback transaction on the database transaction pool; if sessionID not
     * in transcation list, this method donothing.
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @throws Exception If can not aquire a database connection.
     */
    public final void rollbackTransaction(long sessionID, boolean userManaged) throws Exception {
        log(8, sessionID, getDBName(), "rollbackTransaction", "rollback "
            + (userManaged ? ErrorMessage.getMessage("ORM_MSG14") : ""));
        transaction.rollback(sessionID, userManaged);
    }

    /**
     * Rollback transaction on the database transaction pool; if sessionID not
     * in transcation list, this method donothing.
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @throws Exception If can not aquire a database connection.
     */
    public final void rollbackTransaction(long sessionID) throws Exception {
        log(8, sessionID, getDBName(), "rollbackTransaction", ErrorMessage
            .getMessage("ORM_MSG13"));
        transaction.rollback(sessionID);
    }

    /**
     * Database operation logging method.
     * @param level of logging.
     * @param session, the id of the database operation.
     * @param mgr, the manager runs the database operation.
     * @param op, the operation running by the database.
     * @param msg, the message of the operation.
     */
    void log(int level, long session, String mgr, String op, String msg) {
        // Entries are written as "session,manager,operation,message" so they can be split on
        // commas, although msg itself may contain commas.
        DBLogger.log(level, "" + session + "," + mgr + "," + op + "," + msg);
    }

    /**
     * Make a object persistent. This method will insert a object to db.
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @param obj The object will insert to db.
     * @return How many rows have been inserted to db.
     * @throws Exception If the object can not mapping to database table or the
     * db operation has trouble.
     */
    public int makePersistent(long sessionID, Object obj) throws Exception {
        return makePersistent(sessionID, obj, null);
    }

    public int makePersistent(long sessionID, Object obj, String tableName) throws Exception {
        return makePersistent(sessionID, null, obj, tableName);
    }

    public int makePersistent(long sessionID, Connection con, Object obj) throws Exception {
        return makePersistent(sessionID, con, obj, null);
    }

    public int makePersistent(long sessionID, Connection con, Object obj, String tableName) throws Exception {
        Assert.precondition(obj != null);
        // The expiry check runs before any table lookup, so nothing is opened when it fails.
        if (Validation.isExpired()) {
            throw new Exception(Validation.getExpiryMsg());
        }

        if (sessionID > 0) {
            Assert.precondition(obj != null);
        }

        Stopwatch sw = new Stopwatch();
        String s = obj.getClass().getName();
        ORTable tbl;
        try {
            tbl = getTable(obj, tableName);
            if (tbl == null) {
                throw new Exception(ErrorMessage.getMessage("ORM_MSG3") + s);
            }
            tbl.open();
        } catch (Throwable e) {
            // Lookup and open failures become a plain Exception holding only the original text.
            throw new Exception(e.toString());
        }
        log(8, sessionID, getDBName(), "makePersistent", "makePersistent");
        int rc = 0;
        try {

            if (con == null) {
                rc = tbl.insert(sessionID, obj);
            } else {
                rc = tbl.insert(sessionID, con, obj);
            }
            tbl.close();
            Long _t = sw.stop();
            log(8, sessionID, getDBName(), "makePersistent",
                ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            return rc;
        } catch (ORDBException e) {
            tbl.close();
            Long _t = sw.stop();
            log(8, sessionID, getDBName(), "makePersistent",
                ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            // A connection carried by the exception takes precedence over the one passed in, which
            // may be null when the table used its own connection. The ORDBException is rethrown
            // unchanged. Other failures are rethrown as a plain Exception carrying only
            // toString(), so their type is lost.
            if (e.connection != null) {
                recovery(e, e.connection);
            } else {
                recovery(e, con);
            }
            throw e;
        } catch (Throwable e) {
            tbl.close();
            Long _t = sw.stop();
            log(8, sessionID, getDBName(), "makePersistent",
                ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            e.printStackTrace();
            throw new Exception(e.toString());
        }
    }

    /**
     * Update the object to database. Insert method can reference to it.
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @param obj The object will update to db .
     * @return How many rows have been updated to db.
     * @throws Exception If the object can not mapping to database table or the
     * db operation has trouble.
     */
    public int updateObject(long sessionID, Object obj) throws Exception {
        return updateObject(sessionID, obj, null);
    }

    public int updateObject(long sessionID, Object obj, String tableName) throws Exception {
        return updateObject(sessionID, null, obj, tableName);
    }

    public int updateObject(long sessionID, Connection con, Object obj) throws Exception {
        if (con == null) {
            throw new Exception("The connection you set to ORManager is null ! Please check it.");
        }
        return updateObject(sessionID, con, obj, null);
    }

    /**
     * A null con is allowed here and makes the table use its own connection. The overloads that
     * take a connection without a table name reject null first. The catch order matters:
     * ORDBException must come before Exception to get recovery, and Errors are wrapped without the
     * timing log.
     */
    public int updateObject(long sessionID, Connection con, Object obj, String tableName) throws Exception {
        if (Validation.isExpired()) {
            throw new Exception(Validation.getExpiryMsg());
        }

        Assert.precondition(obj != null);
        Stopwatch sw = new Stopwatch();
        ORTable tbl = getTable(obj, tableName);
        if (tbl == null) {
            throw new Exception(ErrorMessage.getMessage("ORM_MSG3") + obj.getClass().getName());
        }

        tbl.open();
        log(8, sessionID, getDBName(), "updateObject", "updateObject");
        int rc = 0;
        try {
            if (con == null) {
                rc = tbl.save(sessionID, obj);
            } else {
                rc = tbl.save(sessionID, con, obj);
            }

            tbl.close();
            Long _t = sw.stop();
            log(8, sessionID, getDBName(), "updateObject", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            return rc;
        } catch (ORDBException e) {
            tbl.close();
            if (e.connection != null) {
                recovery(e, e.connection);
            } else {
                recovery(e, con);
            }
            Long _t = sw.stop();
            log(8, sessionID, getDBName(),
                "updateObject", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            throw e;
        } catch (Exception e) {
            tbl.close();
            Long _t = sw.stop();
            log(8, sessionID, getDBName(),
                "updateObject", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            throw e;
        } catch (Throwable e) {
            tbl.close();
            throw new Exception(e.toString());
        }
    }

    /**
     * Update the object to database. Insert method can reference to it.
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @param obj The object will update to db .
     * @param keyNull Passed on to the table's save operation.
     * @return How many rows have been updated to db.
     * @throws Exception If the object can not mapping to database table or the
     * db operation has trouble.
     */
    public int updateObject(long sessionID, Object obj, boolean keyNull) throws Exception {
        return updateObject(sessionID, obj, keyNull, null);
    }

    public int updateObject(long sessionID, Object obj, boolean keyNull, String tableName) throws Exception {
        return updateObject(sessionID, null, obj, keyNull, tableName);
    }

    public int updateObject(long sessionID, Connection con, Object obj, boolean keyNull) throws Exception {
        if (con == null) {
            throw new Exception("The connection you set to ORManager is null ! Please check it.");
        }
        return updateObject(sessionID, con, obj, keyNull, null);
    }

    /**
     * Same flow as the other updateObject, with keyNull passed on to the table's save.
     */
    public int updateObject(long sessionID, Connection con, Object obj, boolean keyNull, String tableName) throws Exception {
        if (Validation.isExpired()) {
            throw new Exception(Validation.getExpiryMsg());
        }

        Assert.precondition(obj != null);
        Stopwatch sw = new Stopwatch();
        ORTable tbl = getTable(obj, tableName);
        if (tbl == null) {
            throw new Exception(ErrorMessage.getMessage("ORM_MSG3") + obj.getClass().getName());
        }

        tbl.open();
        log(8, sessionID, getDBName(), "updateObject", "updateObject");
        int rc = 0;
        try {
            if (con == null) {
                rc = tbl.save(sessionID, obj, keyNull);
            } else {
                rc = tbl.save(sessionID, con, obj, keyNull);
            }

            tbl.close();
            Long _t = sw.stop();
            log(8, sessionID, getDBName(),
                "updateObject", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            return rc;
        } catch (ORDBException e) {
            tbl.close();
            if (e.connection != null) {
                recovery(e, e.connection);
            } else {
                recovery(e, con);
            }
            Long _t = sw.stop();
            log(8, sessionID, getDBName(),
                "updateObject", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            throw e;
        } catch (Exception e) {
            tbl.close();
            Long _t = sw.stop();
            log(8, sessionID, getDBName(),
                "updateObject", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            throw e;
        } catch (Throwable e) {
            tbl.close();
            throw new Exception(e.toString());
        }
    }

    /**
     * Delete a object's record form database. Please make sure that the
     * object has owe the primary key value. @see ORTable
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @param obj The object will delete from db .
     * @return How many rows have been deleted from db.
     * @throws Exception If the object can not mapping to database table or the
     * db operation has trouble.
     */
    public int deleteObject(long sessionID, Object obj) throws Exception {
        return deleteObject(sessionID, obj, null);
    }

    /**
     * This path has no ORDBException branch, so failures are rethrown without pool recovery,
     * unlike the overload that takes a connection.
     */
    public int deleteObject(long sessionID, Object obj, String tableName) throws Exception {
        Assert.precondition(obj != null);
        if (Validation.isExpired()) {
            throw new Exception(Validation.getExpiryMsg());
        }
        Stopwatch sw = new Stopwatch();
        ORTable tbl = getTable(obj, tableName);
        if (tbl == null) {
            throw new Exception(ErrorMessage.getMessage("ORM_MSG3") + obj.getClass().getName());
        }

        tbl.open();
        log(8, sessionID, getDBName(), "deleteObject", "deleteObject");
        int rc = 0;
        try {
            rc = tbl.remove(sessionID, obj);
            tbl.close();
            Long _t = sw.stop();
            log(8, sessionID, getDBName(), "deleteObject", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            return rc;
        } catch (Exception e) {
            tbl.close();
            Long _t = sw.stop();
            log(8, sessionID, getDBName(), "deleteObject", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            throw e;
        } catch (Throwable e) {
            tbl.close();
            throw new Exception(e.toString());
        }
    }

    public int deleteObject(long sessionID, Connection con, Object obj) throws Exception {
        if (con == null) {
            throw new Exception("The connection you set to ORManager is null ! Please check it.");
        }
        return deleteObject(sessionID, con, obj, null);
    }

    public int deleteObject(long sessionID, Connection con, Object obj, String tableName) throws Exception {
        if (con == null) {
            throw new Exception("The connection you set to ORManager is null ! Please check it.");
        }
        Assert.precondition(obj != null);
        if (Validation.isExpired()) {
            throw new Exception(Validation.getExpiryMsg());
        }
        Stopwatch sw = new Stopwatch();
        ORTable tbl = getTable(obj, tableName);
        if (tbl == null) {
            throw new Exception(ErrorMessage.getMessage("ORM_MSG3") + obj.getClass().getName());
        }

        tbl.open();
        log(8, sessionID, getDBName(), "deleteObject", "deleteObject");
        int rc = 0;
        try {
            rc = tbl.remove(sessionID, con, obj);
            tbl.close();
            Long _t = sw.stop();
            log(8, sessionID, getDBName(), "deleteObject", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            return rc;
        } catch (ORDBException e) {
            tbl.close();
            Long _t = sw.stop();
            log(8, sessionID, getDBName(), "deleteObject", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            if (e.connection != null) {
                recovery(e, e.connection);
            } else {
                recovery(e, con);
            }
            throw e;
        } catch (Exception e) {
            tbl.close();
            Long _t = sw.stop();
            log(8, sessionID, getDBName(), "deleteObject", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            throw e;
        } catch (Throwable e) {
            tbl.close();
            throw new Exception(e.toString());
        }
    }

    /**
     * Delete records form database by the WHERE condition given in cond.
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @param cond WHERE condition clause for the op.
     * @param obj The object whose table is used.
     * @return How many rows have been deleted from db.
     * @throws Exception If the object can not mapping to database table or the
     * db operation has trouble.
     */
    public int deleteObject(long sessionID, String cond, Object obj) throws Exception {
        return deleteObject(sessionID, cond, obj, null);
    }

    public int deleteObject(long sessionID, String cond, Object obj, String tableName) throws Exception {
        return deleteObject(sessionID, null, cond, obj, tableName);
    }

    public int deleteObject(long sessionID, Connection con, String cond, Object obj) throws Exception {
        if (con == null) {
            throw new Exception("The connection you set to ORManager is null ! Please check it.");
        }
        return deleteObject(sessionID, con, cond, obj, null);
    }

    /**
     * cond is handed to the table unchanged as the WHERE condition. obj only selects the table,
     * and its field values are not used for the delete.
     */
    public int deleteObject(long sessionID, Connection con, String cond, Object obj, String tableName) throws Exception {
        Assert.precondition(obj != null);
        if (Validation.isExpired()) {
            throw new Exception(Validation.getExpiryMsg());
        }

        Stopwatch sw = new Stopwatch();
        ORTable tbl = getTable(obj, tableName);
        if (tbl == null) {
            throw new Exception(ErrorMessage.getMessage("ORM_MSG3") + obj.getClass().getName());
        }

        tbl.open();
        log(8, sessionID, getDBName(), "deleteObject", "deleteObject");
        int rc = 0;
        try {
            if (con == null) {
                rc = tbl.removeByCondition(sessionID, cond);
            } else {
                rc = tbl.removeByCondition(sessionID, con, cond);
            }
            tbl.close();
            Long _t = sw.stop();
            log(8, sessionID, getDBName(), "deleteObject", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            return rc;
        } catch (ORDBException e) {
            tbl.close();
            Long _t = sw.stop();
            log(8, sessionID, getDBName(), "deleteObject", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            if (e.connection != null) {
                recovery(e, e.connection);
            } else {
                recovery(e, con);
            }
            throw e;
        } catch (Exception e) {
            tbl.close();
            Long _t = sw.stop();
            log(8, sessionID, getDBName(), "deleteObject", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            throw e;
        } catch (Throwable e) {
            tbl.close();
            throw new Exception(e.toString());
        }
    }

    /**
     * Record to retrive by a specify query object.
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @param criteria The query object
     * @return ResultSet object of this query
     * @throws Exception If get trouble to get Statement object or any other db
     * result.
     */
    public ORResultSet queryResultSet(long sessionID, ORContext criteria) throws Exception {
        // Uses the session's connection from the transaction, with a forward-only, read-only
        // cursor.
        return queryResultSet(sessionID, getConnection(sessionID), criteria, null, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public ORResultSet queryResultSet(long sessionID, ORContext criteria, int resultSetType, int resultSetConcurrency) throws Exception {
        return queryResultSet(sessionID, getConnection(sessionID), criteria, null, resultSetType, resultSetConcurrency);
    }

    public ORResultSet queryResultSet(long sessionID, Connection con, ORContext criteria) throws Exception {
        if (con == null) {
            throw new Exception("The connection you set to ORManager is null ! Please check it.");
        }
        return queryResultSet(sessionID, con, criteria, null, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
    }

    public ORResultSet queryResultSet(long sessionID, Connection con, ORContext criteria, int resultSetType, int resultSetConcurrency) throws Exception {
        if (con == null) {
            throw new Exception("The connection you set to ORManager is null ! Please check it.");
        }
        return queryResultSet(sessionID, con, criteria, null, resultSetType, resultSetConcurrency);
    }

    /**
     * con is required, and the criteria object picks the query. With no criteria and no select
     * columns, the whole table is read. With no criteria and select columns, or with a Vector of
     * conditions, the context is passed on. Any other criteria type, including ORPrimaryKey, is
     * rejected with ORM_MSG6.
     */
    public ORResultSet queryResultSet(long sessionID, Connection con, ORContext criteria, String tableName, int resultSetType, int resultSetConcurrency) throws Exception {

        ORResultSet v;
        ORTable tbl;

        if (con == null) {
            throw new Exception("The connection you set to ORManager is null ! Please check it.");
        }
        if (Validation.isExpired()) {
            throw new Exception(Validation.getExpiryMsg());
        }

        Stopwatch sw = new Stopwatch();
        try {
            Assert.precondition(criteria != null);
            DBLogger.debug(criteria.toString());
            v = null;
            tbl = null;
            ORContext context = criteria;
            // The object name is loaded through the thread's context class loader, so it must be a
            // fully qualified class name visible to that loader.
            String className = context.getObjectName();
            Class objClass = null;
            try {
                objClass = Thread.currentThread().getContextClassLoader().loadClass(className);
            } catch (ClassNotFoundException e) {
                String error = ErrorMessage.getMessage("ORM_MSG5") + "\"" + className + "\"";
                throw new Exception(error);
            }
            tbl = getTable(objClass, tableName);
            if (tbl == null) {
                throw new Exception(ErrorMessage.getMessage("ORM_MSG3") + className);
            }

            tbl.open();

            Serializable data = context.getCreteria();
            if (data == null) {
                if (context.getSelectColumns() == null) {
                    if (con == null) {
                        v = tbl.queryResultSet(sessionID, resultSetType, resultSetConcurrency);
                    } else {
                        v = tbl.queryResultSet(sessionID, con, resultSetType, resultSetConcurrency);
                    }
                } else {
                    if (con == null) {
                        v = tbl.queryResultSet(sessionID, context, resultSetType, resultSetConcurrency);
                    } else {
                        v = tbl.queryResultSet(sessionID, con, context, resultSetType, resultSetConcurrency);
                    }
                }
            } else if (data instanceof Vector) {
                if (con == null) {
                    v = tbl.queryResultSet(sessionID, context, resultSetType, resultSetConcurrency);
                } else {
                    v = tbl.queryResultSet(sessionID, con, context, resultSetType, resultSetConcurrency);
                }
            } else {
                tbl.close();
                String error = ErrorMessage.getMessage("ORM_MSG6");
                throw new Exception(error);
            }

            tbl.close();
            Long _t = sw.stop();
            log(8, sessionID, getDBName(), "queryResultSet", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            return v;
        } catch (ORDBException e) {
            if (e.connection != null) {
                recovery(e, e.connection);
            } else {
                recovery(e, con);
            }
            Long _t = sw.stop();
            log(8, sessionID, getDBName(), "queryResultSet", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            throw e;
        }

    }

    /**
     * Via structure query language operation for this db op.
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @param SQL Structure query language sent to db .
     * @return ResultSet object of this query
     * @param resultSetType One of the following ResultSet constants: ResultSet.TYPE_FORWARD_ONLY, ResultSet.TYPE_SCROLL_INSENSITIVE, or ResultSet.TYPE_SCROLL_SENSITIVE
     * @param resultSetConcurrency One of the following ResultSet constants: ResultSet.CONCUR_READ_ONLY or ResultSet.CONCUR_UPDATABLE
     * @throws Exception If get trouble to get Statement object or any other db
     * result.
     */
    public ORResultSet queryResultSet(long sessionID, String SQL, int resultSetType, int resultSetConcurrency) throws Exception {
        // The returned ORResultSet holds both the result set and its statement, so the statement
        // stays open and closing it is the caller's job. When the SQL produces an update count
        // instead of rows, the statement is closed here and the ORResultSet is returned without a
        // result set.
        if (Validation.isExpired()) {
            throw new Exception(Validation.getExpiryMsg());
        }

        Assert.precondition(SQL != null);
        log(8, sessionID, getName(), "queryResultSet", SQL);

        Stopwatch sw = new Stopwatch();

        ORResultSet result = new ORResultSet();

		Statement jdbcStmt = null;
		Connection conn = null;
		try {
			conn = getConnection(sessionID);
			jdbcStmt = conn.createStatement(resultSetType, resultSetConcurrency);
			// setCursor brackets each execution, with 1 before and -1 after. The base hook does
			// nothing, and overriding subclasses can rely on this pairing on both the success and
			// failure paths once a statement exists.
			setCursor(conn, 1);
			if (jdbcStmt.execute(SQL)) {
				result.setResultSet(jdbcStmt.getResultSet());
				result.setStatement(jdbcStmt);
			} else {
				jdbcStmt.close();
			}
			setCursor(conn, -1);
		} catch (Exception e) {
			// If getConnection or createStatement failed, no statement exists and setCursor(-1) is
			// skipped, so it runs only after a matching setCursor(1) could have run.
			if (jdbcStmt != null) {
				jdbcStmt.close();
				setCursor(conn, -1);
			}
			log(3, sessionID, getName(), "queryResultSet",
					ErrorMessage.getMessage("ORM_MSG9") + e.getMessage());

			String msg = ErrorMessage.getMessage("ORM_MSG9") + e.getMessage();
			Long _t = sw.stop();
			log(8, sessionID, getName(), "queryResultSet",
					ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
			e.printStackTrace();
			throw new Exception(msg);

		}
		Long _t = sw.stop();
		log(8, sessionID, getName(), "queryResultSet",
				ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
		return result;

	}

    /**
     * Get a object by ORPrimaryKey object.
     * <p>
     * The PrimaryKey object help you to construc a WHERE clause for SQL
     * statement.
     * </p>
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @param key The PrimaryKey object contains the object's name and it's real
     * primary key data.
     * @return Object object
     * @throws Exception If the key describe object not is mapping to db or
     * if any trouble of db operation.
     */
    public Object query(long sessionID, ORPrimaryKey key) throws Exception {
        return query(sessionID, key, null);
    }

    public Object query(long sessionID, ORPrimaryKey key, String tableName) throws Exception {
        return query(sessionID, null, key, tableName);
    }

    public Object query(long sessionID, Connection con, ORPrimaryKey key) throws Exception {
        if (con == null) {
            throw new Exception("The connection you set to ORManager is null ! Please check it.");
        }
        return query(sessionID, con, key, null);
    }

    /**
     * Any failure, including a missing class or table, goes through recovery with the caller's
     * connection and is then rethrown unchanged. con may be null here, in which case the table
     * supplies its own connection.
     */
    public Object query(long sessionID, Connection con, ORPrimaryKey key, String tableName) throws Exception {
        Object obj = null;
        ORTable tbl = null;
        try {
            if (Validation.isExpired()) {
                throw new Exception(Validation.getExpiryMsg());
            }

            // key must not be null; its class name is loaded through the context class loader.
            String className = key.getClassName();
            Class objClass = null;
            try {
                objClass = Thread.currentThread().getContextClassLoader().loadClass(className);
            } catch (ClassNotFoundException e) {
                String error = ErrorMessage.getMessage("ORM_MSG5") + " \"" + className + "\"";
                throw new Exception(error);
            }

            tbl = getTable(objClass, tableName);
            if (tbl == null) {
                throw new Exception(ErrorMessage.getMessage("ORM_MSG3") + className);
            }
            tbl.open();
            if (con == null) {
                obj = tbl.query(sessionID, key);
            } else {
                obj = tbl.query(sessionID, con, key);
            }
            tbl.close();
            return obj;
        } catch (Exception f) {
            recovery(f, con);
            throw f;
        }
    }

    /**
     * Get the objects by a search criteria object.
     * <p>
     * The criteria may carry no condition, a primary key or a Vector of
     * conditions.
     * </p>
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @param criteria An search criteria object.
     * @return List list
     * @throws Exception If the object described by the criteria is not mapped
     * to db; If any trouble of db operation.
     */
    public List query(long sessionID, ORContext criteria) throws Exception {
        return query(sessionID, criteria, null);
    }

    public List query(long sessionID, ORContext criteria, String tableName) throws Exception {
        return query(sessionID, null, criteria, tableName);
    }

    public List query(long sessionID, Connection con, ORContext criteria) throws Exception {
        if (con == null) {
            throw new Exception("The connection you set to ORManager is null ! Please check it.");
        }
        return query(sessionID, con, criteria, null);
    }

    /**
     * With no criteria, a null con reads through the table's default query. A given con reads rows
     * from 0 up to DBConfig.MAX_ROW. A primary key yields a list of exactly one element holding
     * whatever the table returns for that key. A Vector of conditions passes the whole context on.
     */
    public List query(long sessionID, Connection con, ORContext context, String tableName) throws Exception {
        if (Validation.isExpired()) {
            throw new Exception(Validation.getExpiryMsg());
        }

        Stopwatch sw = new Stopwatch();
        try {
            Assert.precondition(context != null);
            DBLogger.debug(context.toString());
            List v = null;
            ORTable tbl = null;
            String className = context.getObjectName();
            Class objClass = null;
            try {
                objClass = Thread.currentThread().getContextClassLoader().loadClass(className);
            } catch (ClassNotFoundException e) {
                String error = ErrorMessage.getMessage("ORM_MSG5") + " \"" + className + "\"";
                throw new Exception(error);
            }
            tbl = getTable(objClass, tableName);
            if (tbl == null) {
                throw new Exception(ErrorMessage.getMessage("ORM_MSG3") + className);
            }

            tbl.open();
            Serializable data = context.getCreteria();
            if (data == null) {
                if (context.getSelectColumns() == null) {
                    if (con == null) {
                        v = tbl.query(sessionID);
                    } else {
                        v = tbl.query(sessionID, con, 0L, DBConfig.MAX_ROW);
                    }
                } else if (con == null) {
                    v = tbl.query(sessionID, context);
                } else {
                    v = tbl.query(sessionID, con, context, 0L, DBConfig.MAX_ROW);
                }

            } else if (data instanceof ORPrimaryKey) {
                Object obj;

                if (con == null) {
                    obj = tbl.query(sessionID, (ORPrimaryKey) data);
                } else {
                    obj = tbl.query(sessionID, con, (ORPrimaryKey) data);
                }

                v = new ArrayList();
                v.add(obj);
            } else if (data instanceof Vector) {
                if (con == null) {
                    v = tbl.query(sessionID, context);
                } else {
                    v = tbl.query(sessionID, con, context, 0L, DBConfig.MAX_ROW);
                }
            } else {
                tbl.close();
                String error = ErrorMessage.getMessage("ORM_MSG6");
                throw new Exception(error);
            }

            tbl.close();
            return v;

        } catch (ORDBException e) {
            Long _t = sw.stop();
            log(8, sessionID, getDBName(), "deleteObject", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            if (e.connection != null) {
                recovery(e, e.connection);
            } else {
                recovery(e, con);
            }
            throw e;
        }
    }

    /**
     * Get a range of the objects matching a search criteria object.
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @param criteria An search criteria object.
     * @param start_idx The index of firsrt record you expect to Fetch
     * @param max_row How many records you want
     * @return List list
     * @throws Exception If the object described by the criteria is not mapped
     * to db; If any trouble of db operation.
     */
    public List query(long sessionID, ORContext criteria, long start_idx, long max_row) throws Exception {
        return query(sessionID, criteria, start_idx, max_row, null);

    }

    public List query(long sessionID, ORContext criteria, long start_idx, long max_row, String tableName) throws Exception {
        return query(sessionID, null, criteria, start_idx, max_row, tableName);
    }

    public List query(long sessionID, Connection con, ORContext criteria, long start_idx, long max_row) throws Exception {
        if (con == null) {
            throw new Exception("The connection you set to ORManager is null ! Please check it.");
        }
        return query(sessionID, con, criteria, start_idx, max_row, null);
    }

    /**
     * The same dispatch as the unbounded query, with start_idx and max_row passed through
     * unchanged in every branch, including a primary key lookup which ignores them.
     */
    public List query(long sessionID, Connection con, ORContext context, long start_idx, long max_row, String tableName) throws Exception {
        if (Validation.isExpired()) {
            throw new Exception(Validation.getExpiryMsg());
        }

        Stopwatch sw = new Stopwatch();
        try {
            Assert.precondition(context != null);
            DBLogger.debug(context.toString());
            List v = null;
            ORTable tbl = null;
            String className = context.getObjectName();
            Class objClass = null;
            try {
                objClass = Thread.currentThread().getContextClassLoader().loadClass(className);
            } catch (ClassNotFoundException e) {
                String error = ErrorMessage.getMessage("ORM_MSG5") + " \"" + className + "\"";
                throw new Exception(error);
            }
            tbl = getTable(objClass, tableName);
            if (tbl == null) {
                throw new Exception(ErrorMessage.getMessage("ORM_MSG3") + className);
            }

            tbl.open();
            Serializable data = context.getCreteria();
            if (data == null) {
                if (context.getSelectColumns() == null) {
                    if (con == null) {
                        v = tbl.query(sessionID, start_idx, max_row);
                    } else {
                        v = tbl.query(sessionID, con, start_idx, max_row);
                    }
                } else if (con == null) {
                    v = tbl.query(sessionID, context, start_idx, max_row);
                } else {
                    v = tbl.query(sessionID, con, context, start_idx, max_row);
                }

            } else if (data instanceof ORPrimaryKey) {
                Object obj;

                if (con == null) {
                    obj = tbl.query(sessionID, (ORPrimaryKey) data);
                } else {
                    obj = tbl.query(sessionID, con, (ORPrimaryKey) data);
                }

                v = new ArrayList();
                v.add(obj);
            } else if (data instanceof Vector) {
                if (con == null) {
                    v = tbl.query(sessionID, context, start_idx, max_row);
                } else {
                    v = tbl.query(sessionID, con, context, start_idx, max_row);
                }
            } else {
                tbl.close();
                String error = ErrorMessage.getMessage("ORM_MSG6");
                throw new Exception(error);
            }

            tbl.close();
            return v;
        } catch (ORDBException e) {
            Long _t = sw.stop();
            log(8, sessionID, getDBName(), "query", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            if (e.connection != null) {
                recovery(e, e.connection);
            } else {
                recovery(e, con);
            }
            throw e;
        }
    }

    /**
     * UPDATE/INSERT via raw SQL statement.
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @param SQL SQL statement will execute
     * @return How many records effected.
     * @throws Exception If get trouble to get Statement object or any other db
     * result.
     */
    public int updateSQL(long sessionID, String SQL) throws Exception {
        if (Validation.isExpired()) {
            throw new Exception(Validation.getExpiryMsg());
        }

        Assert.precondition(SQL != null);
        log(8, sessionID, getName(), "updateSQL", SQL);
        Stopwatch sw = new Stopwatch();
        int rc = 0;

		Statement jdbcStmt = null;
		Connection conn = null;
		try {
			// Uses the session's connection from the transaction and does not close it. Only the
			// statement is closed, on both paths. rc is the update count reported by JDBC.
			conn =  getConnection(sessionID);
			jdbcStmt = conn.createStatement();
			setCursor(conn, 1);
			rc = jdbcStmt.executeUpdate(SQL);
			jdbcStmt.close();
			setCursor(conn, -1);
		} catch (Exception e) {
			if (jdbcStmt != null) {
				jdbcStmt.close();
				setCursor(conn, -1);
			}
			log(3, sessionID, getName(), "updateSQL", ErrorMessage
					.getMessage("ORM_MSG7")
					+ e.getMessage());

			String msg = ErrorMessage.getMessage("ORM_MSG7") + e.getMessage();
			Long _t = sw.stop();
			log(8, sessionID, getName(), "updateSQL", "Time taken:"
					+ _t.longValue());
			throw new Exception(msg);
		}

		Long _t = sw.stop();
		log(8, sessionID, getName(), "updateSQL", "Time taken:"
				+ _t.longValue());
		return rc;

	}

    /**
     * UPDATE/INSERT via raw SQL statement.
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @param conn DB connection from outside ORManager
     * @param SQL SQL statement will execute
     * @return How many records effected.
     * @throws Exception If get trouble to get Statement object or any other db
     * result.
     */
    public int updateSQL(long sessionID, Connection conn, String SQL) throws Exception {
        if (conn == null) {
            throw new Exception("The connection you set to ORManager is null ! Please check it.");
        }
        if (Validation.isExpired()) {
            throw new Exception(Validation.getExpiryMsg());
        }

        Assert.precondition(SQL != null);
        log(8, sessionID, getName(), "updateSQL", SQL);
        Stopwatch sw = new Stopwatch();
        int rc = 0;

        Statement jdbcStmt = null;

        // Same split as querySQL. A statement creation failure recovers the connection and
        // rethrows the original exception. An execution failure is wrapped with ORM_MSG8 and does
        // not recover.
        try {
            jdbcStmt = conn.createStatement();
            setCursor(conn, 1);
        } catch (Exception e) {
            recovery(e, conn);
            throw (e);
        }

        try {
            rc = jdbcStmt.executeUpdate(SQL);
            jdbcStmt.close();
            setCursor(conn, -1);
        } catch (Exception e) {
            if (jdbcStmt != null) {
                jdbcStmt.close();
                setCursor(conn, -1);
            }
            log(3, sessionID, getName(), "updateSQL", ErrorMessage.getMessage("ORM_MSG8") + e.getMessage());

            String msg = ErrorMessage.getMessage("ORM_MSG8") + e.getMessage();
            Long _t = sw.stop();
            log(8, sessionID, getName(), "updateSQL", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            throw new Exception(msg);
        }
        Long _t = sw.stop();
        log(8, sessionID, getName(), "updateSQL", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
        return rc;
    }

    /**
     * SELECT via raw SQL statement.
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @param SQL SQL statement executed.
     * @return ResultSet object of this query
     * @throws Exception If get trouble to get Statement object or any other db
     * result.
     */
    public ResultSet querySQL(long sessionID, String SQL) throws Exception {
        // The statement is left open when a result set is returned, because closing a JDBC
        // statement closes its result set. The caller should close it through
        // ResultSet.getStatement(). The return value is null when the SQL yields an update count,
        // and the statement is closed in that case.
        if (Validation.isExpired()) {
            throw new Exception(Validation.getExpiryMsg());
        }

        Assert.precondition(SQL != null);
        log(8, sessionID, getName(), "querySQL", SQL);
        Stopwatch sw = new Stopwatch();

        ResultSet result = null;

        Statement jdbcStmt = null;
        Connection conn = null;

        try {
            conn = getConnection(sessionID);

            jdbcStmt = conn.createStatement();
            setCursor(conn, 1);

            if (jdbcStmt.execute(SQL)) {
                result = jdbcStmt.getResultSet();
            } else {
                jdbcStmt.close();
            }
            setCursor(conn, -1);
        } catch (Exception e) {
            if (jdbcStmt != null) {
                jdbcStmt.close();
                setCursor(conn, -1);
            }
            log(3, sessionID, getName(), "querySQL", ErrorMessage.getMessage("ORM_MSG9") + e.getMessage());

            String msg = ErrorMessage.getMessage("ORM_MSG9") + e.getMessage();
            Long _t = sw.stop();
            log(8, sessionID, getName(), "querySQL", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            throw new Exception(msg);
        }

        Long _t = sw.stop();
        log(8, sessionID, getName(), "querySQL", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
        return result;
    }

    /**
     * SELECT via raw SQL statement.
     * @param sessionID Unique id of this operation. Any value can be assign.
     * @param conn DB connection from outside ORManager.
     * @param SQL SQL statement executed.
     * @return ResultSet object of this query
     * @throws Exception If get trouble to get Statement object or any other db
     * result.
     */
    public ResultSet querySQL(long sessionID, Connection conn, String SQL) throws Exception {
        if (conn == null) {
            throw new Exception("The connection you set to ORManager is null ! Please check it.");
        }
        if (Validation.isExpired()) {
            throw new Exception(Validation.getExpiryMsg());
        }

        Assert.precondition(SQL != null);
        log(8, sessionID, getName(), "querySQL", SQL);

        Stopwatch sw = new Stopwatch();
        ResultSet result = null;
        Statement jdbcStmt = null;

        // Only a failure to create the statement triggers recovery on the caller's connection, and
        // the original exception is rethrown. Execution failures below are wrapped with ORM_MSG10
        // without recovery.
        try {
            jdbcStmt = conn.createStatement();
            setCursor(conn, 1);
        } catch (Exception f) {
            recovery(f, conn);
            throw (f);
        }

        try {
            if (jdbcStmt.execute(SQL)) {
                result = jdbcStmt.getResultSet();
            } else {
                jdbcStmt.close();
            }
            setCursor(conn, -1);
        } catch (Exception e) {
            if (jdbcStmt != null) {
                jdbcStmt.close();
                setCursor(conn, -1);
            }
            log(3, sessionID, getName(), "querySQL", ErrorMessage.getMessage("ORM_MSG10") + e.getMessage());

            String msg = ErrorMessage.getMessage("ORM_MSG10") + e.getMessage();
            Long _t = sw.stop();
            log(8, sessionID, getName(), "querySQL", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
            throw new Exception(msg);
        }
        Long _t = sw.stop();
        log(8, sessionID, getName(), "querySQL", ErrorMessage.getMessage("ORM_MSG4") + _t.longValue());
        return result;
    }

    /**
     * Sub class extends ORManager must contrust its tables;<br>
     * This method must extends by sub calss.
     */
    public abstract void _initDB();

    /**
     * The name of ORManager.
     */
    String getName() {
        return DBMgrClassName;
    }

    String DBMgrClassName = "";
    String DBMgrSystemName = "";
    private Hashtable _ORTables = new Hashtable();
    protected static final boolean IDG = false;
    /**
     * After init this is either empty or contains a dot, so it can be prefixed to a table name
     * directly.
     */
    String table_owner = "";

    public String getTableOwner() {
        return table_owner;
    }

    final protected Hashtable getJdbcDBTables() {
        return _ORTables;
    }

    public String getDBName() {
        return DBMgrClassName;
    }

    public String getSystemName() {
        return DBMgrSystemName;
    }

    /**
     * Calls the column's getter by name through Reflect. Any Throwable, including errors raised
     * inside the getter, becomes an Exception naming the class and getter.
     */
    protected Object _get(ORColumn desc, Object obj) throws Exception {

        String fn = desc.getGetter();
        Object value = null;

        try {
            
            value = Reflect.run(fn, obj);

            return value;
        } catch (Throwable e) {

            String msg = ErrorMessage.getMessage("ORM_MSG11") + " " + obj.getClass().getName() + "." + fn + ":" + e.getMessage();
            throw new Exception(msg);
        }
    }

    /**
     * Closes the transaction whether or not it is shared. A manager built with
     * initWithSharedTransaction therefore closes the transaction that other holders also use.
     */
    public void close() {
        transaction.close();
    }

    public DBTransaction getDBTraction() {
        return transaction;
    }

    public boolean useJts() {
        return transaction.useJts();
    }

    public void enableJts(boolean b) {
        transaction.enableJts(b);
    }

    /**
     * Pool recovery is triggered only when the exception is a SQLException. Any other type,
     * including wrapped messages, leaves the connection untouched. conn may be null when the
     * caller passed none.
     */
    public void recovery(Exception e, Connection conn) {
        if (e instanceof SQLException) {
            transaction.getConnectionPool().recovery(conn);
        }
    }

    /**
     * Empty hook, called with 1 before and -1 after each raw SQL execution.
     */
    public void setCursor(Connection conn, int state) {
    }

    /**
     * Creates a new ORSession bound to this manager.
     *
     * @return ORsession
     */
    public ORSession createORSession() {
        ORSession ses = new ORSession(this);
        return ses;
    }

    public ORSession createORSession(long sessionId) {
        ORSession ses = new ORSession(this, sessionId);
        return ses;
    }

}
