/*
 * Generates and compiles, for a no-interface view, an interface of the bean class's usable public
 * methods and a subclass of the bean class that forwards each of those methods to a proxy of that
 * interface. generateSessionCodes skips beans that are not local beans and calls
 * generateNoInterfaceView. It then stores the returned loader in a static map keyed by EJB id,
 * which getGeneratedClassLoader reads later. generateNoInterfaceView gathers the methods with
 * businessMethods and renders both sources. It writes them under outputDir, compiles them, and
 * makes outputDir loadable.
 */
package jeus.ejb.generator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jeus.deploy.archivist.FileArchive;
import jeus.ejb.compiler.JavaCompilerInvoker;
import jeus.ejb.metadata.SessionBeanInfo;
import jeus.ejb.util.MethodUtils;
import jeus.service.archive.ArchiveClassLoader;

/**
 * Generates the classes of the session bean views that cannot be dynamic proxies: for a
 * no-interface view, an interface of the bean class's public methods (the interface of the view's
 * proxy) and a subclass of the bean class that forwards those methods to the proxy (the client
 * object handed to clients). The sources are written to the module's client view home and
 * compiled at once, since the container of the bean loads them when it is made.
 */
public class EJBCodeBuilder {
	private static final String VIEW_SUFFIX = "_JeusNoInterfaceView";
	private static final String CLIENT_SUFFIX = "_JeusNoInterfaceClient";
	/**
	 * Static and concurrent, so it is shared by every builder; a later generation for the same EJB
	 * id replaces the earlier loader.
	 */
	private static final Map<String, ClassLoader> generatedLoaders = new ConcurrentHashMap<String, ClassLoader>();

	private final File outputDir;
	private final ClassLoader loader;
	private final JavaCompilerInvoker compiler;

	public EJBCodeBuilder(FileArchive tempHome, ClassLoader loader, JavaCompilerInvoker compiler) {
		// A null tempHome falls through to the default directory chosen in the other constructor.
		this(tempHome == null ? null : new File(tempHome.getArchiveUri()), loader, compiler);
	}

	public EJBCodeBuilder(File outputDir, ClassLoader loader, JavaCompilerInvoker compiler) {
		// Every builder given no directory writes to the same jeus-ejb-generated folder under
		// java.io.tmpdir.
		this.outputDir = outputDir != null ? outputDir : new File(System.getProperty("java.io.tmpdir"), "jeus-ejb-generated");
		this.loader = loader;
		this.compiler = compiler;
	}

	public static String getLocalViewInterfaceName(String beanClassName) {
		// '$' is replaced so a nested bean class yields a top-level name: com.x.Outer$Bean gives
		// com.x.Outer_Bean_JeusNoInterfaceView.
		return beanClassName.replace('$', '_') + VIEW_SUFFIX;
	}

	public static String getNoInterfaceClientClassName(String beanClassName) {
		return beanClassName.replace('$', '_') + CLIENT_SUFFIX;
	}

	public static String getLocalViewInterfaceName(SessionBeanInfo info) {
		return getLocalViewInterfaceName(info.getBeanClassFullName());
	}

	public static String getNoInterfaceClientClassName(SessionBeanInfo info) {
		return getNoInterfaceClientClassName(info.getBeanClassFullName());
	}

	/** The loader of the classes generated for the bean (the module's loader, or one over the output). */
	public static ClassLoader getGeneratedClassLoader(SessionBeanInfo info, ClassLoader parent) {
		// Beans never generated here, such as those that are not local beans, get the parent
		// loader back.
		ClassLoader l = generatedLoaders.get(info.getEJBId());
		return l != null ? l : parent;
	}

	/** Generates the no-interface view classes of a session bean, unless fastDeploy finds them made. */
	public void generateSessionCodes(SessionBeanInfo info, boolean fastDeploy) throws Exception {
		if (!info.isLocalBean())
			return;
		ClassLoader l = generateNoInterfaceView(info.getBeanClass(), info.getBeanName(), fastDeploy);
		generatedLoaders.put(info.getEJBId(), l);
	}

	/**
	 * Generates (and compiles) the interface and client subclass of the no-interface view of a
	 * class (a session bean or a managed bean), and returns the loader that loads them.
	 */
	public ClassLoader generateNoInterfaceView(Class beanClass, String description, boolean fastDeploy) throws Exception {
		String className = beanClass.getName();
		// With fastDeploy, only the client class file is looked for: bean a.B means
		// outputDir/a/B_JeusNoInterfaceClient.class.
		if (!(fastDeploy && new File(outputDir, getNoInterfaceClientClassName(className).replace('.', '/') + ".class").isFile())) {
			List<Method> methods = businessMethods(beanClass);
			File view = write(getLocalViewInterfaceName(className), viewSource(className, description, methods));
			File client = write(getNoInterfaceClientClassName(className), clientSource(beanClass, description, methods));
			JavaCompilerInvoker c = compiler;
			if (c == null) {
				// With no compiler supplied, one is made here and initialised with outputDir's
				// path.
				c = new JavaCompilerInvoker(description);
				c.init(null, outputDir.getPath(), false);
			}
			// The bean's loader is added so the client source, which extends the bean class, can
			// compile against it and its method types.
			c.addClassPath(loader);
			List<File> sources = new ArrayList<File>();
			sources.add(view);
			sources.add(client);
			c.compile(sources);
		}
		URL url = outputDir.toURI().toURL();
		// An ArchiveClassLoader gets outputDir added and is returned itself. Any other loader
		// becomes the parent of a new URLClassLoader, so the generated subclass can still see the
		// bean class.
		if (loader instanceof ArchiveClassLoader) {
			((ArchiveClassLoader) loader).addClassPath(url);
			return loader;
		}
		return new URLClassLoader(new URL[] { url }, loader);
	}

	/** The public instance methods of the bean class, by signature, without those of Object. */
	static List<Method> businessMethods(Class beanClass) {
		// Keyed by signature in encounter order, so a method whose signature matches an earlier
		// one replaces it in place.
		Map<String, Method> map = new LinkedHashMap<String, Method>();
		for (Method m : beanClass.getMethods()) {
			int mod = m.getModifiers();
			// Final methods are dropped because the generated subclass could not override them;
			// Object's methods, static, bridge and synthetic methods are dropped too.
			if (m.getDeclaringClass() == Object.class || Modifier.isStatic(mod) || Modifier.isFinal(mod) || m.isBridge()
					|| m.isSynthetic())
				continue;
			// getCanonicalName is null for local and anonymous classes, which cannot be named in
			// source, so methods using them are skipped.
			if (typeName(m.getReturnType()) == null)
				continue;
			boolean ok = true;
			// Every parameter is checked; a single unnameable type rejects the method.
			for (Class p : m.getParameterTypes())
				ok &= typeName(p) != null;
			if (ok)
				map.put(MethodUtils.getSignature(m), m);
		}
		return new ArrayList<Method>(map.values());
	}

	private static String typeName(Class c) {
		return c.getCanonicalName();
	}

	private static String packageOf(String className) {
		int dot = className.lastIndexOf('.');
		// The default package gives null, and the sources then get no package clause.
		return dot < 0 ? null : className.substring(0, dot);
	}

	private static String simpleOf(String className) {
		// With no dot, lastIndexOf gives -1 and the whole name is returned.
		return className.substring(className.lastIndexOf('.') + 1);
	}

	private static void signature(StringBuilder sb, Method m) {
		sb.append(typeName(m.getReturnType())).append(' ').append(m.getName()).append('(');
		Class[] params = m.getParameterTypes();
		for (int i = 0; i < params.length; i++) {
			if (i > 0)
				sb.append(", ");
			// Parameters are named a0, a1 and so on, matching the argument names that clientSource
			// passes on.
			sb.append(typeName(params[i])).append(" a").append(i);
		}
		sb.append(')');
		// The throws clause is copied, so the interface and the overriding method declare the bean
		// method's checked exceptions.
		Class[] exceptions = m.getExceptionTypes();
		for (int i = 0; i < exceptions.length; i++)
			sb.append(i == 0 ? " throws " : ", ").append(typeName(exceptions[i]));
	}

	private String viewSource(String beanClassName, String description, List<Method> methods) {
		String name = getLocalViewInterfaceName(beanClassName);
		StringBuilder sb = new StringBuilder();
		if (packageOf(name) != null)
			sb.append("package ").append(packageOf(name)).append(";\n\n");
		sb.append("/** The no-interface view of ").append(description).append(" (generated by JEUS). */\n");
		sb.append("public interface ").append(simpleOf(name)).append(" {\n");
		for (Method m : methods) {
			sb.append("    ");
			signature(sb, m);
			sb.append(";\n");
		}
		sb.append("}\n");
		return sb.toString();
	}

	private String clientSource(Class beanClass, String description, List<Method> methods) {
		String name = getNoInterfaceClientClassName(beanClass.getName());
		String view = getLocalViewInterfaceName(beanClass.getName());
		StringBuilder sb = new StringBuilder();
		if (packageOf(name) != null)
			sb.append("package ").append(packageOf(name)).append(";\n\n");
		sb.append("/** The client object of the no-interface view of ").append(description)
				.append(" (generated by JEUS). */\n");
		sb.append("public class ").append(simpleOf(name)).append(" extends ").append(typeName(beanClass))
				.append(" implements jeus.ejb.generator.GeneratedInterfaceProvider {\n");
		// The proxy field is transient, so it is left out when the client object is serialized.
		sb.append("    private transient ").append(view).append(" __jeus_proxy;\n\n");
		sb.append("    public void setGeneratedIntfProxy(java.lang.reflect.Proxy proxy) {\n");
		sb.append("        this.__jeus_proxy = (").append(view).append(") proxy;\n    }\n\n");
		// Two client objects are equal only when they hold the same proxy, and hashCode uses that
		// proxy's identity to match.
		sb.append("    public boolean equals(Object o) {\n");
		sb.append("        return o == this || o instanceof ").append(simpleOf(name))
				.append(" && ((").append(simpleOf(name)).append(") o).__jeus_proxy == __jeus_proxy;\n    }\n\n");
		sb.append("    public int hashCode() {\n        return System.identityHashCode(__jeus_proxy);\n    }\n\n");
		for (Method m : methods) {
			// Methods are skipped by name, so any overload named equals or hashCode gets no
			// forwarding method and keeps the bean class's own.
			if (m.getName().equals("equals") || m.getName().equals("hashCode"))
				continue;
			sb.append("    public ");
			signature(sb, m);
			sb.append(" {\n        ");
			if (m.getReturnType() != void.class)
				sb.append("return ");
			// For int add(int, int) throws java.io.IOException, this emits: public int add(int a0,
			// int a1) throws java.io.IOException { return __jeus_proxy.add(a0, a1); }.
			sb.append("__jeus_proxy.").append(m.getName()).append('(');
			for (int i = 0; i < m.getParameterTypes().length; i++) {
				if (i > 0)
					sb.append(", ");
				sb.append('a').append(i);
			}
			sb.append(");\n    }\n\n");
		}
		sb.append("}\n");
		return sb.toString();
	}

	private File write(String className, String source) throws IOException {
		File file = new File(outputDir, className.replace('.', File.separatorChar) + ".java");
		// Creates the package directories; if that fails, opening the stream below throws.
		file.getParentFile().mkdirs();
		// Written as UTF-8, and the writer is closed in finally even when writing fails.
		Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			w.write(source);
		} finally {
			w.close();
		}
		return file;
	}
}
