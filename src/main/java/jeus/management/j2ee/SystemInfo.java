package jeus.management.j2ee;

import java.io.Serializable;

import jeus.server.JeusJVMInfo;

/**
 * What a JVM MBean reports about its machine and process: CPU usage, process figures and the
 * server's JVM settings.
 */
public class SystemInfo implements Serializable {
	private static final long serialVersionUID = 1816046812958117385L;

	private final CPUInfo cpuInfo;
	private final ProcessInfo processInfo;
	private final JeusJVMInfo jeusJVMInfo;

	public SystemInfo(CPUInfo cpuInfo, ProcessInfo processInfo, JeusJVMInfo jeusJVMInfo) {
		this.cpuInfo = cpuInfo;
		this.processInfo = processInfo;
		this.jeusJVMInfo = jeusJVMInfo;
	}

	public CPUInfo getCPUInfo() {
		return cpuInfo;
	}

	public ProcessInfo getProcessInfo() {
		return processInfo;
	}

	public JeusJVMInfo getJeusJVMInfo() {
		return jeusJVMInfo;
	}

	public String toString() {
		return "CPU: " + cpuInfo + "\nProcess: " + processInfo + "\nJVM: " + jeusJVMInfo;
	}
}
