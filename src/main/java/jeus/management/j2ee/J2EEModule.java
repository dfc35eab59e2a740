package jeus.management.j2ee;

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import jeus.management.JMXManager;
import jeus.management.JMXUtility;
import jeus.util.JeusRuntimeException;

/**
 * The base of the modules deployed on a server (JSR-77 J2EEModule): web, EJB, resource adapter and
 * application client modules, standalone or inside an application.
 */
public abstract class J2EEModule extends J2EEDeployedObject implements J2EEModuleMBean {

	public J2EEModule() {
		super();
	}

	public J2EEModule(ObjectName parent) {
		super(parent);
	}

	/**
	 * @param deploymentDescriptor the text of the module's standard deployment descriptor
	 */
	public J2EEModule(ObjectName parent, String deploymentDescriptor, Object target) {
		super(parent);
		setDeploymentDescriptor(deploymentDescriptor);
	}


	/**
	 * A module inside an application is guarded under the application's permission name.
	 */
	protected String initPermissionName() {
		if (parentObjectName == null) {
			return initDefaultPermission();
		}
		return JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false).getPermissionName();
	}

	/**
	 * The object name of a module of the given type and name in this process.
	 *
	 * @param qualifier further key properties, "key=value,key=value", or null
	 */
	public static ObjectName getObjectName(String j2eeType, String name, String qualifier) {
		Hashtable<String, String> table = getObjectNameKeyTable(null, null, name, j2eeType, null);
		if (qualifier != null) {
			StringTokenizer tokens = new StringTokenizer(qualifier, ",");
			while (tokens.hasMoreTokens()) {
				String property = tokens.nextToken();
				int eq = property.indexOf('=');
				if (eq > 0) {
					table.put(property.substring(0, eq).trim(), property.substring(eq + 1).trim());
				}
			}
		}
		try {
			return new ObjectName(JMXManager.SYSTEM_DOMAIN, table);
		} catch (MalformedObjectNameException e) {
			throw new JeusRuntimeException("illegal module name " + name, e);
		}
	}
}
