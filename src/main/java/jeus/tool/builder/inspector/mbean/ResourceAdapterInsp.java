/*
 * Inspects a resource adapter module MBean that defines no child queries, so getChildren yields an
 * empty array and the inspector stays a leaf.
 */
package jeus.tool.builder.inspector.mbean;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import jeus.management.j2ee.ResourceAdapterModule;

public class ResourceAdapterInsp extends ModuleMBeanInspector {
	 /**
	  * Fragment that container and application inspectors append to find resource adapter modules.
	  */
	 public final static String PROPS = "j2eeType="
	            + ResourceAdapterModule.J2EE_TYPE;

	public ResourceAdapterInsp(MBeanServerConnection msc, ObjectName objectName) {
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
