/*
 * Maps objects of one class onto rows of one or more database tables, building SQL from an ordered
 * Vector of ORColumn descriptions. Construction resolves the owner-qualified table names and
 * builds the select, insert and update column lists. It then calls open(), which caches the
 * INSERT, UPDATE, DELETE and SELECT strings. Most data methods come in pairs: a session form asks
 * the parent ORManager for the connection, and a connection form does the work. The connection
 * form prepares a statement, binds values read from getters by reflection, executes, and closes.
 * Around each statement the parent's cursor count for the connection is raised with setCursor(con,
 * 1) and lowered with -1. Rows come back as new instances of the mapped class, filled through the
 * setters the columns name.
 */
package com.calvono.db.or;

import com.calvono.db.connection.DBConfig;
import com.calvono.db.connection.DatabaseInfo;
import com.calvono.db.connection.Manager;
import com.calvono.db.log.DBLoggerInfo;
import com.calvono.db.log.ErrorMessage;
import com.calvono.foundation.log.LogMessage;
import com.calvono.foundation.log.Logger;
import com.calvono.foundation.log.LoggerManager;
import com.calvono.foundation.util.Assert;
import com.calvono.foundation.util.Reflect;
import com.calvono.foundation.util.Stopwatch;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Maps a class to one or more database tables. The table builds and caches
 * the INSERT, UPDATE, DELETE and SELECT statements from its ORColumn
 * descriptions and uses them to insert, save, remove and query objects
 * through the connection of a session managed by the parent ORManager.
 */
public class ORTable {
    /**
     * Shared by every ORTable because it is static; isLoggerEnabled fills it on first use, and
     * every logging call is guarded by that method.
     */
    static Logger log = null;
    private boolean queryChild = true;   // is open sub object

    private ORManager _jdbcTblParent; // parent
    /**
     * Comma-separated list of owner-qualified names built in _initORTable and placed after INTO,
     * UPDATE, FROM in every generated statement; it starts as "" so the first name gets no leading
     * comma.
     */
    private String _jdbcTblName = ""; // table names with owner, for SQL
    /**
     * The name string exactly as passed to the constructor, kept for log labels in getMgrName.
     */
    private String _jdbcTableName; // table name as given
    /**
     * Owner prefix including its trailing dot, taken from the first qualified name in the table
     * list; while null, getTableOwner falls back to the parent manager's owner.
     */
    private String _jdbcTableOwner = null;

    private boolean _jdbcTblOpened; // is opened?
    /**
     * The order of this Vector fixes the SELECT column order, which parseResult relies on to match
     * result columns by position, and also the order in which parameters are bound.
     */
    private Vector _jdbcTblColumns; // ORColumn list
    private String _jdbcTblColList; // columns for select
    private String _jdbcTblUpdColList; // columns for updating
    private String _jdbcTblInsColList; // columns for inserting
    private Class _jdbcTblClass; // Class for this table
    /**
     * Set to true by both _insertKeys methods whenever a concurrency check value is bound.
     */
    private boolean myTopLevel;

    /**
     * Holds each statement built by open() plus one extra UPDATE for every keyNull save;
     * getSQLStatements concatenates its contents.
     */
    private Vector _jdbcTblStmts; // SQL
    private String _jdbcTblUpdStmtStr = ""; // UPDATE SQL
    /**
     * Last UPDATE built by the keyNull form of save; it is rebuilt and overwritten on every such
     * call.
     */
    private String _jdbcTblUpdStmtStr2 = ""; // UPDATE SQL
    private String _jdbcTblDelStmtStr = ""; // DELETE SQL
    private String _jdbcTblInsStmtStr = ""; // INSERT SQL
    private String _jdbcTblQryStmtStr = ""; // SELECT SQL
    /**
     * SELECT of all columns restricted by the non-concurrency key columns, used by
     * query(ORPrimaryKey).
     */
    private String _jdbcTblQryIDStmtStr = ""; // SELECT SQL
    /**
     * Prefix for the elapsed-time debug messages written after each statement.
     */
    static String _msg1 = "Time taken:";
    /**
     * Child tables keyed by the Class they map, filled by register and read by getChildORTable.
     */
    private Hashtable _childTables = new Hashtable();

    /**
     * Fetches the logger on the first call and caches it in the static field; it returns false
     * only when LoggerManager yields null, and then it retries on every later call.
     */
    static boolean isLoggerEnabled() {
        // Category is db logger
        if (log == null) {
            log = LoggerManager.getInstance().getLogger(ORTable.class);
        }
        return log != null;
    }

    /**
     * the constructor, get the parent, calls _initORTable() 
     * @param parent running in a ORManager
     * @param tabName table's name
     * @param columns user defined columns
     * @param classType  type of table Object 
     */
    public ORTable( ORManager parent, String tabName, ORColumn columns[], Class classType ) {
        // The parent must be set first because _initORTable may call getTableOwner, which falls
        // back on the parent's owner when the name has none.
        setParent( parent );
        _initORTable( tabName, columns, classType );
    }

    /**
     *  the constructor, get the parent, calls _initORTable() 
     * @param parent  the manager who calls the table
     * @param tabName the table's name
     * @param classType the table's Object's type
     */
    public ORTable( ORManager parent, String tabName, Class classType ) {
        // Same order as above; here the column specs are looked up through DatabaseInfo by class
        // and table name instead of being passed in.
        setParent( parent );
        _initORTable( tabName, classType );
    }

    /**
     * to tell if the table has been open
     */
    public final boolean isOpened() {
        return _jdbcTblOpened; // was open?
    }

    /**
     * to set child table sub option
     */
    public final void setChildOption( boolean b ) {
        queryChild = b;
    }

    /**
     * child table sub option
     */
    public boolean getChildOption() {
        return queryChild;
    } // is open sub table

    /**
     * get the table's name
     */
    public final String getTableName() {
        return _jdbcTblName;
    } // table name, SQL

    public final String getTableOwner() {
        // An owner found in a qualified table name wins over the manager default; callers put the
        // result directly in front of a table name, so it carries its own separator.
        if (_jdbcTableOwner != null) return _jdbcTableOwner;
        ORManager mgr = getParent();
        return mgr.getTableOwner();
    }

    /**
     * get the table's columns
     * @return
     */
    public final Vector getTableColumns() {
        return _jdbcTblColumns;
    } // ORColumn Object list

    /**
     * get table's SELECT list
     */
    public final String getSelectList() {
        return _jdbcTblColList;
    } // columns list,

    /**
     * get table's Class type
     */
    public final Class getObjClass() {
        return _jdbcTblClass;
    } // Class

    /**
     * get manager who running the table
     * @return
     */
    public final ORManager getParent() {
        return _jdbcTblParent;
    }

    /**
     * set the manager who running the table
     * @param parent ORManager
     */
    public final void setParent( ORManager parent ) {
        // Every connection, cursor, metadata and concurrency lookup goes through the parent, so a
        // null parent is refused at once.
        Assert.precondition( parent != null );
        _jdbcTblParent = parent;
    }

    /**
     * get the Statemnet strings
     */
    public final String getSQLStatements() {
        // The strings are appended with no separator between them; while nothing has been built
        // yet, a fixed notice is returned instead.
        StringBuffer sb = new StringBuffer();

        if (_jdbcTblStmts.size() > 0) {
            for (Enumeration i = _jdbcTblStmts.elements(); i.hasMoreElements();) {
                sb.append( i.nextElement());
            }
        }
        else {
            sb.append( "[JDBCTBLSTMT00] Statements not formulated yet!" );
        }

        return sb.toString();
    }

    /**
     * Executes the specified SQL. This is for SQL queries that return 
     * ResultSet objects; such as, SELECT.
     */
    public final ResultSet querySQL( long sessionID, Statement jdbcStmt, String SQL ) throws Exception {
        // Runs the SQL on the caller's statement and returns its ResultSet, or null when execute
        // reports an update count. On success the statement is left open because closing a JDBC
        // Statement also closes its ResultSet. On failure it is closed and the error is rethrown
        // as a plain Exception carrying only the message text.
        Assert.precondition( SQL != null );
        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "querySQL", SQL ));

        Stopwatch sw = new Stopwatch();
        ResultSet result = null;

        try {
            // execute returns true only when the first result is a ResultSet.
            if (jdbcStmt.execute( SQL )) result = jdbcStmt.getResultSet();
        }
        catch (Exception e) {
            if (jdbcStmt != null) jdbcStmt.close();
            if (isLoggerEnabled()) log.error( getLogMessage( sessionID, getMgrName(), "querySQL", ErrorMessage.getMessage( "ORT_MSG2" ) + e.getMessage()));

            String msg = ErrorMessage.getMessage( "ORT_MSG2" ) + e.getMessage();
            Long _t = sw.stop();

            if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "querySQL", _msg1 + _t.longValue()));

            // Callers get only the message text; the original exception is not attached as a
            // cause.
            throw new Exception( msg );
        }

        Long _t = sw.stop();

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "querySQL", _msg1 + _t.longValue()));

        return result;
    }

    /**
     * Executes the specified SQL. This is for SQL statements that return 
     * a row count; such as, INSERT, UPDATE or DELETE.
     */
    public final int updateSQL( long sessionID, Statement jdbcStmt, String SQL ) throws Exception {
        // Unlike querySQL, the caller's statement is closed on success as well as on failure, so
        // it cannot be reused after this call; the return value is the driver's update count.
        Assert.precondition( SQL != null );
        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "updateSQL", SQL ));

        Stopwatch sw = new Stopwatch();
        int rc = 0;

        try {
            // The statement is closed right after the count is read, since no result set has to
            // stay alive.
            rc = jdbcStmt.executeUpdate( SQL );
            if (jdbcStmt != null) jdbcStmt.close();
        }
        catch (Exception e) {
            if (jdbcStmt != null) jdbcStmt.close();
            if (isLoggerEnabled()) log.error( getLogMessage( sessionID, getMgrName(), "updateSQL", ErrorMessage.getMessage( "ORT_MSG2" ) + e.getMessage()));

            String msg = ErrorMessage.getMessage( "ORT_MSG2" ) + e.getMessage();
            Long _t = sw.stop();

            if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "updateSQL", _msg1 + _t.longValue()));

            throw new Exception( msg );
        }
        Long _t = sw.stop();

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "updateSQL", _msg1 + _t.longValue()));

        return rc;
    }

    /**
     * Opens the table: builds and caches the INSERT, UPDATE, DELETE and
     * SELECT statements from the column descriptions. Key columns that are
     * not concurrency check columns make up the WHERE clause.
     */
    public void open() throws Exception {
        // Guarded by the opened flag, so the call from the constructor does the work and any later
        // call returns at once.
        if (_jdbcTblOpened) return; // already was open

        // " VALUES (" is nine characters long, so a length above nine means a placeholder is
        // already present and the next one needs a comma; two insertable columns give " VALUES (?,
        // ?)".
        StringBuffer valStmt = new StringBuffer( " VALUES (" );
        StringBuffer setStmt = new StringBuffer( " SET " );
        StringBuffer whrStmt = null;

        boolean hasAnotherKey = false;
        boolean hasAnotherUpdatable = false;

        for (Enumeration i = _jdbcTblColumns.elements(); i.hasMoreElements();) {
            ORColumn desc = (ORColumn) i.nextElement();

            // Uses the same filter as _jdbcTblInsColList and as the binding loop in insert, so the
            // number and order of placeholders match the listed columns and the bound values.
            if (!desc.isAutoIncrement() && !desc.isControlColumn()) {
                if (valStmt.length() > 9) valStmt.append( ", " );
                valStmt.append( "?" );
            }

            // Every updatable column gets a SET placeholder, control columns included; save binds
            // with the same isUpdatable test, so the SET list and the bound values stay aligned.
            if (desc.isUpdatable()) {
                if (hasAnotherUpdatable) setStmt.append( ", " );
                hasAnotherUpdatable = true;
                setStmt.append( desc.getColumn() + " = ?" );
            }

            // Key columns that are also concurrency columns stay out of the cached WHERE; save and
            // remove append the concurrency condition themselves when the session has the check
            // on. Keys ID and SEQ give " WHERE ID = ? AND SEQ = ?".
            if (desc.isKey() && !desc.checkConcurrency()) {
                if (whrStmt == null) whrStmt = new StringBuffer( " WHERE " );
                if (hasAnotherKey) whrStmt.append( " AND " );

                hasAnotherKey = true;
                whrStmt.append( desc.getColumn() + " = ?" );
            }
        }
        // Closes the VALUES list.
        valStmt.append( ")" );

        try {
            StringBuffer stmt = new StringBuffer();

            // For columns ID and NAME on table APP.CUST this yields "INSERT INTO APP.CUST (ID,
            // NAME) VALUES (?, ?)".
            stmt.append( "INSERT INTO " + _jdbcTblName );
            stmt.append( " (" + _jdbcTblInsColList + ")" + valStmt );
            _jdbcTblStmts.addElement( stmt.toString());
            _jdbcTblInsStmtStr = stmt.toString();

            stmt = new StringBuffer();
            stmt.append( "UPDATE " + _jdbcTblName + setStmt );
            // With no qualifying key column there is no WHERE, so the cached UPDATE and DELETE
            // apply to every row of the table.
            if (whrStmt != null) stmt.append( whrStmt );
            _jdbcTblStmts.addElement( stmt.toString());
            _jdbcTblUpdStmtStr = stmt.toString();

            stmt = new StringBuffer();
            stmt.append( "DELETE FROM " + _jdbcTblName );
            if (whrStmt != null) stmt.append( whrStmt );
            _jdbcTblStmts.addElement( stmt.toString());
            _jdbcTblDelStmtStr = stmt.toString();

            // Unrestricted SELECT used by the query-all methods and by queryResultSet without
            // criteria.
            stmt = new StringBuffer( "SELECT " + _jdbcTblColList );
            stmt.append( " FROM " + _jdbcTblName );
            _jdbcTblStmts.addElement( stmt.toString());
            _jdbcTblQryStmtStr = stmt.toString();

            // Same SELECT limited by the key WHERE; query(ORPrimaryKey) binds its keys into these
            // placeholders in order.
            stmt = new StringBuffer( "SELECT " + _jdbcTblColList );
            stmt.append( " FROM " + _jdbcTblName );
            if (whrStmt != null) stmt.append( whrStmt );
            _jdbcTblQryIDStmtStr = stmt.toString();
            _jdbcTblStmts.addElement( _jdbcTblQryIDStmtStr );

            // The flag is set only after all five strings exist, so a failure part way leaves the
            // table unopened.
            _jdbcTblOpened = true;
            return;
        }
        catch (Exception e) {
            // The failure is logged and rethrown with its message; the constructor path ignores
            // it, so isOpened then reports false.
            if (isLoggerEnabled()) log.debug( getLogMessage( 0, getMgrName(), "open", e.getMessage()));

            String msg = ErrorMessage.getMessage( "ORT_MSG3" ) + e.getMessage();
            throw new Exception( msg );
        }
    }

    /**
     * tell if any column is used for the concurrency check
     */
    private boolean hasConCurrencyColumn() {
        // True as soon as any column is flagged for the concurrency check; save and remove use it
        // to decide whether to append the concurrency condition.
        for (Enumeration i = _jdbcTblColumns.elements(); i.hasMoreElements();) {
            ORColumn desc = (ORColumn) i.nextElement();

            if (desc.checkConcurrency()) return true;
        }

        return false;
    }

    /**
     * tell if has the primary key
     */
    private boolean hasPrimaryKey() {
        // Counts any key column; save and remove use it to choose between joining the concurrency
        // condition with " AND " and starting a new " WHERE ".
        for (Enumeration i = _jdbcTblColumns.elements(); i.hasMoreElements();) {
            ORColumn desc = (ORColumn) i.nextElement();

            if (desc.isKey()) return true;
        }

        return false;
    }

    /**
     * close the table
     *
     */
    public void close() {
    }

    /**
     * Inserts the object as a new row, using the connection of the session.
     * @param  obj - the object to insert
     * @return the number of rows affected
     * @exception if there is a problem with the database
     */
    public int insert( long sessionID, Object obj ) throws Exception {
        // A failing connection lookup is ignored and leaves con null, so the overload below
        // reports the null connection instead of the lookup error.
        Connection con = null;

        try {
            con = getParent().getConnection( sessionID );
        }
        catch (Exception e) {
        }
        return insert( sessionID, con, obj ); // call below method
    }

    public int insert( long sessionID, Connection con, Object obj ) throws Exception {
        // Every connection overload starts with this check, since each one prepares its statement
        // on con.
        if (con == null) {
            throw new Exception( "The connection you set to ORManager is null ! Please check it." );
        }
        Assert.precondition( obj != null );

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "insert", obj.toString()));
        Stopwatch sw = new Stopwatch();
        PreparedStatement _jdbcTblInsStmt = null;

        try {
            // A fresh statement is prepared from the cached INSERT on each call; the cursor count
            // is raised only after preparing succeeds, so a failed prepare throws with nothing to
            // undo.
            _jdbcTblInsStmt = con.prepareStatement( _jdbcTblInsStmtStr );
            getParent().setCursor( con, 1 );
        }
        catch (SQLException e) {
            // The SQL error is wrapped together with the connection it occurred on.
            throw new ORDBException( e.getMessage(), con );
        }

        // Next 1-based JDBC parameter index; after each value the binder returns the index to use
        // next.
        int cols = 1;
        // The binder comes from the Manager singleton and is given this connection's metadata
        // before any value is bound.
        ORStatementBinderInterface binder = Manager.getInstance().getStatementBinder();
        binder.setMetaData( getParent().getMetaData( con ));

        try {
            for (Enumeration i = _jdbcTblColumns.elements(); i.hasMoreElements();) {
                ORColumn desc = (ORColumn) i.nextElement();
                // Same filter as the INSERT column list, so the i-th bound value fills the i-th
                // placeholder.
                if (!desc.isControlColumn() && !desc.isAutoIncrement()) {
                    Object value = _get( desc, obj );
                    cols = _set( value, cols, _jdbcTblInsStmt, desc.getSetType(), binder );
                }
            }
        }
        catch (Exception e) {
            // On a binding failure the statement is closed and the cursor count lowered before the
            // original exception is rethrown.
            _jdbcTblInsStmt.close();
            getParent().setCursor( con, -1 );
            throw e;
        }

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "insert", _jdbcTblInsStmtStr));

        int rc = 0;

        try {
            // Returns the driver's row count for the insert.
            rc = _execute( _jdbcTblInsStmt );
            _jdbcTblInsStmt.close();
            getParent().setCursor( con, -1 );
        }
        catch (Exception e) {
            _jdbcTblInsStmt.close();
            getParent().setCursor( con, -1 );
            // Errors and timings for a table whose upper-cased name contains the ORT_LOGTABLE
            // message text are not logged; the exception is still thrown.
            if (getTableName().toUpperCase().indexOf( ErrorMessage.getMessage( "ORT_LOGTABLE" )) == -1) {
                if (isLoggerEnabled()) log.error( getLogMessage( sessionID, getMgrName(), "insert", ErrorMessage.getMessage( "ORT_MSG5" ) + e.getMessage()));
            }

            String msg = ErrorMessage.getMessage( "ORT_MSG5" ) + e.getMessage();
            Long _t = sw.stop();

            if (getTableName().toUpperCase().indexOf( ErrorMessage.getMessage( "ORT_LOGTABLE" )) == -1) {
                if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "insert", _msg1 + _t.longValue()));
            }

            throw new Exception( msg );
        }

        Long _t = sw.stop();

        if (getTableName().toUpperCase().indexOf( ErrorMessage.getMessage( "ORT_LOGTABLE" )) == -1) {
            if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "insert", _msg1 + _t.longValue()));
        }

        return rc;
    }

    /**
     * Updates the row identified by the key columns of the object, using the
     * connection of the session. When the session has the concurrency check
     * on, the concurrency columns are added to the WHERE clause.
     * @param sessionID
     * @param obj the object to save
     * @return the number of rows affected
     */
    public int save( long sessionID, Object obj ) throws Exception {
        // A failing connection lookup is ignored and leaves con null, so the overload below
        // reports the null connection.
        Connection con = null;

        try {
            con = getParent().getConnection( sessionID );
        }
        catch (Exception e) {
        }
        return save( sessionID, con, obj ); // call below method
    }

    public int save( long sessionID, Connection con, Object obj ) throws Exception {
        if (con == null) {
            throw new Exception( "The connection you set to ORManager is null ! Please check it." );
        }
        Assert.precondition( obj != null );

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "save", "Saving Object = " + obj.toString()));
        Stopwatch sw = new Stopwatch();
        // Starts from the cached UPDATE; the concurrency condition is appended to a local copy, so
        // the cached string is never changed.
        String updateString = _jdbcTblUpdStmtStr;
        boolean conCurrCheck = getParent().hasConcurrencyCheck( sessionID );

        // The condition is added only when the table has a concurrency column and the session has
        // the check on. With key ID and concurrency column UPD_TS the result ends " WHERE ID = ?
        // AND UPD_TS = ? ".
        if (hasConCurrencyColumn() && conCurrCheck) {
            // A key column means the cached UPDATE already ends in a WHERE clause, so the
            // condition is joined with AND; otherwise a WHERE is started.
            if (hasPrimaryKey()) {
                updateString += " AND " + getConCurrencyCondition();
            }
            else {
                updateString += " WHERE ";
                updateString += getConCurrencyCondition();
            }
        }

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "insert", "UPDATE SQL = " + updateString ));

        PreparedStatement _jdbcTblUpdStmt = null;

        try {
            _jdbcTblUpdStmt = con.prepareStatement( updateString );
            getParent().setCursor( con, 1 );
        }
        catch (SQLException e) {
            throw new ORDBException( e.getMessage(), con );
        }

        // Parameters are bound in statement order: SET values first, then key values and the
        // concurrency value through _insertKeys starting from this index.
        int cols = 1;
        Object conCurrencyValue = null;
        ORStatementBinderInterface binder = Manager.getInstance().getStatementBinder();

        binder.setMetaData( getParent().getMetaData( con ));

        try {
            for (Enumeration i = _jdbcTblColumns.elements(); i.hasMoreElements();) {
                ORColumn desc = (ORColumn) i.nextElement();

                // Only the first concurrency column's value is captured, through its CC getter
                // rather than the normal getter, so the WHERE can compare against a value other
                // than the one SET writes; _insertKeys binds this one value for each concurrency
                // column.
                if ((conCurrencyValue == null) && desc.checkConcurrency()) {
                    conCurrencyValue = _getConCurrencyValue( desc, obj );
                }

                if (desc.isUpdatable()) {
                    Object value = _get( desc, obj ); // get value of property

                    cols = _set( value, cols, _jdbcTblUpdStmt, desc.getSetType(), binder ); // set parameter
                }
            }

            // Continues from the index after the last SET value, so key placeholders follow the
            // SET placeholders.
            _insertKeys( sessionID, obj, cols, _jdbcTblUpdStmt, conCurrencyValue ); // key parameter
        }
        catch (Exception e) {
            _jdbcTblUpdStmt.close();
            getParent().setCursor( con, -1 );
            throw e;
        }

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "save", updateString ));

        int rc = 0;

        try {
            // A count of 0 is returned as is; no exception is raised when the keys or the
            // concurrency value matched no row.
            rc = _execute( _jdbcTblUpdStmt );
            _jdbcTblUpdStmt.close();
            getParent().setCursor( con, -1 );
        }
        catch (Exception e) {
            // The stack trace goes to standard output before the exception is replaced by a
            // message-only one.
            e.printStackTrace( System.out );
            _jdbcTblUpdStmt.close();
            getParent().setCursor( con, -1 );
            if (isLoggerEnabled()) log.error( getLogMessage( sessionID, getMgrName(), "save", ErrorMessage.getMessage( "ORT_MSG6" ) + e.getMessage()));

            String msg = ErrorMessage.getMessage( "ORT_MSG6" ) + e.getMessage();
            Long _t = sw.stop();

            if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "save", _msg1 + _t.longValue()));

            throw new Exception( msg );
        }
        Long _t = sw.stop();

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "save", _msg1 + _t.longValue()));

        return rc;
    }

    /**
     * Updates the row identified by the key columns of the object. When
     * keyNull is set, empty key values are matched with IS NULL.
     * @param sessionID
     * @param obj the object to save
     * @param keyNull whether empty keys are matched with IS NULL
     * @return the number of rows affected
     */
    public int save( long sessionID, Object obj, boolean keyNull ) throws Exception {
        Connection con = null;

        try {
            con = getParent().getConnection( sessionID );
        }
        catch (Exception e) {
        }
        return save( sessionID, con, obj, keyNull ); // call below method
    }

    /**
     * The null check comes before the keyNull test, so both branches refuse a null connection.
     */
    public int save( long sessionID, Connection con, Object obj, boolean keyNull ) throws Exception {
        if (con == null) {
            throw new Exception( "The connection you set to ORManager is null ! Please check it." );
        }
        // Without keyNull the plain save with the cached UPDATE does the work.
        if (!keyNull) {
            return save( sessionID, con, obj );
        }

        Assert.precondition( obj != null );

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "insert", obj.toString()));
        Stopwatch sw = new Stopwatch();
        // The UPDATE is rebuilt on every call because the WHERE shape depends on which key values
        // of this object are empty.
        StringBuffer setStmt = new StringBuffer( " SET " );
        StringBuffer whrStmt = null;

        boolean hasAnotherKey = false;
        boolean hasAnotherUpdatable = false;
        boolean conCurrCheck = getParent().hasConcurrencyCheck( sessionID );
        Vector vc = getTableColumns();

        for (Enumeration v = vc.elements(); v.hasMoreElements();) {
            ORColumn desc = (ORColumn) v.nextElement();

            if (desc.isUpdatable()) {
                if (hasAnotherUpdatable) setStmt.append( ", " );
                hasAnotherUpdatable = true;
                setStmt.append( desc.getColumn() + " = ?" );
            }

            // Unlike open(), every key column goes into this WHERE, concurrency columns included.
            if (desc.isKey()) {
                if (whrStmt == null) whrStmt = new StringBuffer( " WHERE " );
                if (hasAnotherKey) whrStmt.append( " AND " );

                hasAnotherKey = true;

                Object value = _get( desc, obj ); // get value of property

                // A key that is null or whose text is empty is matched with IS NULL and gets no
                // placeholder. Keys ID = "7" and SUB = "" give " WHERE ID = ? AND SUB IS NULL ".
                if ((value == null) || (value.toString().length() == 0)) {
                    whrStmt.append( desc.getColumn() + " IS NULL " );
                }
                else {
                    whrStmt.append( desc.getColumn() + " = ?" );
                }
            }
        }

        // Same concurrency rule as the plain save, but the existing WHERE is checked directly,
        // since empty keys may have changed its shape.
        if (hasConCurrencyColumn() && conCurrCheck) {
            if (whrStmt != null) {
                whrStmt.append( " AND " + getConCurrencyCondition());
            }
            else {
                whrStmt = new StringBuffer( " WHERE " + getConCurrencyCondition());
            }
        }

        StringBuffer stmt = new StringBuffer();

        stmt.append( " UPDATE " + _jdbcTblName + setStmt );
        if (whrStmt != null) stmt.append( whrStmt );
        // Each call adds its statement to the shared list, so that list grows with every keyNull
        // save.
        _jdbcTblStmts.addElement( stmt.toString());
        // Kept so getJdbcUpdStmtStr(boolean) can return the last statement built here.
        _jdbcTblUpdStmtStr2 = stmt.toString();

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "insert", "UPDATE SQL = " + stmt.toString()));

        PreparedStatement _jdbcTblUpdStmt = null;

        try {
            _jdbcTblUpdStmt = con.prepareStatement( stmt.toString());
            getParent().setCursor( con, 1 );
        }
        catch (SQLException e) {
            throw new ORDBException( e.getMessage(), con );
        }

        int cols = 1;
        Object conCurrencyValue = null;
        ORStatementBinderInterface binder = Manager.getInstance().getStatementBinder();

        binder.setMetaData( getParent().getMetaData( con ));

        try {
            for (Enumeration i = _jdbcTblColumns.elements(); i.hasMoreElements();) {
                ORColumn desc = (ORColumn) i.nextElement();
                // Same capture as in the plain save: only the first concurrency column's value is
                // read, through its CC getter.
                if ((conCurrencyValue == null) && desc.checkConcurrency()) {
                    conCurrencyValue = _getConCurrencyValue( desc, obj );
                }

                if (desc.isUpdatable()) {
                    Object value = _get( desc, obj ); // get value of property

                    cols = _set( value, cols, _jdbcTblUpdStmt, desc.getSetType(), binder ); // set parameter
                }
            }

            // The keyNull form of _insertKeys skips empty keys, matching the IS NULL conditions
            // that got no placeholder; it calls each key getter again, so getters must return the
            // same value on both calls.
            _insertKeys( sessionID, obj, cols, _jdbcTblUpdStmt, conCurrencyValue, keyNull );
        }
        catch (Exception e) {
            _jdbcTblUpdStmt.close();
            getParent().setCursor( con, -1 );
            throw e;
        }

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "save", stmt.toString()));

        int rc = 0;

        try {
            // A count of 0 is returned as is when no row matched.
            rc = _execute( _jdbcTblUpdStmt );
            _jdbcTblUpdStmt.close();
            getParent().setCursor( con, -1 );
        }
        catch (Exception e) {
            _jdbcTblUpdStmt.close();
            getParent().setCursor( con, -1 );
            if (isLoggerEnabled()) log.error( getLogMessage( sessionID, getMgrName(), "save", ErrorMessage.getMessage( "ORT_MSG6" ) + e.getMessage()));

            String msg = ErrorMessage.getMessage( "ORT_MSG6" ) + e.getMessage();
            Long _t = sw.stop();

            if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "save", _msg1 + _t.longValue()));

            throw new Exception( msg );
        }

        Long _t = sw.stop();

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "save", _msg1 + _t.longValue()));

        return rc;
    }

    /**
     * does the SQL remove process
     * remove a object from a Table, identified by its key columns
     * (and the concurrency columns when the check is on)
     * @param sessionID
     * @param obj
     * @return
     * @throws Exception
     */
    public int remove( long sessionID, Object obj ) throws Exception {
        // A failing connection lookup is ignored and leaves con null, so the overload below
        // reports the null connection.
        Connection con = null;

        try {
            con = getParent().getConnection( sessionID );
        }
        catch (Exception e) {
        }
        int rc = remove( sessionID, con, obj ); // call below method
        return rc;
    }

    public int remove( long sessionID, Connection con, Object obj ) throws Exception {
        if (con == null) {
            throw new Exception( "The connection you set to ORManager is null ! Please check it." );
        }
        Assert.precondition( obj != null );

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "remove", obj.toString()));
        Stopwatch sw = new Stopwatch();
        // Starts from the cached DELETE and appends the concurrency condition to a local copy
        // only, following the same rules as the plain save.
        String removeString = _jdbcTblDelStmtStr;
        boolean conCurrCheck = getParent().hasConcurrencyCheck( sessionID );

        if (hasConCurrencyColumn() && conCurrCheck) {
            if (hasPrimaryKey()) {
                removeString += " AND " + getConCurrencyCondition();
            }
            else {
                removeString += " WHERE " + getConCurrencyCondition();
            }
        }

        PreparedStatement _jdbcTblDelStmt = null;

        try {
            _jdbcTblDelStmt = con.prepareStatement( removeString );
            getParent().setCursor( con, 1 );
        }
        catch (SQLException e) {
            throw new ORDBException( e.getMessage(), con );
        }

        // DELETE has no SET list, so only the concurrency value is read and key binding starts at
        // parameter 1.
        Object conCurrencyValue = null;

        try {
            for (Enumeration i = _jdbcTblColumns.elements(); i.hasMoreElements();) {
                ORColumn desc = (ORColumn) i.nextElement();
                if ((conCurrencyValue == null) && desc.checkConcurrency()) {
                    conCurrencyValue = _getConCurrencyValue( desc, obj );
                }
            }

            int cols = 1;

            // _insertKeys binds every key value and then, when the session check is on, the
            // concurrency value.
            cols = _insertKeys( sessionID, obj, cols, _jdbcTblDelStmt, conCurrencyValue );
        }
        catch (Exception e) {
            _jdbcTblDelStmt.close();
            getParent().setCursor( con, -1 );
            throw e;
        }

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "remove", removeString ));

        int rc = 0;

        try {
            // The row count is returned as is; 0 means nothing was removed and is not treated as
            // an error.
            rc = _execute( _jdbcTblDelStmt );
            _jdbcTblDelStmt.close();
            getParent().setCursor( con, -1 );
        }
        catch (Exception e) {
            _jdbcTblDelStmt.close();
            getParent().setCursor( con, -1 );
            if (isLoggerEnabled()) log.error( getLogMessage( sessionID, getMgrName(), "remove", ErrorMessage.getMessage( "ORT_MSG9" ) + e.getMessage()));

            String msg = ErrorMessage.getMessage( "ORT_MSG9" ) + e.getMessage();
            Long _t = sw.stop();

            if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "remove", _msg1 + _t.longValue()));

            throw new Exception( msg );
        }

        Long _t = sw.stop();

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "remove", _msg1 + _t.longValue()));

        return rc;
    }

    /**
     * delete the rows from table by the condition
     */
    public int removeByCondition( long sessionID, String cond ) throws Exception {
        // A failing connection lookup is ignored and leaves con null, so the overload below
        // reports the null connection.
        Connection con = null;

        try {
            con = getParent().getConnection( sessionID );
        }
        catch (Exception e) {
        }

        int rc = removeByCondition( sessionID, con, cond ); // call below method
        return rc;
    }

    /**
     * delete the rows from table by the condition
     */
    public int removeByCondition( long sessionID, Connection con, String cond ) throws Exception {
        if (con == null) {
            throw new Exception( "The connection you set to ORManager is null ! Please check it." );
        }

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "removeByCondition", ErrorMessage.getMessage( "ORT_MSG10" )));
        Stopwatch sw = new Stopwatch();
        // Keeps only the "DELETE FROM <tables>" part of the cached statement by cutting at the
        // first case-insensitive "where".
        String removeString = _jdbcTblDelStmtStr;
        String s = removeString.toLowerCase();
        int w_idx = s.indexOf( "where" );

        if (w_idx > -1) {
            removeString = removeString.substring( 0, w_idx );
        }

        // Three cases. A condition with no "where" and more than one character gets a WHERE: "ID =
        // 5" becomes "DELETE FROM T WHERE ID = 5". A "where" past index 7 counts as part of the
        // condition and also gets a WHERE. Otherwise the text is appended after a space, so "WHERE
        // ID = 5" is used as written. An empty, one-character or null condition adds no WHERE, so
        // every row is deleted.
        if (cond != null) {
            s = cond.toLowerCase();

            if ((s.indexOf( "where" )) == -1 && s.length() > 1) {
                removeString += " WHERE " + cond;
            }
            else {
                if (s.indexOf( "where" ) > 7) {
                    removeString += " WHERE " + cond;
                }
                else {
                    removeString += " " + cond;
                }
            }
        }

        PreparedStatement _jdbcTblDelStmt = null;

        // The statement is prepared without binding any parameter, so the condition must carry its
        // values inside its own text.
        try {
            _jdbcTblDelStmt = con.prepareStatement( removeString );
            getParent().setCursor( con, 1 );
        }
        catch (SQLException e) {
            throw new ORDBException( e.getMessage(), con );
        }

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "remove", removeString ));

        int rc = 0;

        try {
            // Returns the number of rows deleted.
            rc = _execute( _jdbcTblDelStmt );
            _jdbcTblDelStmt.close();
            getParent().setCursor( con, -1 );
        }
        catch (Exception e) {
            _jdbcTblDelStmt.close();
            getParent().setCursor( con, -1 );
            if (isLoggerEnabled()) log.error( getLogMessage( sessionID, getMgrName(), "remove", ErrorMessage.getMessage( "ORT_MSG9" ) + e.getMessage()));

            String msg = ErrorMessage.getMessage( "ORT_MSG9" ) + e.getMessage();
            Long _t = sw.stop();

            if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "remove", _msg1 + _t.longValue()));

            throw new Exception( msg );
        }
        Long _t = sw.stop();

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "remove", _msg1 + _t.longValue()));

        return rc;
    }

    /**
     * get a object from db directly,the prime key is stored in a key structure
     * @param sessionID
     * @param PKey
     * @return
     * @throws Exception
     */
    public Object query( long sessionID, ORPrimaryKey PKey ) throws Exception {
        // A failing connection lookup is ignored and leaves con null, so the overload below
        // reports the null connection.
        Connection con = null;

        try {
            con = getParent().getConnection( sessionID );
        }
        catch (Exception e) {
        }
        return query( sessionID, con, PKey );
    }

    public Object query( long sessionID, Connection con, ORPrimaryKey PKey ) throws Exception {
        if (con == null) {
            throw new Exception( "The connection you set to ORManager is null ! Please check it." );
        }

        Stopwatch sw = new Stopwatch();
        PreparedStatement _jdbcTblQryIDStmt = null;

        try {
            // Prepares the cached SELECT whose WHERE lists the non-concurrency key columns in
            // table order.
            _jdbcTblQryIDStmt = con.prepareStatement( _jdbcTblQryIDStmtStr );
            getParent().setCursor( con, 1 );
        }
        catch (SQLException e) {
            throw new ORDBException( e.getMessage(), con );
        }

        if (_jdbcTblQryIDStmt == null) {
            String msg = ErrorMessage.getMessage( "ORT_MSG11" );
            throw new Exception( msg );
        }

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "query(key)", _jdbcTblQryIDStmtStr));

        // Keys are bound by position, so the ORPrimaryKey must hold them in the order of the key
        // columns in the cached WHERE.
        JObject[] keys = PKey.getKeys();

        for (int i = 0; i < keys.length; i++) {
            _jdbcTblQryIDStmt.setObject( i + 1, keys[i].objectValue());
        }

        Object component = null;

        try {
            ResultSet result = _jdbcTblQryIDStmt.executeQuery();

            // Only the first row is read; when there is none the method returns null.
            if (result.next()) {
                // All table columns are passed, matching the column order of the cached SELECT
                // list.
                component = parseResult( con, result, _jdbcTblColumns );
                result.close();
            }

            _jdbcTblQryIDStmt.close();
            getParent().setCursor( con, -1 );
        }
        catch (Throwable e) {
            _jdbcTblQryIDStmt.close();
            getParent().setCursor( con, -1 );
            if (isLoggerEnabled()) log.error( getLogMessage( sessionID, getMgrName(), "query(id)", ErrorMessage.getMessage( "ORT_MSG12" ) + e.getMessage()));

            String msg = ErrorMessage.getMessage( "ORT_MSG12" ) + e.getMessage();
            Long _t = sw.stop();

            if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "query(id)", _msg1 + _t.longValue()));

            throw new Exception( msg );
        }
        Long _t = sw.stop();

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "query(id)", _msg1 + _t.longValue()));

        return component;
    }

    /**
     * query items from the table matching the criteria, up to DBConfig.MAX_ROW
     * @param sessionID
     * @param criteria
     * @exception Exception
     */
    public List query( long sessionID, ORContext criteria ) throws Exception {
        // Starts at the first row and returns at most DBConfig.MAX_ROW objects.
        return query( sessionID, criteria, 0L, DBConfig.MAX_ROW );
    }

    /**
     * query items from the table matching the criteria; the conditions of the
     * criteria are joined with AND, its bindings are set as parameters
     * @param sessionID
     * @param criteria
     * @param start_idx
     * @param max_row
     * @return
     * @throws Exception
     */
    public List query( long sessionID, ORContext criteria, long start_idx, long max_row ) throws Exception {
        // A failing connection lookup is ignored and leaves con null, so the overload below
        // reports the null connection.
        Connection con = null;

        try {
            con = getParent().getConnection( sessionID );
        }
        catch (Exception e) {
        }
        return query( sessionID, con, criteria, start_idx, max_row );
    }

    public List query( long sessionID, Connection con, ORContext criteria, long start_idx, long max_row ) throws Exception {
        if (con == null) {
            throw new Exception( "The connection you set to ORManager is null ! Please check it." );
        }

        Assert.precondition( criteria != null );
        Stopwatch sw = new Stopwatch();

        ArrayList list = new ArrayList();
        StringBuffer stmt = null;
        // Each entry is one SQL condition string; entries are joined with AND. ["ID = ?", "NAME
        // LIKE ?"] gives "... FROM T WHERE ID = ? AND NAME LIKE ?".
        Vector data = (Vector)criteria.getCreteria();

        stmt = new StringBuffer( "SELECT " );
        if (criteria.selectDistinct()) stmt.append( "DISTINCT " );
        // _getColList keeps only requested columns the table knows, or falls back to all of them,
        // so the SELECT list and _getColDescs agree.
        stmt.append( _getColList( criteria ) + " FROM " + _jdbcTblName );

        Vector search = data;

        if (search.size() > 0) stmt.append( " WHERE " );
        for (Enumeration i = search.elements(); i.hasMoreElements();) {
            String str = (String) i.nextElement();

            stmt.append( str );
            if (i.hasMoreElements()) {
                stmt.append( " AND " );
            }
        }

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "query(ORContext)", stmt.toString()));
        Statement jdbcStmt = null;

        try {
            // A prepared statement is used only when there are bindings; otherwise the SQL text
            // runs on a plain statement.
            if ((criteria.getBinding() != null) && (criteria.getBinding().size() > 0)) {
                jdbcStmt = con.prepareStatement( stmt.toString());
                int n = 1;

                // n is the 1-based placeholder index in binding order; it advances for every
                // value, so each binding keeps its position. Only the types tested below are
                // bound.
                for (Enumeration i = criteria.getBinding().elements(); i.hasMoreElements();) {
                    Object value = i.nextElement();

                    if (value instanceof java.lang.String) {
                        ((PreparedStatement)jdbcStmt).setString( n, (String)value );
                    }

                    // Timestamp and java.sql.Date both extend java.util.Date but not each other,
                    // so each value matches at most one of these branches.
                    if (value instanceof java.sql.Timestamp) {
                        ((PreparedStatement)jdbcStmt).setTimestamp( n, (java.sql.Timestamp)value );
                    }

                    if (value instanceof java.sql.Date) {
                        ((PreparedStatement)jdbcStmt).setDate( n, (java.sql.Date)value );
                    }

                    if (value instanceof java.math.BigDecimal) {
                        ((PreparedStatement)jdbcStmt).setBigDecimal( n, (java.math.BigDecimal)value );
                    }

                    if (value instanceof java.lang.Integer) {
                        ((PreparedStatement)jdbcStmt).setInt( n, ((Integer)value).intValue());
                    }

                    if (value instanceof Float) {
                        ((PreparedStatement)jdbcStmt).setFloat( n, ((Float)value).floatValue());
                    }

                    if (value instanceof Double) {
                        ((PreparedStatement)jdbcStmt).setDouble( n, ((Double)value).doubleValue());
                    }

                    // Null, Long and Boolean values go through setObject.
                    if (value == null || value instanceof Long || value instanceof Boolean) {
                        ((PreparedStatement)jdbcStmt).setObject( n, value );
                    }

                    n++;
                }
            }
            else {
                jdbcStmt = con.createStatement();
            }

            // The cursor count is raised only once the statement exists and its parameters are
            // set.
            getParent().setCursor( con, 1 );
        }
        catch (Exception e) {
            e.printStackTrace( System.out );
            throw new ORDBException( e.getMessage(), con );
        }

        try {
            ResultSet results = null;

            if ((criteria.getBinding() != null) && (criteria.getBinding().size() > 0)) {
                results = ((PreparedStatement)jdbcStmt).executeQuery();
            }
            else {
                results = jdbcStmt.executeQuery( stmt.toString());
            }

            // i counts rows read from 0. Rows before start_idx are read and dropped, and
            // collecting stops once max_row objects are held. With start 10 and max 5, rows 10 to
            // 14 are returned. With max_row 0 one row is still added before the size test stops
            // the loop.
            long i = -1;

            while (results.next()) {
                i++;
                if (i < start_idx) continue;
                // The descriptions come from the same filter as the SELECT list, so the n-th
                // description matches the n-th result column.
                Object component = parseResult( con, results, _getColDescs( criteria ));

                list.add( component );
                if (list.size() >= max_row) break;
            }

            results.close();
            jdbcStmt.close();
            getParent().setCursor( con, -1 );
        }
        catch (Exception e) {
            if (jdbcStmt != null) {
                jdbcStmt.close();
                getParent().setCursor( con, -1 );
            }

            if (isLoggerEnabled()) log.error( getLogMessage( sessionID, getMgrName(), "query(ORContext)", ErrorMessage.getMessage( "ORT_MSG14" ) + e.getMessage()));

            // The thrown message also carries the SQL that was run.
            String msg = ErrorMessage.getMessage( "ORT_MSG14" ) + e.getMessage() + "\n[SQL]\n" + stmt.toString();
            Long _t = sw.stop();

            if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "query(ORContext)", _msg1 + _t.longValue()));

            throw new Exception( msg );
        }
        Long _t = sw.stop();

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "query(ORContext)", _msg1 + _t.longValue()));

        return list;
    }

    /**
     * query all the rows from table, up to DBConfig.MAX_ROW
     * @param sessionID
     * @return
     * @throws Exception
     */
    public List query( long sessionID ) throws Exception {
        // Returns at most DBConfig.MAX_ROW objects, starting at the first row.
        return query( sessionID, 0L, DBConfig.MAX_ROW );
    }

    /**
     * query all the rows from table into an ORResultSet, using the
     * connection of the session
     * @param sessionID
     * @param resultSetType
     * @param resultSetConcurrency
     * @return
     * @throws Exception
     */
    public ORResultSet queryResultSet( long sessionID, int resultSetType, int resultSetConcurrency ) throws Exception {
        // Unlike the List queries, a failing connection lookup is rethrown here.
        Connection con = null;

        try {
            con = getParent().getConnection( sessionID );
        }
        catch (Exception e) {
            throw e;
        }

        return queryResultSet( sessionID, con, resultSetType, resultSetConcurrency );
    }

    public ORResultSet queryResultSet( long sessionID, Connection con, int resultSetType, int resultSetConcurrency ) throws Exception {
        if (con == null) {
            throw new Exception( "The connection you set to ORManager is null ! Please check it." );
        }

        Stopwatch sw = new Stopwatch();

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "query()", _jdbcTblQryStmtStr));

        PreparedStatement _jdbcTblQryStmt = null;

        try {
            // The scroll type and concurrency mode are passed to the driver as given.
            _jdbcTblQryStmt = con.prepareStatement( _jdbcTblQryStmtStr, resultSetType, resultSetConcurrency );
            getParent().setCursor( con, 1 );
        }
        catch (SQLException e) {
            throw new ORDBException( e.getMessage(), con );
        }

        ORResultSet results = new ORResultSet( con, this, sessionID );

        // The cached SELECT lists every column, so all descriptions are attached.
        results.setORColumns( _jdbcTblColumns );

        try {
            // On success the statement is handed to the ORResultSet and left open, since closing
            // it would close the result set; the cursor count is lowered once the handover is
            // done.
            if (_jdbcTblQryStmt.execute()) {
                results.setResultSet( _jdbcTblQryStmt.getResultSet());
                results.setStatement( _jdbcTblQryStmt );
                getParent().setCursor( con, -1 );
            }
        }
        catch (Exception e) {
            // On failure any result set already attached is closed before the statement.
            if (results.getResultSet() != null) results.getResultSet().close();
            _jdbcTblQryStmt.close();
            getParent().setCursor( con, -1 );

            if (isLoggerEnabled()) log.error( getLogMessage( sessionID, getMgrName(), "queryResultSet()", ErrorMessage.getMessage( "ORT_MSG15" ) + e.getMessage()));

            String msg = ErrorMessage.getMessage( "ORT_MSG15" ) + e.getMessage();
            Long _t = sw.stop();

            if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "queryResultSet()", _msg1 + _t.longValue()));

            throw new Exception( msg );
        }
        Long _t = sw.stop();

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "query()", _msg1 + _t.longValue()));

        return results;
    }

    /**
     * query the rows matching the criteria into an ORResultSet, using the
     * connection of the session
     * @param sessionID
     * @param criteria
     * @param resultSetType
     * @param resultSetConcurrency
     * @return
     * @throws Exception
     */
    public ORResultSet queryResultSet( long sessionID, ORContext criteria, int resultSetType, int resultSetConcurrency ) throws Exception {
        // A failing connection lookup is rethrown rather than ignored.
        Connection con = null;

        try {
            con = getParent().getConnection( sessionID );
        }
        catch (Exception e) {
            throw e;
        }

        return queryResultSet( sessionID, con, criteria, resultSetType, resultSetConcurrency );
    }

    public ORResultSet queryResultSet( long sessionID, Connection con, ORContext criteria, int resultSetType, int resultSetConcurrency )
            throws Exception {
        if (con == null) {
            throw new Exception( "The connection you set to ORManager is null ! Please check it." );
        }

        Assert.precondition( criteria != null );
        Stopwatch sw = new Stopwatch();
        ORResultSet results = new ORResultSet( con, this, sessionID );
        StringBuffer stmt = null;
        Vector data = (Vector)criteria.getCreteria();

        stmt = new StringBuffer( "SELECT " );
        if (criteria.selectDistinct()) stmt.append( "DISTINCT " );
        stmt.append( _getColList( criteria ) + " FROM " + _jdbcTblName );
        // Descriptions come from the same filter as the SELECT list, so the ORResultSet's columns
        // line up with the result by position.
        results.setORColumns( _getColDescs( criteria ));

        Vector search = data;

        if (search.size() > 0) stmt.append( " WHERE " );
        for (Enumeration i = search.elements(); i.hasMoreElements();) {
            String str = (String) i.nextElement();

            stmt.append( str );
            if (i.hasMoreElements()) {
                stmt.append( " AND " );
            }
        }

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "query(ORContext)", stmt.toString()));
        Statement jdbcStmt = null;

        try {
            if ((criteria.getBinding() != null) && (criteria.getBinding().size() > 0)) {
                jdbcStmt = con.prepareStatement( stmt.toString(), resultSetType, resultSetConcurrency );
                int n = 1;

                // Same binding rules as the List form: n advances for every value, and only the
                // listed types are bound.
                for (Enumeration i = criteria.getBinding().elements(); i.hasMoreElements();) {
                    Object value = i.nextElement();

                    if (value instanceof java.lang.String) {
                        ((PreparedStatement)jdbcStmt).setString( n, (String)value );
                    }

                    if (value instanceof java.sql.Timestamp) {
                        ((PreparedStatement)jdbcStmt).setTimestamp( n, (java.sql.Timestamp)value );
                    }

                    if (value instanceof java.sql.Date) {
                        ((PreparedStatement)jdbcStmt).setDate( n, (java.sql.Date)value );
                    }

                    if (value instanceof java.math.BigDecimal) {
                        ((PreparedStatement)jdbcStmt).setBigDecimal( n, (java.math.BigDecimal)value );
                    }

                    if (value instanceof java.lang.Integer) {
                        ((PreparedStatement)jdbcStmt).setInt( n, ((Integer)value).intValue());
                    }

                    if (value instanceof java.lang.Float) {
                        ((PreparedStatement)jdbcStmt).setFloat( n, ((Float)value).floatValue());
                    }

                    if (value instanceof java.lang.Double) {
                        ((PreparedStatement)jdbcStmt).setDouble( n, ((Double)value).doubleValue());
                    }

                    if (value == null || value instanceof Long || value instanceof Boolean) {
                        ((PreparedStatement)jdbcStmt).setObject( n, value );
                    }

                    n++;
                }
            }
            else {
                jdbcStmt = con.createStatement( resultSetType, resultSetConcurrency );
            }

            getParent().setCursor( con, 1 );

            if ((criteria.getBinding() != null) && (criteria.getBinding().size() > 0)) {
                // The statement is handed to the ORResultSet together with its result and is not
                // closed here.
                results.setResultSet( ((PreparedStatement)jdbcStmt).executeQuery());
            }
            else {
                results.setResultSet( jdbcStmt.executeQuery( stmt.toString()));
            }

            results.setStatement( jdbcStmt );
            getParent().setCursor( con, -1 );
        }
        catch (Exception e) {
            if (results.getResultSet() != null) results.getResultSet().close();

            if (jdbcStmt != null) {
                jdbcStmt.close();
                getParent().setCursor( con, -1 );
            }

            if (isLoggerEnabled()) log.error( getLogMessage( sessionID, getMgrName(), "queryResultSet(ORContext)", ErrorMessage.getMessage( "ORT_MSG14" ) + e.getMessage()));

            String msg = ErrorMessage.getMessage( "ORT_MSG14" ) + e.getMessage();
            Long _t = sw.stop();

            if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "queryResultSet(ORContext)", _msg1 + _t.longValue()));

            throw new Exception( msg );
        }
        Long _t = sw.stop();

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "queryResultSet(ORContext)", _msg1 + _t.longValue()));

        return results;
    }

    /**
     * Executes the SQL on a new statement of the connection and returns the
     * rows in an ORResultSet described by all columns of the table. The
     * passed statement is replaced by the new one.
     * @param sessionID Connection SQL resultSetType resultSetConcurrency
     * @return
     * @throws Exception
     */
    public final ORResultSet queryResultSet( long sessionID, Connection con, Statement jdbcStmt, String SQL, int resultSetType, int resultSetConcurrency )
            throws Exception {
        // The passed statement is never used; a new one is always created on con with the
        // requested type and concurrency.
        Assert.precondition( SQL != null );
        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "queryResultSet", SQL ));

        Stopwatch sw = new Stopwatch();
        ORResultSet results = new ORResultSet( con, this, sessionID );

        // The ORResultSet gets all of the table's column descriptions, whatever columns the SQL
        // selects.
        results.setORColumns( _jdbcTblColumns );

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "query(ORContext)", SQL ));

        try {
            jdbcStmt = con.createStatement( resultSetType, resultSetConcurrency );
            getParent().setCursor( con, 1 );

            // Only when execute yields a ResultSet are the result and statement attached and the
            // cursor count lowered.
            if (jdbcStmt.execute( SQL )) {
                results.setResultSet( jdbcStmt.getResultSet());
                results.setStatement( jdbcStmt );
                getParent().setCursor( con, -1 );
            }
        }
        catch (Exception e) {
            if (results.getResultSet() != null) results.getResultSet().close();

            if (jdbcStmt != null) {
                jdbcStmt.close();
                getParent().setCursor( con, -1 );
            }

            if (isLoggerEnabled()) log.error( getLogMessage( sessionID, getMgrName(), "queryResultSet(SQL)", ErrorMessage.getMessage( "ORT_MSG14" ) + e.getMessage()));

            String msg = ErrorMessage.getMessage( "ORT_MSG14" ) + e.getMessage();
            Long _t = sw.stop();

            if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "queryResultSet(SQL)", _msg1 + _t.longValue()));

            throw new Exception( msg );
        }
        Long _t = sw.stop();

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "queryResultSet(SQL)", _msg1 + _t.longValue()));

        return results;
    }

    /**
     * query all the rows from table
     * @param sessionID
     * @param start_idx
     * @param max_row
     * @return
     * @throws Exception
     */
    public List query( long sessionID, long start_idx, long max_row ) throws Exception {
        // A failing connection lookup is ignored and leaves con null, so the overload below
        // reports the null connection.
        Connection con = null;

        try {
            con = getParent().getConnection( sessionID );
        }
        catch (Exception e) {
        }
        return query( sessionID, con, start_idx, max_row );
    }

    public List query( long sessionID, Connection con, long start_idx, long max_row ) throws Exception {
        if (con == null) {
            throw new Exception( "The connection you set to ORManager is null ! Please check it." );
        }

        Stopwatch sw = new Stopwatch();

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "query()", _jdbcTblQryStmtStr));

        Statement _jdbcTblQryStmt = null;

        try {
            // A plain statement runs the cached unrestricted SELECT.
            _jdbcTblQryStmt = con.createStatement();
            getParent().setCursor( con, 1 );
        }
        catch (SQLException e) {
            throw new ORDBException( e.getMessage(), con );
        }

        ArrayList list = new ArrayList();

        try {
            // Same paging as the criteria query: rows before start_idx are skipped, and collecting
            // stops after max_row objects.
            long i = -1;

            if (_jdbcTblQryStmt.execute( _jdbcTblQryStmtStr )) {
                ResultSet results = _jdbcTblQryStmt.getResultSet();

                while (results.next()) {
                    i++;
                    if (i < start_idx) continue;
                    // All table columns are passed, matching the cached SELECT list order.
                    Object component = parseResult( con, results, _jdbcTblColumns );
                    list.add( component );
                    if (list.size() >= max_row) break;
                }

                results.close();
            }

            _jdbcTblQryStmt.close();
            getParent().setCursor( con, -1 );
        }
        catch (Exception e) {
            _jdbcTblQryStmt.close();
            getParent().setCursor( con, -1 );
            e.printStackTrace();
            if (isLoggerEnabled()) log.error( getLogMessage( sessionID, getMgrName(), "query()", ErrorMessage.getMessage( "ORT_MSG15" ) + e.getMessage()));

            String msg = ErrorMessage.getMessage( "ORT_MSG15" ) + e.getMessage();
            Long _t = sw.stop();

            if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "query()", _msg1 + _t.longValue()));

            throw new Exception( msg );
        }
        Long _t = sw.stop();

        if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "query()", _msg1 + _t.longValue()));

        return list;
    }

    /**
     * parse data in ResultSet into Object
     * parse result(a row of ResultSet), into a new instance of the table's
     * Class, calling the setter of each column in the Vector of columnDesc
     * @param data result from query()
     * @return
     * @throws Exception
     */
    public Object parseResult( Connection conn, java.sql.ResultSet data, Vector orColumns ) throws Exception {
        // The mapped class needs an accessible no-argument constructor. The n-th description fills
        // the n-th result column. A null column value is skipped, so its setter is not called and
        // the field keeps its constructed value. Non-null values go through the Manager's result
        // parser before the setter is invoked.
        Assert.precondition( data != null );

        Object obj = null;

        try {
            // Instantiation and access failures are turned into formatted messages naming the
            // class.
            obj = _jdbcTblClass.newInstance();
        }
        catch (InstantiationException e) {
            String msg = ErrorMessage.format( "ORT_MSG16", new Object[]{ _jdbcTblClass.getName() });
            throw new Exception( msg );
        }
        catch (IllegalAccessException e) {
            String msg = ErrorMessage.format( "ORT_MSG17", new Object[]{ _jdbcTblClass.getName() });
            throw new Exception( msg );
        }

        ORResultParserInterface parser = Manager.getInstance().getResultParser();

        // The parser gets this connection's metadata before any value is converted.
        parser.setMetaData( getParent().getMetaData( conn ));

        int seq = 0;

        for (Enumeration i = orColumns.elements(); i.hasMoreElements();) {
            ORColumn desc = (ORColumn)i.nextElement();
            Object value = null;

            try {
                value = data.getObject( ++seq );

                // With no setter call for a null value, the field keeps the value the constructor
                // gave it.
                if (value == null) continue;

                Class[] classes = { desc.getSetType()};
                Object[] parms = new Object[1];

                parms[0] = parser.parse( value );

                Class setParmType = desc.getSetParmType();

                // When the column has a setter parameter type, the setter takes two arguments. It
                // is invoked as setter(setParm, parsedValue) with parameter types (setParmType,
                // setType).
                if (setParmType != null) {
                    classes = new Class[2];
                    classes[0] = setParmType;
                    classes[1] = desc.getSetType();

                    Object parsed = parms[0];
                    parms = new Object[2];
                    parms[0] = desc.getSetParm();
                    parms[1] = parsed;
                }

                Reflect.run( desc.getSetter(), obj, classes, parms );
            }
            catch (InvocationTargetException e) {
                Throwable ex = e.getTargetException();

                if (isLoggerEnabled()) log.error( getLogMessage( 0, getMgrName(), "parseResult", ex.getMessage()));
            }
            catch (NoSuchMethodException e) {
                if (isLoggerEnabled()) log.error( getLogMessage( 0, getMgrName(), "parseResult", e.getMessage()));

                String msg = ErrorMessage.format( "ORT_MSG19", new Object[]{ obj.getClass().getName(), desc.getSetter() });

                throw new Exception( msg );
            }
            catch (IllegalArgumentException e) {
                if (isLoggerEnabled()) log.error( getLogMessage( 0, getMgrName(), "parseResult", e.getMessage()));

                String msg = ErrorMessage.format( "ORT_MSG20", new Object[]{ obj.getClass().getName(), desc.getSetter(), value.getClass().getName() });

                throw new Exception( msg );
            }
            catch (IllegalAccessException e) {
                if (isLoggerEnabled()) log.error( getLogMessage( 0, getMgrName(), "parseResult", e.getMessage()));

                String msg = ErrorMessage.format( "ORT_MSG21", new Object[]{ obj.getClass().getName(), desc.getSetter(), value.getClass().getName() });

                throw new Exception( msg );
            }
            catch (Exception e) {
                throw e;
            }
        }

        return obj;
    }

    /**
     * create a ORTabel object by table name in xml and user define type
     * @param tabName
     * @param classType
     */
    private final void _initORTable( String tabName, Class classType ) {
        // Column specs are looked up by class and table name; when none are found the error is
        // logged and nothing is set up, so the table stays unopened.
        ORColumn[] columns = getColumnSpecsFromXml( tabName, classType );

        if (columns != null) {
            _initORTable( tabName, columns, classType );
        }
        else {
            if (isLoggerEnabled()) log.error( getLogMessage( 0, getMgrName(), "_initORTable", ErrorMessage.getMessage( "ORT_MSG22" ) + classType.getName() + "," + tabName ));
        }
    }

    /**
     * 
     * create a ORTabel object by table name in xml and user defined columns
     * vector instancing ORColumn (find at _jdbcTblColumns )
     * set _jdbcTblName become "OWNER.TABLE1,OWNER.TABLE2,OWNER.TABLE3"
     * set SELECT list, UPDATE list, INSERT list
     * like "CUSTOMER_ID,CUSTOMER_NAME,CUSTOMER_EMAIL"
     * @param tabName
     * @param columns
     * @param classType
     */
    private final void _initORTable( String tabName, ORColumn[] columns, Class classType ) {
        // The name may list several tables separated by commas. Each is trimmed, and an
        // unqualified one gets the current owner prefix. The first qualified one sets
        // _jdbcTableOwner, which then prefixes later unqualified names. "ADM.ORDERS, CUST" becomes
        // "ADM.ORDERS,ADM.CUST". "CUST, ADM.ORDERS" with manager owner "APP." becomes
        // "APP.CUST,ADM.ORDERS".
        StringTokenizer st = new StringTokenizer( tabName, "," );

        if (st.countTokens() > 0) {
            // "tabName" could include more than one tables
            while (st.hasMoreElements()) {
                String tab = (String) st.nextElement();

                tab = tab.trim(); // rid of space
                String tab2 = tab;

                if (tab.indexOf( "." ) == -1) {
                    // "tabName" without owner
                    tab2 = getTableOwner() + tab;
                }
                else if (_jdbcTableOwner == null) {
                    // "tabName" include owner information
                    _jdbcTableOwner = tab.substring( 0, tab.indexOf( "." ) + 1);
                }

                if ((_jdbcTblName != null) && (_jdbcTblName.length() > 0)) {
                    _jdbcTblName += ",";
                }
                _jdbcTblName += tab2;
            }
        }
        else {
            // Reached only when the tokenizer finds no token, for an empty name or one made of
            // commas.
            if (tabName.indexOf( "." ) == -1) {
                _jdbcTblName = getTableOwner() + tabName;
            }
            else {
                _jdbcTblName = tabName;
            }
        }

        // The raw name is kept for log labels; the resolved names go into SQL.
        _jdbcTableName = tabName;
        _jdbcTblClass = classType;
        _jdbcTblStmts = new Vector();
        _jdbcTblColumns = new Vector();
        _jdbcTblOpened = false;

        StringBuffer cols = new StringBuffer();
        StringBuffer colsUpd = new StringBuffer();
        StringBuffer colsIns = new StringBuffer();

        // Builds three lists: the select list has every column in order; the insert list leaves
        // out control and auto-increment columns; the update list keeps updatable columns that are
        // not control columns.
        for (int i = 0; i < columns.length; i++) // from Class,xml
        {
            ORColumn desc = columns[i];

            _jdbcTblColumns.addElement( desc );

            cols.append( desc.getColumn());

            // A separator follows each column but the last, so "A, B, C" has no trailing comma.
            if (i < columns.length - 1) cols.append( ", " );
            if (!desc.isControlColumn() && !desc.isAutoIncrement()) {
                if (colsIns.length() > 0) colsIns.append( ", " );
                colsIns.append( desc.getColumn());
            }

            if (!desc.isControlColumn() && desc.isUpdatable()) {
                if (colsUpd.length() > 0) colsUpd.append( ", " );
                colsUpd.append( desc.getColumn());
            }
        }

        _jdbcTblColList = cols.toString();
        _jdbcTblUpdColList = colsUpd.toString();
        _jdbcTblInsColList = colsIns.toString();
        // The statements are built right away; an open() failure is ignored, so construction never
        // throws for it and isOpened reports false.
        try {
            open();
        }
        catch (Exception e) {
        }
    }

    /**
     * execute a PreparedStatement
     * @param stmt a PreparedStatement
     * @return status of execution
     * @throws Exception
     */
    private final int _execute( PreparedStatement stmt ) throws Exception {
        // Returns executeUpdate's row count; any failure is logged and rethrown as a message-only
        // Exception.
        int i = 0;

        try {
            i = stmt.executeUpdate();
            return i;
        }
        catch (Exception e) {
            if (isLoggerEnabled()) log.error( getLogMessage( 0, getMgrName(), "_execute", e.getMessage()));

            String msg = ErrorMessage.getMessage( "ORT_MSG23" ) + e.getMessage();
            throw new Exception( msg );
        }
    }

    /**
     * get value from Getter method of ORColumn
     * @param desc
     * @param obj
     * @return
     * @throws Exception
     */
    private final Object _get( ORColumn desc, Object obj ) throws Exception {
        // Invokes the column's getter by name with no arguments through Reflect.run. A throwing
        // getter, a missing method, denied access and a bad argument are each turned into their
        // own formatted message naming the class and the getter.
        String fn = desc.getGetter();
        Object value = null;

        try {
            value = Reflect.run( fn, obj );
            return value;
        }
        catch (InvocationTargetException e) {
            Throwable ex = e.getTargetException();

            if (isLoggerEnabled()) log.error( getLogMessage( 0, getMgrName(), "_get", ex.getMessage() ));

            String msg = ErrorMessage.format( "ORT_MSG24", new Object[]{ obj.getClass().getName(), fn, e.getTargetException().getMessage() });

            throw new Exception( msg );
        }
        catch (NoSuchMethodException e) {
            if (isLoggerEnabled()) log.error( getLogMessage( 0, getMgrName(), "_get", e.getMessage() ));

            String msg = ErrorMessage.format( "ORT_MSG25", new Object[]{ obj.getClass().getName(), fn });

            throw new Exception( msg );
        }
        catch (IllegalAccessException e) {
            if (isLoggerEnabled()) log.error( getLogMessage( 0, getMgrName(), "_get", e.getMessage() ));

            String msg = ErrorMessage.format( "ORT_MSG26", new Object[]{ obj.getClass().getName(), fn });

            throw new Exception( msg );
        }
        catch (IllegalArgumentException e) {
            if (isLoggerEnabled()) log.error( getLogMessage( 0, getMgrName(), "_get", e.getMessage() ));

            String msg = ErrorMessage.format( "ORT_MSG27", new Object[]{ obj.getClass().getName(), fn });

            throw new Exception( msg );
        }
    }

    /**
     * get concurrency check value from the CC Getter method of ORColumn
     * @param desc
     * @param obj
     * @return
     * @throws Exception
     */
    private final Object _getConCurrencyValue( ORColumn desc, Object obj ) throws Exception {
        // Same as _get but calls the column's CC getter, giving the value the concurrency
        // condition compares against.
        String fn = desc.getCCGetter();
        Object value = null;

        try {
            value = Reflect.run( fn, obj );
            return value;
        }
        catch (InvocationTargetException e) {
            if (isLoggerEnabled()) log.error( getLogMessage( 0, getMgrName(), "_getConCurrencyValue", e.getMessage() ));

            String msg = ErrorMessage.format( "ORT_MSG24", new Object[]{ obj.getClass().getName(), fn, e.getTargetException().getMessage() });

            throw new Exception( msg );
        }
        catch (NoSuchMethodException e) {
            if (isLoggerEnabled()) log.error( getLogMessage( 0, getMgrName(), "_getConCurrencyValue", e.getMessage() ));

            String msg = ErrorMessage.format( "ORT_MSG25", new Object[]{ obj.getClass().getName(), fn });

            throw new Exception( msg );
        }
        catch (IllegalAccessException e) {
            if (isLoggerEnabled()) log.error( getLogMessage( 0, getMgrName(), "_getConCurrencyValue", e.getMessage() ));

            String msg = ErrorMessage.format( "ORT_MSG26", new Object[]{ obj.getClass().getName(), fn });

            throw new Exception( msg );
        }
        catch (IllegalArgumentException e) {
            if (isLoggerEnabled()) log.error( getLogMessage( 0, getMgrName(), "_getConCurrencyValue", e.getMessage() ));

            String msg = ErrorMessage.format( "ORT_MSG27", new Object[]{ obj.getClass().getName(), fn });

            throw new Exception( msg );
        }
    }

    /**
     * 
     * set parameters to PrepareStatement
     * @param value
     * @param column
     * @param stmt
     * @param setType
     * @return
     * @throws Exception
     */
    private int _set( Object value, int column, PreparedStatement stmt, Class setType, ORStatementBinderInterface bind ) throws Exception {
        // Delegates to the binder, which returns the next parameter index; any failure is logged
        // and rethrown as a message-only Exception.
        int cols = column;

        try {
            cols = bind.set( value, column, stmt, setType );
            return cols;
        }
        catch (Exception e) {
            if (isLoggerEnabled()) log.error( getLogMessage( 0, getMgrName(), "_set", e.getMessage() ));

            String msg = ErrorMessage.getMessage( "ORT_MSG28" ) + e.getMessage();

            throw new Exception( msg );
        }
    }

    /**
     * Binds the key column values, then the concurrency check value, to stmt
     * @param obj
     * @param column
     * @param stmt
     * @param conCurrs
     * @return
     * @throws Exception
     */
    private final int _insertKeys( long sessionID, Object obj, int column, PreparedStatement stmt, Object conCurrs ) throws Exception {
        // First binds each key column in table order: a Timestamp as itself, any other non-null
        // value as its toString text, and null as a null object. Then, if the session has the
        // check on, it binds conCurrs once per concurrency column. A Timestamp set type uses
        // setTimestamp. The check is read again here, so it must not change between building the
        // SQL and binding. Key ID = 7 with a Timestamp check binds "7" and the timestamp and logs
        // "[7][timestamp]".
        int cols = column;
        StringBuffer sb = new StringBuffer();
        boolean conCurrCheck = getParent().hasConcurrencyCheck( sessionID );

        try {
            for (Enumeration i = _jdbcTblColumns.elements(); i.hasMoreElements();) {
                ORColumn desc = (ORColumn)i.nextElement();

                // key parameter
                if (desc.isKey()) {
                    // is index column
                    Object value = _get( desc, obj );

                    if (value != null) {
                        // a row has a instance
                        if (value instanceof Timestamp) {
                            stmt.setObject( cols++, value );
                        }
                        else {
                            stmt.setObject( cols++, value.toString());
                        }

                        sb.append( "[" + value.toString() + "]" );
                    }
                    else {
                        // a row a null instance
                        stmt.setObject( cols++, null );
                        sb.append( "[NULL]" );
                    }
                }
            }

            if (conCurrCheck) {
                for (Enumeration i = _jdbcTblColumns.elements(); i.hasMoreElements();) {
                    ORColumn desc = (ORColumn)i.nextElement();
                    if (desc.checkConcurrency()) {
                        try {
                            if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "_insertKeys", desc.getColumn() + " used in WHERE clause = " + conCurrs.toString()));

                            if ((desc.getSetType().getName()).equals( "java.sql.Timestamp" )) {
                                stmt.setTimestamp( cols++, (Timestamp)conCurrs );
                                sb.append( "[" + conCurrs + "]" );
                            }
                            else {
                                stmt.setObject( cols++, conCurrs );
                                sb.append( "[" + conCurrs.toString() + "]" );
                            }

                            myTopLevel = true;
                        }
                        catch (Exception e) {
                            throw e;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            if (isLoggerEnabled()) log.error( getLogMessage( sessionID, getMgrName(), "insertKey1", e.getMessage() ));

            String msg = ErrorMessage.getMessage( "ORT_MSG29" ) + e.getMessage();
            throw new Exception( msg );
        }

        if (isLoggerEnabled()) log.info( getLogMessage( sessionID, getMgrName(), "insertKey1", sb.toString()));

        return cols;
    }

    /**
     * Shorthand for the five-argument form with level 5.
     */
    LogMessage getLogMessage( long session, String mgr, String op, String msg ) {
        return getLogMessage( 5, session, mgr, op, msg );
    }

    LogMessage getLogMessage( int level, long session, String mgr, String op, String msg ) {
        // log mode: 1 = file, 2 = database, 3 = both
        int logMode = LogMessage.LOG_CONSOLE;
        // Session, module, method and text are carried in a DBLoggerInfo wrapped by the
        // LogMessage.
        DBLoggerInfo dbLog = new DBLoggerInfo();

        dbLog.setSessionId( session + "" );
        dbLog.setModule( mgr );
        dbLog.setMethod( op );
        dbLog.setMsg( msg );
        if (DBConfig.LOG_FILE) logMode += LogMessage.LOG_FILE;
        if (DBConfig.LOG_DB) logMode += LogMessage.LOG_DB;

        LogMessage lm = new LogMessage( dbLog, logMode );
        return lm;
    }

    /**
     * get the manager name .table name to display in log info
     * @return
     */
    String getMgrName() {
        // Log label of the form "<database name>.<table name as given>".
        return getParent().getDBName() + "." + _jdbcTableName;
    }

    /**
     * Binds the non-empty key column values, then the concurrency check
     * value, to stmt; empty keys are matched with IS NULL in the statement
     * @param obj
     * @param column
     * @param stmt
     * @param conCurrs
     * @return
     * @throws Exception
     */
    private final int _insertKeys( long sessionID, Object obj, int column, PreparedStatement stmt, Object conCurrs, boolean keyNull ) throws Exception {
        // Without keyNull the plain binding is used.
        if (!keyNull) {
            return _insertKeys( sessionID, obj, column, stmt, conCurrs );
        }

        StringBuffer sb = new StringBuffer();
        int cols = column;
        boolean conCurrCheck = getParent().hasConcurrencyCheck( sessionID );

        try {
            for (Enumeration i = _jdbcTblColumns.elements(); i.hasMoreElements();) {
                ORColumn desc = (ORColumn)i.nextElement();

                // key parameter
                if (desc.isKey()) {
                    // is index column
                    Object value = _get( desc, obj );

                    // Keys that are null or have empty text are skipped, matching the IS NULL
                    // conditions in the UPDATE built by the keyNull save; with keys "7" and "",
                    // only "7" is bound.
                    if ((value != null) && (value.toString().length() != 0)) {
                        // a row has a instance
                        if (value instanceof Timestamp) {
                            stmt.setObject( cols++, value );
                        }
                        else {
                            stmt.setObject( cols++, value.toString());
                        }

                        sb.append( "[" + value.toString() + "]\n" );
                    } // end if
                } // end if
            } // end for

            // The concurrency value is then bound once per concurrency column, the same way as in
            // the plain _insertKeys.
            if (conCurrCheck) {
                for (Enumeration i = _jdbcTblColumns.elements(); i.hasMoreElements();) {
                    ORColumn desc = (ORColumn)i.nextElement();
                    if (desc.checkConcurrency()) {
                        try {
                            if (isLoggerEnabled()) log.debug( getLogMessage( sessionID, getMgrName(), "insertKeys", desc.getColumn() + " used in WHERE clause = " + conCurrs.toString()));

                            if ((desc.getSetType().getName()).equals( "java.sql.Timestamp" )) {
                                stmt.setTimestamp( cols++, (Timestamp)conCurrs );
                                sb.append( "[" + conCurrs + "]" );
                            }
                            else {
                                stmt.setObject( cols++, conCurrs );
                                sb.append( "[" + conCurrs.toString() + "]" );
                            }

                            myTopLevel = true;
                        }
                        catch (Exception e) {
                            throw e;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            if (isLoggerEnabled()) log.error( getLogMessage( sessionID, getMgrName(), "insertKeys", e.getMessage()));

            String msg = ErrorMessage.getMessage( "ORT_MSG30" ) + e.getMessage();
            throw new Exception( msg );
        }

        if (isLoggerEnabled()) log.info( getLogMessage( sessionID, getMgrName(), "insertKey2", sb.toString()));

        return cols;
    }

    /**
     * Builds "COL = ? " for each concurrency column, joined with AND, in table order. Any earlier
     * entry is at least six characters long, so the length test adds a separator before every
     * entry but the first. Columns A and B give "A = ? AND B = ? ".
     */
    private String getConCurrencyCondition() {
        StringBuffer sb = new StringBuffer();

        for (Enumeration i = _jdbcTblColumns.elements(); i.hasMoreElements();) {
            ORColumn desc = (ORColumn)i.nextElement();

            if (desc.checkConcurrency()) {
                if (sb.length() > 4) {
                    sb.append( " AND " );
                }

                sb.append( desc.getColumn());
                sb.append( " = ? " );
            }
        }

        return sb.toString();
    }

    /**
     * get select column list
     * @param context
     * @return
     */
    String _getColList( ORContext context ) {
        // Requested names are kept in request order when they match a table column ignoring case;
        // unknown names are dropped, and the requested spelling is used. With no request, or when
        // nothing matches, the full list is returned. {"name", "bogus"} gives "name".
        if (context.getSelectColumns() == null) {
            return _jdbcTblColList;
        }

        String[] cols = context.getSelectColumns();
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < cols.length; i++) {
            if (_isValidColumn( cols[i]) != null) {
                if (sb.length() > 0) sb.append( ", " );
                sb.append( cols[i]);
            }
        }

        if (sb.length() < 1) {
            return _jdbcTblColList;
        }
        else {
            return sb.toString();
        }
    }

    /**
     * to tell if the column is in table's ORcolumns vector
     * @param colName
     * @return null or ORColumn Object
     */
    ORColumn _isValidColumn( String colName ) {
        // Returns the first column whose name matches ignoring case, or null.
        for (Enumeration i = _jdbcTblColumns.elements(); i.hasMoreElements();) {
            ORColumn desc = (ORColumn)i.nextElement();
            if (desc.getColumn().equalsIgnoreCase( colName )) {
                return desc;
            }
        }

        return null;
    }

    /**
     * select ORColumns
     * @param context
     * @return
     */
    Vector _getColDescs( ORContext context ) {
        // Uses the same matching and fallback as _getColList, so the descriptions line up with the
        // SELECT list by position.
        if (context.getSelectColumns() == null) {
            return _jdbcTblColumns;
        }

        String[] cols = context.getSelectColumns();
        Vector vec = new Vector();

        for (int i = 0; i < cols.length; i++) {
            ORColumn orc = _isValidColumn( cols[i]);

            if (orc != null) {
                vec.add( orc );
            }
        }

        if (vec.size() < 1) {
            return _jdbcTblColumns;
        }
        else {
            return vec;
        }
    }

    /**
     * 
     * get string for Insert Statement
     * @return
     */
    public String getJdbcInsStmtStr() {
        return _jdbcTblInsStmtStr;
    }

    /**
     * get string for Update Statement
     * @return
     */
    public String getJdbcUpdStmtStr() {
        return _jdbcTblUpdStmtStr;
    }

    /**
     * get string for Update Statement
     * @return
     */
    public String getJdbcUpdStmtStr( boolean nullKey ) {
        // The flag is not used; this returns the UPDATE built by the last keyNull save, or "" if
        // there has been none.
        return _jdbcTblUpdStmtStr2;
    }

    /**
     * get string for Delete Statement
     * @return
     */
    public String getJdbcTblDelStmtStr() {
        return _jdbcTblDelStmtStr;
    }

    /**
     * get string for Query Statement
     * @return
     */
    public String getJdbcTblQryStmtStr() {
        return _jdbcTblQryStmtStr;
    }

    /**
     * get string for Query By ID Statement
     * @return
     */
    public String getJdbcTblQqyIDStmtStr() {
        return _jdbcTblQryIDStmtStr;
    }

    /**
     * 
     * get an Vector of ORColumn objects whick 
     * describle fields of table in database
     * @return
     */
    public Vector getJdbcTblColumns() {
        return _jdbcTblColumns;
    } // ORColumns Object list

    /**
     * register a ORTable
     * @param table
     */
    public final void register( ORTable table ) {
        // Children are keyed by the class they map, so registering a second table for the same
        // class replaces the first one. The child is also moved to this table's parent manager.
        Class cl = table.getObjClass();

        _childTables.remove( cl );
        _childTables.put( cl, table );
        table.setParent( getParent());
    }

    public ORTable getChildORTable( Class cl ) {
        // Returns null when no child is registered for the class.
        return (ORTable) _childTables.get( cl );
    }

    /**
     * get an Array of ORColumnObjects by 
     * objClass and tabName  from XML file 
     * @param tabName
     * @param objClass
     * @return
     */
    ORColumn[] getColumnSpecsFromXml( String tabName, Class objClass ) {
        // Column specs come from DatabaseInfo, looked up by object class and table name.
        return DatabaseInfo.getORColumns( objClass, tabName );
    }
} // end of class
