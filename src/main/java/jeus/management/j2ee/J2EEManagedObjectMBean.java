package jeus.management.j2ee;

import javax.management.ObjectName;

/**
 * The management interface every JEUS managed object has: the JSR-77 J2EEManagedObject
 * attributes, and the links to its parent and children in the managed object tree.
 */
public interface J2EEManagedObjectMBean {
	/** The object name of this managed object, as a string (JSR-77 objectName). */
	String getobjectName();

	boolean isstateManageable();

	boolean isstatisticsProvider();

	boolean iseventProvider();

	ObjectName getObjectName();

	ObjectName getParentObjectName();

	/** The name of the resource permission that guards the operations of this object. */
	String getPermissionName();

	String getJeusType();

	/** The type of this object: its jeusType for JEUS services, else its j2eeType. */
	String getJ2EEType();

	void addChild(ObjectName child);

	void removeChild(ObjectName child);
}
