package jeus.management.j2ee;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;

import jeus.management.JMXManagerException;

/**
 * MBean for a JDBC driver, holding its target as a plain Object.
 */
public class JDBCDriver extends J2EEManagedObjectSupport implements JDBCDriverMBean {
	/** target of this MBean*/
	Object target = null;
	public static final String J2EE_TYPE = "JDBCDriver";
	/**
	 * Includes JDBCDataSource, so a driver is registered beneath its data source.
	 */
	private static String[] parentKeyMap = new String[]{ 
		"J2EEServer",
		"JDBCResource",
		"JeusManager", "JDBCDataSource", };
	
	/**
	 * Builds the instance, then registers it under the given parent.
	 */
	public static Object createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException{
		JDBCDriver jdbcDriverMBean = new JDBCDriver(target, parent);
		return jdbcDriverMBean.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, null);
	}
	
	/**
	 * Return permission name of this MBean.
	 */
	protected String initPermissionName() throws JMXManagerException{
		return initDefaultPermission();
	}
	
	
	/**
	 * constructor
	 * @param _target the target
	 * @param parent the parent of this MBean
	 */
	public JDBCDriver(Object _target, ObjectName parent) {
		super(parent);
		this.target = _target;

	}
}
