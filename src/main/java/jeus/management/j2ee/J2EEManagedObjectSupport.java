package jeus.management.j2ee;

import java.io.Serializable;
import java.util.logging.Level;

import javax.management.InstanceAlreadyExistsException;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import jeus.management.JMXUtility;
import jeus.util.JeusRuntimeException;

/**
 * A managed object with the JSR-77 state model: start and stop move it through the states
 * STARTING, RUNNING, STOPPING and STOPPED (FAILED on an error), call the pre and post hooks the
 * subclasses override and emit a j2ee.state notification at each step.
 */
public abstract class J2EEManagedObjectSupport extends J2EEManagedObject {
	public static final String STATE_STARTING = "j2ee.state.starting";
	public static final String STATE_RUNNING = "j2ee.state.running";
	public static final String STATE_STOPPING = "j2ee.state.stopping";
	public static final String STATE_STOPPED = "j2ee.state.stopped";
	public static final String STATE_FAILED = "j2ee.state.failed";

	private volatile int state = StateManageable.STOPPED;
	private volatile long startTime;

	public J2EEManagedObjectSupport() {
		super();
	}

	public J2EEManagedObjectSupport(ObjectName parent) {
		super(parent);
	}

	public J2EEManagedObjectSupport(NotificationBroadcasterSupport broadcaster) {
		super(broadcaster);
	}

	/**
	 * Registers this object, and starts it when asked to.
	 *
	 * @param start whether to start the object once it is registered
	 */
	public J2EEManagedObject createMBean(String name, String j2eeType, ObjectName parent, String[] parentKeyMap,
			String jeusType, boolean start) throws InstanceAlreadyExistsException {
		createMBean(name, j2eeType, parent, parentKeyMap, jeusType);
		if (start) {
			try {
				start();
			} catch (Exception e) {
				throw new JeusRuntimeException("fail to start " + myObjectName, e);
			}
		}
		return this;
	}

	public int getstate() {
		return state;
	}

	/** The time the object last became RUNNING, 0 before. */
	public long getstartTime() {
		return startTime;
	}

	public void start() throws Exception {
		startThis();
	}

	/**
	 * The state change of start; startRecursive goes through it rather than start, which a
	 * subclass may make start the children as well.
	 */
	private void startThis() throws Exception {
		try {
			setStart(null, null);
			preStart();
			postStart();
			setRunning(null, null);
		} catch (Exception e) {
			setFailed(e.toString(), null);
			throw e;
		}
	}

	/** Starts this object, then every state-manageable child with its own children. */
	public void startRecursive() throws Exception {
		startThis();
		ObjectName[] children = getChildObjectNames().toArray(new ObjectName[0]);
		for (ObjectName child : children) {
			J2EEManagedObjectMBean proxy = JMXUtility.getProxy(mbs, child, J2EEManagedObjectMBean.class, false);
			if (proxy.isstateManageable()) {
				mbs.invoke(child, "startRecursive", new Object[0], new String[0]);
			}
		}
	}

	/** Stops this object, then every state-manageable child not stopped yet, with its own children. */
	public void stop() throws Exception {
		try {
			setStopping(null, null);
			preStop();
			postStop();
			setStopped(null, null);
		} catch (Exception e) {
			setFailed(e.toString(), null);
			throw e;
		}
		for (ObjectName child : getChildObjectNames().toArray(new ObjectName[0])) {
			J2EEManagedObjectMBean proxy = JMXUtility.getProxy(mbs, child, J2EEManagedObjectMBean.class, false);
			if (proxy.isstateManageable() && JMXUtility.getProxy(mbs, child, StateManageable.class, false).getstate() != StateManageable.STOPPED) {
				mbs.invoke(child, "stop", new Object[0], new String[0]);
			}
		}
	}

	protected void preStart() throws Exception {
	}

	protected void postStart() throws Exception {
	}

	protected void preStop() throws Exception {
	}

	protected void postStop() throws Exception {
	}

	protected void setStart(String message, Serializable userData) {
		changeState(StateManageable.STARTING, STATE_STARTING, message, userData);
	}

	protected void setRunning(String message, Serializable userData) {
		startTime = System.currentTimeMillis();
		changeState(StateManageable.RUNNING, STATE_RUNNING, message, userData);
	}

	protected void setStopping(String message, Serializable userData) {
		changeState(StateManageable.STOPPING, STATE_STOPPING, message, userData);
	}

	protected void setStopped(String message, Serializable userData) {
		changeState(StateManageable.STOPPED, STATE_STOPPED, message, userData);
	}

	protected void setFailed(String message, Serializable userData) {
		changeState(StateManageable.FAILED, STATE_FAILED, message, userData);
	}

	private void changeState(int newState, String event, String message, Serializable userData) {
		state = newState;
		if (logger.isLoggable(Level.FINER)) {
			logger.log(Level.FINER, myObjectName + " : " + event);
		}
		if (isRegistered()) {
			sendNotification(event, message, userData);
		}
	}
}
