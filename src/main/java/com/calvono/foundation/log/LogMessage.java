/*
 * Holds one log message with a level and a bit mask of destinations, which the setters turn on or
 * off and the is methods test bit by bit.
 */
package com.calvono.foundation.log;

public class LogMessage
{
	/**
	 * Zero has no bits set, so console mode alone passes none of the is tests.
	 */
	public static final int LOG_CONSOLE = 0;
	public static final int LOG_FILE = 1;
	public static final int LOG_DB = 2;
	public static final int LOG_JMS = 4;
	public static final int LOG_ALL = 15;
	private int logLevel;
	private int mode = LogMessage.LOG_CONSOLE;
	private Object message;
	
	public LogMessage()
	{
	}

	public LogMessage(Object message)
	{
		this.message = message;
	}

	public LogMessage(Object message, int mode)
	{
		this.message = message;
		this.mode = mode;
	}	

	public Object getMessage()
	{
		return this.message;
	}

	public void setLogDB(boolean flag)
	{
		if(flag)
			mode |= LOG_DB;
		else
			mode &= LOG_ALL & ~LOG_DB;
	}

	public void setLogFile(boolean flag)
	{
		if(flag)
			mode |= LOG_FILE;
		else
			mode &= LOG_ALL & ~LOG_FILE;
	}

	public void setMessage(Object message)
	{
		this.message = message;
	}

	public int getLogLevel()
	{
		return logLevel;
	}

	public void setLogLevel(int logLevel)
	{
		this.logLevel = logLevel;
	}
	public String toString()
	{
		// Needs a non-null message, which the no-argument constructor does not set.
		return this.message.toString();
	}

	public boolean isLogDB()
	{
		return (mode & LOG_DB) != 0;
	}

	public boolean isLogJMS()
	{
		return (mode & LOG_JMS) != 0;
	}

	public boolean isLogFile()
	{
		return (mode & LOG_FILE) != 0;
	}
}
