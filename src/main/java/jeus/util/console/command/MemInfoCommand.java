/*
 * Console command meminfo: prints the total and heap size figures of one JVM, read from the stats
 * of its JVMMBean proxy. The JVM is a named container's or, with no argument, the JEUS Manager's.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;

import jeus.management.j2ee.JVMMBean;
import jeus.management.j2ee.statistics.JVMStatsImpl;
import jeus.util.console.Argument;
import jeus.util.console.OptionalArgument;

public class MemInfoCommand extends JeusMBeanCommand {
	private String nodeName;
	private Argument container;

	public MemInfoCommand(MBeanServerConnection utility, String nodeName) {
		super("meminfo", "print memory information of JEUS process", utility);
		this.nodeName = nodeName;

		container = new OptionalArgument("container_name",
				"the name of container to get the memory information of the container",
				"the JEUS Manager admin connected");
		registerArgument(container);
	}

	public void run(PrintStream out) throws Exception {
		String containerName = null;
		if (container.isSet())
			containerName = container.getValue();

		// When no container is given, a null name is passed to getJVM, and the heading below tells
		// the two cases apart by the same null.
		JVMMBean jvm = getJVM(containerName, nodeName);

		// The stats are cast to JVMStatsImpl to reach getTotalSize and getHeapSize; their current
		// values are printed as raw numbers.
		JVMStatsImpl stat = (JVMStatsImpl) jvm.getstats();
		long total = stat.getTotalSize().getCurrent();
		long current = stat.getHeapSize().getCurrent();

		if (containerName == null) {
			out.println("--JEUS Manager Memory Information--");
		} else {
			out.println("--Engine Container " + containerName + " Memory Information--");
		}
		out.println("TotalMemory : " + total);
		out.println("CurrentMemory : " + current);
	}
}
