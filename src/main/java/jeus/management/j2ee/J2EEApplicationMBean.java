package jeus.management.j2ee;

import java.security.PermissionCollection;

import jeus.deploy.deployer.description.type.JeusModuleType;

/**
 * An enterprise application (EAR) deployed on a server (JSR-77 J2EEApplication).
 */
public interface J2EEApplicationMBean extends J2EEDeployedObjectMBean {
	String J2EE_TYPE = "J2EEApplication";

	/** The object names of the modules of the application. */
	String[] getmodules() throws Exception;

	PermissionCollection getDefaultPermissions();

	JeusModuleType getModuleType();
}
