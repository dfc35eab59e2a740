/*
 * Inspects an MBean treated as a tree leaf, such as a bean or servlet; with no child queries,
 * getChildren returns an empty array.
 */
package jeus.tool.builder.inspector.mbean;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

public class LeafMBeanInsp extends BaseMBeanInspector {
	public LeafMBeanInsp(MBeanServerConnection msc, ObjectName objectName) {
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
