package jeus.management.j2ee.servlet;

import java.io.Serializable;

import javax.management.ObjectName;

/**
 * A web module of a context group as the group lists it: its name, MBean and context path, whether
 * it was deployed at run time as a WAR, and whether it has been destroyed.
 */
public class WebModuleDeployInfo implements Serializable {
	private static final long serialVersionUID = -3404862373616432283L;

	private final String name;
	private final boolean runtimeDeploy;
	private final ObjectName objectName;
	private final String contextPath;
	private boolean terminated;

	public WebModuleDeployInfo(String name, boolean runtimeDeploy, ObjectName objectName, String contextPath) {
		this.name = name;
		this.runtimeDeploy = runtimeDeploy;
		this.objectName = objectName;
		this.contextPath = contextPath;
	}

	public String getName() {
		return name;
	}

	/** Whether the module was deployed at run time (as a WAR) rather than configured. */
	public boolean isRuntimeDeploy() {
		return runtimeDeploy;
	}

	public ObjectName getObjectName() {
		return objectName;
	}

	public String getContextPath() {
		return contextPath;
	}

	public boolean isTerminated() {
		return terminated;
	}

	public void setTerminated(boolean terminated) {
		this.terminated = terminated;
	}
}
