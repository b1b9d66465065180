package com.calvono.db.or;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;

/**
 * Statement binder interface. Used to set query parameter
  */
public interface ORStatementBinderInterface
{
	public void setMetaData(DatabaseMetaData meta);
	public DatabaseMetaData getMetaData();
  /**
  * This method is to set object to prepared statement. This is done inside of the binder 
  * so that any object conversion can be done inside the binder instead of ORManager
  **/
  public int set(Object obj, int index, PreparedStatement stmt, Class setType) throws Exception;
}
