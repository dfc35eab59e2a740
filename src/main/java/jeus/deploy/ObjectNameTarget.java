package jeus.deploy;

import java.io.Serializable;

import javax.enterprise.deploy.spi.Target;
import javax.management.ObjectName;

/**
 * A deployment target named by the ObjectName of its server MBean (an engine container). The
 * target name is the "name" key of the ObjectName.
 */
public class ObjectNameTarget implements Target, Serializable {
	private final ObjectName objectName;

	public ObjectNameTarget(ObjectName objectName) {
		this.objectName = objectName;
	}

	public ObjectName getObjectName() {
		return objectName;
	}

	public String getName() {
		String name = objectName.getKeyProperty("name");
		return name == null ? objectName.getCanonicalName() : name;
	}

	public String getDescription() {
		return objectName.toString();
	}

	public boolean equals(Object o) {
		return o instanceof ObjectNameTarget && objectName.equals(((ObjectNameTarget) o).objectName);
	}

	public int hashCode() {
		return objectName.hashCode();
	}

	public String toString() {
		return getName();
	}
}
