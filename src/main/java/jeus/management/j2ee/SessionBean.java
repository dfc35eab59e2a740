package jeus.management.j2ee;

import javax.management.ObjectName;

/**
 * The base of the session bean managed objects (JSR-77 SessionBean).
 */
public abstract class SessionBean extends EJB {
	/** A bean is named under its module, application, server and node. */
	protected static final String[] parentKeyMap = {"JeusManager", "J2EEServer", "J2EEApplication"};

	public SessionBean(ObjectName parent, Object target) {
		super(parent, target);
	}
}
