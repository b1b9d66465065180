/*
 * Converts result values through parse, after database metadata is given by setMetaData.
 */
package com.calvono.db.or;

import java.sql.DatabaseMetaData;

public interface ORResultParserInterface {
    Object parse(Object value) throws Exception ;
    void setMetaData(DatabaseMetaData meta);
    public DatabaseMetaData getMetaData();
}
