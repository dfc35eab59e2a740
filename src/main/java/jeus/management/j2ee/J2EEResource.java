package jeus.management.j2ee;

import javax.management.ObjectName;

/**
 * The base of the resource managed objects of a server (JSR-77 J2EEResource).
 */
public abstract class J2EEResource extends J2EEManagedObjectSupport implements J2EEResourceMBean {

	public J2EEResource() {
		super();
	}

	public J2EEResource(ObjectName parent) {
		super(parent);
	}

	public J2EEResource(String j2eeType, ObjectName parent) {
		super(parent);
		this.j2eeType = j2eeType;
	}
}
