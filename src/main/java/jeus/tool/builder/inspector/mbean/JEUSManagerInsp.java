/*
 * Inspects a manager MBean, records whether it reports itself working, and lists its server
 * containers as children.
 */
package jeus.tool.builder.inspector.mbean;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

public class JEUSManagerInsp extends BaseMBeanInspector {
	public static final String PROPS = "j2eeType=JeusService,jeusType=JeusManager";
	
	/**
	 * Snapshot of the Working attribute, refreshed only by updateState, which the constructor
	 * calls once.
	 */
	private boolean boot;
	
	public JEUSManagerInsp(MBeanServerConnection msc, ObjectName objectName) {
		super(msc, objectName);
		updateState();
	}

	protected MBeanInspector createChildMBeanInspector(ObjectName objectName,
			MBeanServerConnection msc) {
		return new EngineContainerInsp(msc, objectName);
	}

	protected ObjectName[] getChildQueries() {
		ObjectName[] objectNames = null;
		try {
			objectNames = new ObjectName[1];
			objectNames[0] = ObjectName.getInstance(createQueryString(EngineContainerInsp.PROPS));
		} catch (Exception e) {
			// Malformed-name errors are rethrown unchecked because this override declares no
			// checked exceptions.
			throw new RuntimeException(e);
		}
		return objectNames;
	}

	public boolean isBoot() {
		return boot;
	}
	
	public void updateState() {
		try {
			// Any failure, including a missing attribute or a null or non-Boolean value, leaves
			// boot false.
			Boolean value = (Boolean) msc.getAttribute(objectName, "Working");
			boot = value.booleanValue();
		} catch (Exception e) {
			boot = false;
		}
	}
}
