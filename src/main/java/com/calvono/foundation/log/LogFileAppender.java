package com.calvono.foundation.log;

import java.io.IOException;

import org.apache.log4j.Layout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * You need to add the following lines in your log configuration file, assume the file name is
 * "xyz.xml"
 *
 * <log4j:configuration xmlns:log4j="http://jakarta.apache.org/log4j/">
 *
 * 	<appender name="XYZ" class="com.calvono.foundation.log.LogFileAppender">
 * 		<layout class="org.apache.log4j.PatternLayout">
 * 			<param name="ConversionPattern" value="%d %-5p %c - %m%n"/>
 * 		</layout>
 * 		<param name="file" value="D:\\XYZ.log"/>
 * 		<param name="BufferedIO" value="true"/>
 *		<param name="MaxFileSize" value="1MB"/> - optional
 *		<param name="MaxBackupIndex" value="5"/> - optional
 * </appender>
 *
 * </log4j:configuration>
  */
public class LogFileAppender extends RollingFileAppender
{
  String defaultFileName = null;

  public LogFileAppender()
  {
  }

  public LogFileAppender(Layout layout, String fileName, boolean append)
                     throws IOException
  {
    super(layout, fileName, append);
  }

  public LogFileAppender(Layout layout, String fileName)
                     throws IOException
  {
    // This constructor always appends to an existing file.
    super(layout, fileName, true);
  }

  /**
   * Entry conditions are checked before anything else. A LogMessage is unwrapped and written only
   * when isLogFile is true, otherwise it is dropped. Other messages are written unchanged.
   */
  public synchronized void append(LoggingEvent event)
  {
	if (!checkEntryConditions()) return;
	if(event.getMessage() instanceof LogMessage)
	{
		LogMessage msg = (LogMessage)event.getMessage();
		if(msg.isLogFile())
		{
			LoggingEvent newEvent = new LoggingEvent(event.fqnOfCategoryClass, event.logger, event.level, msg.getMessage(),
					event.getThrowableInformation() == null ? null : event.getThrowableInformation().getThrowable());
			subAppend(newEvent);
		}
	}else
	
		subAppend(event);
  }
}
