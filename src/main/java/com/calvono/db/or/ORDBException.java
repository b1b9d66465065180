/*
 * Checked exception for mapping failures that can also carry the Connection involved.
 */
package com.calvono.db.or;

import java.sql.Connection;

public class ORDBException extends Exception {

    /**
     * Null unless the two-argument constructor was used.
     */
    public Connection connection;

    public ORDBException(String message) {
        super(message);
    }

    public ORDBException(String message, Connection con) {
        super(message);
        this.connection =con;
    }

}
