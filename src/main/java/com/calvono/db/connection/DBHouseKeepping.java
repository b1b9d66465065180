/*
 * Background thread that calls the manager's houseKeepping every MONITOR_TIME milliseconds,
 * stopping when interrupted during its sleep.
 */
package com.calvono.db.connection;

public class DBHouseKeepping extends Thread{
		
	Manager mgr = null;
	private long MONITOR_TIME	 = 10 * 60 * 1000;

	public DBHouseKeepping(Manager _mgr,long _t)
	{
		setName("Kernel::DBHouseKeepping");
		mgr = _mgr;
		MONITOR_TIME = _t;

	}

	public final void run(){
		while(true){
		try{
			Thread.sleep(MONITOR_TIME);
			if(mgr!=null)
				mgr.houseKeepping();
		}catch(InterruptedException ie){return;}		
		}
	}
}
