/*
 * Holds one bean's deployment metadata as fields that callers fill in through setters and read
 * through getters. The constructor derives the class name, a naming environment named after the
 * bean and, when a class is given, the bean class's interceptor info. Several getters derive their
 * value rather than store it: the EJB id comes from the module id and bean name, the export names
 * use fallbacks, and the view checks rest on home class names. Interceptor bindings and scheduled
 * timers are merged or accumulated rather than replaced.
 */
package jeus.ejb.metadata;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.TransactionAttributeType;
import javax.xml.bind.JAXBException;

import jeus.container.namingenv.NamingEnvironment;
import jeus.container.security.SecurityAnnotationInfo;
import jeus.ejb.EnterpriseBeanType;
import jeus.ejb.ReplicationMode;
import jeus.ejb.timer.TimerInformation;
import jeus.ejb.util.MethodTable;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.jeusDD.ExportIiopType;
import jeus.xml.binding.jeusDD.JeusBeanType;

/**
 * The metadata of one enterprise bean of an EJB 3 module, gathered from ejb-jar.xml,
 * jeus-ejb-dd.xml and the annotations of the bean class: its identity, its views and JNDI names,
 * its interceptors, transaction attributes, timers, security and clustering settings.
 */
public abstract class BeanInfo {
	protected String beanName;
	protected Class beanClass;
	protected String beanClassName;
	protected EnterpriseBeanType ejbType;
	protected ModuleInfo moduleInfo;
	protected JeusBeanType jeusBean;

	protected NamingEnvironment beanNamingEnvironment;
	protected InterceptorInfo beanClassInterceptorInfo;
	protected InterceptorBindingInfo classInterceptorBinding;
	/**
	 * Keyed by bean method in insertion order. A second binding for the same method is merged into
	 * the first, not stored beside it.
	 */
	protected final Map<Method, InterceptorBindingInfo> methodInterceptorBindings = new LinkedHashMap<Method, InterceptorBindingInfo>();
	protected InterceptorBindingInfo cdiInterceptorBindings;

	/**
	 * getUnspecifiedTransactionIntType reads its default.
	 */
	protected final TxAttrTable txAttrTable = new TxAttrTable();
	protected boolean beanManagedTx;

	protected Method timeoutMethod;
	protected boolean timeoutMethodDefinedByDescriptor;
	/**
	 * Each scheduled method maps to its timers in the order added. Methods keep the order in which
	 * each was first added, which decides the match in getTimeoutMethod(String).
	 */
	protected final Map<Method, List<TimerInformation>> scheduledTimers = new LinkedHashMap<Method, List<TimerInformation>>();

	protected SecurityAnnotationInfo securityAnnotationInfo;
	protected String runAsRole;
	protected boolean useAccessControl;

	protected boolean clustered;
	protected MethodTable homeIdempotentMethods;
	protected MethodTable remoteIdempotentMethods;
	protected MethodTable replicationModeOfMethods;
	/**
	 * The setter turns null into NONE, so NONE also stands for "not set".
	 */
	protected ReplicationMode replicationModeOfBean = ReplicationMode.NONE;

	/**
	 * A non-null URL is what isInvocationWithHttp tests.
	 */
	protected String httpURL;
	protected int httpPort;
	protected String exportName;
	protected String localExportName;
	protected String mappedName;
	protected boolean callByReference;

	protected String ejbHomeClassName;
	protected String ejbObjectClassName;
	protected String ejbLocalHomeClassName;
	protected String ejbLocalObjectClassName;
	protected String ejbHomeImplClassName;
	protected String ejbObjectImplClassName;
	protected String ejbLocalHomeImplClassName;
	protected String ejbLocalObjectImplClassName;

	/**
	 * Defaults until changed. The resizing period, thread pool max and disconnect timeout have no
	 * setter in this class, so here they keep these values.
	 */
	protected int ejbBeanPoolSize = 0;
	protected int ejbBeanPoolMax = 100;
	protected long ejbBeanResizingPeriod = 60000L;
	protected int threadPoolMax = 100;
	protected long disconnectTimeout = 1800000L;

	protected BeanInfo(String beanName, Class beanClass, EnterpriseBeanType ejbType) {
		this.beanName = beanName;
		this.beanClass = beanClass;
		// A null class leaves the name null, so getBeanClassSimpleName returns null and
		// getBeanPackageName returns "".
		this.beanClassName = beanClass == null ? null : beanClass.getName();
		this.ejbType = ejbType;
		this.beanNamingEnvironment = new NamingEnvironment();
		this.beanNamingEnvironment.setCompName(beanName);
		// Without a class there is no bean-class interceptor info, and the InvocationChain methods
		// that take it add nothing.
		if (beanClass != null)
			this.beanClassInterceptorInfo = new InterceptorInfo(beanClass);
	}

	// identity

	public String getBeanName() {
		return beanName;
	}

	public Class getBeanClass() {
		return beanClass;
	}

	public String getBeanClassFullName() {
		return beanClassName;
	}

	public String getBeanClassSimpleName() {
		String name = getBeanClassFullName();
		// "shop.Cart" gives "Cart". For a class in the default package lastIndexOf is -1, so the
		// whole name is kept.
		return name == null ? null : name.substring(name.lastIndexOf('.') + 1);
	}

	public String getBeanPackageName() {
		String name = getBeanClassFullName();
		int dot = name == null ? -1 : name.lastIndexOf('.');
		// "shop.cart.Cart" gives "shop.cart"; the default package or no class gives "".
		return dot < 0 ? "" : name.substring(0, dot);
	}

	public EnterpriseBeanType getEJBType() {
		return ejbType;
	}

	public boolean isEntityBean() {
		return getEJBType() == EnterpriseBeanType.ENTITY;
	}

	public ModuleInfo getModuleInfo() {
		return moduleInfo;
	}

	public void setModuleInfo(ModuleInfo moduleInfo) {
		this.moduleInfo = moduleInfo;
	}

	public String getModuleId() {
		// Null until setModuleInfo is called.
		return moduleInfo == null ? null : moduleInfo.getModuleId();
	}

	public String getModuleName() {
		return getModuleId();
	}

	/** The module-unique id of the bean, e.g. "shop#Cart". */
	public String getEJBId() {
		// Without module info the id begins with "null", e.g. "null#Cart".
		return getModuleId() + "#" + getBeanName();
	}

	public JeusBeanType getJeusBeanType() {
		return jeusBean;
	}

	public void setJeusBeanType(JeusBeanType jeusBean) {
		this.jeusBean = jeusBean;
	}

	// environment and interceptors

	public NamingEnvironment getBeanNamingEnvironment() {
		return beanNamingEnvironment;
	}

	public void setBeanNamingEnvironment(NamingEnvironment env) {
		this.beanNamingEnvironment = env;
	}

	public InterceptorInfo getBeanClassInterceptorInfo() {
		return beanClassInterceptorInfo;
	}

	public InterceptorBindingInfo getClassInterceptorBinding() {
		return classInterceptorBinding;
	}

	public void mergeClassInterceptorBinding(InterceptorBindingInfo binding) {
		if (binding == null)
			return;
		// The merged binding is created on the first non-null call and gathers every later one.
		if (classInterceptorBinding == null)
			classInterceptorBinding = new InterceptorBindingInfo();
		classInterceptorBinding.merge(binding);
	}

	public InterceptorBindingInfo getMethodInterceptorBinding(Method method) {
		return methodInterceptorBindings.get(method);
	}

	public void setMethodInterceptorBinding(Method method, InterceptorBindingInfo binding) {
		// A binding for a method that already has one is merged into the existing object.
		InterceptorBindingInfo old = methodInterceptorBindings.get(method);
		if (old != null)
			old.merge(binding);
		else
			methodInterceptorBindings.put(method, binding);
	}

	public Map<Method, InterceptorBindingInfo> getMethodInterceptorBindingMap() {
		// The live map is returned, so changes made through it alter this bean's bindings.
		return methodInterceptorBindings;
	}

	public InterceptorBindingInfo getCDIIntercetorBindings() {
		return cdiInterceptorBindings;
	}

	public void setCDIIntercetorBindings(InterceptorBindingInfo binding) {
		this.cdiInterceptorBindings = binding;
	}

	// transactions

	public TxAttrTable getTxAttrTable() {
		return txAttrTable;
	}

	public boolean isBeanManagedTx() {
		return beanManagedTx;
	}

	public boolean isContainerManagedTx() {
		return !isBeanManagedTx();
	}

	public void setBeanManagedTx(boolean beanManagedTx) {
		this.beanManagedTx = beanManagedTx;
	}

	/** The attribute of a method when no container-transaction names it. */
	public TransactionAttributeType getUnspecifiedTransactionIntType() {
		return txAttrTable.getDefault();
	}

	// timers

	public Method getTimeoutMethod() {
		return timeoutMethod;
	}

	public void setTimeoutMethod(Method timeoutMethod) {
		this.timeoutMethod = timeoutMethod;
	}

	public boolean isTimeoutMethodDefinedByDescriptor() {
		return timeoutMethodDefinedByDescriptor;
	}

	public void setTimeoutMethodDefinedByDescriptor(boolean b) {
		this.timeoutMethodDefinedByDescriptor = b;
	}

	public void addScheduledTimer(Method method, TimerInformation timerInfo) {
		List<TimerInformation> list = scheduledTimers.get(method);
		// The list of a method is created with its first timer.
		if (list == null) {
			list = new ArrayList<TimerInformation>();
			scheduledTimers.put(method, list);
		}
		list.add(timerInfo);
	}

	public Map<Method, List<TimerInformation>> getScheduledTimers() {
		// Read-only views that still show timers added later.
		return Collections.unmodifiableMap(scheduledTimers);
	}

	public Set<Method> getAllScheduledMethods() {
		return Collections.unmodifiableSet(scheduledTimers.keySet());
	}

	public boolean hasScheduledMethods() {
		return !scheduledTimers.isEmpty();
	}

	/** The timeout method of the scheduled timers or the programmatic one, by its name. */
	public Method getTimeoutMethod(String methodName) {
		for (Method m : scheduledTimers.keySet()) {
			// Matches either the simple name or the full Method.toString(). With overloads of one
			// name, the method added first wins.
			if (m.getName().equals(methodName) || m.toString().equals(methodName))
				return m;
		}
		Method m = getTimeoutMethod();
		// A null name matches only the programmatic timeout method, since equals(null) is false
		// for every scheduled one.
		if (m != null && (methodName == null || m.getName().equals(methodName) || m.toString().equals(methodName)))
			return m;
		return null;
	}

	// security

	public SecurityAnnotationInfo getSecurityAnnotationInfo() {
		return securityAnnotationInfo;
	}

	public void setSecurityAnnotationInfo(SecurityAnnotationInfo info) {
		this.securityAnnotationInfo = info;
		// An annotated run-as role fills in only when none is set yet; a later setRunAsRole still
		// replaces it.
		if (info != null && info.getRunAsRole() != null && runAsRole == null)
			runAsRole = info.getRunAsRole();
	}

	public String getRunAsRole() {
		return runAsRole;
	}

	public void setRunAsRole(String runAsRole) {
		this.runAsRole = runAsRole;
	}

	public boolean isUseAccessControl() {
		return useAccessControl;
	}

	public void setUseAccessControl(boolean useAccessControl) {
		this.useAccessControl = useAccessControl;
	}

	public String getSecurityPolicyID() {
		// The module id, so every bean of one module gets the same policy id.
		return moduleInfo == null ? null : moduleInfo.getModuleId();
	}

	// clustering

	public boolean isClustered() {
		return clustered;
	}

	public void setClustered(boolean clustered) {
		this.clustered = clustered;
	}

	public MethodTable getHomeIdempotentMethods() {
		return homeIdempotentMethods;
	}

	public void setHomeIdempotentMethods(MethodTable t) {
		this.homeIdempotentMethods = t;
	}

	public MethodTable getRemoteIdempotentMethods() {
		return remoteIdempotentMethods;
	}

	public void setRemoteIdempotentMethods(MethodTable t) {
		this.remoteIdempotentMethods = t;
	}

	public MethodTable getReplicationModeOfMethods() {
		return replicationModeOfMethods;
	}

	public void setReplicationModeOfMethods(MethodTable t) {
		this.replicationModeOfMethods = t;
	}

	public ReplicationMode getReplicationModeOfBean() {
		return replicationModeOfBean;
	}

	public void setReplicationModeOfBean(ReplicationMode mode) {
		this.replicationModeOfBean = mode == null ? ReplicationMode.NONE : mode;
	}

	// remote invocation

	public boolean isInvocationWithHttp() {
		return httpURL != null;
	}

	public void setInvocationWithHttp(String httpURL, int port) throws JAXBException {
		this.httpURL = httpURL;
		// Setting a null URL turns HTTP invocation off again.
		this.httpPort = port;
	}

	public String getHttpURL() {
		return httpURL;
	}

	public int getHttpPort() {
		return httpPort;
	}

	/** Whether remote calls from the same VM may pass arguments by reference. */
	public boolean isCallByReference() {
		return callByReference;
	}

	public void setCallByReference(boolean callByReference) {
		this.callByReference = callByReference;
	}

	/** Remote views are exported through the JEUS RMI runtime unless IIOP is asked for. */
	public boolean useJeusRmi() {
		// getExportIIOP returns false in this class, so this is true unless a subclass overrides
		// it.
		return !getExportIIOP();
	}

	public boolean getExportIIOP() {
		return false;
	}

	public ExportIiopType getExportIiopType() {
		return null;
	}

	public boolean isLocalInvocationOptimized() {
		return true;
	}

	public long getDisconnectTimeout() {
		return disconnectTimeout;
	}

	// JNDI names and EJB 2.x views

	/** The JNDI name given by jeus-ejb-dd.xml or @mappedName; the bean name by default. */
	public String getExportName() {
		// Tried in order: export name, mapped name, bean name. With no export name and mapped name
		// "ejb/Cart", the result is "ejb/Cart".
		if (exportName != null)
			return exportName;
		if (mappedName != null)
			return mappedName;
		return beanName;
	}

	public void setExportName(String exportName) {
		this.exportName = exportName;
	}

	public String getLocalExportName() {
		// Defaults to "local/" plus the export name, e.g. "local/Cart" when only the bean name is
		// known.
		return localExportName != null ? localExportName : "local/" + getExportName();
	}

	public void setLocalExportName(String localExportName) {
		this.localExportName = localExportName;
	}

	public String getMappedJndiName() {
		return mappedName;
	}

	public void setMappedJndiName(String mappedName) {
		this.mappedName = mappedName;
	}

	public String getRemoteEjbHomeJndiName() {
		// Shares the exportName field, so setting either the remote home JNDI name or the export
		// name changes both.
		return getExportName();
	}

	public void setRemoteEjbHomeJndiName(String name) {
		this.exportName = name;
	}

	public String getLocalEjbHomeJndiName() {
		return getLocalExportName();
	}

	/**
	 * Writes localExportName, the same field that setLocalExportName writes.
	 */
	public void setLocalEjbHomeJndiName(String name) {
		this.localExportName = name;
	}

	public boolean hasRemoteEjbHome() {
		// A remote home exists exactly when its interface class name is set.
		return getEJBHomeClassName() != null;
	}

	public boolean hasLocalEjbHome() {
		return getEJBLocalHomeClassName() != null;
	}

	/** A remote EJB 2.x home or a remote business interface. */
	public boolean hasRemoteView() {
		// In this class the answer rests only on the remote home class name.
		return hasRemoteEjbHome();
	}

	public boolean hasLocalView() {
		return hasLocalEjbHome();
	}

	public String getEJBHomeClassName() {
		return ejbHomeClassName;
	}

	public void setEJBHomeClassName(String name) {
		this.ejbHomeClassName = name;
	}

	public String getEJBObjectClassName() {
		return ejbObjectClassName;
	}

	public void setEJBObjectClassName(String name) {
		this.ejbObjectClassName = name;
	}

	public String getEJBLocalHomeClassName() {
		return ejbLocalHomeClassName;
	}

	public void setEJBLocalHomeClassName(String name) {
		this.ejbLocalHomeClassName = name;
	}

	public String getEJBLocalObjectClassName() {
		return ejbLocalObjectClassName;
	}

	public void setEJBLocalObjectClassName(String name) {
		this.ejbLocalObjectClassName = name;
	}

	public String getEJBHomeImplClassName() {
		return ejbHomeImplClassName;
	}

	public void setEJBHomeImplClassName(String name) {
		this.ejbHomeImplClassName = name;
	}

	public String getEJBObjectImplClassName() {
		return ejbObjectImplClassName;
	}

	public void setEJBObjectImplClassName(String name) {
		this.ejbObjectImplClassName = name;
	}

	public String getEJBLocalHomeImplClassName() {
		return ejbLocalHomeImplClassName;
	}

	public void setEJBLocalHomeImplClassName(String name) {
		this.ejbLocalHomeImplClassName = name;
	}

	public String getEJBLocalObjectImplClassName() {
		return ejbLocalObjectImplClassName;
	}

	public void setEJBLocalObjectImplClassName(String name) {
		this.ejbLocalObjectImplClassName = name;
	}

	// pools

	public int getEJBBeanPoolSize() {
		return ejbBeanPoolSize;
	}

	public void setEJBBeanPoolSize(int size) {
		this.ejbBeanPoolSize = size;
	}

	public int getEJBBeanPoolMax() {
		return ejbBeanPoolMax;
	}

	public void setEJBBeanPoolMax(int max) {
		this.ejbBeanPoolMax = max;
	}

	public long getEJBBeanResizingPeriod() {
		return ejbBeanResizingPeriod;
	}

	public int getThreadPoolMax() {
		return threadPoolMax;
	}

	public long getConnectPoolResizingPeriod() {
		// Returns the bean pool resizing period, the same value as getEJBBeanResizingPeriod.
		return ejbBeanResizingPeriod;
	}

	// web services (EJB 2.x service references)

	public List<ServiceRefType> getServiceRefs() {
		// Null, not an empty list, in this class.
		return null;
	}

	public String toString() {
		return getClass().getSimpleName() + "[" + getEJBId() + "]";
	}

	/** Method name to bean method of the bean class, public ones including inherited. */
	protected Map<String, Method> publicMethodsBySignature() {
		// A null class gives an empty map. When two public methods yield the same MethodUtils
		// signature, the one later in getMethods() order replaces the earlier.
		Map<String, Method> map = new HashMap<String, Method>();
		if (beanClass != null) {
			for (Method m : beanClass.getMethods())
				map.put(jeus.ejb.util.MethodUtils.getSignature(m), m);
		}
		return map;
	}
}
