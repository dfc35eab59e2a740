package jeus.management.j2ee;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.enterprise.deploy.spi.TargetModuleID;
import javax.management.ObjectName;

import jeus.deploy.TargetModuleIDImpl;
import jeus.deploy.deployer.ModuleDeployer;
import jeus.ejb.util.EJBRootClassLoader;
import jeus.security.base.Policy;
import jeus.security.util.PermissionMaker;
import jeus.util.JeusException;
import jeus.xml.binding.jeusDD.ApplicationType;
import jeus.xml.binding.util.JeusBinding;

/**
 * The base of the applications and modules deployed on a server (JSR-77 J2EEDeployedObject). It
 * holds the deployment settings of the object, its class loader and security policy, and takes
 * it off the server again.
 */
public abstract class J2EEDeployedObject extends J2EEManagedObjectSupport implements J2EEDeployedObjectMBean {
	/** The deployment settings (jeus application descriptor). */
	protected ApplicationType appType;
	/** The name of the application the object belongs to. */
	protected String appName;
	/** The name of the module inside its application. */
	protected String appModuleName;
	/** The location of the archive or directory deployed. */
	protected String path;
	/** "EAR" for a module of an application, "COMPONENT" for a standalone module. */
	protected String deployType;
	protected ClassLoader loader;
	protected Policy appPolicy;
	protected TargetModuleID myModuleID;
	protected boolean isDeployed;
	protected boolean isIsolatedClassloading;
	protected ModuleDeployer deployer;
	protected CodeSource codeSource;
	protected Permission getModuleTypePermission;
	protected Permission startPermission;

	private String deploymentDescriptor;
	private Object componentType;

	public J2EEDeployedObject() {
		super();
	}

	public J2EEDeployedObject(ObjectName parent) {
		super(parent);
	}

	protected void makePermissions() {
		super.makePermissions();
		if (permissionName != null) {
			getModuleTypePermission = PermissionMaker.makeResourcePermission(permissionName, "getModuleType");
			startPermission = PermissionMaker.makeResourcePermission(permissionName, "start");
		}
	}

	/** The permissions the code of the object gets without any of its own: none by default. */
	public PermissionCollection getDefaultPermissions() {
		return new Permissions();
	}

	public String getdeploymentDescriptor() {
		return deploymentDescriptor;
	}

	public void setDeploymentDescriptor(String deploymentDescriptor) {
		this.deploymentDescriptor = deploymentDescriptor;
	}

	/**
	 * The text of the deployment descriptor at the URL.
	 *
	 * @param kind the kind of descriptor (1: the standard one); it decides nothing in reading
	 */
	public String getDeploymentDescriptor(URL url, int kind) throws IOException {
		InputStream in = url.openStream();
		try {
			Reader reader = new InputStreamReader(in, "UTF-8");
			StringBuilder text = new StringBuilder();
			char[] buffer = new char[4096];
			int n;
			while ((n = reader.read(buffer)) > 0) {
				text.append(buffer, 0, n);
			}
			return text.toString();
		} finally {
			in.close();
		}
	}

	/** The id a deployment tool knows the object by. */
	public TargetModuleID getTargetModuleID() {
		return myModuleID;
	}

	public ApplicationType getApplicationType() {
		return appType;
	}

	public void setApplicationType(ApplicationType appType) {
		this.appType = appType;
		this.isIsolatedClassloading = appType != null && "ISOLATED".equalsIgnoreCase(appType.getClassloading());
	}

	public void setApplicationName(String appName) {
		this.appName = appName;
	}

	public void setDeployType(String deployType) {
		this.deployType = deployType;
	}

	public void setClassLoader(ClassLoader loader) {
		this.loader = loader;
	}

	public boolean getSystemApp() {
		return appType instanceof JeusBinding && Boolean.TRUE.equals(((JeusBinding) appType).getInfoMap().get("isSystemApp"));
	}

	/** Whether the object is a module of an application rather than a standalone one. */
	public boolean isEmbedded() {
		return "EAR".equals(deployType);
	}

	public boolean isIsolatedClassloading() {
		return isIsolatedClassloading;
	}

	public boolean isKeepGenerated() {
		return appType != null && appType.isKeepGenerated();
	}

	public boolean isFastDeploy() {
		return appType != null && appType.isFastDeploy();
	}

	public void setAppModuleName(String appModuleName) {
		this.appModuleName = appModuleName;
	}

	/**
	 * The name of the module: its name inside its application, or its own name; a standalone
	 * module made with no name (the application compiler's) is named after its application.
	 */
	public String getAppModuleName() {
		return appModuleName != null ? appModuleName : myNameString != null ? myNameString : appName;
	}

	/** A name of the module unique on the server: "application#module" inside an application. */
	public String getUniqueModuleName() {
		if (isEmbedded() && appName != null && !appName.equals(getAppModuleName())) {
			return appName + "#" + getAppModuleName();
		}
		return getAppModuleName();
	}

	/**
	 * Adds the permission a policy-file entry grants, e.g.
	 * {@code permission java.io.FilePermission "/tmp/-", "read";}, to the list.
	 */
	protected void addDescPermission(String spec, ArrayList permissions) throws JeusException {
		String text = spec.trim();
		if (text.startsWith("grant") && text.indexOf('{') > 0 && text.lastIndexOf('}') > text.indexOf('{')) {
			// the policy file form: grant { permission ...; permission ...; };
			StringTokenizer entries = new StringTokenizer(text.substring(text.indexOf('{') + 1, text.lastIndexOf('}')), ";");
			while (entries.hasMoreTokens()) {
				String entry = entries.nextToken().trim();
				if (entry.length() > 0) {
					addDescPermission(entry, permissions);
				}
			}
			return;
		}
		if (text.endsWith(";")) {
			text = text.substring(0, text.length() - 1).trim();
		}
		if (text.startsWith("permission")) {
			text = text.substring("permission".length()).trim();
		}
		int space = text.indexOf(' ');
		String className = space < 0 ? text : text.substring(0, space);
		List<String> args = new ArrayList<String>();
		if (space >= 0) {
			StringTokenizer tokens = new StringTokenizer(text.substring(space), "\"", true);
			boolean quoted = false;
			while (tokens.hasMoreTokens()) {
				String token = tokens.nextToken();
				if (token.equals("\"")) {
					quoted = !quoted;
				} else if (quoted) {
					args.add(token);
				}
			}
		}
		try {
			Class permissionClass = Class.forName(className);
			Class[] types = new Class[args.size()];
			for (int i = 0; i < types.length; i++) {
				types[i] = String.class;
			}
			Constructor constructor = permissionClass.getConstructor(types);
			permissions.add(constructor.newInstance(args.toArray()));
		} catch (Exception e) {
			throw new JeusException("illegal permission : " + spec, e);
		}
	}

	/**
	 * The permissions of the code of the object: the default ones and those listed.
	 */
	protected PermissionCollection getPermissions(ArrayList permissions, EJBRootClassLoader rootLoader) {
		Permissions result = new Permissions();
		PermissionCollection defaults = getDefaultPermissions();
		if (defaults != null) {
			for (Enumeration e = defaults.elements(); e.hasMoreElements();) {
				result.add((Permission) e.nextElement());
			}
		}
		for (Iterator it = permissions.iterator(); it.hasNext();) {
			result.add((Permission) it.next());
		}
		return result;
	}

	/** The location of the archive or directory deployed, relative to its home or absolute. */
	public void setPath(String path) {
		this.path = path;
	}

	/** The component entry of the deployment settings the object deploys (jeus application dd). */
	public void setComponentType(Object componentType) {
		this.componentType = componentType;
	}

	public Object getComponentType() {
		return componentType;
	}

	/**
	 * Deploys the object on the server, from the settings given it before; a module of an
	 * application is deployed by it. It is left stopped.
	 *
	 * @param deployDesc the standard descriptor's entry of the module, or null
	 * @return the id a deployment tool knows the object by
	 */
	protected TargetModuleID deploy(Object deployDesc) throws Exception {
		isDeployed = true;
		myModuleID = new TargetModuleIDImpl(myObjectName, J2EEServer.getInstance().getTarget());
		return myModuleID;
	}

	/** Releases what the deployment of the object holds; called when it is undeployed. */
	protected void undeployInternal() throws Exception {
	}

	public void undeploy() throws Exception {
		undeploy(false);
	}

	public void undeploy(boolean forced) throws Exception {
		try {
			undeployInternal();
		} finally {
			isDeployed = false;
			destroyMBean(forced);
		}
	}

	/**
	 * Takes the MBean out.
	 *
	 * @param forced whether the object is being removed regardless of its state
	 */
	public void destroyMBean(boolean forced) {
		super.destroyMBean();
	}
}
