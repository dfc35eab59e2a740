package jeus.descriptor.extresource;

import java.io.Serializable;

/**
 * An external JMS provider whose connection factories and destinations are bound in JNDI under an
 * export name.
 */
public abstract class JMSSourceDescriptor implements ExtResourceDescriptor, Serializable {
	public abstract String getExportName();

	public abstract void setExportName(String exportName);
}
