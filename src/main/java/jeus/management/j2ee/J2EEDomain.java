package jeus.management.j2ee;

import java.util.Arrays;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.JMXUtility;

/**
 * The management domain of the node managers and engine containers (JSR-77 J2EEDomain). Its
 * servers are the J2EEServer MBeans that can be reached from this process.
 */
public class J2EEDomain extends J2EEManagedObjectSupport implements J2EEDomainMBean {
	public static final String J2EE_TYPE = "J2EEDomain";

	private J2EEDomain() {
	}

	public static J2EEManagedObject createMBean(String name, ObjectName parent, Object target)
			throws InstanceAlreadyExistsException {
		J2EEDomain domain = new J2EEDomain();
		return domain.createMBean(name, J2EE_TYPE, parent, null, null);
	}

	protected String initPermissionName() {
		return "jeus.domain";
	}

	public String[] getservers() throws Exception {
		return JMXUtility.getAsStringArray(Arrays.asList(JMXUtility.queryJ2EEServers(mbs, null)));
	}
}
