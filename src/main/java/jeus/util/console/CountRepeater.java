/*
 * Repeats an action a fixed number of times with a pause between runs, printing a timestamped
 * trial number before each run.
 */
package jeus.util.console;

import java.io.PrintStream;
import java.util.Date;

public class CountRepeater implements Repeater { 
	private int endCount, count, interval;
	private boolean started;
	private int repeatCount, repeatIntval;
	private PrintStream out;
	
	private CountRepeater() {}
	
	public CountRepeater(int repeatCount, int repeatIntval, PrintStream out) {
		this.repeatCount = repeatCount;
		this.repeatIntval = repeatIntval;
		this.out = out;
	}
	
	public boolean isRepeatable() {
		// reset must be called first because it sets endCount and count. With repeatCount 3, calls
		// return true while count is 1, 2 and 3, and false on the fourth call. Only the first call
		// skips the sleep. An interrupt restores the thread's flag and stops the repetition.
		if (endCount >= count) {
			if (!started) {
				started = true;
			} else { 	
				try {
					Thread.sleep(interval * 1000);
				} catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
					return false;
				} catch (Exception ex) {;}
			}
			out.println("[" + (new Date()) + "] trials = " + count);
			count++;
			return true;
		} else {
			return false;
		}
	}

	public void reset() {
		endCount = repeatCount;
		interval = repeatIntval;
		started = false;
		count = 1;
		out.println("total repeats: "+ endCount +", repeat interval: "+ interval +" s");				
	}
}
