package jeus.management.j2ee;

import java.io.File;
import java.io.IOException;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.cert.Certificate;
import java.net.URL;
import java.util.Vector;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.deploy.archivist.FileArchive;
import jeus.deploy.archivist.FileArchiveFactory;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.management.JMXUtility;
import jeus.service.descriptor.DescriptorFile;
import jeus.util.JeusProperties;
import jeus.util.JeusRuntimeException;

/**
 * An EJB module deployed on a server (JSR-77 EJBModule); its children are its beans. Its
 * deployment is carried out by the module deployer set on it.
 */
public class EJBModule extends J2EEModule implements EJBModuleMBean {
	private static final PermissionCollection defaultPermissions;

	static {
		// Granted to EJB code by the installed policy, read once when the class loads.
		try {
			defaultPermissions = Policy.getPolicy().getPermissions(
					new CodeSource(new URL("file:/jeus/ejb/"), (Certificate[]) null));
		} catch (java.net.MalformedURLException e) {
			throw new JeusRuntimeException(e);
		}
	}

	private final Vector<ObjectName> ejbs = new Vector<ObjectName>();
	private boolean forcedCompile;
	private String classFtp;

	public EJBModule(ObjectName parent, Object target) {
		super(parent);
	}

	public static EJBModule createMBean(String moduleName, String packagedTime, ObjectName parent)
			throws InstanceAlreadyExistsException {
		EJBModule module = new EJBModule(parent, null);
		return (EJBModule) module.createMBean(moduleName, packagedTime, J2EE_TYPE, parent, EJBModuleMBean.parentKeyMap,
				null);
	}

	public void setDeployer(EJBModuleDeployer deployer) {
		this.deployer = deployer;
	}

	/** Whether the beans are compiled even when their generated classes are up to date. */
	public void setForcedCompile(boolean forcedCompile) {
		this.forcedCompile = forcedCompile;
	}

	/** How the classes of the module are sent to remote clients ("JAR", "CLASS"). */
	public void setClassFtp(String classFtp) {
		this.classFtp = classFtp;
	}

	public PermissionCollection getDefaultPermissions() {
		return defaultPermissions;
	}

	public String[] getejbs() {
		return JMXUtility.getAsStringArray(ejbs);
	}

	public void addChild(ObjectName child) {
		if (!ejbs.contains(child)) {
			ejbs.add(child);
		}
		super.addChild(child);
	}

	public void removeChild(ObjectName child) {
		ejbs.remove(child);
		super.removeChild(child);
	}

	/**
	 * The file whose modification marks a change of the EJB module at the given path: the
	 * descriptor of an exploded module, or the jar of a packed one.
	 *
	 * @param home the application home the path is relative to, or null for the application
	 *            directory of the server
	 */
	public static File getEjbJarFile(String ejbJarPath, String ddName, FileArchive home, String appName,
			DescriptorFile descriptorFile) throws IOException {
		File module = new File(ejbJarPath);
		if (!module.isAbsolute()) {
			module = new File(home != null ? home.getArchiveUri() : JeusProperties.JEUS_APP_HOME, ejbJarPath);
		}
		if (module.isDirectory()) {
			return descriptorFile.getDeploymentDescriptorFile(FileArchiveFactory.openArchiveStatic(module));
		}
		return module;
	}
}
