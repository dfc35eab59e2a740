/*
 * Groups one sample's combined CPUStat with the per-CPU array; both are stored and returned as
 * given, without copying.
 */
package jeus.util.sysmon;

@Deprecated
public class CPUStats {
	private final CPUStat totalStat;
	private final CPUStat[] stats;
	
	public CPUStats(CPUStat totalStat, CPUStat[] stats) {
		this.totalStat = totalStat;
		this.stats = stats;
	}

    public CPUStat getTotalStat() {
        return totalStat;
    }

    public CPUStat[] getStats() {
        return stats;
    }
	
}
