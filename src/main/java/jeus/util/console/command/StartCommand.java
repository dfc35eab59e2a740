/*
 * Starts distributed applications or modules by calling start() on the J2EEDeployedObject MBean
 * proxy of each matching module. The module names come from getJ2EEDeployedObjects, which reads
 * the command's container option. A preset container name overrides that option before the lookup.
 * Each module is started and reported on its own, so one failure does not stop the rest.
 */
package jeus.util.console.command;

import java.io.PrintStream;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEDeployedObjectMBean;
import jeus.util.console.Example;
import jeus.util.JeusImproperCommanderException;

public class StartCommand extends ApplicationCommand {
	private String containerName;

	public StartCommand(MBeanServerConnection utility, String nodeName) {
		super("start", "start the distributed application(s)", utility, nodeName);
	}

	public StartCommand(MBeanServerConnection utility, String nodeName, String containerConnected) {
		this(utility, nodeName);
		this.containerName = containerConnected;
	}

	protected void addAdditionalOptions() {
		registerExample(new Example("start -con jeus_container1 app", "start the 'app' application in 'jeus_container1' engine container"));
		registerExample(new Example("start -con jeus_container1,jeus_container2 app",
				"start the 'app' application in 'jeus_container1' and 'jeus_container2' engine containers"));
	}

	public void run(PrintStream out) throws Exception {

		// Starting requires a named module or application, so the "all" case is rejected up front.
		if (isAll()) {
			throw new JeusImproperCommanderException("The module name or application name cannot be empty");
		}
		if (containerName != null) {
			conOption.setValue(containerName);
		}

		// Starts empty so that when the lookup throws IllegalArgumentException, its message is
		// printed and the loop below does nothing.
		ObjectName[] moduleObjectNames = new ObjectName[0];
		try {
			moduleObjectNames = getJ2EEDeployedObjects();
		} catch (IllegalArgumentException iae) {
			out.println(iae.getMessage());
		} catch (Exception ex) {
			throw new JeusImproperCommanderException(ex);
		}

		for (int i = 0; i < moduleObjectNames.length; i++) {
			ObjectName moduleObjectName = moduleObjectNames[i];
			// The MBean interface class is loaded on first use and cached in the static field for
			// later proxies.
			J2EEDeployedObjectMBean mbean = (J2EEDeployedObjectMBean) JMXUtility.getProxy(utility, moduleObjectName,
					j2eeDeployedObjectMBeanClass == null ? (j2eeDeployedObjectMBeanClass = loadClass("jeus.management.j2ee.J2EEDeployedObjectMBean"))
							: j2eeDeployedObjectMBeanClass, false);

			try {
				mbean.start();
				out.println("The " + moduleObjectName.getKeyProperty("j2eeType") + ", " + moduleObjectName.getKeyProperty("name") + ", is started on "
						+ moduleObjectName.getKeyProperty("J2EEServer"));
			} catch (Exception e) {
				out.println("fail to start the module " + moduleObjectName.getKeyProperty("name"));
			}
		}
	}

	static Class j2eeDeployedObjectMBeanClass;

	/**
	 * Turns a missing class into a NoClassDefFoundError with the ClassNotFoundException as its
	 * cause.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
}
