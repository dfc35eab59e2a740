/*
 * Finds the @ManagedBean classes of one module, generates a no-interface view for each, and binds
 * a JNDI Reference to it under both the module and the application resource names. Each lookup of
 * that Reference goes through the nested Factory, which finds this deployment in the static byKey
 * registry and makes a fresh bean through its view. prepare must run before bind, which needs the
 * loader and bean infos prepare records. unbind removes the names, runs PreDestroy on every
 * instance made, and drops the registry entry.
 */
package jeus.container.managedbean;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.ManagedBean;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.naming.spi.ObjectFactory;

import jeus.container.ExecutionModule;
import jeus.deploy.archivist.AbstractArchive;
import jeus.ejb.generator.EJBCodeBuilder;
import jeus.jndi.JNSConstants;
import jeus.jndi.JNSContextFactory;
import jeus.util.logging.JeusLogger;

/**
 * The managed beans (@ManagedBean) of a module: read from the module's classes, bound under
 * java:module/name and java:app/module/name, and made for each lookup through their generated
 * no-interface view, with injection, interceptors and life-cycle callbacks.
 */
public class ManagedBeanDeployment {
	private static final JeusLogger logger = (JeusLogger) JeusLogger.getLogger("jeus.container");
	/**
	 * Live deployments by key, shared by all instances so that Factory, which JNDI instantiates by
	 * class name, can reach the deployment named in a Reference.
	 */
	private static final Map<String, ManagedBeanDeployment> byKey = new ConcurrentHashMap<String, ManagedBeanDeployment>();

	private final ExecutionModule module;
	private final ManagedBeanManager manager = new ManagedBeanManager();
	private final String key;
	private ClassLoader loader;
	private final Map<String, ClassLoader> generatedLoaders = new ConcurrentHashMap<String, ClassLoader>();
	private final List<String> boundNames = new ArrayList<String>();
	private final List<ManagedBeanObject> objects = new ArrayList<ManagedBeanObject>();

	public ManagedBeanDeployment(ExecutionModule module) {
		this.module = module;
		// identityHashCode usually makes the keys of two deployments of the same application and
		// module differ, as "shop#web#1234" and "shop#web#5678", so an old Reference does not
		// reach a newer deployment.
		this.key = module.getApplicationName() + "#" + module.getModuleName() + "#" + System.identityHashCode(this);
	}

	public ManagedBeanManager getManagedBeanManager() {
		return manager;
	}

	/** Reads the managed beans of the module's classes. */
	public void prepare(ClassLoader loader) throws Exception {
		this.loader = loader;
		AbstractArchive root = module.getDeploymentRootArchive();
		if (root == null)
			return;
		String app = module.getApplicationName(), mod = module.getModuleName();
		for (Enumeration e = root.entries(); e.hasMoreElements();) {
			// Entries are normalised to forward slashes, and web-module classes lose their
			// WEB-INF/classes/ prefix, so "WEB-INF/classes/com/x/Bean.class" becomes
			// "com/x/Bean.class".
			String entry = String.valueOf(e.nextElement()).replace('\\', '/');
			if (entry.startsWith("WEB-INF/classes/"))
				entry = entry.substring("WEB-INF/classes/".length());
			// Nested classes (names with '$') and META-INF entries are skipped.
			if (!entry.endsWith(".class") || entry.indexOf('$') >= 0 || entry.startsWith("META-INF/"))
				continue;
			Class cls;
			try {
				// Dropping the six characters of ".class" gives the binary name, as "com.x.Bean".
				// initialize is false, so static initializers do not run while scanning. Any class
				// that fails to load is passed over.
				cls = Class.forName(entry.substring(0, entry.length() - 6).replace('/', '.'), false, loader);
			} catch (Throwable t) {
				continue;
			}
			if (!cls.isAnnotationPresent(ManagedBean.class))
				continue;
			// The processor records the bean's info in manager; the env root then places the
			// bean's environment under the application, module and bean name.
			new ManagedBeanAnnotationProcessor(manager).process(cls);
			ManagedBeanInfo info = manager.getManagedBeanInfo(cls.getName());
			if (info != null)
				info.setEnvRoot(JNSConstants.RESOURCE + "/" + app + "/" + mod + "/" + info.getName());
		}
	}

	/** Makes the interceptor managers of the managed beans. */
	public void initInterceptors() {
		// The getter is called only for its effect: it builds each bean's interceptor manager now,
		// after all bindings are read.
		for (ManagedBeanInfo info : manager.getManagedBeanInfos())
			info.getManagedBeanInterceptorManager();
	}

	/** Generates the views of the managed beans and binds them. */
	public void bind(boolean keepGenerated) throws Exception {
		// With no beans nothing is generated, bound or registered, so Factory never sees this
		// deployment.
		if (manager.getManagedBeanInfos().isEmpty())
			return;
		Context ctx = JNSContextFactory.getInternalInitialContext(new Hashtable());
		// Generated code goes to a per-deployment directory under java.io.tmpdir. Key characters
		// other than letters, digits, '.', '_' and '-' become '_', so "shop#web#1234" gives
		// "shop_web_1234".
		File out = new File(System.getProperty("java.io.tmpdir"), "jeus-managedbean" + File.separator
				+ key.replaceAll("[^A-Za-z0-9._-]", "_"));
		EJBCodeBuilder builder = new EJBCodeBuilder(out, loader, null);
		String app = module.getApplicationName(), mod = module.getModuleName();
		// Registered before any name is bound, so a lookup made as soon as a name appears finds
		// the deployment.
		byKey.put(key, this);
		for (ManagedBeanInfo info : manager.getManagedBeanInfos()) {
			// Each bean class keeps the class loader of its generated view, which newInstance
			// uses.
			generatedLoaders.put(info.getManagedBeanClassName(),
					builder.generateNoInterfaceView(info.getManagedBeanClass(), "managed bean " + info.getName(), false));
			// The Reference carries only the deployment key and bean class name; the same object
			// is bound under both the module and the application name.
			Reference ref = new Reference(info.getManagedBeanClassName(), Factory.class.getName(), null);
			ref.add(new StringRefAddr("deployment", key));
			ref.add(new StringRefAddr("class", info.getManagedBeanClassName()));
			bind(ctx, JNSConstants.RESOURCE_MODULE + "/" + app + "/" + mod + "/" + info.getName(), ref);
			bind(ctx, JNSConstants.RESOURCE_APP + "/" + app + "/" + mod + "/" + info.getName(), ref);
		}
	}

	/**
	 * Creates each parent context of name one level at a time, taking an existing one as is:
	 * "a/b/c/Bean" creates "a", "a/b" and "a/b/c". rebind then replaces any earlier binding, and
	 * the name is remembered for unbind.
	 */
	private void bind(Context ctx, String name, Object obj) throws NamingException {
		StringBuilder sb = new StringBuilder();
		String[] parts = name.split("/");
		for (int i = 0; i < parts.length - 1; i++) {
			if (sb.length() > 0)
				sb.append('/');
			sb.append(parts[i]);
			try {
				ctx.createSubcontext(sb.toString());
			} catch (NameAlreadyBoundException ignored) {
			}
		}
		ctx.rebind(name, obj);
		boundNames.add(name);
	}

	/** A new instance of a managed bean, seen through its view. */
	Object newInstance(String className) throws Exception {
		ManagedBeanInfo info = manager.getManagedBeanInfo(className);
		if (info == null)
			throw new NamingException("no managed bean " + className);
		ClassLoader gen = generatedLoaders.get(className);
		Thread t = Thread.currentThread();
		ClassLoader old = t.getContextClassLoader();
		t.setContextClassLoader(gen != null ? gen : loader);
		try {
			ManagedBeanObject object = new ManagedBeanObject(info, className,
					EJBCodeBuilder.getLocalViewInterfaceName(className), EJBCodeBuilder.getNoInterfaceClientClassName(className));
			Object proxy = object.getBindingObject();
			// objects is guarded by its own lock, since lookups can come from any thread.
			synchronized (objects) {
				objects.add(object);
			}
			return proxy;
		} finally {
			t.setContextClassLoader(old);
		}
	}

	/** Runs the PreDestroy callbacks of the instances made so far. */
	public void destroyManagedBeans() {
		List<ManagedBeanObject> list;
		// The list is copied and emptied under the lock, and the callbacks run outside it. A
		// failing PreDestroy is logged at FINE, and the rest still run.
		synchronized (objects) {
			list = new ArrayList<ManagedBeanObject>(objects);
			objects.clear();
		}
		for (ManagedBeanObject o : list) {
			try {
				o.destroy();
			} catch (Exception e) {
				logger.log(java.util.logging.Level.FINE, "PreDestroy of a managed bean failed", e);
			}
		}
	}

	/** Unbinds the managed beans and destroys their instances. */
	public void unbind() {
		// Naming failures are ignored, so undeploy always goes on to destroy the instances and
		// drop the registry entry.
		try {
			Context ctx = JNSContextFactory.getInternalInitialContext(new Hashtable());
			for (String name : boundNames) {
				try {
					ctx.unbind(name);
				} catch (NamingException ignored) {
				}
			}
		} catch (NamingException ignored) {
		}
		boundNames.clear();
		destroyManagedBeans();
		// After removal, resolving an old Reference of this deployment ends in Factory's
		// NamingException.
		byKey.remove(key);
	}

	/** Makes the instances of the references bound by bind(). */
	public static class Factory implements ObjectFactory {
		/**
		 * Returns null for anything other than a Reference with both addresses, which tells JNDI
		 * that this factory cannot make the object.
		 */
		public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment)
				throws Exception {
			if (!(obj instanceof Reference))
				return null;
			RefAddr dep = ((Reference) obj).get("deployment");
			RefAddr cls = ((Reference) obj).get("class");
			if (dep == null || cls == null)
				return null;
			ManagedBeanDeployment d = byKey.get((String) dep.getContent());
			if (d == null)
				throw new NamingException("the module of the managed bean " + cls.getContent() + " is not deployed");
			return d.newInstance((String) cls.getContent());
		}
	}
}
