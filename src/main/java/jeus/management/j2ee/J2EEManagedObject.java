package jeus.management.j2ee;

import java.io.Serializable;
import java.security.Permission;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.NotificationEmitter;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import jeus.management.JMXManager;
import jeus.management.JMXManagerException;
import jeus.management.JMXUtility;
import jeus.management.enterprise.agent.MEJBUtility;
import jeus.management.j2ee.monitor.DataProvider;
import jeus.management.j2ee.monitor.MonitorHandler;
import jeus.security.util.PermissionMaker;
import jeus.util.JeusRuntimeException;
import jeus.util.logging.JeusLogger;

/**
 * The base of every JEUS managed object (JSR-77 J2EEManagedObject). createMBean names the object
 * after its parent, works out its resource permissions and registers it in the MBean server of
 * this process; destroyMBean takes it out again. The object emits its notifications itself.
 */
public abstract class J2EEManagedObject implements J2EEManagedObjectMBean, NotificationEmitter {
	protected static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.management");

	/** The keys a child copies from its parent's object name unless it names its own. */
	protected static String[] parentKeyMap = {"JeusManager", "J2EEServer"};

	public static final String OBJECT_CREATED = "j2ee.object.created";
	public static final String OBJECT_DELETED = "j2ee.object.deleted";

	/**
	 * Once set (in an engine container), parents are reached through MEJBUtility, which finds
	 * the MBean server of any process; before, only in the local MBean server.
	 */
	private static volatile boolean mejbUtilityEnabled;

	/** The connection through which the parent and other MBeans are reached. */
	protected MBeanServerConnection mbs;
	protected ObjectName parentObjectName;
	protected ObjectName myObjectName;
	protected String myNameString;
	protected String myName;
	protected String j2eeType;
	protected String jeusType;
	protected String permissionName;
	protected Permission getstatsPermission;
	protected Permission readPropertiesPermission;

	private final NotificationBroadcasterSupport broadcaster;
	private long sequenceNumber;
	private final Vector<ObjectName> children = new Vector<ObjectName>();
	private List monitorList;
	private volatile boolean registered;

	protected J2EEManagedObject() {
		this(new NotificationBroadcasterSupport());
	}

	protected J2EEManagedObject(ObjectName parent) {
		this();
		parentObjectName = parent;
	}

	protected J2EEManagedObject(NotificationBroadcasterSupport broadcaster) {
		this.broadcaster = broadcaster;
	}

	public static void setMEJBUtilityEnable() {
		mejbUtilityEnabled = true;
	}

	/**
	 * The key properties of the object name of a managed object: its type and name, the key of
	 * its parent (parent's type = parent's name), the keys of the parent's object name listed in
	 * parentKeyMap and the name of the JMX manager that registers it.
	 */
	public static Hashtable<String, String> getObjectNameKeyTable(ObjectName parent, String[] parentKeyMap,
			String name, String j2eeType, String jeusType) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		table.put(JMXUtility.J2EE_TYPE, j2eeType);
		table.put(JMXUtility.NAME, JMXUtility.toMbeanName(name));
		if (jeusType != null) {
			table.put(JMXUtility.JEUS_TYPE, jeusType);
		}
		String manager = JMXManager.getManagerName();
		if (parent != null) {
			String parentType = JMXUtility.getJeusType(parent);
			String parentName = parent.getKeyProperty(JMXUtility.NAME);
			if (parentType != null && parentName != null && !table.containsKey(parentType)) {
				table.put(parentType, parentName);
			}
			if (parentKeyMap != null) {
				for (String key : parentKeyMap) {
					String value = parent.getKeyProperty(key);
					if (value != null && !table.containsKey(key)) {
						table.put(key, value);
					}
				}
			}
			if (manager == null) {
				manager = parent.getKeyProperty(JMXUtility.JMX_MANAGER);
			}
		}
		if (manager != null) {
			table.put(JMXUtility.JMX_MANAGER, JMXUtility.toMbeanName(manager));
		}
		return table;
	}

	public J2EEManagedObject createMBean(String name, String j2eeType, ObjectName parent, String[] parentKeyMap,
			String jeusType) throws InstanceAlreadyExistsException {
		return createMBean(name, null, j2eeType, parent, parentKeyMap, jeusType);
	}

	/**
	 * Registers this object under the given parent.
	 *
	 * @param applicationTime the time the application was packaged; when given it becomes the
	 *            applicationTime key, so two versions of one module can be registered side by side
	 */
	public J2EEManagedObject createMBean(String name, String applicationTime, String j2eeType, ObjectName parent,
			String[] parentKeyMap, String jeusType) throws InstanceAlreadyExistsException {
		return createMBean(name, applicationTime, j2eeType, parent, parentKeyMap, jeusType, true);
	}

	/**
	 * @param addToParent whether the parent is told about its new child
	 */
	protected J2EEManagedObject createMBean(String name, String applicationTime, String j2eeType, ObjectName parent,
			String[] parentKeyMap, String jeusType, boolean addToParent) throws InstanceAlreadyExistsException {
		try {
			MBeanServer local = JMXManager.getMbeanServer();
			this.myNameString = name;
			this.myName = name;
			this.j2eeType = j2eeType;
			this.jeusType = jeusType;
			this.parentObjectName = parent;
			this.mbs = mejbUtilityEnabled ? (MBeanServerConnection) MEJBUtility.getMEJBUtility() : local;

			Hashtable<String, String> table = getObjectNameKeyTable(parent, parentKeyMap, name, j2eeType, jeusType);
			if (applicationTime != null) {
				table.put("applicationTime", JMXUtility.toMbeanName(applicationTime));
			}
			setAdditionalNameProperties(table);
			myObjectName = new ObjectName(JMXManager.SYSTEM_DOMAIN, table);

			permissionName = initPermissionName();
			makePermissions();

			local.registerMBean(this, myObjectName);
			registered = true;
		} catch (InstanceAlreadyExistsException e) {
			throw e;
		} catch (JeusRuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new JeusRuntimeException("fail to register the MBean " + (myObjectName != null ? myObjectName : name), e);
		}

		if (parentObjectName != null && addToParent) {
			try {
				getParentProxy().addChild(myObjectName);
			} catch (RuntimeException e) {
				// The parent lives in a process this one cannot reach yet; the child still works.
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "cannot add " + myObjectName + " to its parent " + parentObjectName, e);
				}
			}
		}
		sendNotification(OBJECT_CREATED, myObjectName + " is created", null);
		return this;
	}

	/**
	 * Adds the key properties a kind of object has beside those of getObjectNameKeyTable; called
	 * while the object name is made.
	 */
	protected void setAdditionalNameProperties(Hashtable prop) {
	}

	/**
	 * Registers this object again: a registration of the same name is taken out first.
	 */
	public J2EEManagedObject reCreateMBean(String name, String j2eeType, ObjectName parent, String[] parentKeyMap,
			String jeusType) throws InstanceAlreadyExistsException {
		try {
			Hashtable<String, String> table = getObjectNameKeyTable(parent, parentKeyMap, name, j2eeType, jeusType);
			setAdditionalNameProperties(table);
			ObjectName existing = new ObjectName(JMXManager.SYSTEM_DOMAIN, table);
			MBeanServer local = JMXManager.getMbeanServer();
			if (local.isRegistered(existing)) {
				local.unregisterMBean(existing);
			}
		} catch (Exception e) {
			throw new JeusRuntimeException("fail to unregister the MBean " + name, e);
		}
		return createMBean(name, j2eeType, parent, parentKeyMap, jeusType);
	}

	/**
	 * Takes this object out of the MBean server and out of its parent's children.
	 */
	public void destroyMBean() {
		if (!registered) {
			return;
		}
		registered = false;
		setMonitorList(null);
		sendNotification(OBJECT_DELETED, myObjectName + " is deleted", null);
		try {
			JMXManager.getMbeanServer().unregisterMBean(myObjectName);
		} catch (Exception e) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, "cannot unregister " + myObjectName, e);
			}
		}
		if (parentObjectName != null) {
			try {
				getParentProxy().removeChild(myObjectName);
			} catch (RuntimeException e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "cannot remove " + myObjectName + " from its parent " + parentObjectName, e);
				}
			}
		}
	}

	public boolean isRegistered() {
		return registered;
	}

	private J2EEManagedObjectMBean getParentProxy() {
		return JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);
	}

	/**
	 * The name of the permission resource of this object; a permission name of null leaves the
	 * object unguarded. The default places it under the parent's.
	 */
	protected String initPermissionName() throws JMXManagerException {
		return initDefaultPermission();
	}

	/**
	 * The parent's permission name, then the type and the name of this object, e.g.
	 * "jeus.server.node1.JDBCDataSource.pool1"; "jeus.&lt;type&gt;.&lt;name&gt;" without a parent.
	 */
	protected String initDefaultPermission() {
		String type = jeusType != null ? jeusType : j2eeType;
		if (parentObjectName == null) {
			return "jeus." + type + "." + myNameString;
		}
		return getParentProxy().getPermissionName() + "." + type + "." + myNameString;
	}

	/**
	 * Makes the permissions the operations of this object check; subclasses add their own after
	 * calling this.
	 */
	protected void makePermissions() {
		if (permissionName != null) {
			getstatsPermission = PermissionMaker.makeResourcePermission(permissionName, "getstats");
			readPropertiesPermission = PermissionMaker.makeResourcePermission(permissionName, "readProperties");
		}
	}

	public String getPermissionName() {
		return permissionName;
	}

	public String getobjectName() {
		return myObjectName == null ? null : myObjectName.toString();
	}

	public ObjectName getObjectName() {
		return myObjectName;
	}

	public ObjectName getParentObjectName() {
		return parentObjectName;
	}

	public String getJeusType() {
		return jeusType;
	}

	public String getJ2EEType() {
		return jeusType != null ? jeusType : j2eeType;
	}

	public boolean isstateManageable() {
		return this instanceof StateManageable;
	}

	public boolean isstatisticsProvider() {
		return this instanceof StatisticsProvider;
	}

	public boolean iseventProvider() {
		return this instanceof EventProvider;
	}

	public void addChild(ObjectName child) {
		if (!children.contains(child)) {
			children.add(child);
		}
	}

	public void removeChild(ObjectName child) {
		children.remove(child);
	}

	/** The object names of the children of this object. */
	protected Vector<ObjectName> getChildObjectNames() {
		return children;
	}

	// ---- monitoring

	/**
	 * Rebuilds the monitors of this object from the current settings; objects that watch values
	 * override it.
	 */
	public void refreshMonitoring() {
	}

	/**
	 * Adds a monitor of the provider's value to the list, with the warning and fatal thresholds
	 * set by the system properties of the given names. Without thresholds no monitor is added.
	 *
	 * @return the list, created when it was null
	 */
	protected List addHandler(List list, String warningKey, String fatalKey, DataProvider provider) {
		if (list == null) {
			list = new Vector();
		}
		MonitorHandler handler = MonitorHandler.create(warningKey, fatalKey, provider);
		if (handler != null) {
			list.add(handler);
		}
		return list;
	}

	/** Replaces the monitors of this object; they are checked periodically from now on. */
	protected void setMonitorList(List list) {
		if (monitorList != null) {
			MonitorHandler.unschedule(monitorList);
		}
		monitorList = list;
		if (list != null && !list.isEmpty()) {
			MonitorHandler.schedule(list, logger);
		}
	}

	// ---- notifications

	public NotificationBroadcasterSupport getNotificationBroadcasterSupport() {
		return broadcaster;
	}

	/** A notification of this object with the next sequence number. */
	protected Notification getNotificationObject(String type, ObjectName source, String message,
			Serializable userData) {
		long sequence;
		synchronized (this) {
			sequence = ++sequenceNumber;
		}
		Notification notification = new J2eeNotificationImpl(type, source != null ? (Object) source : this, sequence,
				message);
		notification.setUserData(userData);
		return notification;
	}

	public void sendNotification(String type, String message, Serializable userData) {
		broadcaster.sendNotification(getNotificationObject(type, myObjectName, message, userData));
	}

	public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) {
		broadcaster.addNotificationListener(listener, filter, handback);
	}

	public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException {
		broadcaster.removeNotificationListener(listener);
	}

	public void removeNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback)
			throws ListenerNotFoundException {
		broadcaster.removeNotificationListener(listener, filter, handback);
	}

	public MBeanNotificationInfo[] getNotificationInfo() {
		String[] types = this instanceof EventProvider ? ((EventProvider) this).getEventTypes() : new String[0];
		String[] all = new String[types.length + 2];
		all[0] = OBJECT_CREATED;
		all[1] = OBJECT_DELETED;
		System.arraycopy(types, 0, all, 2, types.length);
		return new MBeanNotificationInfo[] {new MBeanNotificationInfo(all, J2eeNotificationImpl.NOTIFICIATION_CLASS_NAME,
				"Notify the events of a managed object")};
	}

	public String toString() {
		return getClass().getName() + "[" + myObjectName + "]";
	}
}
