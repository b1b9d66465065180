package com.calvono.foundation.log;

import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

/** 
 * add the following lines in log configuration file if you are going to use it
 * <log4j:configuration xmlns:log4j="http://jakarta.apache.org/log4j/">
 * <appender name="MSCONSOLE" class="com.calvono.foundation.log.LogConsoleAppender">
 * 	<layout class="org.apache.log4j.PatternLayout">
 * 		<param name="ConversionPattern" value="%-4r [%t] %-5p %c %x - %m%n"/>
 * 	</layout>
 * </appender> 
 **/
public class LogConsoleAppender extends org.apache.log4j.ConsoleAppender 
{
  public LogConsoleAppender()
  {
  }

  public LogConsoleAppender(Layout layout)
  {
      this(layout, SYSTEM_OUT);
  }

  public LogConsoleAppender(Layout layout, String target)
  {
      super(layout, target);
  }

  /**
   * The LogMessage wrapper is passed on as the message itself, and isLogFile is not consulted.
   * Messages that are neither LogMessage nor String are dropped.
   */
  public void append(LoggingEvent event)
  {
	if(event.getMessage() instanceof LogMessage)
	{
		LogMessage msg = (LogMessage)event.getMessage();
		LoggingEvent newEvent = new LoggingEvent(event.fqnOfCategoryClass, event.logger, event.level, msg,
				event.getThrowableInformation() == null ? null : event.getThrowableInformation().getThrowable());
		super.append(newEvent);
	}else if(event.getMessage() instanceof String)
	{
		super.append(event);
	}
  }
}
