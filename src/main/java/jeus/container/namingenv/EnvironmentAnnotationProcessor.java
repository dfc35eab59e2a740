/*
 * Reads Java EE environment annotations from a bean class and its fields and methods, and records
 * what they declare in one shared NamingEnvironment. The annotations covered are @Resource, @EJB,
 * @PersistenceContext, @PersistenceUnit, @WebServiceRef and @DataSourceDefinition. For each
 * annotation on a field or method, a missing name or type is derived from the member, an
 * InjectionInfo is registered, a matching EnvRef subtype is built, and the entry is filed under
 * the declaring class. Class-level annotations have no member to derive from, so they must give
 * their name (and type or interface) explicitly. The plural container annotations are read only
 * from the class, and @PostConstruct and @PreDestroy methods are recorded on the same environment.
 */
package jeus.container.namingenv;

import java.beans.IntrospectionException;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.annotation.Resources;
import javax.annotation.sql.DataSourceDefinition;
import javax.annotation.sql.DataSourceDefinitions;
import javax.ejb.EJB;
import javax.ejb.EJBs;
import javax.jws.HandlerChain;
import javax.persistence.PersistenceContext;
import javax.persistence.PersistenceContexts;
import javax.persistence.PersistenceProperty;
import javax.persistence.PersistenceUnit;
import javax.persistence.PersistenceUnits;
import javax.xml.ws.RespectBinding;
import javax.xml.ws.RespectBindingFeature;
import javax.xml.ws.WebServiceRef;
import javax.xml.ws.WebServiceRefs;
import javax.xml.ws.soap.Addressing;
import javax.xml.ws.soap.AddressingFeature;
import javax.xml.ws.soap.MTOM;
import javax.xml.ws.soap.MTOMFeature;

import jeus.container.annotation.AnnotationProcessor;
import jeus.container.util.IntrospectionUtil;
import jeus.deploy.InvalidAnnotationException;
import jeus.descriptor.bind.DatabaseResourceJaxbHelper;
import jeus.jdbc.info.JDBCConnectionPoolInfo;
import jeus.management.j2ee.ClientSideDeploymentContext;

public class EnvironmentAnnotationProcessor implements AnnotationProcessor {

    /**
     * Target of every entry, injection point and lifecycle method recorded here; the constructor
     * guarantees it is never null.
     */
    protected final NamingEnvironment env;

    /**
     * Delegates with null, so this processor builds and owns a fresh NamingEnvironment.
     */
    public EnvironmentAnnotationProcessor() {
		this(null);
	}

	public EnvironmentAnnotationProcessor(NamingEnvironment env) {
		// A null argument is replaced here, so every later method can use env without checking it.
		if (env == null) {
			this.env = new NamingEnvironment();
		} else {
			this.env = env;
		}
	}

	/**
	 * Builds the default entry name as declaring class name, a slash, then the field name or, for
	 * a method, the property name from IntrospectionUtil; a field ds in com.x.Bean gives
	 * "com.x.Bean/ds". Constructors and methods that IntrospectionUtil rejects throw
	 * IllegalArgumentException.
	 */
	public static String getDefaultEntryName(Member member) {
        if (member instanceof Field) {
            return member.getDeclaringClass().getName() + "/" + member.getName();
        } else if (member instanceof Method) {
            try {
                return member.getDeclaringClass().getName() + "/" + IntrospectionUtil.getPropertyName((Method) member);
            } catch (IntrospectionException ex) {
                throw new IllegalArgumentException(member + " is not property method");
            }
        } else {
            throw new IllegalArgumentException(member + " is not field nor method");
        }
    }

    // member should be Field or Method
    public static Class getMemberType(Member member) {
        if (member instanceof Field) {
            return ((Field) member).getType();
        } else if (member instanceof Method) {
            try {
                return IntrospectionUtil.getPropertyType((Method) member);
            } catch (IntrospectionException ex) {
                throw new IllegalArgumentException(member + " is not property method", ex);
            }
        } else {
            throw new IllegalArgumentException(member + " is not field nor method");
        }
    }

	public NamingEnvironment getNamingEnvironment() {
		return env;
	}

    @Override
	public void initialize(Class bean) {
		env.initClassInfo(bean);
	}

    @Override
	public void processClass(Class bean) throws InvalidAnnotationException {
		// Class-level annotations are read only while env reports no class env info for this bean;
		// otherwise the whole block is skipped. The singular forms are handled before their plural
		// containers.
		if (env.getClassEnvInfo(bean) == null) {
			processResource(bean);
			processResources(bean);
			processEJB(bean);
			processEJBs(bean);
			processPersistenceContext(bean);
			processPersistenceContexts(bean);
			processPersistenceUnit(bean);
			processPersistenceUnits(bean);
			processServiceRef(bean);
			processServiceRefs(bean);
			// Both data source steps return without effect unless a client-side deployment context
			// is current.
			processDataSource(bean);
			processDataSources(bean);
		}
	}

    @Override
	public void processField(Field field) throws InvalidAnnotationException {
		processMemberInjection(field);
	}

    @Override
	public void processConstructor(Constructor constructor) throws InvalidAnnotationException {
	}

    @Override
	public void processMethod(Method method) throws InvalidAnnotationException {
		processMemberInjection(method);
		// Lifecycle annotations are recorded in addition to any injection annotation already
		// handled on the same method.
		if (method.isAnnotationPresent(PostConstruct.class)) {
			env.addPostConstructMethod(method);
		}
		if (method.isAnnotationPresent(PreDestroy.class)) {
			env.addPreDestroyMethod(method);
		}
	}

    @Override
	public void processFinished() {
	}

	private void processMemberInjection(Member member) throws InvalidAnnotationException {
		AnnotatedElement field = (AnnotatedElement) member;
		processResource(field);
		processEJB(field);
		processPersistenceContext(field);
		processPersistenceUnit(field);
		processServiceRef(field);
	}

	/**
	 * Whitespace-only text counts as empty, so "  " returns true, just as the "" default of an
	 * unset annotation element does.
	 */
	private static boolean isNullOrEmpty(String payh) {
		return (payh == null) || payh.trim().equals("");
	}

	/**
	 * Object.class counts as unset because the Class elements of these annotations default to
	 * Object.
	 */
	private static boolean isNullOrObject(Class clazz) {
		return (clazz == null) || (clazz == Object.class);
	}

	/**
	 * Precondition: resource is non-null; both callers only pass an annotation they actually
	 * found.
	 */
	private void processResource(AnnotatedElement ae, Resource resource) throws InvalidAnnotationException {
		assert (resource != null);

		String name = resource.name();
		String lookupName = resource.lookup();
		Class type = resource.type();
		String mappedName = resource.mappedName();

		boolean boundable = true;
		Class clazz = null;
		InjectionInfo injectionInfo = null;
		// A class-level @Resource must name its entry and its type, since there is no member to
		// default them from.
		if (ae instanceof Class) {
			if (isNullOrEmpty(name)) {
				throw new InvalidAnnotationException("name should be given");
			}

			if (isNullOrObject(type)) {
				throw new InvalidAnnotationException(
						"type should be given. For class annotations, there is no default");
			}
			clazz = (Class) ae;
		} else if ((ae instanceof Field) || (ae instanceof Method)) {
			Member member = (Member) ae;
			clazz = member.getDeclaringClass();
			if (isNullOrEmpty(name)) {
				// When the name is defaulted and a lookup is given, the entry is marked not
				// boundable; @Resource(lookup="java:global/ds") on field ds in com.x.Bean yields
				// name "com.x.Bean/ds" with boundable false.
				name = getDefaultEntryName(member); // field name
				if (!isNullOrEmpty(lookupName)) {
					boundable = false;
				}
			}
			if (isNullOrObject(type)) {
				type = getMemberType(member);
			}
			// Returns before any InjectionInfo or entry is created, so a WebServiceContext member
			// gets nothing recorded by this processor.
			if ("javax.xml.ws.WebServiceContext".equals(type.getName())) {
				// skip to bind WebServiceContext
				return;
			}
			// The InjectionInfo constructor throws an unchecked IllegalArgumentException for a
			// final field or a method without exactly one parameter; it propagates as is, not as
			// InvalidAnnotationException.
			injectionInfo = new InjectionInfo(lookupName, name, member);
			env.addInjectionInfo(injectionInfo);
		} else {
			throw new InvalidAnnotationException(ae + " cannot have @Resource annotation");
		}

		EnvRef envEntry = null;
		// Types that SimpleEnvEntry accepts become a SimpleEnvEntry with no value; any other type
		// becomes a ResourceRef carrying the authentication type and shareable flag.
		if (SimpleEnvEntry.isSimpleEnvEntryType(type)) {
			envEntry = new SimpleEnvEntry(name, type, null);
		} else {
			envEntry = new ResourceRef(name, type, resource.authenticationType(), resource.shareable());
		}
		envEntry.setMappedName(mappedName);
		envEntry.setLookupName(lookupName);

		// The export name is read only after the mapped and lookup names are set on the entry. The
		// injection is then registered a second time, by name, now that the export name is known.
		if (injectionInfo != null) {
			injectionInfo.setJndiExportName(envEntry.getJndiExportName());
			env.addInjectionInfoForName(injectionInfo);
		}
		envEntry.setBoundable(boundable);

		// For members, clazz is the declaring class, so entries from fields of a superclass are
		// filed under that superclass.
		env.addEntry(clazz, envEntry);
	}

	private void processResource(AnnotatedElement ae) throws InvalidAnnotationException {
		Resource resource = ae.getAnnotation(Resource.class);
		if (resource != null) {
			processResource(ae, resource);
		}
	}

	private void processResources(AnnotatedElement ae) throws InvalidAnnotationException {
		Resources resources = ae.getAnnotation(Resources.class);
		if (resources != null) {
			if (!(ae instanceof Class)) {
				throw new InvalidAnnotationException(ae + " cannot have @Resources annotation");
			}
			for (Resource resource : resources.value()) {
				processResource(ae, resource);
			}
		}
	}

	/**
	 * dsDef may be null here; the two-argument overload checks it only after checking for a
	 * deployment context.
	 */
	private void processDataSource(AnnotatedElement ae) throws InvalidAnnotationException {
		DataSourceDefinition dsDef = ae.getAnnotation(DataSourceDefinition.class);
		processDataSource(ae, dsDef);
	}

	private void processDataSources(AnnotatedElement ae) throws InvalidAnnotationException {
		DataSourceDefinitions dsDefs = ae.getAnnotation(DataSourceDefinitions.class);
		if (dsDefs != null) {
			for (DataSourceDefinition dsDef : dsDefs.value()) {
				processDataSource(ae, dsDef);
			}
		}
	}

	private void processDataSource(AnnotatedElement ae, DataSourceDefinition dsDef)
			throws InvalidAnnotationException {
		// Data source definitions take effect only when a client-side deployment context is
		// current; otherwise they are skipped silently.
		ClientSideDeploymentContext context = ClientSideDeploymentContext.ClientSideCurrentContext();
		if (context == null)
			return; // ignore
		if (dsDef != null) {
			try {
				// The connection pool info is built from the annotation, using the data source id
				// prefix the context supplies for this environment.
				JDBCConnectionPoolInfo info = DatabaseResourceJaxbHelper.getJDBCConnectionPoolInfoInAnnotation(
						context.getDataSourceIdPrefix(env), dsDef);
				String exportName = info.getJndiExportName();
				// Export names outside the java: namespace are placed under java:comp/env/, so
				// "jdbc/ds" becomes "java:comp/env/jdbc/ds", while "java:app/ds" is left as is.
				if (!exportName.startsWith("java:")) {
					exportName = "java:comp/env/" + exportName;
					info.setJndiExportName(exportName);
				}
				DataSourceEnvRef ref = new DataSourceEnvRef(exportName, info);
				// Unlike the other references, this entry is added through addEntryForcibly,
				// without a class.
				env.addEntryForcibly(ref);
			} catch (Exception ex) {
				throw new InvalidAnnotationException(ex);
			}
		}
	}

	/**
	 * Follows the same steps as processResource. At class level, beanInterface is required; on a
	 * member, it defaults to the member type. A defaulted name with a lookup again makes the entry
	 * not boundable.
	 */
	private void processEJB(AnnotatedElement ae, EJB ejb) throws InvalidAnnotationException {
		if (ejb == null) {
			return;
		}

		String name = ejb.name();
		String lookupName = ejb.lookup();
		String beanName = ejb.beanName();
		Class beanInterface = ejb.beanInterface();
		String mappedName = ejb.mappedName();

		boolean boundable = true;
		Class clazz = null;

		InjectionInfo injectionInfo = null;
		if (ae instanceof Class) {
			if (isNullOrEmpty(name)) {
				throw new InvalidAnnotationException("name should be given");
			}
			if (isNullOrObject(beanInterface)) {
				throw new InvalidAnnotationException("beanInterface should be given");
			}
			clazz = (Class) ae;
		} else if ((ae instanceof Field) || (ae instanceof Method)) {
			Member member = (Member) ae;
			clazz = member.getDeclaringClass();
			if (isNullOrEmpty(name)) {
				name = getDefaultEntryName(member); // field name
				if (!isNullOrEmpty(lookupName)) {
					boundable = false;
				}
			}
			if (isNullOrObject(beanInterface)) {
				beanInterface = getMemberType(member);
			}
			injectionInfo = new InjectionInfo(lookupName, name, member);
			env.addInjectionInfo(injectionInfo);
		} else {
			throw new InvalidAnnotationException(ae + " cannot have @EJB annotation");
		}

		// beanName is passed through unchanged and may be the empty annotation default.
		EnvRef envEntry = new EjbRef(name, beanName, beanInterface);
		envEntry.setMappedName(mappedName);
		envEntry.setLookupName(lookupName);

		if (injectionInfo != null) {
			injectionInfo.setJndiExportName(envEntry.getJndiExportName());
			env.addInjectionInfoForName(injectionInfo);
		}
		envEntry.setBoundable(boundable);
		env.addEntry(clazz, envEntry);
	}

	private void processEJB(AnnotatedElement ae) throws InvalidAnnotationException {
		EJB ejb = ae.getAnnotation(EJB.class);
		processEJB(ae, ejb);
	}

	private void processEJBs(AnnotatedElement ae) throws InvalidAnnotationException {
		EJBs ejbs = ae.getAnnotation(EJBs.class);
		if (ejbs != null) {
			if (!(ae instanceof Class)) {
				throw new InvalidAnnotationException(ae + " cannot have @EJB annotation");
			}
			for (EJB eJB : ejbs.value()) {
				processEJB(ae, eJB);
			}
		}
	}

	private void processPersistenceUnit(AnnotatedElement ae, PersistenceUnit pu) throws InvalidAnnotationException {
		if (pu == null) {
			return;
		}

		String name = pu.name();
		String unitName = pu.unitName();
		Class clazz = null;

		InjectionInfo injectionInfo = null;
		if (ae instanceof Class) {
			if (isNullOrEmpty(name)) {
				throw new InvalidAnnotationException("name should be given");
			}
			clazz = (Class) ae;
		} else if ((ae instanceof Field) || (ae instanceof Method)) {
			Member member = (Member) ae;
			clazz = member.getDeclaringClass();
			if (isNullOrEmpty(name)) {
				name = getDefaultEntryName(member); // field name
			}

			injectionInfo = new InjectionInfo(name, member);
			env.addInjectionInfo(injectionInfo);
		} else {
			throw new InvalidAnnotationException(ae + " cannot have @PersistenceUnit annotation");
		}

		EnvRef envEntry = new PersistenceUnitRef(name, unitName);
		if (injectionInfo != null) {
			injectionInfo.setJndiExportName(envEntry.getJndiExportName());
			env.addInjectionInfoForName(injectionInfo);
		}
		env.addEntry(clazz, envEntry);
	}

	private void processPersistenceUnit(AnnotatedElement ae) throws InvalidAnnotationException {
		processPersistenceUnit(ae, ae.getAnnotation(PersistenceUnit.class));
	}

	private void processPersistenceUnits(AnnotatedElement ae) throws InvalidAnnotationException {
		PersistenceUnits pus = ae.getAnnotation(PersistenceUnits.class);
		if (pus != null) {
			if (!(ae instanceof Class)) {
				throw new InvalidAnnotationException(ae + " cannot have @PersistenceUnit annotation");
			}
			for (PersistenceUnit pu : pus.value()) {
				processPersistenceUnit(ae, pu);
			}
		}
	}

	/**
	 * Same member handling as processPersistenceUnit. In addition, the annotation's properties,
	 * unit name and context type are copied into the reference.
	 */
	private void processPersistenceContext(AnnotatedElement ae, PersistenceContext pc) throws InvalidAnnotationException {
		if (pc == null) {
			return;
		}

		String name = pc.name();
		Class clazz = null;

		InjectionInfo injectionInfo = null;
		if (ae instanceof Class) {
			if (isNullOrEmpty(name)) {
				throw new InvalidAnnotationException("name should be given");
			}
			clazz = (Class) ae;
		} else if ((ae instanceof Field) || (ae instanceof Method)) {
			Member member = (Member) ae;
			clazz = member.getDeclaringClass();
			if (isNullOrEmpty(name)) {
				name = getDefaultEntryName(member); // field name
			}
			injectionInfo = new InjectionInfo(name, member);
			env.addInjectionInfo(injectionInfo);
		} else {
			throw new InvalidAnnotationException(ae + " cannot have @PersistenceContext annotation");
		}

		PersistenceProperty[] properties = pc.properties();
		// The map stays null when no properties are given; otherwise, if two properties share a
		// name, the later value overwrites the earlier one.
		Map<String, String> map = (properties.length == 0) ? null : new HashMap<String, String>();
		for (PersistenceProperty pp : properties) {
			map.put(pp.name(), pp.value());
		}

		EnvRef envEntry = new PersistenceContextRef(name, pc.unitName(), pc.type(), map);
		if (injectionInfo != null) {
			injectionInfo.setJndiExportName(envEntry.getJndiExportName());
			env.addInjectionInfoForName(injectionInfo);
		}
		env.addEntry(clazz, envEntry);
	}

	private void processPersistenceContext(AnnotatedElement ae) throws InvalidAnnotationException {
		processPersistenceContext(ae, ae.getAnnotation(PersistenceContext.class));
	}

	private void processPersistenceContexts(AnnotatedElement ae) throws InvalidAnnotationException {
		PersistenceContexts pcs = ae.getAnnotation(PersistenceContexts.class);
		if (pcs != null) {
			if (!(ae instanceof Class)) {
				throw new InvalidAnnotationException(ae + " cannot have @PersistenceContext annotation");
			}
			for (PersistenceContext pc : pcs.value()) {
				processPersistenceContext(ae, pc);
			}
		}
	}

	private void processServiceRef(AnnotatedElement ae) throws InvalidAnnotationException {
		WebServiceRef webServiceRef = ae.getAnnotation(WebServiceRef.class);
		processServiceRef(ae, webServiceRef);
	}

	private void processServiceRefs(AnnotatedElement ae) throws InvalidAnnotationException {
		WebServiceRefs webServiceRefs = ae.getAnnotation(WebServiceRefs.class);
		if (webServiceRefs != null) {
			if (!(ae instanceof Class)) {
				throw new InvalidAnnotationException(ae + " cannot have @WebServiceRefs annotation");
			}
			for (WebServiceRef webServiceRef : webServiceRefs.value()) {
				processServiceRef(ae, webServiceRef);
			}
		}
	}

	/**
	 * Follows the shared pattern, but both type and value default to the member type on a member.
	 * At class level only type is required, so value may stay Object.
	 */
	private void processServiceRef(AnnotatedElement ae, WebServiceRef webServiceRef)

			throws InvalidAnnotationException {
		if (webServiceRef == null) {
			return;
		}

		String name = webServiceRef.name();
		Class type = webServiceRef.type();
		Class value = webServiceRef.value();
		String wsdlLocation = webServiceRef.wsdlLocation();
		String mappedName = webServiceRef.mappedName();
		String lookupName = webServiceRef.lookup();

		Class clazz = null;

		boolean boundable = true;
		InjectionInfo injectionInfo = null;
		if (ae instanceof Class) {
			if (isNullOrEmpty(name)) {
				throw new InvalidAnnotationException("name should be given");
			}
			if (isNullOrObject(type)) {
				throw new InvalidAnnotationException("type should be given");
			}

			clazz = (Class) ae;
		} else if ((ae instanceof Field) || (ae instanceof Method)) {
			Member member = (Member) ae;
			clazz = member.getDeclaringClass();

			if (isNullOrEmpty(name)) {
				name = getDefaultEntryName(member); // field name
				if (!isNullOrEmpty(lookupName)) {
					boundable = false;
				}
			}
			if (isNullOrObject(type)) {
				type = getMemberType(member);
			}
			if (isNullOrObject(value)) {
				value = getMemberType(member);
			}
			injectionInfo = new InjectionInfo(lookupName, name, member);
			env.addInjectionInfo(injectionInfo);
		} else {
			throw new InvalidAnnotationException(ae + " cannot have @WebServiceRef annotation");
		}

		// Unlike the other references, ServiceRef receives the owning class as well as the name,
		// types and WSDL location.
		ServiceRef envEntry = new ServiceRef(name, clazz, type, value, wsdlLocation);


        // process possible annotations
        Addressing addressing = ae.getAnnotation(Addressing.class);
        // The feature annotations are read from the same element as the reference. For
        // @WebServiceRefs on a class, every contained reference therefore picks up the class's
        // @Addressing, @MTOM, @RespectBinding and @HandlerChain.
        if (addressing != null) {
            envEntry.setAddressingFeature(new AddressingFeature(addressing.enabled(), addressing.required(), addressing.responses()));
        }

        MTOM mtom = ae.getAnnotation(MTOM.class);
        if (mtom != null) {
            envEntry.setMTOMFeature(new MTOMFeature(mtom.enabled(), mtom.threshold()));
        }

        RespectBinding respectBinding = ae.getAnnotation(RespectBinding.class);
        if (respectBinding != null) {
            envEntry.setRespectBindingFeature(new RespectBindingFeature(respectBinding.enabled()));
        }

        HandlerChain handlerChain = ae.getAnnotation(HandlerChain.class);
        if (handlerChain != null) {
            try {
                // The handler chain file is resolved with access to env, and any failure in doing
                // so is wrapped as an InvalidAnnotationException.
                envEntry.processHandlerFile(handlerChain.file(), env);
            } catch (Exception ex) {
                throw new InvalidAnnotationException(ex);
            }
        }

        envEntry.setMappedName(mappedName);
		envEntry.setLookupName(lookupName);

		if (injectionInfo != null) {
			injectionInfo.setJndiExportName(envEntry.getJndiExportName());
			env.addInjectionInfoForName(injectionInfo);
		}

		envEntry.setBoundable(boundable);

		env.addEntry(clazz, envEntry);
	}

}
