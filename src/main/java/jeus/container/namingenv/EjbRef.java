package jeus.container.namingenv;

import jeus.ejb.EJBServerUtils;

/**
 * An ejb-ref or ejb-local-ref (or @EJB): a reference to a session bean by its bean name or its
 * business interface. Without a lookup or mapped name, the target is searched among the beans
 * deployed in the server.
 */
public class EjbRef extends EnvRef {
	private final String beanName;
	private final Class beanInterface;

	public EjbRef(String name, String beanName, Class beanInterface) {
		super(name);
		this.beanName = isEmpty(beanName) ? null : beanName.trim();
		this.beanInterface = beanInterface;
	}

	public String getBeanName() {
		return beanName;
	}

	public Class getBeanInterface() {
		return beanInterface;
	}

	@Override
	protected String getDefaultLinkName() {
		String jndiName = EJBServerUtils.findEJBJndiName(beanName, beanInterface);
		if (jndiName != null)
			return jndiName;
		if (beanName != null)
			return beanName;
		return beanInterface == null ? null : beanInterface.getName();
	}
}
