package com.calvono.foundation.log;

import java.util.Hashtable;

import org.apache.log4j.spi.LoggerFactory;
import org.apache.log4j.xml.DOMConfigurator;

/** 
 * This is a log manager, used to manage all the necessary logs.  All logs saved 
 * in hashtable & it can init from passing a file name, 
 * examples are like the following
 *
 * LoggerManager.getInstance().init("aaa.xml")
 * 
 * The log configuration file is a xml format
 *
 * Other methods are self defined.
 **/ 

public class LoggerManager
{
	private static XFactory factory = new XFactory();

	static boolean initialized = false;

	static Hashtable loggers = null;
	
	static LoggerManager mgr = null;
	
	static 
	{
		loggers = new Hashtable();
		mgr = new LoggerManager();
	}

	public LoggerManager()
	{
	}

	public static LoggerManager getInstance()
	{
		return mgr;
	}

	public void init()
	{
		if(LogConfig.file == null)
		{
			System.out.println("Log configuration file not provided");
			return;
		}
		try
		{
			DOMConfigurator.configure(LogConfig.file);
			this.initialized = true;
		}catch(Exception e)
		{
			System.out.println("" + e.getMessage());
		}
	}
	
	public void init(String file)
	{
		if(initialized)
		{
			System.out.println("Log configuration initialized, ignored re-initializing with " + file);
			return;
		}
		if(file == null || file.length() < 1)
			return;

		try
		{
			DOMConfigurator.configure(file);
			initialized = true;
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public boolean isInitialized()
	{
		return initialized;
	}

	public void setLogger(String cat, Logger logger)
	{
		loggers.put(cat, logger);
	}

	public Logger getLogger(String category)
	{
		if(!initialized)
			return null;

		String cat = category;
		if(cat.indexOf(".") == -1)
			cat += ".category";
		Logger log = (Logger)loggers.get(cat);
		if(log == null)
		{
			log = (Logger)Logger.getLogger(cat, new XFactory());
			setLogger(cat, log);
		}
		return log;
	}
		
	public Logger getLogger(Class cls)
	{

		String cat = cls.getName();
		return getLogger(cat);
	}
	
	public void setLogConfigFile(String file)
	{
		LogConfig.file=file;
	}
	
	private static class XFactory implements LoggerFactory
	{
		XFactory()
		{
		}
		public Logger makeNewLoggerInstance(String name)
		{
			return new Logger(name);
		}
	}
}
