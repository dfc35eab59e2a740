/*
 * Loads the EJB 2.x home and component interfaces named in the bean metadata, any of which may be
 * absent, and indexes by signature each home method whose name starts with "create". createHomes
 * builds the home objects: the remote home is exported and wrapped in a proxy over its client
 * handler, and the local home is a proxy that passes calls to its EJBHomeHandler in the same
 * process. destroyHomes drops both. Subclasses decide how component objects are created and
 * removed.
 */
package jeus.ejb.container3;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

import jeus.ejb.EJBDeploymentException;
import jeus.ejb.baseimpl.EJBHomeHandler;
import jeus.ejb.baseimpl.EJBIfObject;
import jeus.ejb.baseimpl.EJBIfObjectType;
import jeus.ejb.bean.objectbase.EJBHomeImpl;
import jeus.ejb.client.RemoteEJBHomeClientHandler;
import jeus.ejb.container.ContainerException;
import jeus.ejb.metadata.BeanInfo;
import jeus.ejb.util.MethodUtils;

/**
 * The EJB 2.x client views of a container: the remote and local home interfaces, their client
 * proxies (served by EJBHomeHandler) and the component interfaces the homes create.
 */
public abstract class SessionEntityContainer extends BaseBeanContainer {
	public boolean exportIIOP;
	public Object ejbPOA;

	protected Class ejbHomeInterface;
	protected Class ejbLocalHomeInterface;
	protected Class ejbObjectInterface;
	protected Class ejbLocalObjectInterface;
	protected EJBHomeHandler remoteHomeHandler;
	protected EJBHomeHandler localHomeHandler;
	/**
	 * Volatile, since createHomes and destroyHomes write these fields while getters on other
	 * threads read them.
	 */
	private volatile EJBHome ejbHome;
	private volatile EJBLocalHome ejbLocalHome;
	/**
	 * One map for both homes; a signature found in both keeps the local home's method, as the
	 * local home is read second.
	 */
	private final Map<String, Method> createMethods = new ConcurrentHashMap<String, Method>();

	protected SessionEntityContainer(BeanInfo beanInfo, ClassLoader loader, String securityDomain)
			throws ContainerException, EJBDeploymentException {
		super(beanInfo, loader, securityDomain);
		ejbHomeInterface = load(beanInfo.getEJBHomeClassName());
		ejbLocalHomeInterface = load(beanInfo.getEJBLocalHomeClassName());
		ejbObjectInterface = load(beanInfo.getEJBObjectClassName());
		ejbLocalObjectInterface = load(beanInfo.getEJBLocalObjectClassName());
		for (Class home : new Class[] { ejbHomeInterface, ejbLocalHomeInterface }) {
			if (home == null)
				continue;
			for (Method m : home.getMethods()) {
				// Matches on the prefix only, so any method name starting with "create" is taken.
				if (m.getName().startsWith("create"))
					createMethods.put(MethodUtils.getSignature(m), m);
			}
		}
	}

	private Class load(String name) throws EJBDeploymentException {
		if (name == null)
			return null;
		try {
			// Loaded without initializing the class; a class that cannot be found fails
			// deployment.
			return Class.forName(name, false, classLoader);
		} catch (ClassNotFoundException e) {
			throw new EJBDeploymentException("cannot load " + name + " of the bean " + ejbId, e);
		}
	}

	public static boolean isIIOP() {
		return jeus.ejb.container.AbstractContainer.isIIOP();
	}

	public Class getEjbHomeInterface() {
		return ejbHomeInterface;
	}

	public Class getEjbLocalHomeInterface() {
		return ejbLocalHomeInterface;
	}

	/** The remote component interface ("EJBObject" interface) of the EJB 2.x view. */
	public Class getEjbObjectInerface() {
		return ejbObjectInterface;
	}

	public Class getEjbLocalObjectInterface() {
		return ejbLocalObjectInterface;
	}

	public Method getCreateMethodWithSignature(String signature) {
		Method m = createMethods.get(signature);
		// An unknown signature is a caller error, reported with the bean's id.
		if (m == null)
			throw new IllegalArgumentException("no create method " + signature + " in the home of " + ejbId);
		return m;
	}

	public boolean isClustered() {
		return beanInfo.isClustered();
	}

	public boolean isLocalInvocationOptimized() {
		return beanInfo.isLocalInvocationOptimized();
	}

	public String getExportName() {
		return beanInfo.getExportName();
	}

	public String getRemoteHomeJndiName() {
		return beanInfo.getRemoteEjbHomeJndiName();
	}

	/** Makes the home handlers and client proxies of the EJB 2.x views. */
	protected void createHomes() throws ContainerException {
		try {
			if (ejbHomeInterface != null) {
				remoteHomeHandler = new EJBHomeHandler(this, ejbHomeInterface);
				RemoteEJBHomeClientHandler client = remoteHomeHandler.export();
				// The proxy is defined in the home interface's own class loader.
				ejbHome = (EJBHome) Proxy.newProxyInstance(ejbHomeInterface.getClassLoader(),
						new Class[] { ejbHomeInterface }, client);
			}
			if (ejbLocalHomeInterface != null) {
				localHomeHandler = new EJBHomeHandler(this, ejbLocalHomeInterface);
				final EJBHomeHandler handler = localHomeHandler;
				final Class intf = ejbLocalHomeInterface;
				ejbLocalHome = (EJBLocalHome) Proxy.newProxyInstance(intf.getClassLoader(), new Class[] { intf },
						new InvocationHandler() {
							public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
								// Object methods are answered by the proxy itself: equals by
								// identity, hashCode from the handler's identity, and the
								// remaining one, toString, as a fixed label.
								if (method.getDeclaringClass() == Object.class) {
									if (method.getName().equals("equals"))
										return Boolean.valueOf(proxy == args[0]);
									if (method.getName().equals("hashCode"))
										return Integer.valueOf(System.identityHashCode(handler));
									return "LocalHome[" + ejbId + "]";
								}
								// Every home method goes to the handler together with the local
								// home interface.
								return handler.invoke(intf, method, args);
							}
						});
			}
		} catch (RemoteException e) {
			// The remote home is built first, so an export failure leaves the local home unset.
			throw new ContainerException("cannot export the home of " + ejbId, e);
		}
	}

	protected void destroyHomes() {
		// Only the remote handler was exported, so only it is unexported.
		if (remoteHomeHandler != null)
			remoteHomeHandler.unexport();
		remoteHomeHandler = null;
		localHomeHandler = null;
		ejbHome = null;
		ejbLocalHome = null;
	}

	@Override
	public EJBHome getEJBHome() {
		return ejbHome;
	}

	@Override
	public EJBLocalHome getEJBLocalHome() {
		return ejbLocalHome;
	}

	public EJBMetaData getEJBMetaData() {
		// The last argument is true when the bean is not stateful.
		return new EJBHomeImpl.EJBMetaDataImpl(ejbHome, ejbHomeInterface, ejbObjectInterface, null, true,
				!isStateful());
	}

	public HomeHandle getHomeHandle() {
		return new EJBHomeImpl.HomeHandleImpl(ejbHome);
	}

	public abstract boolean isStateful();

	/** Creates a client-view object of the kind, running the create method for a stateful bean. */
	public abstract EJBIfObject createObject(EJBIfObjectType type, Method createMethod, Object[] args) throws Exception;

	public abstract void removeObject(EJBIfObject object) throws RemoveException, Exception;

	public abstract void removeObjectWithHandle(Handle handle) throws RemoveException, Exception;
}
