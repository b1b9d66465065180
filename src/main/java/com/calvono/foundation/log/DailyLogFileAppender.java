package com.calvono.foundation.log;

import java.io.IOException;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * You need to add the following lines in your log configuration file, assume the file name is
 * "xyz.xml"
 *
 * <log4j:configuration xmlns:log4j="http://jakarta.apache.org/log4j/">
 * 	<appender name="DLF" class="com.calvono.foundation.log.DailyLogFileAppender">
 * 		<layout class="org.apache.log4j.PatternLayout">
 * 			<param name="ConversionPattern" value="%d %-5p %c - %m%n"/>
 * 		</layout>
 * 		<param name="file" value="D:\\XYZ.log"/>
 * 		<param name="BufferedIO" value="true"/>
 * 		<param name="datePattern" value="'.'yyyy-MM-dd"/>
 * 	</appender>
 * </log4j:configuration>

  */
public class DailyLogFileAppender extends DailyRollingFileAppender
{
  public DailyLogFileAppender()
  {
  }

  public DailyLogFileAppender(Layout layout, String filename, String datePattern)
                   throws IOException
  {
    super(layout, filename, datePattern);
  }

  /**
   * A LogMessage is written only when isLogFile is true, with its inner message in place of the
   * wrapper and the throwable kept. Any other message is written unchanged. In both cases entry
   * conditions are checked before writing.
   */
  public synchronized void append(LoggingEvent event)
  {
	if(event.getMessage() instanceof LogMessage)
	{
		LogMessage msg = (LogMessage)event.getMessage();
		if(msg.isLogFile())
		{
			LoggingEvent newEvent = new LoggingEvent(event.fqnOfCategoryClass, event.logger, event.level, msg.getMessage(),
					event.getThrowableInformation() == null ? null : event.getThrowableInformation().getThrowable());
			if (!checkEntryConditions()) return;
			subAppend(newEvent);
		}
	}else
	{
		if (!checkEntryConditions()) return;
		subAppend(event);
	}
  }
}
