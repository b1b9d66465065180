package com.calvono.db.connection;

import java.sql.Connection;

public class DBConnection{

	/*
	** 	Defines the current running transaction active
	*/
 	long sessionID;

	/*
	** 	The connection of the datasource
	**
	*/
 	Connection connection;

	/*
	** 	The transaction starting time
	**
	*/
 	long startTime;

	/*
	** 	The re-get connection interval  time
	**
	*/
	private long lastAccessTime;

	/*
	** 	This field is defined whether a transaction is prepared for commit...
	**
	*/
	boolean busy;

	/*
	** 	If autoCommit is true, it means transaction is activated...	
	**
	*/

 	boolean autoCommit;

	/*
	** 	During the transaction process, if a user wants to use his own transaction 
	**  mechanism instead of our DTC, then this filed must be set "true"...	
	**
	*/
 	boolean userManaged ; 

	/*
	** 	If a transaction wants to have a CC during the commit process, 
	**  then this field must set as "false"...	
	**  !!! noConcurrencyCheck != ! concurrencyCheck and is not exchangable !!!
	**
	*/

 	boolean noConcurrencyCheck ;

	boolean containerPool;

	int isolationMode;

	int count = 0;
	
	/*
	* Increase KERNEL transaction stack Level...
	* This means that ILCS is being used or Nested Transaction
	*/
	public final synchronized void increaseNestedLevel()
	{
		nestedLevel++;
	}

	/*
	* Decrease KERNEL transaction stack Level...
	* This means that ILCS or Nested Transaction is finished
	* or rolled back
	*/
	
	public final synchronized void decreaseNestedLevel()
	{
		if(nestedLevel>0) nestedLevel--;
	}
	
	/*
	* Get KERNEL transaction stack Level...
	* 
	* if stack level >0 , then it is NestedTransaction...
	*
	*/
	
	public final synchronized int  getNestedLevel()
	{
		return nestedLevel;
	}
	
	/*
	* Reset KERNEL transaction stack Level...
	* This means that ILCS transaction is done or ALL rolled back
	*
	*/
	public final synchronized void  resetNestedLevel()
	{
		nestedLevel = 0;
	}
	
	/**
	* For KERNEL ILCS 
	* when return ILCS periodically, using stackLevel control return...
	*/
	
	int nestedLevel = 0;
	
	public long getLastAccessTime()
	{
		return lastAccessTime; 
	}
	
	public void setLastAccessTime(long _lastAccessTime)
	{
		lastAccessTime = _lastAccessTime;
	}

	
	
	
}
