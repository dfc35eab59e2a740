package jeus.deploy;

import javax.management.ObjectName;

/**
 * The target that the deployment manager and the consoles hand out: one engine container, named
 * by the ObjectName of its J2EEServer MBean.
 */
public class TargetImpl extends ObjectNameTarget {
	public TargetImpl(ObjectName objectName) {
		super(objectName);
	}

	/**
	 * The engine container of the target.
	 */
	public String getContainerName() {
		return getName();
	}
}
