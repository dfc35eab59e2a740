package jeus.deploy;

import java.io.Serializable;

import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.ObjectName;

/**
 * A deployed module on a target, named by the ObjectName of its module MBean. The module ID is
 * that ObjectName as text (the deployment commands invoke it); the application ID is the
 * "J2EEApplication" key of a module inside an application, else the module's "name" key.
 */
public class TargetModuleIDImpl implements TargetModuleID, Serializable {
	private final ObjectName objectName;

	private final Target target;

	public TargetModuleIDImpl(ObjectName objectName, Target target) {
		this.objectName = objectName;
		this.target = target;
	}

	public ObjectName getObjectName() {
		return objectName;
	}

	public Target getTarget() {
		return target;
	}

	public String getModuleID() {
		return objectName.toString();
	}

	public String getApplicationID() {
		String application = objectName.getKeyProperty("J2EEApplication");
		if (application == null || application.equals("null") || application.equals("none")) {
			String name = objectName.getKeyProperty("name");
			return name == null ? objectName.getCanonicalName() : name;
		}
		return application;
	}

	public String getWebURL() {
		return null;
	}

	public TargetModuleID getParentTargetModuleID() {
		return null;
	}

	public TargetModuleID[] getChildTargetModuleID() {
		return new TargetModuleID[0];
	}

	public boolean equals(Object o) {
		return o instanceof TargetModuleIDImpl && objectName.equals(((TargetModuleIDImpl) o).objectName);
	}

	public int hashCode() {
		return objectName.hashCode();
	}

	public String toString() {
		return getApplicationID() + (target == null ? "" : "@" + target.getName());
	}
}
