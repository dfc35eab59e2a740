/*
 * Supplies process and CPU figures for the current JVM process through the Sigar native library.
 * The constructor loads the library, opens one Sigar handle, and caches the process id and the
 * core and socket counts. Each later call queries the handle for fresh values. When a query throws
 * SigarException, the error is logged and an object filled with -1 is returned instead of failing.
 */
package jeus.management.j2ee.sysinfo.providers.sigar;

import jeus.management.j2ee.CPUInfo;
import jeus.management.j2ee.ProcessInfo;
import jeus.management.j2ee.sysinfo.SystemInfoProvider;
import jeus.util.message.JeusMessage_Server;

import org.hyperic.sigar.Cpu;
import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.ProcCredName;
import org.hyperic.sigar.ProcMem;
import org.hyperic.sigar.ProcState;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;

public class SigarSystemInfoProvider extends SystemInfoProvider {
	private Sigar sigar;
	private long pid;
	private int totalCore;
	private int totalSocket;

	public SigarSystemInfoProvider() {
		try {
			Sigar.load();
		} catch (SigarException e) {
			// The error is rethrown as LinkageError so construction fails outright; the reflective
			// factory in the superclass catches it and falls back to another provider.
			throw new LinkageError(e.getMessage());
		}

		sigar = new Sigar();
		pid = sigar.getPid();
		// If the CPU list cannot be read, both counts stay 0, which makes the process CPU percent
		// -1 in getProcessInfo.
		try {
			CpuInfo [] cpuInfoList = sigar.getCpuInfoList();
			totalCore = cpuInfoList[0].getTotalCores();
			totalSocket = cpuInfoList[0].getTotalSockets();
		} catch (SigarException e) {
			if(logger.isLoggable(JeusMessage_Server._620_LEVEL)) {
				logger.log(JeusMessage_Server._620_LEVEL, JeusMessage_Server._620, e);
			}
		}
	}
	
	@Override
	public CPUInfo getCPUInfo() {
		try {
			CpuPerc cpuPerc = sigar.getCpuPerc();
			Cpu cpu = sigar.getCpu();
			
			// Sigar gives the percentages as fractions, so they are scaled by 100. The last
			// argument sums the user, sys, nice, wait, irq and softirq counters.
			return new CPUInfo(
					totalCore, 
					cpuPerc.getUser() * 100.0, 
					cpuPerc.getSys() * 100.0, 
					cpuPerc.getWait() * 100.0, 
					cpuPerc.getNice() * 100.0,
					cpuPerc.getIdle() * 100.0,
					cpu.getTotal(), 
					cpu.getUser(), 
					cpu.getSys(), 
					cpu.getUser() + cpu.getSys() + cpu.getNice() + cpu.getWait() + cpu.getIrq() + cpu.getSoftIrq());
		} catch (SigarException e) {
			if(logger.isLoggable(JeusMessage_Server._620_LEVEL)) {
				logger.log(JeusMessage_Server._620_LEVEL, JeusMessage_Server._620, e);
			}

			// -1 marks every figure as unavailable, but the cached core count is still reported.
			return new CPUInfo(totalCore, - 1, - 1, - 1, - 1, - 1, - 1, - 1, - 1, - 1);
		}
	}
	
	@Override
	public ProcessInfo getProcessInfo() {
		try {
			ProcCredName credName = sigar.getProcCredName(pid);
			ProcMem memory = sigar.getProcMem(pid);
			ProcState state = sigar.getProcState(pid);
			// The process CPU fraction is divided by the core count: 1.6 with 2 cores gives 80.0.
			// Without a core count the percent is -1, unavailable.
			double totalCPUPercent = totalCore > 0 ? sigar.getProcCpu(pid).getPercent()/ totalCore * 100d : -1;
			
			// User and group names are trimmed when present; a missing credential or a missing
			// name gives null.
			return new ProcessInfo(
					pid, 
					state.getThreads(), 
					state.getPriority(), 
					state.getNice(), 
					memory.getResident(), 
					memory.getShare(), 
					memory.getSize(), 
					memory.getPageFaults(), 
					totalCPUPercent, 
					credName != null ? credName.getUser() == null ? null : credName.getUser().trim() : null,
					credName != null ? credName.getGroup() == null ? null : credName.getGroup().trim() : null); 
		} catch (SigarException e) {
			if(logger.isLoggable(JeusMessage_Server._620_LEVEL)) {
				logger.log(JeusMessage_Server._620_LEVEL, JeusMessage_Server._620, e);
			}

			return new ProcessInfo(pid, -1, -1, -1, -1, -1, -1, -1, -1, null, null); 
		}
	}
}
