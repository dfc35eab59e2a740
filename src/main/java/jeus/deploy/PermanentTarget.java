/*
 * Deployment target named by a JMX ObjectName, accepted only when its jeusType key is JeusManager,
 * and described by the name's canonical form.
 */
package jeus.deploy;

import javax.management.ObjectName;

public class PermanentTarget extends ObjectNameTarget {
	public PermanentTarget(ObjectName name) {
		super(name);
		if (name.getKeyProperty("jeusType") == null || !name.getKeyProperty("jeusType").equals("JeusManager"))
			throw new IllegalArgumentException("jeusType must be 'JeusManager'.");
	}

	public String getDescription() {
		return getObjectName().getCanonicalName();
	}
}
