package jeus.container.namingenv;

import java.util.Properties;

import javax.annotation.Resource;
import javax.naming.NamingException;
import javax.naming.Reference;

import jeus.container.resource.ResourceRefHelper;

/**
 * A resource-ref or resource-env-ref: a connection factory, destination or container object of
 * a type. Container objects (the EJB context, the timer service, the user transaction ...) are
 * bound as references resolved for the calling component; other resources link to their JNDI
 * name, which is the ref name unless a lookup, mapping or mapped name gives another.
 */
public class ResourceRef extends EnvRef {
	private final Class type;
	private final Resource.AuthenticationType authenticationType;
	private final boolean shareable;

	public ResourceRef(String name, Class type) {
		this(name, type, Resource.AuthenticationType.CONTAINER, true);
	}

	public ResourceRef(String name, Class type, Resource.AuthenticationType authenticationType, boolean shareable) {
		super(name);
		this.type = type;
		this.authenticationType = authenticationType;
		this.shareable = shareable;
	}

	public Class getType() {
		return type;
	}

	public Resource.AuthenticationType getAuthenticationType() {
		return authenticationType;
	}

	public boolean isShareable() {
		return shareable;
	}

	@Override
	protected String getDefaultLinkName() {
		return name;
	}

	@Override
	public Object getBindingObject(NamingEnvManager manager) throws NamingException {
		String kind = EnvObjectFactory.containerObjectKind(type);
		if (kind != null && lookupName == null && mappedName == null)
			return EnvObjectFactory.reference(type, kind, null);
		return super.getBindingObject(manager);
	}

	/** The properties a connection factory reads from the reference: sharing scope and authentication. */
	public Properties getReferenceProperties() {
		Properties p = new Properties();
		ResourceRefHelper.putProperties(p, shareable, authenticationType);
		return p;
	}

	/** A reference carrying this ref's sharing scope and authentication to the object factory. */
	public Reference toReference(String className, String factory) {
		Reference ref = new Reference(className, factory, null);
		Properties p = getReferenceProperties();
		for (String key : p.stringPropertyNames())
			ref.add(new javax.naming.StringRefAddr(key, p.getProperty(key)));
		return ref;
	}
}
