/*
 * Immutable snapshot of cumulative user, system, wait and idle counters for one CPU or for all
 * CPUs combined, with derived totals.
 */
package jeus.util.sysmon;

@Deprecated
public class CPUStat {
	private final String name;
	private final long userTime;
	private final long systemTime;
	private final long waitTime;
	private final long idleTime;

	public CPUStat(String name, long userTime, long systemTime, long waitTime, long idleTime) {
		this.name = name;
		this.userTime = userTime;
		this.systemTime = systemTime;
		this.waitTime = waitTime;
		this.idleTime = idleTime;
	}

	public String getName() {
	    return name;
    }

	public long getUserTime() {
        return userTime;
    }

	public long getSystemTime() {
        return systemTime;
    }

	public long getWaitTime() {
        return waitTime;
    }

	public long getIdleTime() {
        return idleTime;
    }
    
    /**
     * Sum of all four counters; e.g. user 10, system 5, wait 2 and idle 83 gives 100.
     */
    public long getTotalTime() {
        return userTime + systemTime + waitTime + idleTime;
    }
	
	/**
	 * Counts wait time as busy, so the same example gives 17.
	 */
	public long getNonIdleTime() {
	    return userTime + systemTime + waitTime;
	}

	public String toString() {
		return "name=" + name 
		+ ", " + "user=" + userTime 
		+ ", " + "system=" + systemTime 
		+ ", " + "wait=" + waitTime
		+ ", " + "idle=" + idleTime;
	}
	
	
}
