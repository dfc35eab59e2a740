/*
 * Boots one Weld container for a module and uses it to fill the @Inject points of component
 * instances. start sets the module's class loader as the context loader and turns the module's
 * session and message-driven beans into EJB descriptors. It then puts them, the parsed beans.xml
 * and the bean classes into a single Archive, registers an EjbServicesImpl and runs Weld's boot
 * phases in order. inject then works through the resulting BeanManager, and shutdown releases the
 * container. inject does nothing before start has finished and after shutdown.
 */
package jeus.cdi.weld;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.AnnotatedType;
import javax.enterprise.inject.spi.BeanManager;
import javax.enterprise.inject.spi.Extension;
import javax.enterprise.inject.spi.InjectionTarget;

import jeus.cdi.weld.ejb.EjbDescriptorImpl;
import jeus.cdi.weld.services.EjbServicesImpl;
import jeus.deploy.deployer.EJBModuleDeployer;
import jeus.ejb.EnterpriseBeanType;
import jeus.ejb.metadata.BeanInfo;

import org.jboss.weld.bootstrap.WeldBootstrap;
import org.jboss.weld.bootstrap.api.Environment;
import org.jboss.weld.bootstrap.api.Service;
import org.jboss.weld.bootstrap.api.ServiceRegistry;
import org.jboss.weld.bootstrap.api.helpers.SimpleServiceRegistry;
import org.jboss.weld.bootstrap.spi.BeanDeploymentArchive;
import org.jboss.weld.bootstrap.spi.BeansXml;
import org.jboss.weld.bootstrap.spi.Deployment;
import org.jboss.weld.bootstrap.spi.Metadata;
import org.jboss.weld.ejb.spi.EjbDescriptor;
import org.jboss.weld.ejb.spi.EjbServices;
import org.jboss.weld.resources.spi.ResourceLoader;

/**
 * The CDI container (Weld) of a deployed module: one bean deployment archive of the module's
 * classes, its beans.xml and its enterprise beans, booted when the module starts. Components of
 * the module (enterprise bean instances) get their @Inject points filled through it.
 */
public class JeusWeldContainer {
	/** The services this server provides to Weld; the others take Weld's defaults. */
	private static final Environment JEUS_ENVIRONMENT = new Environment() {
		// EjbServices is the deployment-level service Weld requires; start registers an
		// EjbServicesImpl in the deployment's registry to meet it.
		public Set<Class<? extends Service>> getRequiredDeploymentServices() {
			Set<Class<? extends Service>> s = new HashSet<Class<? extends Service>>();
			s.add(EjbServices.class);
			return s;
		}

		// ResourceLoader is required for each archive; Archive registers one, backed by the module
		// loader, in its own registry.
		public Set<Class<? extends Service>> getRequiredBeanDeploymentArchiveServices() {
			Set<Class<? extends Service>> s = new HashSet<Class<? extends Service>>();
			s.add(ResourceLoader.class);
			return s;
		}
	};

	private final String id;
	private final ClassLoader loader;
	/**
	 * bootstrap and beanManager are set by start and cleared by shutdown; a null beanManager means
	 * there is no usable container.
	 */
	private WeldBootstrap bootstrap;
	private Archive archive;
	private BeanManager beanManager;

	public JeusWeldContainer(String id, ClassLoader loader) {
		this.id = id;
		this.loader = loader;
	}

	/** Whether a module with these resources is a bean archive (it has a beans.xml). */
	public static boolean isBeanArchive(ClassLoader loader, URL beansXml) {
		// Only the presence of the beans.xml URL decides; a module without one is not a bean
		// archive.
		return beansXml != null;
	}

	/**
	 * Boots Weld for the module: its bean classes, beans.xml documents and enterprise beans, whose
	 * containers are found through the module deployers.
	 */
	public synchronized void start(Collection<String> beanClasses, Collection<URL> beansXml, List<BeanInfo> ejbs,
			List<EJBModuleDeployer> deployers) {
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		// Weld loads classes and extensions through the context loader while booting, so it is the
		// module's loader for the whole boot and is restored in finally even when a phase throws.
		Thread.currentThread().setContextClassLoader(loader);
		try {
			bootstrap = new WeldBootstrap();
			List<EjbDescriptor<?>> descriptors = new ArrayList<EjbDescriptor<?>>();
			if (ejbs != null) {
				for (BeanInfo b : ejbs) {
					// Only session and message-driven beans get an EjbDescriptor; beans of any
					// other type are not passed to Weld as enterprise beans.
					if (b.getEJBType() == EnterpriseBeanType.SESSION || b.getEJBType() == EnterpriseBeanType.MESSAGE_DRIVEN)
						descriptors.add(new EjbDescriptorImpl(b));
				}
			}
			// A null or empty collection gets Weld's empty beans.xml instead of being parsed.
			BeansXml xml = beansXml == null || beansXml.isEmpty() ? BeansXml.EMPTY_BEANS_XML : bootstrap.parse(beansXml);
			// The classes are copied into a LinkedHashSet so that loadBeanDeploymentArchive can
			// add to it without changing the caller's collection; duplicate names collapse into
			// one.
			archive = new Archive(id, new LinkedHashSet<String>(beanClasses), xml, descriptors);
			final Iterable<Metadata<Extension>> extensions = bootstrap.loadExtensions(loader);
			final SimpleServiceRegistry services = new SimpleServiceRegistry();
			services.add(EjbServices.class, new EjbServicesImpl(deployers == null
					? Collections.<EJBModuleDeployer>emptyList() : deployers));
			Deployment deployment = new Deployment() {
				public Collection<BeanDeploymentArchive> getBeanDeploymentArchives() {
					// The deployment has exactly one archive, so every bean of the module shares
					// one BeanManager.
					return Collections.<BeanDeploymentArchive>singletonList(archive);
				}

				public BeanDeploymentArchive loadBeanDeploymentArchive(Class<?> beanClass) {
					// A class Weld meets outside the listed ones joins the same archive rather
					// than a new one.
					archive.classes.add(beanClass.getName());
					return archive;
				}

				public ServiceRegistry getServices() {
					return services;
				}

				public Iterable<Metadata<Extension>> getExtensions() {
					return extensions;
				}
			};
			// These are Weld's boot phases and must run in this order; if one throws, bootstrap
			// stays set but beanManager stays null, so inject does nothing while shutdown can
			// still stop the container.
			bootstrap.startContainer(JEUS_ENVIRONMENT, deployment);
			bootstrap.startInitialization();
			bootstrap.deployBeans();
			bootstrap.validateBeans();
			bootstrap.endInitialization();
			beanManager = bootstrap.getManager(archive);
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
	}

	public BeanManager getBeanManager() {
		return beanManager;
	}

	/** Fills the @Inject points of an instance made by its container (an enterprise bean instance). */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void inject(Object instance) {
		if (beanManager == null)
			return;
		AnnotatedType type = beanManager.createAnnotatedType(instance.getClass());
		InjectionTarget target = beanManager.createInjectionTarget(type);
		CreationalContext cc = beanManager.createCreationalContext(null);
		target.inject(instance, cc);
	}

	/**
	 * synchronized with start, so a shutdown cannot interleave with a boot; a second call finds
	 * bootstrap null and does nothing.
	 */
	public synchronized void shutdown() {
		if (bootstrap != null) {
			bootstrap.shutdown();
			bootstrap = null;
			beanManager = null;
		}
	}

	/** The bean deployment archive of the module. */
	private class Archive implements BeanDeploymentArchive {
		private final String archiveId;
		/**
		 * Not final in content: loadBeanDeploymentArchive adds class names to it after start.
		 */
		final Set<String> classes;
		private final BeansXml beansXml;
		private final Collection<EjbDescriptor<?>> ejbs;
		/**
		 * The archive's own registry, separate from the deployment-level one that holds
		 * EjbServices.
		 */
		private final SimpleServiceRegistry services = new SimpleServiceRegistry();

		Archive(String archiveId, Set<String> classes, BeansXml beansXml, Collection<EjbDescriptor<?>> ejbs) {
			this.archiveId = archiveId;
			this.classes = classes;
			this.beansXml = beansXml;
			this.ejbs = ejbs;
			services.add(ResourceLoader.class, new ResourceLoader() {
				public Class<?> classForName(String name) {
					try {
						// initialize is false, so the class is loaded without running its static
						// initializer; a missing class becomes Weld's ResourceLoadingException.
						return Class.forName(name, false, loader);
					} catch (ClassNotFoundException e) {
						throw new org.jboss.weld.resources.spi.ResourceLoadingException(e);
					}
				}

				public URL getResource(String name) {
					return loader.getResource(name);
				}

				public Collection<URL> getResources(String name) {
					try {
						List<URL> urls = new ArrayList<URL>();
						for (Enumeration<URL> e = loader.getResources(name); e.hasMoreElements();)
							urls.add(e.nextElement());
						return urls;
					} catch (IOException e) {
						throw new org.jboss.weld.resources.spi.ResourceLoadingException(e);
					}
				}

				public void cleanup() {
				}
			});
		}

		public Collection<BeanDeploymentArchive> getBeanDeploymentArchives() {
			// No nested archives: the module archive sees only its own beans.
			return Collections.emptyList();
		}

		public Collection<String> getBeanClasses() {
			return classes;
		}

		public BeansXml getBeansXml() {
			return beansXml;
		}

		public Collection<EjbDescriptor<?>> getEjbs() {
			return ejbs;
		}

		public ServiceRegistry getServices() {
			return services;
		}

		public String getId() {
			return archiveId;
		}
	}
}
