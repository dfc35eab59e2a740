/*
 * Repeats an action until a wall-clock deadline passes, sleeping the interval between runs and
 * printing a timestamped trial count.
 */
package jeus.util.console;

import java.io.PrintStream;
import java.util.Date;

public class TimeRepeater implements Repeater { 
	private long endTime;
	private int count, interval;
	private boolean started;
	private int repeatTime, repeatIntval;
	private PrintStream out;
	
	private TimeRepeater() {}
	
	public TimeRepeater(int repeatTime, int repeatIntval, PrintStream out) {
		this.repeatTime = repeatTime;
		this.repeatIntval = repeatIntval;
		this.out = out;
	}
	
	public boolean isRepeatable() {
		long ctime = System.currentTimeMillis();
		// The deadline is checked before the sleep, so a run can start after it. With repeatTime
		// 10 and interval 3, ignoring action time, runs start near 0, 3, 6, 9 and 12 seconds, and
		// the check at about 12 fails.
		if (ctime < endTime) {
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
			out.println("[" + (new Date()) + "] trials = " + (++count));
			return true;
		} else {
			return false;
		}
	}

	public void reset() {
		long nowTime = System.currentTimeMillis();
		// reset must run before the first isRepeatable call; otherwise endTime is still 0 and
		// nothing repeats.
		endTime = nowTime + repeatTime * 1000;
		interval = repeatIntval;
		started = false;
		count = 0;
		out.println("total repeat time: "+ repeatTime +" s, last time: "+ (new Date(endTime)) +", repeat interval: "+ interval +" s");				
	}
}
