package jeus.management.j2ee;

import java.io.Serializable;

/**
 * The CPU usage of the machine: the share of time in each state (percent) and the accumulated CPU
 * times (milliseconds). A value of -1 means it could not be read.
 */
public class CPUInfo implements Serializable {
	private static final long serialVersionUID = -6400113373564218127L;

	private final int totalCore;
	private final double userPercent;
	private final double sysPercent;
	private final double waitPercent;
	private final double nicePercent;
	private final double idlePercent;
	private final long systemTotalCpuTime;
	private final long systemUserCpuTime;
	private final long systemSysCpuTime;
	private final long systemTotalUsedCpuTime;

	public CPUInfo(int totalCore, double userPercent, double sysPercent, double waitPercent, double nicePercent,
			double idlePercent, long systemTotalCpuTime, long systemUserCpuTime, long systemSysCpuTime,
			long systemTotalUsedCpuTime) {
		this.totalCore = totalCore;
		this.userPercent = userPercent;
		this.sysPercent = sysPercent;
		this.waitPercent = waitPercent;
		this.nicePercent = nicePercent;
		this.idlePercent = idlePercent;
		this.systemTotalCpuTime = systemTotalCpuTime;
		this.systemUserCpuTime = systemUserCpuTime;
		this.systemSysCpuTime = systemSysCpuTime;
		this.systemTotalUsedCpuTime = systemTotalUsedCpuTime;
	}

	public int getTotalCore() {
		return totalCore;
	}

	public double getUserPercent() {
		return userPercent;
	}

	public double getSysPercent() {
		return sysPercent;
	}

	public double getWaitPercent() {
		return waitPercent;
	}

	public double getNicePercent() {
		return nicePercent;
	}

	public double getIdlePercent() {
		return idlePercent;
	}

	/** The CPU time of all states since the machine started. */
	public long getSystemTotalCpuTime() {
		return systemTotalCpuTime;
	}

	public long getSystemUserCpuTime() {
		return systemUserCpuTime;
	}

	public long getSystemSysCpuTime() {
		return systemSysCpuTime;
	}

	/** The CPU time of all states but idle since the machine started. */
	public long getSystemTotalUsedCpuTime() {
		return systemTotalUsedCpuTime;
	}

	public String toString() {
		return "cores=" + totalCore + ", user=" + userPercent + "%, sys=" + sysPercent + "%, wait=" + waitPercent
				+ "%, nice=" + nicePercent + "%, idle=" + idlePercent + "%";
	}
}
