package com.calvono.foundation.log;

/** 
 * Logger with numeric log levels:
 * 1 and 2 log as fatal, 3 as error, 4 as warn, 5 as info,
 * any other level logs as debug when LogConfig.Debug is set
  */
public class Logger extends org.apache.log4j.Logger
{
	public Logger(String name)
	{
		super(name);
	}

	public void log(Object msg)
	{
		// Plain messages default to level 5 and log as info.
		log(5, msg);
	}

	public void log(int level, Object msg)
	{
		switch(level)
		{
			case 1:
			case 2:
				super.fatal(msg);
				break;

			case 3:
				super.error(msg);
				break;

			case 4:
				super.warn(msg);
				break;

			case 5:
				super.info(msg);
				break;

			default:
				// Levels such as 0 or 6 end up here and are dropped unless LogConfig.Debug is
				// true.
				if(!LogConfig.Debug)
					return;
				super.debug(msg);
				break;
		}
	}	
}
