/*
 * Builds the metadata of an EJB module in a fixed order. First the ejb-jar.xml beans (and, for
 * entity beans, the ModulePair descriptor pairs), then beans declared only by annotations on the
 * module's classes. Next each bean's annotation processor runs, and last the descriptor's
 * container transactions are written over the annotation values. One create method takes its
 * inputs from the current DeploymentContext and lists the classes in the root archive; the other
 * takes a class loader, descriptors and class names. Interceptor infos and the default binding are
 * stored by callers through the setters, and application-exception answers are cached per
 * exception class.
 */
package jeus.ejb.metadata;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ejb.ApplicationException;
import javax.ejb.MessageDriven;
import javax.ejb.Singleton;
import javax.ejb.Stateful;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttributeType;

import jeus.deploy.JeusDeploymentException;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.ejb.EJBDeploymentException;
import jeus.ejb.MethodInterfaceType;
import jeus.ejb.metadata.annotation.EJBAnnotationProcessor;
import jeus.management.j2ee.DeploymentContext;
import jeus.util.logging.JeusLogger;
import jeus.xml.binding.ejbHelper.BeanPair;
import jeus.xml.binding.ejbHelper.EJBDescriptorValidationException;
import jeus.xml.binding.ejbHelper.EntityBeanPair;
import jeus.xml.binding.ejbHelper.ModulePair;
import jeus.xml.binding.j2ee.ContainerTransactionType;
import jeus.xml.binding.j2ee.EjbJar;
import jeus.xml.binding.j2ee.EjbJarType;
import jeus.xml.binding.j2ee.EjbLocalRefType;
import jeus.xml.binding.j2ee.JavaTypeType;
import jeus.xml.binding.j2ee.MessageDrivenBeanType;
import jeus.xml.binding.j2ee.MethodType;
import jeus.xml.binding.j2ee.SessionBeanType;
import jeus.xml.binding.jeusDD.JeusBeanType;
import jeus.xml.binding.jeusDD.JeusEjbDd;
import jeus.xml.binding.jeusDD.JeusEjbDdType;

/**
 * The metadata of an EJB module: its beans (from ejb-jar.xml and from the annotated classes of the
 * module), its interceptors and default interceptor binding, its application exceptions, the
 * container transactions of ejb-jar.xml, and the EJB 2.x descriptor pairs of its entity beans.
 */
public class ModuleInfo {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.ejb");

	private final String moduleId;
	private final String jndiDomain;
	private EJBModuleDeployer ejbModuleDeployer;
	private EjbJarType standardDD;
	private JeusEjbDdType jeusDD;
	private String securityDomain;
	private ClassLoader classLoader;
	/**
	 * Stays 3.1 when there is no descriptor, no version or an unparseable one.
	 */
	private double ejbVersion = 3.1;
	private ModulePair modulePair;

	/**
	 * Keyed by bean name in insertion order: descriptor beans first, then annotated ones. addBean
	 * with an existing name replaces the entry.
	 */
	private final Map<String, BeanInfo> beans = new LinkedHashMap<String, BeanInfo>();
	private final List<BeanPair> beanPairs = new ArrayList<BeanPair>();
	private final Map<Class, InterceptorInfo> interceptorInfos = new LinkedHashMap<Class, InterceptorInfo>();
	private InterceptorBindingInfo defaultInterceptorBinding;
	/**
	 * Concurrent maps, so lookups and inserts from several threads do not corrupt them.
	 */
	private final Map<Class, Boolean> appExceptions = new ConcurrentHashMap<Class, Boolean>();
	private final Map<Class, Boolean> appExceptionRollback = new ConcurrentHashMap<Class, Boolean>();
	private boolean fastDeploy;
	private boolean keepGenerated;
	private final List<Object> containerInfos = new ArrayList<Object>();
	private final List<String> moduleClassNames = new ArrayList<String>();

	public ModuleInfo(String moduleId, String jndiDomain) {
		this.moduleId = moduleId;
		this.jndiDomain = jndiDomain;
	}

	/**
	 * Reads the module the current deployment context deploys: its descriptors, then the
	 * annotations of every class of the module.
	 */
	public static ModuleInfo create(String moduleId, String jndiDomain) throws JeusDeploymentException {
		// Needs a current deployment context whose module deployer is an EJBModuleDeployer;
		// otherwise the cast fails.
		DeploymentContext dc = DeploymentContext.currentContext();
		ModuleInfo info = new ModuleInfo(moduleId, jndiDomain);
		EJBModuleDeployer deployer = (EJBModuleDeployer) dc.getModuleDeployer();
		info.ejbModuleDeployer = deployer;
		info.standardDD = dc.getEjbJar();
		info.jeusDD = dc.getJeusEjbDD();
		info.securityDomain = dc.getSecurityDomainName();
		info.classLoader = deployer.getClassLoader();
		info.fastDeploy = deployer.isFastDeploy();
		info.keepGenerated = deployer.isKeepGenerated();
		info.build();
		return info;
	}

	/** Builds the metadata with the given class loader and descriptors, outside a deployment. */
	public static ModuleInfo create(String moduleId, ClassLoader loader, EjbJarType ejbJar, JeusEjbDdType jeusDD,
			List<String> classNames) throws JeusDeploymentException {
		// The JNDI domain is the module id with a leading underscore, for example "app" gives
		// "_app". The security domain stays null and fastDeploy and keepGenerated stay false.
		ModuleInfo info = new ModuleInfo(moduleId, "_" + moduleId);
		EJBModuleDeployer deployer = new EJBModuleDeployer(null);
		deployer.setModuleName(moduleId);
		deployer.setClassLoader(loader);
		info.ejbModuleDeployer = deployer;
		info.standardDD = ejbJar;
		info.jeusDD = jeusDD;
		info.classLoader = loader;
		info.build(classNames);
		return info;
	}

	private void build() throws JeusDeploymentException {
		List<String> classNames = new ArrayList<String>();
		if (ejbModuleDeployer != null && ejbModuleDeployer.getDeploymentRootArchive() != null) {
			for (Enumeration e = ejbModuleDeployer.getDeploymentRootArchive().entries(); e.hasMoreElements();) {
				String entry = String.valueOf(e.nextElement()).replace('\\', '/');
				// Backslashes are normalized first. Only .class entries count, and names
				// containing '$' and anything under META-INF/ are skipped. For example,
				// "com/x/FooBean.class" loses its six-character suffix and becomes
				// "com.x.FooBean".
				if (entry.endsWith(".class") && entry.indexOf('$') < 0 && !entry.startsWith("META-INF/"))
					classNames.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
			}
		}
		build(classNames);
	}

	private void build(List<String> classNames) throws JeusDeploymentException {
		// Recorded before any parsing, so getModuleClassNames lists every name even if a step
		// below throws.
		moduleClassNames.addAll(classNames);
		if (standardDD != null && standardDD.getVersion() != null) {
			try {
				// "3.0" gives 3.0, while a value such as "3.1.1" fails to parse and leaves the
				// default.
				ejbVersion = Double.parseDouble(standardDD.getVersion().trim());
			} catch (NumberFormatException ignored) {
			}
		}
		try {
			// The order matters. The scan must see descriptor beans so it skips them, and
			// container transactions come last so they override attributes the annotation
			// processors set.
			readDescriptors();
			scanAnnotatedClasses(classNames);
			for (BeanInfo bean : beans.values()) {
				EJBAnnotationProcessor processor = EJBAnnotationProcessor.getProcessor(this, bean);
				// Skipped when no processor exists for the bean or it has no bean class.
				if (processor != null && bean.getBeanClass() != null)
					processor.process(bean.getBeanClass());
			}
			applyContainerTransactions();
		} catch (JeusDeploymentException e) {
			throw e;
		} catch (Exception e) {
			throw new EJBDeploymentException(e);
		}
	}

	private Class load(String className) throws EJBDeploymentException {
		try {
			// Loads without running static initializers. Catching Throwable also turns linkage
			// errors such as NoClassDefFoundError into a deployment error.
			return Class.forName(className, false, classLoader);
		} catch (Throwable e) {
			throw new EJBDeploymentException("cannot load the bean class " + className + " of the module " + moduleId, e);
		}
	}

	private JeusBeanType jeusBean(String name) {
		if (jeusDD == null || jeusDD.getBeanlist() == null)
			return null;
		for (Object o : jeusDD.getBeanlist().getJeusBean()) {
			JeusBeanType jb = (JeusBeanType) o;
			if (name.equals(jb.getEjbName()))
				return jb;
		}
		return null;
	}

	private static String value(jeus.xml.binding.j2ee.String s) {
		return s == null || s.getValue() == null ? null : s.getValue().trim();
	}

	/** Session and message-driven beans of ejb-jar.xml, and the descriptor pairs of entity beans. */
	private void readDescriptors() throws Exception {
		if (standardDD == null || standardDD.getEnterpriseBeans() == null)
			return;
		boolean hasEntity = false;
		for (Object bean : standardDD.getEnterpriseBeans().getSessionOrEntityOrMessageDriven()) {
			if (bean instanceof SessionBeanType) {
				SessionBeanType s = (SessionBeanType) bean;
				String name = value(s.getEjbName());
				String type = value(s.getSessionType());
				// Compared without case; any other value, including a missing session-type, gives
				// a stateless bean.
				SessionBeanInfo.SessionType st = "Stateful".equalsIgnoreCase(type) ? SessionBeanInfo.SessionType.STATEFUL
						: "Singleton".equalsIgnoreCase(type) ? SessionBeanInfo.SessionType.SINGLETON
								: SessionBeanInfo.SessionType.STATELESS;
				SessionBeanInfo info = new SessionBeanInfo(name, load(value(s.getEjbClass())), st);
				info.setEJBHomeClassName(value(s.getHome()));
				info.setEJBObjectClassName(value(s.getRemote()));
				info.setEJBLocalHomeClassName(value(s.getLocalHome()));
				info.setEJBLocalObjectClassName(value(s.getLocal()));
				if ("Bean".equalsIgnoreCase(value(s.getTransactionType())))
					info.setBeanManagedTx(true);
				addBean(info);
			} else if (bean instanceof MessageDrivenBeanType) {
				MessageDrivenBeanType m = (MessageDrivenBeanType) bean;
				MessageDrivenBeanInfo info = new MessageDrivenBeanInfo(value(m.getEjbName()), load(value(m.getEjbClass())));
				String messagingType = value(m.getMessagingType());
				if (messagingType != null)
					info.setListenerInterface(load(messagingType));
				if ("Bean".equalsIgnoreCase(value(m.getTransactionType())))
					info.setBeanManagedTx(true);
				if (value(m.getMessageDestinationLink()) != null)
					info.setMappedJndiName(value(m.getMessageDestinationLink()));
				String destType = value(m.getMessageDestinationType());
				// Stored as the activation property destinationType, so getDestinationType finds
				// the descriptor value the same way as an annotation value.
				if (destType != null)
					info.addActivationConfigProperty("destinationType", destType);
				addBean(info);
			} else {
				// Any element that is neither a session nor a message-driven bean is counted as an
				// entity bean here.
				hasEntity = true;
			}
		}
		if (hasEntity) {
			// ModulePair needs the concrete EjbJar binding, so other EjbJarType implementations
			// are rejected when entity beans exist.
			if (!(standardDD instanceof EjbJar))
				throw new EJBDescriptorValidationException("the entity beans of " + moduleId + " need an ejb-jar.xml document");
			// The archive URI is null when there is no deployer or no root archive.
			modulePair = new ModulePair((EjbJar) standardDD, jeusDD instanceof JeusEjbDd ? (JeusEjbDd) jeusDD : null,
					moduleId, securityDomain, ejbModuleDeployer == null || ejbModuleDeployer.getDeploymentRootArchive() == null
							? null : ejbModuleDeployer.getDeploymentRootArchive().getArchiveUri());
			for (Object o : modulePair.getBeanPairList()) {
				BeanPair pair = (BeanPair) o;
				// Only entity pairs are added; session and message-driven beans were already added
				// from the descriptor above.
				if (pair instanceof EntityBeanPair) {
					EntityBeanInfo info = new EntityBeanInfo((EntityBeanPair) pair, load(pair.getBeanClassFullName()));
					addBean(info);
					beanPairs.add(pair);
				}
			}
		}
	}

	/** Beans declared only by @Stateless, @Stateful, @Singleton or @MessageDriven. */
	private void scanAnnotatedClasses(List<String> classNames) {
		// Indexed by class name, so a class the descriptor declares under another bean name is not
		// added a second time.
		Map<String, BeanInfo> byClass = new HashMap<String, BeanInfo>();
		for (BeanInfo b : beans.values())
			byClass.put(b.getBeanClassFullName(), b);
		for (String className : classNames) {
			Class cls;
			try {
				cls = Class.forName(className, false, classLoader);
			} catch (Throwable e) {
				// Classes that fail to load are skipped silently, unlike the descriptor beans
				// loaded through load().
				continue;
			}
			if (cls.isInterface() || java.lang.reflect.Modifier.isAbstract(cls.getModifiers()))
				continue;
			String annotationName = null;
			SessionBeanInfo.SessionType type = null;
			// The first match wins, in the order Stateless, Stateful, Singleton, MessageDriven.
			// MessageDriven leaves type null, and that later selects MessageDrivenBeanInfo.
			if (cls.isAnnotationPresent(Stateless.class)) {
				annotationName = ((Stateless) cls.getAnnotation(Stateless.class)).name();
				type = SessionBeanInfo.SessionType.STATELESS;
			} else if (cls.isAnnotationPresent(Stateful.class)) {
				annotationName = ((Stateful) cls.getAnnotation(Stateful.class)).name();
				type = SessionBeanInfo.SessionType.STATEFUL;
			} else if (cls.isAnnotationPresent(Singleton.class)) {
				annotationName = ((Singleton) cls.getAnnotation(Singleton.class)).name();
				type = SessionBeanInfo.SessionType.SINGLETON;
			} else if (cls.isAnnotationPresent(MessageDriven.class)) {
				annotationName = ((MessageDriven) cls.getAnnotation(MessageDriven.class)).name();
			} else {
				continue;
			}
			String name = EJBAnnotationProcessor.determineBeanName(annotationName, cls);
			BeanInfo declared = beans.get(name);
			if (declared == null)
				declared = byClass.get(cls.getName());
			if (declared != null) {
				// For a bean the descriptor already declares, only the annotation's session type
				// is taken; everything else comes from the descriptor.
				if (declared instanceof SessionBeanInfo && type != null)
					((SessionBeanInfo) declared).setSessionType(type);
				continue;
			}
			BeanInfo info = type != null ? new SessionBeanInfo(name, cls, type) : new MessageDrivenBeanInfo(name, cls);
			String mapped = null;
			// mappedName is read only from the three session annotations; a message-driven class
			// gets none here.
			if (cls.isAnnotationPresent(Stateless.class))
				mapped = ((Stateless) cls.getAnnotation(Stateless.class)).mappedName();
			else if (cls.isAnnotationPresent(Stateful.class))
				mapped = ((Stateful) cls.getAnnotation(Stateful.class)).mappedName();
			else if (cls.isAnnotationPresent(Singleton.class))
				mapped = ((Singleton) cls.getAnnotation(Singleton.class)).mappedName();
			if (mapped != null && mapped.trim().length() > 0)
				info.setMappedJndiName(mapped.trim());
			addBean(info);
		}
	}

	public void addBean(BeanInfo info) {
		info.setModuleInfo(this);
		// The jeus descriptor entry is matched by bean name only when the bean has none yet.
		if (info.getJeusBeanType() == null)
			info.setJeusBeanType(jeusBean(info.getBeanName()));
		beans.put(info.getBeanName(), info);
	}

	/** ejb-jar.xml container transactions override the annotations of session and message-driven beans. */
	private void applyContainerTransactions() {
		for (ContainerTransactionType ct : getContainerTransaction()) {
			// A missing or unrecognized trans-attribute skips the whole container-transaction
			// element.
			TransactionAttributeType attr = toAttribute(ct.getTransAttribute() == null ? null : ct.getTransAttribute().getValue());
			if (attr == null)
				continue;
			for (MethodType mt : ct.getMethod()) {
				BeanInfo bean = beans.get(value(mt.getEjbName()));
				// Unknown bean names and entity beans, which are BeanPairAdaptor instances, are
				// not touched.
				if (bean == null || bean instanceof BeanPairAdaptor)
					continue;
				String methodName = value(mt.getMethodName());
				Class[] params = null;
				// Without method-params, params stays null and the entry applies to every
				// overload. With them, every type must resolve or this method entry is skipped.
				if (mt.getMethodParams() != null) {
					List list = mt.getMethodParams().getMethodParam();
					params = new Class[list.size()];
					for (int i = 0; i < params.length; i++)
						params[i] = typeOf(((JavaTypeType) list.get(i)).getValue().trim());
					if (java.util.Arrays.asList(params).contains(null))
						continue;
				}
				MethodInterfaceType intf = null;
				if (mt.getMethodIntf() != null) {
					try {
						// valueOf needs the exact enum constant name. Any other value leaves intf
						// null, which applies the attribute to every interface.
						intf = MethodInterfaceType.valueOf(mt.getMethodIntf().getValue().trim());
					} catch (IllegalArgumentException ignored) {
					}
				}
				// Overwrites an existing key, so a later entry for the same method, parameters and
				// interface wins.
				bean.getTxAttrTable().set(methodName, params, intf, attr);
			}
		}
	}

	private Class typeOf(String name) {
		// Strips one "[]" per call. For "int[][]", the recursion reaches int.class, builds int[]
		// from it, then int[][].
		if (name.endsWith("[]")) {
			Class c = typeOf(name.substring(0, name.length() - 2));
			return c == null ? null : java.lang.reflect.Array.newInstance(c, 0).getClass();
		}
		String[] prims = { "int", "long", "boolean", "double", "float", "short", "byte", "char" };
		Class[] types = { int.class, long.class, boolean.class, double.class, float.class, short.class, byte.class, char.class };
		for (int i = 0; i < prims.length; i++) {
			if (prims[i].equals(name))
				return types[i];
		}
		try {
			// Other names load through the module's class loader without initialization; a failure
			// gives null, which the caller treats as unresolvable.
			return Class.forName(name, false, classLoader);
		} catch (Throwable e) {
			return null;
		}
	}

	/**
	 * Matches only the exact descriptor spellings, case-sensitive; anything else gives null.
	 */
	static TransactionAttributeType toAttribute(String value) {
		if (value == null)
			return null;
		String v = value.trim();
		if (v.equals("NotSupported"))
			return TransactionAttributeType.NOT_SUPPORTED;
		if (v.equals("Supports"))
			return TransactionAttributeType.SUPPORTS;
		if (v.equals("Required"))
			return TransactionAttributeType.REQUIRED;
		if (v.equals("RequiresNew"))
			return TransactionAttributeType.REQUIRES_NEW;
		if (v.equals("Mandatory"))
			return TransactionAttributeType.MANDATORY;
		if (v.equals("Never"))
			return TransactionAttributeType.NEVER;
		return null;
	}

	// identity

	public String getModuleId() {
		return moduleId;
	}

	public String getJndiDomain() {
		return jndiDomain;
	}

	public EJBModuleDeployer getEjbModuleDeployer() {
		return ejbModuleDeployer;
	}

	public void setEjbModuleDeployer(EJBModuleDeployer deployer) {
		this.ejbModuleDeployer = deployer;
	}

	public ClassLoader getClassLoader() {
		return classLoader;
	}

	public double getEjbVersion() {
		return ejbVersion;
	}

	public EjbJarType getStandardDD() {
		return standardDD;
	}

	public JeusEjbDdType getJeusDD() {
		return jeusDD;
	}

	public String getSecurityDomain() {
		return securityDomain;
	}

	public boolean isFastDeploy() {
		return fastDeploy;
	}

	public boolean isKeepGenerated() {
		return keepGenerated;
	}

	/** The server the module is deployed for: the deployer's targeted runtime, else this server. */
	public String getCurrentTargetedRuntime() {
		String target = ejbModuleDeployer == null ? null : ejbModuleDeployer.getCurrentTargetedRuntime();
		// Falls back to the name of the running server when there is no deployer or it names no
		// target.
		return target != null ? target : jeus.server.JeusEnvironment.getCurrentServerName();
	}

	public String getDefinedPrimaryTarget() {
		return getCurrentTargetedRuntime();
	}

	// beans

	public List<BeanInfo> getBeanList() {
		// A copy, unlike getModuleClassNames and getBeanPairList, which return the live lists.
		return new ArrayList<BeanInfo>(beans.values());
	}

	public BeanInfo getBeanInfo(String beanName) {
		return beans.get(beanName);
	}

	/** The names of the classes of the module archive. */
	public List<String> getModuleClassNames() {
		return moduleClassNames;
	}

	public ModulePair getModulePair() {
		return modulePair;
	}

	/** The descriptor pairs of the entity beans, for the EJB 2.x engine. */
	public List<BeanPair> getBeanPairList() {
		return beanPairs;
	}

	public List getRelationPairList() {
		return modulePair == null ? Collections.EMPTY_LIST : modulePair.getRelationPairList();
	}

	public List<ContainerTransactionType> getContainerTransaction() {
		if (standardDD == null || standardDD.getAssemblyDescriptor() == null)
			return Collections.emptyList();
		return standardDD.getAssemblyDescriptor().getContainerTransaction();
	}

	public void addContainerInfo(Object info) {
		containerInfos.add(info);
	}

	public List<Object> getContainerInfos() {
		return containerInfos;
	}

	/** The local JNDI name an ejb-local-ref refers to: the ejb-link's local name. */
	public String getLocalExportName(EjbLocalRefType ref) throws EJBDescriptorValidationException {
		String link = ref.getEjbLink() == null ? null : ref.getEjbLink().getValue().trim();
		if (link == null)
			throw new EJBDescriptorValidationException("the ejb-local-ref " + value(ref.getEjbRefName())
					+ " of " + moduleId + " has no ejb-link");
		// Uses only the part after '#', so "../other.jar#Foo" looks up "Foo" among this module's
		// beans.
		if (link.indexOf('#') >= 0)
			link = link.substring(link.indexOf('#') + 1);
		BeanInfo bean = beans.get(link);
		if (bean == null)
			throw new EJBDescriptorValidationException("the ejb-link " + link + " names no bean of " + moduleId);
		return bean.getLocalEjbHomeJndiName();
	}

	// interceptors

	public InterceptorInfo getInterceptorInfo(Class cls) {
		return interceptorInfos.get(cls);
	}

	public void putInterceptorInfo(Class cls, InterceptorInfo info) {
		interceptorInfos.put(cls, info);
	}

	public Collection<InterceptorInfo> getInterceptorInfos() {
		// A live view of the map's values.
		return interceptorInfos.values();
	}

	public InterceptorBindingInfo getDefaultInterceptorBinding() {
		return defaultInterceptorBinding;
	}

	public void setDefaultInterceptorBinding(InterceptorBindingInfo binding) {
		this.defaultInterceptorBinding = binding;
	}

	// application exceptions

	/**
	 * A checked exception is an application exception; a runtime or remote exception only when it
	 * (or, with inherited, a superclass whose annotation is inherited) is annotated
	 * with @ApplicationException.
	 */
	public boolean isAppException(Class exceptionClass, boolean inherited) {
		// A null class gives false and is not cached.
		if (exceptionClass == null)
			return false;
		Boolean cached = appExceptions.get(exceptionClass);
		if (cached != null)
			return cached.booleanValue();
		boolean result;
		ApplicationException ann = findAnnotation(exceptionClass, inherited);
		if (ann != null)
			result = true;
		else
			result = !(RuntimeException.class.isAssignableFrom(exceptionClass)
					|| RemoteException.class.isAssignableFrom(exceptionClass) || Error.class.isAssignableFrom(exceptionClass));
		appExceptions.put(exceptionClass, Boolean.valueOf(result));
		return result;
	}

	/** Whether the application exception marks the transaction for rollback. */
	public boolean getAppExceptionRollbackRequired(Class exceptionClass, boolean inherited) {
		if (exceptionClass == null)
			return false;
		Boolean cached = appExceptionRollback.get(exceptionClass);
		if (cached != null)
			return cached.booleanValue();
		ApplicationException ann = findAnnotation(exceptionClass, inherited);
		boolean result = ann != null && ann.rollback();
		appExceptionRollback.put(exceptionClass, Boolean.valueOf(result));
		return result;
	}

	private static ApplicationException findAnnotation(Class cls, boolean inherited) {
		// A direct annotation is always used, whatever the inherited flag; without the flag no
		// superclass is looked at.
		ApplicationException ann = (ApplicationException) cls.getAnnotation(ApplicationException.class);
		if (ann != null || !inherited)
			return ann;
		// The nearest annotated superclass decides. If its annotation is not inherited, the search
		// stops and null is returned.
		for (Class c = cls.getSuperclass(); c != null && c != Object.class; c = c.getSuperclass()) {
			ApplicationException a = (ApplicationException) c.getAnnotation(ApplicationException.class);
			if (a != null)
				return isInherited(a) ? a : null;
		}
		return null;
	}

	/** ApplicationException.inherited() exists from EJB 3.1 on; it defaults to true. */
	private static boolean isInherited(ApplicationException a) {
		try {
			// Looked up by reflection; any failure, such as the method being absent, is treated as
			// true.
			return ((Boolean) ApplicationException.class.getMethod("inherited").invoke(a)).booleanValue();
		} catch (Exception e) {
			return true;
		}
	}

	public String toString() {
		return "ModuleInfo[" + moduleId + ", beans=" + beans.keySet() + "]";
	}
}
