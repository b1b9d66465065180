package com.calvono.foundation.log;

import java.lang.reflect.Method;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * How to use it.
 * add the following lines into log configuration file
 *
 * <appender name="MSJMS" class="com.calvono.foundation.log.LogJmsAppender">
 *	<layout class="org.apache.log4j.PatternLayout">
 * 		<param name="ConversionPattern" value="%-4r %-5p %c %x - %m%n"/>
 * 	</layout>
 * </appender>
 *
 * You also need to add the following segment in logger categories
 *
 * <category name="com.calvono">
 * 			<priority value="ERROR"/>
 * 			<appender-ref ref="MSJMS"/>
 * 	</category>
 **/
public class LogJmsAppender extends AppenderSkeleton
{
  public LogJmsAppender()
  {
  }
  
  public LogJmsAppender(Layout layout)
  {
	  super.layout = layout;
  }
  
  public boolean requiresLayout()
  {
	  return false;
  }

  public void close()
  {
  }
  public void append(LoggingEvent event)
  {
	// Every exception is swallowed, so logging never fails the caller.
	try{
		if(!(event.getMessage() instanceof LogMessage))
			return;

		LogMessage msg = (LogMessage)event.getMessage();

		if(!msg.isLogJMS())
			return;

	    // The LogMessage wrapper itself is passed on, not msg.getMessage().
	    makeLog(event.timeStamp, event.categoryName, event.level.toString(), event.getMessage());
	}catch(Exception e)
	{
	}
	  }
  
  protected void makeLog(long timeStamp, String category, String priority, Object message)  throws Exception
  {
	try
	{
		// The class is resolved on every call. The method named by LogConfig.JMSLogMethod must be
		// static and take an Object, since it is invoked with a null target.
		Class cls = Class.forName(LogConfig.JMSLogImplClass);
				
		Class[] parmClass = new Class[1];
		parmClass[0] = Object.class;
		
		Method m = cls.getMethod(LogConfig.JMSLogMethod, parmClass);

		Object[] parms = new Object[1];
		parms[0] = message;
		m.invoke(null, parms);

	}catch(Exception e)
	{
		e.printStackTrace();
	}
  }
}
