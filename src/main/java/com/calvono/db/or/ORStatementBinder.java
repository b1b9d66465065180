package com.calvono.db.or;

import com.calvono.db.connection.DBConfig;
import com.calvono.foundation.log.Logger;
import com.calvono.foundation.log.LoggerManager;
import com.calvono.foundation.util.Serialize;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;

/**
 * Statement binder. Used to set query parameter
  */
public class ORStatementBinder implements ORStatementBinderInterface
{
	DatabaseMetaData meta;
	public void setMetaData(DatabaseMetaData meta)
	{
		this.meta = meta;
	}
	public DatabaseMetaData getMetaData()
	{
		return null;
	}
  /**
  * This method is to set object to prepared statement. This is done inside of the binder
  * so that any object conversion can be done inside the binder instead of ORManager
  **/
  public int set(Object value, int column, PreparedStatement stmt, Class setType) throws Exception
  {
    // Each call fills exactly one placeholder and returns the next free index, so binding at
    // column 3 returns 4.
    int cols = column;
	try
	{
		if(value != null)
		{
			// An empty string form is bound as SQL NULL, the same as a null value.
			if(value.toString().length() == 0)
				stmt.setNull(cols++, java.sql.Types.VARCHAR);
			else
			{
				//set scale
				int sc = DBConfig.BIGDECIMAL_SCALE;
				//Roundin mode
				int rd = DBConfig.BIGDECIMAL_ROUND;
				// A setType of java.lang.Object selects serialization. Any other setType, or null,
				// binds numbers as BigDecimal with the configured scale and rounding.
				if(setType == null || setType.getName().equals("java.lang.Object") == false)
				{
					if(value instanceof BigDecimal)
					{
						BigDecimal  b_value = ((BigDecimal)value).setScale(sc,rd);
						stmt.setObject(cols++,b_value);
					}
					else if(value instanceof Double)
					{
						// new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
						// 0.1000000000000000055... before setScale; with a scale of 2 it binds as
						// 0.10.
						BigDecimal i_value = new BigDecimal(((Double)value).doubleValue());
						BigDecimal  b_value = i_value.setScale(sc,rd);
						stmt.setObject(cols++,b_value);
					}	
					else if(value instanceof Integer)
					{
						BigDecimal i_value = new BigDecimal((double)((Integer)value).intValue());
						BigDecimal  b_value = i_value.setScale(sc,rd);
						stmt.setObject(cols++,b_value);

					}
					else if(value instanceof Long)
					{
						BigDecimal i_value = new BigDecimal((double)((Long)value).longValue());
						BigDecimal  b_value = i_value.setScale(sc,rd);
						stmt.setObject(cols++,b_value);
					}
					else if(value instanceof Float)
					{
						BigDecimal i_value = new BigDecimal(((Float)value).floatValue());
						BigDecimal  b_value = i_value.setScale(sc,rd);
						stmt.setObject(cols++,b_value);
					}					
					else
						stmt.setObject(cols++, value);
				}
				else
				{
		            // Serialized values of up to 2000 bytes go through setObject. Longer ones are
		            // bound as a stream of exactly ba.length bytes.
		            byte ba[] = Serialize.serialize(value);

					// values longer than 2000 bytes are set as a binary stream
					if(!(ba.length > 2000)) // length is 2000 or less
					{
						// set object to stmt directly
						stmt.setObject(cols++, ba);
					}
					else // length is greater than 2000, so need to use setBinaryStream method
					{
						// construt ByteArrayInputStream
						ByteArrayInputStream stream = new ByteArrayInputStream(ba);						
						// set binary stream
						System.out.println("using ByteArrayInputStream " + ba.length + "," + ba);						
						stmt.setBinaryStream(cols++, stream, ba.length);
					}
				}
			}
		}
		else
			stmt.setNull(cols++, java.sql.Types.VARCHAR);
		return cols;
	}catch(Exception e)
	{
		// The error is logged when a logger is available and rethrown unchanged.
		if(isLoggerEnabled())
			log.error(e.getMessage());
		throw e;
	}
  }
  
  	static Logger log = null;

  	/**
  	 * The logger is fetched on first use; if none is returned, the lookup is tried again on every
  	 * call.
  	 */
  	static boolean isLoggerEnabled()
  	{
  		if(log == null)
	  		log = LoggerManager.getInstance().getLogger(ORStatementBinder.class);
  		return log != null;
  	}

}
