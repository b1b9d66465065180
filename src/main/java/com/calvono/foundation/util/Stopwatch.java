package com.calvono.foundation.util;

/**
 * Measures time in milliseconds.
 */
public final class Stopwatch {

	/*
	 * Stopwatch state constants.
	 * RESET - Watch is being reset.
	 * RUNNING - Watch is being run.
	 * STOPPED - Watch has been stopped.
	 */
	public final int SW_RESET = 55;
	public final int SW_RUNNING = 56;
	public final int SW_STOPPED = 57;

	/**
	 * Creates a new stopwatch. 
	 * @param   startNow       If true, the stopwatch starts
	 *						   timing immediately. Otherwise
	 *						   use the start method to begin
	 *						   timing.
	 */
	public Stopwatch(boolean startNow) {
	
		if (startNow) {
			start();
		}
	}
	
	/**
	 * Creates a new running stopwatch.
	 */
	public Stopwatch() {
		start();
	}
	
	/**
	 * Starts timing, restarting it if already running.
	 * @return  True if successful, false otherwise.
	 */
	public boolean start() {
	
	// Create new start flag.
	boolean 	success = false;
	
		// Select on state.
		switch (myState) {
		
			case SW_RESET:
				// May start from this state.
			
			case SW_STOPPED:
				// Start timing again from now.
				success = changeState(SW_RUNNING);
				break;
				
			case SW_RUNNING:
				// Reset and run.
				success = changeState(SW_RESET) && (changeState(SW_RUNNING));
				break;
				
			// All others fall through to default.
			default:
				// Invalid state.
				System.err.println("Invalid stopwatch state.");
				break;
		}
		
	return (success);
	}
	
	/**
	 * Stops timing but does not reset elapsed time.
	 * @return  Long with elapsed milliseconds.
	 */
	public Long stop() {
	
	boolean 	success = false;

		// Gonna do it?
		switch (myState) {
		
			case SW_RESET:
				// This is a cheeky request indeed!
			
				// Fall through to stop is a null response.
			case SW_STOPPED:
				// Already stopd is a null response.
				success = true;
				break;
				
			case SW_RUNNING:
				// Stop the watch.
				success = changeState(SW_STOPPED);
				break;
				
			// All others fall through to default.
			default:
				// Invalid state.
				System.err.println("Invalid stopwatch state.");
				break;
		}
		
	return (success) ? new Long(myElapsedTime) : null;
	}
	
	/**
	 * Resets elapsed time to 0.
	 * @return  True for success, false otherwise.
	 */
	public boolean reset() {
	
	boolean 	success = false;

		// Do it?
		switch (myState) {
		
			case SW_RESET:
				// Already reset.
				success = true;
				break;

			case SW_STOPPED:
				// OK to reset.
				
			case SW_RUNNING:
				// Also OK to reset.
				success = changeState(SW_RESET);
				break;
				
			// All others fall through to default.
			default:
				// Invalid state.
				System.err.println("Invalid stopwatch state.");
				break;
		}
		
	return (success);
	}

	/**
	 * Changes the state of the stopwatch.
	 * @param   newState - The new state.
	 * @return  Always true.
	 */
	protected boolean changeState(int newState) {
	
		// Select on new state.
		switch (newState) {
		
			case SW_RESET:
				// Reset all times to 0.
				myStartTime = 0L;
				myEndTime = 0L;
				myElapsedTime = 0L;

				// Set reset state.
				myState = SW_RESET;
				
				break;
				
			case SW_RUNNING:
				// Set the start time.
				myStartTime = System.currentTimeMillis();
		
				// Set running state.
				myState = SW_RUNNING;
				
				break;
				
			case SW_STOPPED:
				// Set the end time.
				myEndTime = System.currentTimeMillis();

				// Calculat the elapsed time for the run.				
				myElapsedTime = myEndTime - myStartTime;
				
				// Set stopd state.
				myState = SW_STOPPED;
				
				break;
				
			// All others fall through to default.
			default:
				// Invalid state.
				System.err.println("Invalid stopwatch state.");
				break;
		}
		
		return (true);
	}
	
	/** The start time of the stopwatch. */
	private long	myStartTime = 0;
	
	/** The end time of the stopwatch. */
	private long	myEndTime = 0;
	
	/** The state of the stopwatch. */
	private int		myState = SW_RESET;
	
	/** The current elapsed time of the stopwatch. */
	private long	myElapsedTime;
}
