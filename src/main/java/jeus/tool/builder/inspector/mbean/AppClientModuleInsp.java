/*
 * Inspects an application-client module MBean that has no child queries, so getChildren yields an
 * empty array.
 */
package jeus.tool.builder.inspector.mbean;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class AppClientModuleInsp extends ModuleMBeanInspector {
	/**
	 * Fragment that container and application inspectors append to find client modules.
	 */
	public static final String PROPS = "j2eeType=AppClientModule";

	public AppClientModuleInsp(MBeanServerConnection msc, ObjectName objectName) {
		super(msc, objectName);
	}

	protected MBeanInspector createChildMBeanInspector(ObjectName objectName,
			MBeanServerConnection msc) {
		return null;
	}

	protected ObjectName[] getChildQueries() throws MalformedObjectNameException {
		return new ObjectName[0];
	}
}
