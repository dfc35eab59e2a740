/*
 * Base class for periodic jobs. The caller passes the current time to doMonitor, which runs the
 * subclass's doJob once the due time is reached and returns the next due time, or -1 when the
 * period is zero or negative.
 */
package jeus.servlet.common;

public abstract class Monitor {
	protected long   period 			= 0;
	protected long   nextInvokeTime 	= 0;
	protected String name;

	public Monitor(String name) {
		this.name = name;
		period = 0;
	}
	
	public void setPeriod(long value) {
		period = value;
		setNextInvokeTime(0);	//relative value
	}

	public long doMonitor(long currentTm) {
		if (isEnabled()) {
			// Example with period 1000: a call at time 3000 runs the job and returns 4000, and a
			// call at 3500 returns 4000 without running it.
			if (nextInvokeTime <= currentTm) {
				doJob();
				setNextInvokeTime(currentTm);
				return nextInvokeTime;
			} else
				return nextInvokeTime;
		} else {
			return -1;
		}
	}
	
	protected abstract void doJob();

	protected boolean isEnabled() {
		return (period > 0);
	}

	protected void setNextInvokeTime(long currentTm) {
		nextInvokeTime = currentTm + period;
	}
}
