package com.calvono.foundation.log;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

/** 
 * Use the following segment in your log configuration file if you want to use it
 *
 * <appender name="MSDB" class="com.calvono.foundation.log.LogJdbcAppender">
 * 	<layout class="org.apache.log4j.PatternLayout">
 * 		<param name="ConversionPattern" value="%-4r %-5p %c %x - %m%n"/>
 * 	</layout>
 * </appender>
 * 
 * Also need to add something like the following segment in the log configuration file
 * <category name="com.calvono">
 * <priority value="ERROR"/>
 * <appender-ref ref="MSDB"/>
 * <appender-ref ref="MSCONSOLE"/>
 * <appender-ref ref="MS"/>
 * <appender-ref ref="MSJMS"/>
 * </category>
 **/

public class LogJdbcAppender extends AppenderSkeleton 
{
	Class DBLogClass = null;
	protected ArrayList buffer = new ArrayList();
	/**
	 * A size of 1 flushes on every accepted event; a larger value writes events in batches.
	 */
	protected int buffer_size = 1;
	
	class LoggerInfo
	{
		long timeStamp;
		String categoryName;
		String priority;
		Object message;
	}

  public LogJdbcAppender()
  {
  }

  public LogJdbcAppender(Layout layout)
  {
	  super.layout = layout;
  }

  public void close()
  {
  }
  public boolean requiresLayout()
  {
	  return false;
 }

  public void append(LoggingEvent event)
  {
	// Only LogMessage events with isLogDB set are kept; all others are ignored.
	if(!(event.getMessage() instanceof LogMessage))
		return;

	LogMessage msg = (LogMessage)event.getMessage();

	if(!msg.isLogDB())
		return;

	LoggerInfo obj = new LoggerInfo();
	// Timestamp, category and priority are captured, but makeLog forwards only the message.
	obj.message = msg.getMessage();
	obj.timeStamp = event.timeStamp;
	obj.categoryName = event.categoryName;
	obj.priority = event.level.toString();

	buffer.add(obj);
	if(buffer.size() >= buffer_size)
		this.flush_buffer();
  }
  public void flush_buffer()
  {
	  try
	{
		  int size = buffer.size();
		  if(size < 1)
			  return;
		  for(int i = 0; i < size; i++)
		  {
			  LoggerInfo obj = (LoggerInfo)buffer.get(i);
	  		  this.makeLog(obj.timeStamp, obj.categoryName, obj.priority, obj.message);
	  	  }
	  	buffer.clear();
		 
	}catch(Exception e)
	{
		// On any failure the whole buffer is cleared, so entries not yet written are lost and not
		// retried.
		e.printStackTrace();
		buffer.clear();
	}
  }

	protected void makeLog(long timeStamp, String category, String priority, Object message)  throws Exception
        {
		// The class named by LogConfig.DBLogImplClass is loaded once and cached. If loading fails,
		// that event is skipped and loading is tried again on the next one.
		if(DBLogClass == null)
		{
			try{
				DBLogClass = Class.forName(LogConfig.DBLogImplClass);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		if(DBLogClass == null)
			return;
			
		Class[] parmClass = new Class[1];
		parmClass[0] = Object.class;
		Method m = DBLogClass.getMethod("log", parmClass);
		
		Object[] parms = new Object[1];
		parms[0] = message;
		// The class needs a public no-argument constructor and a public log(Object); a new
		// instance is created for every message.
		m.invoke(DBLogClass.newInstance(), parms);
	}
	
}
