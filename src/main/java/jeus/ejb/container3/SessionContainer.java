/*
 * Serves the business views of a session bean. Construction indexes the bean class methods by
 * signature and records an InterfaceInfo for each local, remote and EJB 2.x view, plus the
 * generated no-interface view, keyed both by class and by class name. startService then creates
 * the homes, builds the interceptor chains per invocation type and binds homes and views in the
 * naming service, recording each name so that stopService can unbind them. View methods are mapped
 * to bean methods on first use and cached. Subclasses supply the context and transaction
 * interceptors and the client objects of a session.
 */
package jeus.ejb.container3;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

import jeus.container.namingenv.EnvObjectFactory;
import jeus.ejb.EJBDeploymentException;
import jeus.ejb.baseimpl.BusinessHomeImpl;
import jeus.ejb.baseimpl.BusinessObjectHandler;
import jeus.ejb.baseimpl.EJBContextImpl;
import jeus.ejb.baseimpl.EJBObjectHandler;
import jeus.ejb.baseimpl.InterfaceInfo;
import jeus.ejb.baseimpl.SessionContextImpl;
import jeus.ejb.client.BusinessHome;
import jeus.ejb.client.BusinessObjectFactory;
import jeus.ejb.container.ContainerException;
import jeus.ejb.generator.EJBCodeBuilder;
import jeus.ejb.interceptor.Interceptor;
import jeus.ejb.interceptor.InvocationType;
import jeus.ejb.metadata.BusinessInterface;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.ejb.util.MethodUtils;
import jeus.jndi.JNSConstants;
import jeus.jndi.JNSContextFactory;
import jeus.management.j2ee.EJB;

/**
 * The base of the session bean containers: the business views of the bean (local and remote
 * business interfaces, no-interface view) and its EJB 2.x views, their JNDI names, the mapping of
 * the view methods to the bean class methods, and the system interceptor chains of the calls.
 */
public abstract class SessionContainer extends SessionEntityContainer {
	/**
	 * The same object as beanInfo, kept with its session type.
	 */
	protected final SessionBeanInfo sessionInfo;
	/**
	 * Both maps hold the same InterfaceInfo objects; addInterfaceInfo keeps them in step, and
	 * loadNoInterfaceView adds the bean class as an extra key to each.
	 */
	private final Map<Class, InterfaceInfo> interfaceInfos = new ConcurrentHashMap<Class, InterfaceInfo>();
	private final Map<String, InterfaceInfo> interfaceInfosByName = new ConcurrentHashMap<String, InterfaceInfo>();
	/**
	 * Cache filled by getBeanMethodWithInterfaceMethod; only found methods are put here.
	 */
	private final Map<Method, Method> beanMethodsByInterfaceMethod = new ConcurrentHashMap<Method, Method>();
	/**
	 * Filled at construction with the declared methods of the bean class chain;
	 * getBeanMethodWithSignature adds public methods it finds later.
	 */
	private final Map<String, Method> beanMethodsBySignature = new ConcurrentHashMap<String, Method>();
	private Class noInterfaceView;
	private Class noInterfaceClientObject;
	protected BusinessHomeImpl localBusinessHome;
	protected BusinessHomeImpl remoteBusinessHome;
	/**
	 * Kept parallel with boundObjects: each successful bind appends a name here and its object
	 * there; unbindViews walks and clears both.
	 */
	private final List<String> boundNames = new ArrayList<String>();
	private final List<Object> boundObjects = new ArrayList<Object>();

	protected SessionContainer(SessionBeanInfo beanInfo, ClassLoader loader, String securityDomain)
			throws ContainerException, EJBDeploymentException {
		super(beanInfo, loader, securityDomain);
		this.sessionInfo = beanInfo;
		// Walks from the bean class up to, but not including, Object. The first method met for a
		// signature wins, so a subclass method hides a superclass method with the same signature.
		// Declared methods include non-public ones.
		for (Class c = beanClass; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				String sig = MethodUtils.getSignature(m);
				if (!beanMethodsBySignature.containsKey(sig))
					beanMethodsBySignature.put(sig, m);
			}
		}
		// The second InterfaceInfo argument is true for remote views, the third only for the
		// no-interface view.
		for (BusinessInterface b : beanInfo.getLocalBusinessInterfaces())
			addInterfaceInfo(new InterfaceInfo(b.getAsClassInstance(), false, false));
		for (BusinessInterface b : beanInfo.getRemoteBusinessInterfaces())
			addInterfaceInfo(new InterfaceInfo(b.getAsClassInstance(), true, false));
		if (ejbObjectInterface != null)
			addInterfaceInfo(new InterfaceInfo(ejbObjectInterface, true, false));
		if (ejbLocalObjectInterface != null)
			addInterfaceInfo(new InterfaceInfo(ejbLocalObjectInterface, false, false));
		// Loaded last; its failure throws EJBDeploymentException and fails construction.
		if (beanInfo.isLocalBean())
			loadNoInterfaceView();
	}

	private void addInterfaceInfo(InterfaceInfo info) {
		interfaceInfos.put(info.getInterfaze(), info);
		interfaceInfosByName.put(info.getInterfaze().getName(), info);
	}

	/** The generated interface and client subclass of the no-interface view (EJBCodeBuilder made them). */
	private void loadNoInterfaceView() throws EJBDeploymentException {
		try {
			// Throws if the generated classes cannot be loaded, which the catch turns into a
			// deployment failure naming the bean.
			ClassLoader loader = EJBCodeBuilder.getGeneratedClassLoader(sessionInfo, classLoader);
			noInterfaceView = loader.loadClass(EJBCodeBuilder.getLocalViewInterfaceName(sessionInfo));
			noInterfaceClientObject = loader.loadClass(EJBCodeBuilder.getNoInterfaceClientClassName(sessionInfo));
		} catch (Exception e) {
			throw new EJBDeploymentException("the no-interface view of " + ejbId + " was not generated", e);
		}
		InterfaceInfo info = new InterfaceInfo(noInterfaceView, false, true);
		addInterfaceInfo(info);
		// the client object is a subclass of the bean class: calls through it name the bean class
		interfaceInfos.put(beanClass, info);
		interfaceInfosByName.put(beanClass.getName(), info);
	}

	public InterfaceInfo getInterfaceInfo(Class intf) {
		// The null check matters because ConcurrentHashMap throws on a null key; a null interface
		// just finds nothing.
		return intf == null ? null : interfaceInfos.get(intf);
	}

	public InterfaceInfo getInterfaceInfo(String intfName) {
		return intfName == null ? null : interfaceInfosByName.get(intfName);
	}

	public Class getNoInterfaceClientObject() {
		return noInterfaceClientObject;
	}

	/** The bean class method a view method calls: the public method of the same name and parameters. */
	public Method getBeanMethodWithInterfaceMethod(Method intfMethod) {
		// Lookup order: the cache, then a public method of the bean class (inherited ones
		// included) by name and parameter types, then the declared methods by signature. Example:
		// a view method foo(String) against a bean with a package-private foo(String) fails
		// getMethod and is found in beanMethodsBySignature.
		Method m = beanMethodsByInterfaceMethod.get(intfMethod);
		if (m == null) {
			try {
				m = beanClass.getMethod(intfMethod.getName(), intfMethod.getParameterTypes());
			} catch (NoSuchMethodException e) {
				m = beanMethodsBySignature.get(MethodUtils.getSignature(intfMethod));
				if (m == null)
					throw new javax.ejb.EJBException("The bean class " + beanClass.getName() + " has no method " + intfMethod);
			}
			// Only a found method is cached; a method that cannot be found throws again on each
			// call.
			beanMethodsByInterfaceMethod.put(intfMethod, m);
		}
		return m;
	}

	/**
	 * Declared methods of the class chain first; on a miss the public methods are scanned, which
	 * include those inherited from Object, and the first match is cached.
	 */
	public Method getBeanMethodWithSignature(String signature) {
		Method m = beanMethodsBySignature.get(signature);
		if (m == null) {
			for (Method pm : beanClass.getMethods()) {
				if (MethodUtils.getSignature(pm).equals(signature)) {
					beanMethodsBySignature.put(signature, pm);
					return pm;
				}
			}
			throw new javax.ejb.EJBException("The bean class " + beanClass.getName() + " has no method " + signature);
		}
		return m;
	}

	@Override
	public boolean isStateful() {
		return sessionInfo.isStateful();
	}

	public boolean isWebserviceProvider() {
		return false;
	}

	// client objects of a session

	/** The business object of an instance's session (SessionContext.getBusinessObject). */
	public abstract BusinessObjectHandler getBusinessObjectHandler(SessionContextImpl context) throws Exception;

	/** The EJB 2.x component object of an instance's session (SessionContext.getEJBObject). */
	public abstract EJBObjectHandler getEJBObjectHandler(SessionContextImpl context, boolean remote) throws Exception;

	/** Creates a context and its bean instance, and runs its PostConstruct callbacks. */
	protected SessionContextImpl createSessionContext() throws ContainerException {
		// PostConstruct runs with the context pushed, so the callbacks see this instance's
		// context. Status READY and the create count are set only on success; a ContainerException
		// passes unchanged, others are wrapped.
		SessionContextImpl context = new SessionContextImpl(this);
		try {
			newBeanInstance(context);
			pushExecutionContext(context);
			try {
				invokeCallback(jeus.ejb.interceptor.CallbackType.POST_CONSTRUCT, context);
			} finally {
				popExecutionContext();
			}
			context.setStatus(jeus.ejb.BeanState.READY);
			createCount.increase();
			return context;
		} catch (ContainerException e) {
			throw e;
		} catch (Exception e) {
			throw new ContainerException("cannot create an instance of " + ejbId + ": " + e, e);
		}
	}

	/** Runs the PreDestroy callbacks of an instance; failures are logged. */
	protected void destroySessionContext(EJBContextImpl context, boolean callPreDestroy) {
		// With callPreDestroy false the callbacks are skipped, yet the context is still marked
		// NOT_READY and the removal counted.
		if (callPreDestroy) {
			pushExecutionContext(context);
			try {
				invokeCallback(jeus.ejb.interceptor.CallbackType.PRE_DESTROY, context);
			} catch (Exception e) {
				logger.log(java.util.logging.Level.FINE, "PreDestroy of " + ejbId + " failed", e);
			} finally {
				popExecutionContext();
			}
		}
		context.setStatus(jeus.ejb.BeanState.NOT_READY);
		removeCount.increase();
	}

	// life cycle

	@Override
	protected void startService() throws ContainerException {
		// Order matters: bindViews reads getEJBHome, which createHomes sets, and the chains are
		// built before the views are published.
		super.startService();
		createHomes();
		initInterceptors();
		bindViews();
	}

	@Override
	protected void stopService(long gracefulTimeMillis) {
		// Unbinding follows the parent's stop; the homes remain until undeploy.
		super.stopService(gracefulTimeMillis);
		unbindViews();
	}

	@Override
	protected void undeploy() {
		// The remote business home was exported in bindViews, so it is unexported here along with
		// the EJB 2.x homes.
		destroyHomes();
		if (remoteBusinessHome != null)
			remoteBusinessHome.unexport();
		super.undeploy();
	}

	/** The chain of business calls: context, security, (concurrency,) transaction, user interceptors. */
	protected void initInterceptors() throws ContainerException {
		// The list order is the chain order: the context interceptor first, then security, the
		// optional concurrency interceptor, the transaction interceptor and the user interceptors.
		List<Interceptor> business = new ArrayList<Interceptor>();
		business.add(createContextInterceptor());
		business.add(new SecurityInterceptor(this));
		Interceptor concurrency = createConcurrencyInterceptor();
		if (concurrency != null)
			business.add(concurrency);
		business.add(createTxInterceptor());
		if (userInterceptorManager != null)
			business.add(userInterceptorManager);
		interceptorTable.put(InvocationType.BUSINESS_METHOD, business.toArray(new Interceptor[business.size()]));
		// Calls of EJBObject methods go through only the EJBObjectInterceptor.
		interceptorTable.put(InvocationType.EJBOBJECT_METHOD, new Interceptor[] { new EJBObjectInterceptor(this) });
		// A timeout chain exists only for beans with timers; since createTimerInterceptor throws
		// by default, a subclass whose bean can have timers has to override it.
		if (isTimedObject() || hasScheduledMethods()) {
			List<Interceptor> timeout = new ArrayList<Interceptor>();
			timeout.add(createTimerInterceptor());
			timeout.add(new SecurityInterceptor(this));
			timeout.add(createTimeoutTxInterceptor());
			timeout.add(new TimerTxHandlerInterceptor(this));
			if (userInterceptorManager != null)
				timeout.add(userInterceptorManager);
			interceptorTable.put(InvocationType.TIMEOUT_METHOD, timeout.toArray(new Interceptor[timeout.size()]));
		}
	}

	protected abstract Interceptor createContextInterceptor();

	/**
	 * Null means the business chain gets no concurrency interceptor.
	 */
	protected Interceptor createConcurrencyInterceptor() {
		return null;
	}

	protected abstract Interceptor createTxInterceptor();

	protected Interceptor createTimerInterceptor() {
		throw new UnsupportedOperationException("a stateful session bean has no timers");
	}

	/**
	 * By default timeouts use the same kind of transaction interceptor as business calls.
	 */
	protected Interceptor createTimeoutTxInterceptor() {
		return createTxInterceptor();
	}

	/** Business calls are served through invoke(); a call of a business object comes here too. */
	public Object invoke2(jeus.ejb.interceptor.InvocationRequest request) throws Exception {
		return invoke(request);
	}

	// JNDI

	private Context jns() throws NamingException {
		// Each call opens a context with an empty environment.
		return JNSContextFactory.getInternalInitialContext(new Hashtable());
	}

	/**
	 * rebind replaces an existing binding. A failure is logged and the name is not recorded, so
	 * unbindViews does not touch it and the container keeps starting.
	 */
	private void bind(Context ctx, String name, Object obj) {
		try {
			int slash = name.lastIndexOf('/');
			// For "a/b/c" the contexts "a" and "a/b" are made first; a name whose only slash is at
			// index 0 makes none.
			if (slash > 0)
				createSubcontexts(ctx, name.substring(0, slash));
			ctx.rebind(name, obj);
			boundNames.add(name);
			boundObjects.add(obj);
		} catch (Exception e) {
			logger.log(java.util.logging.Level.WARNING, "cannot bind " + name + " of " + ejbId, e);
		}
	}

	private static void createSubcontexts(Context ctx, String path) throws NamingException {
		StringBuilder sb = new StringBuilder();
		// For "a//b" the empty part is skipped, giving "a" then "a/b"; an existing context throws
		// NameAlreadyBoundException, which is ignored.
		for (String part : path.split("/")) {
			if (part.length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append('/');
			sb.append(part);
			try {
				ctx.createSubcontext(sb.toString());
			} catch (NameAlreadyBoundException ignored) {
			}
		}
	}

	private static Reference businessReference(String homeName, String intf) {
		// A lookup of this Reference goes through BusinessObjectFactory, with the home name and
		// interface name as its addresses.
		Reference ref = new Reference(BusinessHome.class.getName(), BusinessObjectFactory.class.getName(), null);
		ref.add(new StringRefAddr(BusinessObjectFactory.HOME_JNDI_NAME, homeName));
		ref.add(new StringRefAddr(BusinessObjectFactory.INTERFACE, intf));
		return ref;
	}

	/** The portable names of a view: java:global, java:app and java:module (as JNS names). */
	private List<String> portableNames(String view) {
		String app = (String) executionContextMap.get("jeus.jndi.app.name");
		String module = (String) executionContextMap.get("jeus.jndi.module.name");
		// The view is appended as "bean!view"; with no view the name is the bare bean name.
		String bean = beanName + (view == null ? "" : "!" + view);
		List<String> names = new ArrayList<String>();
		// The first name has the app segment only when app and module differ: app "shop", module
		// "cart", bean "Cart" and view "a.Cart" give "shop/cart/Cart!a.Cart", while app and module
		// both "cart" give "cart/Cart!a.Cart". The app and module names are the other two prefixes
		// in every case.
		names.add((app.equals(module) ? "" : app + "/") + module + "/" + bean);
		names.add(JNSConstants.RESOURCE_APP + "/" + app + "/" + module + "/" + bean);
		names.add(JNSConstants.RESOURCE_MODULE + "/" + app + "/" + module + "/" + bean);
		return names;
	}

	/** Binds the homes and business views under their JEUS names and their portable names. */
	protected void bindViews() throws ContainerException {
		// Without a naming service the container still starts, only with nothing bound.
		Context ctx;
		try {
			ctx = jns();
		} catch (NamingException e) {
			logger.log(java.util.logging.Level.WARNING, "the views of " + ejbId + " are not bound: no naming service", e);
			return;
		}
		// Counts local, remote and no-interface views, not the EJB 2.x homes. When the count is
		// exactly 1, that view is also bound under the portable names with no "!view" suffix.
		int views = sessionInfo.getLocalBusinessInterfaces().size() + sessionInfo.getRemoteBusinessInterfaces().size()
				+ (sessionInfo.isLocalBean() ? 1 : 0);
		if (!sessionInfo.getRemoteBusinessInterfaces().isEmpty()) {
			// An export failure aborts the start; names bound before it stay recorded in
			// boundNames.
			String homeName = getExportName() + "#BusinessHome";
			remoteBusinessHome = new BusinessHomeImpl(this, true, homeName);
			try {
				bind(ctx, homeName, remoteBusinessHome.export());
			} catch (java.rmi.RemoteException e) {
				throw new ContainerException("cannot export the business home of " + ejbId, e);
			}
			for (BusinessInterface b : sessionInfo.getRemoteBusinessInterfaces()) {
				String intf = b.getName();
				Reference ref = businessReference(homeName, intf);
				// Each remote interface gets its JEUS JNDI name and three portable names, all
				// bound to the same Reference.
				bind(ctx, sessionInfo.getRemoteBusinessJndiName(b.getAsClassInstance()), ref);
				for (String n : portableNames(intf))
					bind(ctx, n, ref);
				if (views == 1)
					for (String n : portableNames(null))
						bind(ctx, n, ref);
			}
		}
		if (!sessionInfo.getLocalBusinessInterfaces().isEmpty() || sessionInfo.isLocalBean()) {
			// The local home is not exported; it is bound as a reference through EnvObjectFactory
			// that carries the home object itself.
			String homeName = getLocalExportNameBase() + "#BusinessHome";
			localBusinessHome = new BusinessHomeImpl(this, false, homeName);
			bind(ctx, homeName, EnvObjectFactory.reference(BusinessHome.class, EnvObjectFactory.KIND_OBJECT, localBusinessHome));
			List<Class> locals = new ArrayList<Class>();
			for (BusinessInterface b : sessionInfo.getLocalBusinessInterfaces())
				locals.add(b.getAsClassInstance());
			// The no-interface view is published under the bean class name.
			if (sessionInfo.isLocalBean())
				locals.add(beanClass);
			for (Class intf : locals) {
				Reference ref = businessReference(homeName, intf.getName());
				bind(ctx, sessionInfo.getLocalBusinessJndiName(intf), ref);
				for (String n : portableNames(intf.getName()))
					bind(ctx, n, ref);
				if (views == 1)
					for (String n : portableNames(null))
						bind(ctx, n, ref);
			}
		}
		// The EJB 2.x homes are bound last, under their own JNDI names; the local home is wrapped
		// through EnvObjectFactory like the local business home.
		if (getEJBHome() != null)
			bind(ctx, sessionInfo.getRemoteEjbHomeJndiName(), getEJBHome());
		if (getEJBLocalHome() != null)
			bind(ctx, sessionInfo.getLocalEjbHomeJndiName(),
					EnvObjectFactory.reference(ejbLocalHomeInterface, EnvObjectFactory.KIND_OBJECT, getEJBLocalHome()));
	}

	private String getLocalExportNameBase() {
		return sessionInfo.getLocalExportName();
	}

	/**
	 * Unbind errors are ignored name by name; if no context can be had, nothing is unbound, but
	 * the bound objects are still released and both lists cleared.
	 */
	protected void unbindViews() {
		try {
			Context ctx = jns();
			for (String name : boundNames) {
				try {
					ctx.unbind(name);
				} catch (NamingException ignored) {
				}
			}
		} catch (NamingException ignored) {
		}
		for (Object o : boundObjects)
			EnvObjectFactory.release(o);
		boundNames.clear();
		boundObjects.clear();
	}

	// management

	@Override
	public EJB createMBean(ObjectName parent, String applicationTime) throws InstanceAlreadyExistsException {
		// Stateful, then singleton, and any other session bean gets the stateless MBean.
		EJB mo;
		if (sessionInfo.isStateful())
			mo = (EJB) jeus.management.j2ee.StatefulSessionBean.createMBean(beanName, applicationTime, parent, this);
		else if (sessionInfo.isSingleton())
			mo = (EJB) jeus.management.j2ee.SingletonSessionBean.createMBean(beanName, applicationTime, parent, this);
		else
			mo = (EJB) jeus.management.j2ee.StatelessSessionBean.createMBean(beanName, applicationTime, parent, this);
		setBeanModel(mo);
		return mo;
	}
}
